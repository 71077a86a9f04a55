/*
 * Checks #app_start and #app_exit. The first start is not from background. The exit reports time
 * in the foreground. A later start reports time in the background and the launching intent's data.
 * Once the tracking list is emptied, nothing more is sent.
 */
package ai.solsavia.code;

import static ai.solsavia.Collector.*;
import static ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.*;
import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.AnalyseManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTrackerTest {
    @Test
    public void startAndExitSentOnlyWhileTracked() throws Exception {
        var c = new Collector(0, false);
        var m = AnalyseManager.getInstance();
        m.enableAutoTrack(List.of(TRACK_LIFECYCLE));
        var a = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        a.pause().stop();
        var ev = c.events();
        // Reads events without flushing, for about 10 s at most, until the exit record appears.
        for (int i = 0; i < 100 && count(ev, "#app_exit") == 0; i++, ev = c.events()) {
            Thread.sleep(100);
        }
        assertEquals(0, last(ev, "#app_start").getInt("#resume_from_background"));
        // The shadow clock moved 5 s between setup and stop, so 5 is expected within 0.5.
        assertEquals(5, last(ev, "#app_exit").getDouble("#duration"), 0.5);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        a = Robolectric.buildActivity(Activity.class, new Intent("v", Uri.parse("app://promo"))).setup();
        var start = last(c.await("#app_start", "#app_start"), "#app_start");
        assertEquals(1, start.getInt("#resume_from_background"));
        assertEquals(3, start.getDouble("#background_duration"), 0.5);
        // The intent's data URI becomes the start reason.
        assertEquals("app://promo", start.getString("#start_reason"));
        // An empty list turns lifecycle tracking off, so the stop and start that follow add no
        // records.
        m.enableAutoTrack(List.of());
        a.pause().stop();
        Robolectric.buildActivity(Activity.class).setup();
        ev = c.settle();
        assertEquals(2, count(ev, "#app_start"));
        assertEquals(1, count(ev, "#app_exit"));
    }
}
