package ai.solsavia.code;

import ai.solsavia.analyse.core.InitCallback;
import ai.solsavia.analyse.core.InitManager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Runs a pending init once an Activity is resumed.
 */
public class InitLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private final InitManager initManager;
    private final String appKey;

    public InitLifecycleCallback(InitManager initManager, String appKey) {
        this.initManager = initManager;
        this.appKey = appKey;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (initManager.pendingInit) {
            initManager.pendingInit = false;
            InitManager.init(appKey, new InitCallback(initManager));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
