package ai.solsavia.common.utils;

import ai.solsavia.common.LifecycleManager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public class ContextUtils {

    /**
     * The process's Application, or null when the framework has none yet.
     */
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The Activity in the foreground, as seen by LifecycleManager, or null.
     */
    public static Activity getActivity() {
        return LifecycleManager.getTopActivity();
    }

    /**
     * The app's launcher intent, or null when the context is null or the app has none.
     */
    public static Intent getLauncherIntent(Context context) {
        if (context == null) {
            return null;
        }
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }
}
