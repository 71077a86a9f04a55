/*
 * Checks that an uncaught exception is sent as #app_crash with its stack trace and is still passed
 * on to the handler that was installed earlier.
 */
package ai.solsavia.code;

import static ai.solsavia.Collector.*;
import static ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.*;
import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.AnalyseManager;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CrashTrackerTest {
    @Test
    public void uncaughtExceptionIsSentAndPassedOn() throws Exception {
        var got = new Throwable[1];
        // Set before init and enableAutoTrack, so assertSame below expects the exception to be
        // handed on to this earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> got[0] = e);
        var c = new Collector(0, false);
        var m = AnalyseManager.getInstance();
        m.init("key");
        m.enableAutoTrack(List.of(TRACK_CRASH));
        var boom = new IllegalStateException("boom");
        var t = new Thread(() -> { throw boom; });
        t.start();
        // join returns only after the thread has ended and its uncaught handler has run, so got[0]
        // is already set.
        t.join();
        assertSame(boom, got[0]);
        var reason = last(c.await("#app_crash"), "#app_crash").getString("#crash_reason");
        // Expects the exception's toString followed by its first stack frame, in the
        // printStackTrace layout.
        assertTrue(reason, reason.startsWith(boom + "\n\tat "));
    }
}
