/*
 * Checks that events carry #screen_orientation only while orientation tracking is enabled. The
 * test feeds the detector a reading directly instead of using a sensor.
 */
package ai.solsavia.code;

import static ai.solsavia.Collector.*;
import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.AnalyseManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class OrientationDetectorTest {
    @Test
    public void eventsCarryOrientationOnlyWhileTracked() throws Exception {
        var c = new Collector(0, false);
        var m = AnalyseManager.getInstance();
        m.enableTrackScreenOrientation(true);
        // 90 lies in the 45 to 134 range, which onOrientationChanged maps to "landscape".
        m.getOrientationDetector().onOrientationChanged(90);
        m.track("on", null);
        m.enableTrackScreenOrientation(false);
        m.track("off", null);
        var ev = c.await("on", "off");
        assertEquals("landscape", last(ev, "on").getString("#screen_orientation"));
        assertFalse(last(ev, "off").has("#screen_orientation"));
    }
}
