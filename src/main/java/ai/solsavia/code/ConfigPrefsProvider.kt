/*
 * Supplies the app's private "EmConfig" SharedPreferences without needing a Context from the
 * caller. The Application is found by reflection on hidden platform classes and cached behind a
 * SoftReference. A later read repeats the lookup only when the reference was never set or has been
 * cleared.
 */
package ai.solsavia.code

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.SoftReference

class ConfigPrefsProvider {
    companion object ConfigPrefs {
        /**
         * Soft, so the cached Application can be collected under memory pressure; it stays null
         * until the first read of sharedPreferences.
         */
        private var reference: SoftReference<Application?>? = null

        val sharedPreferences: SharedPreferences
            get() {
                var applicationRef = reference

                var application = applicationRef?.get()

                if (applicationRef == null || application == null) {
                    application = null
                    try {
                        // ActivityThread.currentApplication is tried first. A reflection failure,
                        // or a null result that makes the cast throw, is printed and leaves
                        // application null.
                        application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (application == null) {
                        try {
                            // Fallback used only when the first lookup produced nothing.
                            application = Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null) as Application
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A reference wrapping null is still cached, so on the next read get() returns
                    // null and the lookup runs again.
                    applicationRef = SoftReference(application)
                    reference = applicationRef
                    application = applicationRef.get()
                }

                // Throws IllegalStateException with "Context is null" when both lookups failed.
                val context = checkNotNull(application) { "Context is null" }
                return context.getSharedPreferences("EmConfig", Context.MODE_PRIVATE)
            }
    }
}
