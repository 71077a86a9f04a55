/*
 * Runs an init that was put off until an Activity is resumed, passing an InitCallback on the
 * shared InitManager.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.InitCallback;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.common.LifecycleManager;

import android.app.Activity;

/**
 * Runs a pending init once an Activity is resumed.
 */
public class InitLifecycleCallback extends LifecycleManager.EmptyCallbacks {
    private final InitManager initManager;
    private final String appKey;

    public InitLifecycleCallback(InitManager initManager, String appKey) {
        this.initManager = initManager;
        this.appKey = appKey;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (initManager.pendingInit) {
            // The flag is cleared first, so a second resume during the request does not start
            // another init.
            initManager.pendingInit = false;
            InitManager.init(appKey, new InitCallback(initManager));
        }
    }
}
