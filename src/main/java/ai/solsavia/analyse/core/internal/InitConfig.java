package ai.solsavia.analyse.core.internal;

import ai.solsavia.analyse.EmAnalytics;

/**
 * The init config: the mask of auto-tracked types and whether the server has priority.
 */
public class InitConfig {
    public enum CacheType {
        LOCAL,
        REMOTE
    }

    private final int autoTrack;
    private final boolean autoTrackByServer;
    private CacheType cacheType;

    public InitConfig(int autoTrack, boolean autoTrackByServer) {
        this.autoTrack = autoTrack;
        this.autoTrackByServer = autoTrackByServer;
    }

    /**
     * True only when every bit of eventType is in the mask.
     */
    public boolean isAutoTrack(int eventType) {
        return (autoTrack & eventType) == eventType;
    }

    public boolean isAutoTrack(EmAnalytics.AutoTrackEventType eventType) {
        return isAutoTrack(eventType.value);
    }

    public boolean isAutoTrackByServer() {
        return autoTrackByServer;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }
}
