/*
 * Checks that init issued while no Activity exists stays in initState 2, then finishes once an
 * Activity is resumed, after which #app_install arrives.
 */
package ai.solsavia.analyse.core;

import static org.junit.Assert.assertEquals;

import ai.solsavia.Collector;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class InitPendingTest {
    @Test
    public void initWaitsForAResumedActivity() throws Exception {
        var m = AnalyseManager.getInstance();
        var im = InitManager.getInstance();
        var c = new Collector(1, false);
        m.init("key2");
        assertEquals(2, im.initState);
        // setup takes the activity through create, start and resume.
        Robolectric.buildActivity(Activity.class).setup();
        EventsTest.until(im::isInit);
        c.await("#app_install");
    }
}
