/*
 * Counts started Activities to tell when the app enters and leaves the foreground, and calls every
 * listener with the top Activity's class name. On entry the time passed is wall-clock, and a flag
 * says whether the app had been in the foreground before. On exit the value passed is the
 * foreground duration in milliseconds.
 */
package ai.solsavia.code;

import ai.solsavia.common.LifecycleManager;

import android.app.Activity;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns Activity starts and stops into app foreground and background changes for its listeners.
 */
public class LifecycleHub extends LifecycleManager.EmptyCallbacks {
    /**
     * The list is copy-on-write, so listeners can be added while it is being iterated, for example
     * at index 0 by SessionTracker.
     */
    public final CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    public volatile String sessionId;
    public volatile long foregroundStartTime;
    private int startedCount;
    private boolean startedBefore;

    public interface LifecycleListener {
        void onAppStateChanged(String topActivity, boolean start, boolean resumeFromBackground, long eventTime);
    }

    private LifecycleHub() {
        LifecycleManager.addOnActivityLifecycleCallback(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the change from 0 to 1 counts as entering the foreground. When the app moves
        // between Activities, the next one starts before the last one stops, so the count stays
        // above 0.
        if (startedCount++ == 0) {
            foregroundStartTime = SystemClock.elapsedRealtime();
            for (LifecycleListener listener : listeners) {
                listener.onAppStateChanged(activity.getClass().getName(), true, startedBefore, System.currentTimeMillis());
            }
            startedBefore = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedCount == 0) {
            long foregroundTime = SystemClock.elapsedRealtime() - foregroundStartTime;
            for (LifecycleListener listener : listeners) {
                listener.onAppStateChanged(activity.getClass().getName(), false, false, foregroundTime);
            }
        }
    }

    public static final class InstanceHolder {
        public static final LifecycleHub INSTANCE = new LifecycleHub();
    }
}
