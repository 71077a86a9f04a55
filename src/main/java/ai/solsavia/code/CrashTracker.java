/*
 * Installs itself once as the default uncaught-exception handler and keeps the handler it
 * replaces. On a crash, when crash tracking is on, it sends #app_crash with the stack trace and
 * flushes. It then passes the crash on to the earlier handler, if there is one.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;

import android.util.Log;

import org.json.JSONObject;

/**
 * Reports uncaught exceptions as #app_crash, then hands them to the previous handler.
 */
public class CrashTracker implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean started;

    /**
     * This is synchronized together with the started flag, so repeated calls never chain the
     * tracker to itself.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while reporting is swallowed, so the earlier handler still runs.
        try {
            AnalyseManager manager = AnalyseManager.getInstance();
            if (manager.isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_CRASH)) {
                JSONObject properties = new JSONObject();
                properties.put("#crash_reason", Log.getStackTraceString(throwable));
                manager.trackInternal("#app_crash", properties);
                manager.flush();
            }
        } catch (Exception ignored) {
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public static final class InstanceHolder {
        public static final CrashTracker INSTANCE = new CrashTracker();
    }
}
