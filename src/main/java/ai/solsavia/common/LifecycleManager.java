/*
 * Tracks whether the app is in the foreground and which Activity is on top, using one Tracker
 * registered on the Application together with callers' callbacks. The first successful
 * addOnActivityLifecycleCallback installs the Tracker. Until then, isAppForeground stays false and
 * getTopActivity stays null.
 */
package ai.solsavia.common;

import ai.solsavia.common.utils.ContextUtils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Registers lifecycle callbacks with the Application and keeps the foreground Activity.
 */
public class LifecycleManager {
    private static final Tracker TRACKER = new Tracker();
    private static boolean registered;

    public static synchronized void addOnActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callback) {
        Application application = ContextUtils.getApplication();
        // Without an Application nothing is registered and registered stays false, so a later call
        // can try again.
        if (application == null) {
            return;
        }
        // The method is synchronized, so two concurrent first calls cannot both register the
        // Tracker.
        if (!registered) {
            registered = true;
            application.registerActivityLifecycleCallbacks(TRACKER);
        }
        application.registerActivityLifecycleCallbacks(callback);
    }

    public static boolean isAppForeground() {
        return TRACKER.startedCount > 0;
    }

    public static Activity getTopActivity() {
        return TRACKER.topActivity == null ? null : TRACKER.topActivity.get();
    }

    private static class Tracker extends EmptyCallbacks {
        /**
         * Started minus stopped activities. Any value above zero means at least one activity is
         * visible.
         */
        volatile int startedCount;
        /**
         * Held weakly so the Tracker does not keep a finished Activity alive.
         */
        volatile WeakReference<Activity> topActivity;

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // Clears only when the stopped activity is still the top one. If A starts B and A
            // stops afterwards, B stays as top.
            if (getTopActivity() == activity) {
                topActivity = null;
            }
        }
    }

    /**
     * Lifecycle callbacks that do nothing, for subclasses to override what they need.
     */
    public abstract static class EmptyCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
