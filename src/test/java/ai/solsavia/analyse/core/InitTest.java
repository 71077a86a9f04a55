/*
 * Checks init from manifest meta-data. Without an APP_KEY nothing happens. With one, a failed
 * server request puts initState back to 0 so init can run again. A reachable server then completes
 * init and stores its config.
 */
package ai.solsavia.analyse.core;

import static ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.Collector;
import ai.solsavia.common.utils.SPUtils;
import android.app.Activity;
import android.os.Bundle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initFromMetaDataAppliesTheServerConfigAndStaysRetryable() throws Exception {
        var m = AnalyseManager.getInstance();
        var im = InitManager.getInstance();
        var app = RuntimeEnvironment.getApplication();
        m.init(app);
        assertEquals(0, im.initState);
        assertNull(SDKConfiguration.getSdkKey());
        var b = new Bundle();
        b.putString("ai.solsavia.sdk.APP_KEY", "key1");
        // Puts the meta-data into Robolectric's package info, so the next init finds key1.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = b;
        // Stops the collector at once, so the config request fails.
        new Collector(3, true).server.stop();
        Robolectric.buildActivity(Activity.class).setup();
        m.init(app);
        assertEquals("key1", SDKConfiguration.getSdkKey());
        EventsTest.until(() -> im.initState == 0);
        var c = new Collector(3, true);
        m.init(app);
        EventsTest.until(im::isInit);
        // The server's config is stored as JSON. Mask 3 turns lifecycle tracking on but not crash
        // tracking.
        assertEquals("{\"auto_track\":3,\"auto_track_by_server\":true}", SPUtils.getString("em_init_config", ""));
        c.await("#app_install");
        assertTrue(m.isAutoTrackEventType(TRACK_LIFECYCLE));
        assertFalse(m.isAutoTrackEventType(TRACK_CRASH));
    }
}
