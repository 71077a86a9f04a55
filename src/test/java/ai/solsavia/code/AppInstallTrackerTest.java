/*
 * Checks install and update events against the package's install and update times. Enabling
 * TRACK_INSTALL again sends #app_install only once, and sends #app_update again only after the
 * stored last_update_time has been changed.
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
public class AppInstallTrackerTest {
    @Test
    public void installOnceAndUpdateOncePerUpdateTime() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        var p = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        p.firstInstallTime = 1000;
        p.lastUpdateTime = 2000;
        var c = new Collector(0, false);
        var m = AnalyseManager.getInstance();
        m.enableAutoTrack(List.of(TRACK_INSTALL));
        // A second call in a row must not send a second #app_update, as the count of 1 shows.
        m.enableAutoTrack(List.of(TRACK_INSTALL));
        assertEquals(1, count(c.settle(), "#app_update"));
        // as left by an earlier version of the app
        app.getSharedPreferences("EmConfig", 0).edit().putLong("last_update_time", 1500).commit();
        m.enableAutoTrack(List.of(TRACK_INSTALL));
        var ev = c.settle();
        assertEquals(1, count(ev, "#app_install"));
        assertEquals(2, count(ev, "#app_update"));
        // The update record carries the package's lastUpdateTime, 2000.
        assertEquals(2000, last(ev, "#app_update").getLong("#last_update_time"));
    }
}
