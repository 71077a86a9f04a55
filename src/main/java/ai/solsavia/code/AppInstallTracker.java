/*
 * Reads the package's first-install and last-update timestamps once, when the tracker is
 * constructed. When trackInstallOrUpdate is called, it sends "#app_install" if no install time has
 * been stored yet. It sends "#app_update" if the package's update time is newer than the last one
 * stored. The values stored in SPUtils stop either event from repeating across launches.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.utils.SPUtils;

import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * class for tracking app first install and update.
 */
public class AppInstallTracker {
    public static final String LOG_PREFIX = "\u02bb\u02bc\u02be\u02c9: ";

    public long installTime;
    public long updateTime;
    /**
     * True when the two package timestamps differ; for example, install 1000 and update 5000 gives
     * true. If getPackageInfo throws, all three fields keep their defaults of 0 and false.
     */
    public boolean updated;

    public AppInstallTracker() {
        try {
            PackageInfo packageInfo = AppPackageInfo.getPackageInfo();
            installTime = packageInfo.firstInstallTime;
            updateTime = packageInfo.lastUpdateTime;
            updated = installTime != updateTime;
            DevLogKt.logD(LOG_PREFIX + "First Install Time: " + packageInfo.firstInstallTime);
            DevLogKt.logD(LOG_PREFIX + "Last Update Time: " + packageInfo.lastUpdateTime);
        } catch (Exception e) {
            DevLogKt.logW(LOG_PREFIX + "Exception occurred in getting app version");
        }
    }

    public void trackInstallOrUpdate() {
        try {
            // A stored 0 means no install has been recorded. After the event, installTime is
            // stored, so later calls skip this branch unless installTime is itself 0.
            if (SPUtils.getLong("first_install_time", 0L) == 0L) {
                AnalyseManager.getInstance().trackInternal("#app_install", null);
                SPUtils.putLong("first_install_time", installTime);
            }
            long lastLocalUpdateTime = SPUtils.getLong("last_update_time", 0L);
            // Needs both a real update and a newer time than the one stored. With 5000 stored, an
            // updateTime of 5000 sends nothing, while 6000 sends once and stores 6000.
            if (updated && updateTime > lastLocalUpdateTime) {
                JSONObject properties = new JSONObject();
                properties.put("#last_update_time", updateTime);
                AnalyseManager.getInstance().trackInternal("#app_update", properties);
                SPUtils.putLong("last_update_time", updateTime);
            }
        } catch (Exception ignored) {
        }
    }

    public static final class InstanceHolder {
        public static final AppInstallTracker INSTANCE = new AppInstallTracker();
    }
}
