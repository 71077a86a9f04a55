package ai.solsavia.analyse.core;

import ai.solsavia.analyse.core.internal.InitConfig;

import org.json.JSONObject;

/**
 * Holds the init state and the applied init config, and asks the server for the config.
 */
public class InitManager {
    public static final String LOG_PREFIX = "InitManager: ";

    /**
     * 0: not initialised, 1: a remote config is applied, 2: init pending.
     */
    public volatile int initState = 0;
    public volatile boolean pendingInit = false;
    private volatile InitConfig initConfig;

    public static InitManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public void applyConfig(InitConfig config) {
        initConfig = config;
    }

    public boolean isInit() {
        return initState == 1;
    }

    /**
     * On a background thread, POSTs {"appKey"} to the server's /init and hands the answer to the
     * callback.
     */
    public static void init(final String appKey, final InitCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    JSONObject request = new JSONObject();
                    request.put("appKey", appKey);
                    body = RequestBuilder.post("/init", request);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(body);
            }
        }, "EmInit").start();
    }

    private static final class InstanceHolder {
        private static final InitManager INSTANCE = new InitManager();
    }
}
