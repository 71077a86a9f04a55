package ai.solsavia.analyse;

public class EmAnalytics {

    /**
     * Auto-tracked event types; value is the bit checked against the init config's mask.
     */
    public enum AutoTrackEventType {
        TRACK_INSTALL(1),
        TRACK_LIFECYCLE(2),
        TRACK_CRASH(4);

        public final int value;

        AutoTrackEventType(int value) {
            this.value = value;
        }
    }
}
