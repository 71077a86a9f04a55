/*
 * Handles the result of InitManager.init on its background thread. An answer that parses becomes a
 * REMOTE InitConfig, which is applied, stored raw and marks init as done. Anything else resets the
 * state so that init can run again.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.SPUtils;

/**
 * Applies and stores the config that the server answered to init.
 */
public class InitCallback {
    private final InitManager initManager;

    public InitCallback(InitManager initManager) {
        this.initManager = initManager;
    }

    public void onSuccess(String body) {
        InitConfig config = RequestBuilder.initFormat(body);
        if (config == null) {
            onFailure(new IllegalArgumentException("init config is not JSON: " + body));
            return;
        }
        config.setCacheType(InitConfig.CacheType.REMOTE);
        initManager.applyConfig(config);
        SPUtils.putString("em_init_config", body);
        // This is set after applyConfig, so isInit turns true only once the config can be read.
        initManager.initState = 1;
        AnalyseManager.getInstance().enableInitAutoTrack(config);
    }

    /**
     * Leaves init retryable: the next init call starts again.
     */
    public void onFailure(Exception e) {
        SLogKt.sLogW(InitManager.LOG_PREFIX + "init failed: " + e);
        initManager.initState = 0;
    }
}
