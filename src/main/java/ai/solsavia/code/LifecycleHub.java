package ai.solsavia.code;

import ai.solsavia.common.LifecycleManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns Activity starts and stops into app foreground and background changes for its listeners.
 */
public class LifecycleHub implements Application.ActivityLifecycleCallbacks {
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

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static final class InstanceHolder {
        public static final LifecycleHub INSTANCE = new LifecycleHub();
    }
}
