package ai.solsavia.code;

import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.common.utils.SPUtils;

/**
 * Restores the stored session data when the SDK starts.
 */
public class SessionDataLoader {

    public void load() {
        SDKConfiguration.setUserId(SPUtils.getString("user_id", ""));
    }
}
