/*
 * Checks when AnalyseManager.autoTrack sends an event. Before init nothing is sent. After init,
 * the collector's server mask 2 decides. Then the enableAutoTrack list decides, and then the
 * InitConfig given to enableInitAutoTrack.
 */
package ai.solsavia.analyse.core;

import static ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.*;
import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.internal.InitConfig;
import android.app.Activity;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AutoTrackTest {
    @Test
    public void localListOrServerConfigDecides() throws Exception {
        var m = AnalyseManager.getInstance();
        var c = new Collector(2, false);
        m.autoTrack(7, 1, "no0", null); // no config yet
        Robolectric.buildActivity(Activity.class).setup();
        m.init("key3");
        EventsTest.until(InitManager.getInstance()::isInit);
        m.autoTrack(0, 2, "a", null); // server mask before enableAutoTrack
        m.autoTrack(7, 4, "no1", null);
        m.enableAutoTrack(List.of(TRACK_CRASH));
        assertTrue(m.isAutoTrackEventType(TRACK_CRASH));
        assertFalse(m.isAutoTrackEventType(TRACK_LIFECYCLE));
        m.autoTrack(4, 4, "b", null);
        m.autoTrack(4, 6, "no2", null); // not all bits
        // A by-server InitConfig with mask 2 replaces the local list: crash tracking goes off and
        // lifecycle tracking comes on.
        m.enableInitAutoTrack(new InitConfig(2, true));
        assertFalse(m.isAutoTrackEventType(TRACK_CRASH));
        assertTrue(m.isAutoTrackEventType(TRACK_LIFECYCLE));
        m.autoTrack(4, 4, "no3", null);
        m.autoTrack(0, 2, "c", null);
        var e = c.settle();
        // Names of one letter are expected exactly once and every name starting with "no" zero
        // times. For example, "no2" has length 3, so its expected count is 0.
        for (String n : "a b c no0 no1 no2 no3".split(" ")) assertEquals(n, n.length() < 2 ? 1 : 0, Collector.count(e, n));
    }
}
