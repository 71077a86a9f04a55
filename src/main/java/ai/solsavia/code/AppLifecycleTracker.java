/*
 * Turns the foreground and background transitions that LifecycleHub delivers into "#app_start" and
 * "#app_exit" events. register adds this singleton to the hub's listener list. Each tracked exit
 * stores a fresh EventTimer in lastExitTimer, and the next start measures the time spent in the
 * background from that timer. When lifecycle auto-tracking is off, both directions return early
 * and lastExitTimer is not refreshed.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;

import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * class for tracking app life cycle.
 */
public class AppLifecycleTracker implements LifecycleHub.LifecycleListener {
    public static final String LOG_PREFIX = "\u02bb\u02bc\u02c9: ";

    /**
     * Null until the first tracked exit, so the first start after launch carries no background
     * duration.
     */
    public EventTimer lastExitTimer;

    public static AppLifecycleTracker getInstance() {
        return AppLifecycleTrackerHolder.INSTANCE;
    }

    @Override
    public void onAppStateChanged(String topActivity, boolean start, boolean resumeFromBackground, long eventTime) {
        if (start) {
            if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE)) {
                SLogKt.sLogD(LOG_PREFIX + "track AppStart ignored, return");
                return;
            }
            JSONObject properties = new JSONObject();

            try {
                EventTimer exitTimer = lastExitTimer;
                if (exitTimer != null) {
                    // The gap between the current elapsedRealtime and the timer's startTime is
                    // formatted; only a positive result is added as a property.
                    Float duration = TimeFormatter.formatDuration(SystemClock.elapsedRealtime() - exitTimer.startTime);
                    if (duration > 0) {
                        properties.put("#background_duration", duration);
                    }
                }
                properties.put("#resume_from_background", resumeFromBackground ? 1 : 0);
                String startReason = AppPackageInfo.getStartReason();
                if (!TextUtils.isEmpty(startReason)) {
                    properties.put("#start_reason", startReason);
                }
            } catch (Throwable ignored) {
            }
            AnalyseManager.getInstance().trackInternal("#app_start", properties);
        } else {
            if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE)) {
                SLogKt.sLogD(LOG_PREFIX + "track AppEnd ignored, return");
                return;
            }
            // Created before the exit event is tracked, so the next start measures the background
            // time from this moment.
            lastExitTimer = new EventTimer();
            JSONObject properties = new JSONObject();
            try {
                // eventTime from the hub is formatted directly as the duration of the session that
                // just ended.
                Float duration = TimeFormatter.formatDuration(eventTime);
                if (duration > 0) {
                    properties.put("#duration", duration);
                }
            } catch (Throwable ignored) {
            }
            AnalyseManager.getInstance().trackInternal("#app_exit", properties);
            // Requests a flush of queued events right after the exit event is queued.
            AnalyseManager.getInstance().flush();
        }
    }

    /**
     * Registers the lifecycle callback to start monitoring the app lifecycle.
     */
    public void register() {
        // Must be called before onAppStateChanged receives any transitions from the hub.
        LifecycleHub.InstanceHolder.INSTANCE.listeners.add(this);
    }

    public static final class AppLifecycleTrackerHolder {
        public static final AppLifecycleTracker INSTANCE = new AppLifecycleTracker();
    }
}
