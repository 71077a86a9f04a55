/*
 * Reads one string value from the application's manifest meta-data bundle.
 */
package ai.solsavia.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The string meta-data named key in the application's manifest, or null.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (Exception e) {
            // Any failure, such as an unknown package, gives null, as a missing bundle or key
            // does.
            return null;
        }
    }
}
