/*
 * Static, volatile holders for the SDK key, user id, debug flag and server URL, which any thread
 * may read or write. Only the user id is also persisted, under "user_id", so that
 * SessionDataLoader can restore it.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.common.utils.SPUtils;

/**
 * The SDK's settings. The collection server's URL is set by the app; the SDK names no host.
 */
public class SDKConfiguration {
    private static volatile String sdkKey;
    private static volatile String userId;
    private static volatile boolean debug;
    /**
     * This is null until the app sets it; RequestBuilder.post prefixes every request path with it.
     */
    private static volatile String serverUrl;

    public static String getSdkKey() {
        return sdkKey;
    }

    public static void setSdkKey(String key) {
        sdkKey = key;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
        SPUtils.putString("user_id", id);
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String url) {
        serverUrl = url;
    }
}
