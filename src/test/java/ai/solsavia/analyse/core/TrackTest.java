/*
 * Checks that track drops an empty name and a name starting with #. A flushed record must carry
 * time, properties, session, device, user and ssid ids.
 */
package ai.solsavia.analyse.core;

import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.code.LifecycleHub;
import ai.solsavia.common.utils.DeviceUtils;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    @Test
    public void trackSendsTheRecordOnFlush() throws Exception {
        var m = AnalyseManager.getInstance();
        var c = new Collector(0, false);
        Robolectric.buildActivity(Activity.class).setup();
        m.track("", null);
        m.track("#own", null);
        m.track("buy", EventsTest.j("{\"p\":1}"));
        var e = c.settle();
        // Only buy and the settle marker arrive. The empty and #-prefixed names are never sent.
        assertEquals(2, e.size());
        // buy was tracked first, so it is expected at index 0.
        var r = e.get(0);
        assertTrue(r.getLong("time") > 0);
        assertEquals("buy 1 " + LifecycleHub.InstanceHolder.INSTANCE.sessionId + " " + DeviceUtils.getUUID() + " "
                        + SDKConfiguration.getUserId() + " " + m.getSSID(),
                r.get("event") + " " + r.getJSONObject("properties").get("p") + " " + r.get("session_id") + " "
                        + r.get("device_id") + " " + r.get("user_id") + " " + r.get("ssid"));
    }
}
