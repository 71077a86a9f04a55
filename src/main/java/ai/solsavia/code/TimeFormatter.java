package ai.solsavia.code;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TimeFormatter {

    /**
     * Milliseconds as seconds, rounded to 3 decimals.
     */
    public static Float formatDuration(long ms) {
        return BigDecimal.valueOf(ms).divide(BigDecimal.valueOf(1000), 3, RoundingMode.HALF_UP).floatValue();
    }

    public static Float durationSeconds(long start, long end) {
        return formatDuration(end - start);
    }
}
