/*
 * Reads the host app's own package info and the data URI that launched the current Activity, both
 * through the Application and Activity that ContextUtils holds.
 */
package ai.solsavia.code;

import ai.solsavia.common.utils.ContextUtils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppPackageInfo {

    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Application application = ContextUtils.getApplication();
        // Flags 0 asks only for the basic package info; a missing package throws
        // NameNotFoundException to the caller.
        return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
    }

    /**
     * The data URI of the Intent that started the current Activity, or an empty string.
     */
    public static String getStartReason() {
        Activity activity = ContextUtils.getActivity();
        Uri data = activity == null || activity.getIntent() == null ? null : activity.getIntent().getData();
        return data == null ? "" : data.toString();
    }
}
