package ai.solsavia.code;

import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.AnalyseManager;
import android.app.Activity;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
    @Test
    public void eachStartFromBackgroundBeginsNewSession() throws Exception {
        var c = new Collector(0, false);
        var m = AnalyseManager.getInstance();
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        m.track("a", null);
        Robolectric.buildActivity(Activity.class).setup();
        m.track("b", null);
        m.track("c", null);
        var sid = new HashMap<>();
        for (var e : c.await("a", "b", "c")) {
            sid.put(e.get("event"), e.opt("session_id"));
        }
        assertTrue(sid.get("a") instanceof String);
        assertNotEquals(sid.get("a"), sid.get("b"));
        assertEquals(sid.get("b"), sid.get("c"));
    }
}
