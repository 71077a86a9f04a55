/*
 * Records the monotonic clock at creation, so changes to wall-clock time do not affect it.
 */
package ai.solsavia.code;

import android.os.SystemClock;

public class EventTimer {
    public final long startTime = SystemClock.elapsedRealtime();
}
