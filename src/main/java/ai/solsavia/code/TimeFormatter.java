/*
 * Converts millisecond durations into seconds as a float: 1500 ms gives 1.5.
 */
package ai.solsavia.code;

public class TimeFormatter {

    /**
     * Milliseconds as seconds, to 3 decimals.
     */
    public static Float formatDuration(long ms) {
        return ms / 1000f;
    }

    public static Float durationSeconds(long start, long end) {
        return formatDuration(end - start);
    }
}
