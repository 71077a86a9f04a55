/*
 * Plain JVM unit tests, with no Robolectric runner, of PropertyValidator, TimeFormatter and
 * RequestBuilder.initFormat.
 */
package ai.solsavia.analyse.core;

import static ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.*;
import static org.junit.Assert.*;

import ai.solsavia.code.*;
import org.json.JSONObject;
import org.junit.Test;

public class RulesTest {
    /**
     * Validates with prefix "#" and, when preset is true, with UserPropertyRules.PRESET_KEYS. The
     * cases below show that a #-prefixed key passes only when it is among those keys.
     */
    private static boolean valid(String json, boolean preset) throws Exception {
        return PropertyValidator.validate(new JSONObject(json), "#", preset ? UserPropertyRules.PRESET_KEYS : null);
    }

    @Test
    public void propertyValidator() throws Exception {
        assertTrue(PropertyValidator.validate(null, "#", null));
        assertTrue(valid("{\"s\":\"a\",\"n\":1.5,\"b\":true,\"l\":[1]}", false));
        // Rejected cases: an empty key, a #-key with no preset list, a nested object and a null
        // value.
        for (String bad : new String[]{"{\"\":1}", "{\"#k\":1}", "{\"o\":{}}", "{\"z\":null}"}) {
            assertFalse(bad, valid(bad, false));
        }
        assertTrue(valid("{\"#first_install_time\":1}", true));
        assertFalse(valid("{\"#other\":1}", true));
    }

    @Test
    public void timeFormatter() {
        // Milliseconds become seconds: 1234 gives 1.234 and 1 gives 0.001. durationSeconds
        // subtracts its first argument from its second without clamping, so 500 minus 1000 gives
        // -0.5.
        assertEquals(1.234f, TimeFormatter.formatDuration(1234), 0);
        assertEquals(0.001f, TimeFormatter.formatDuration(1), 0);
        assertEquals(2.5f, TimeFormatter.durationSeconds(1000, 3500), 0);
        assertEquals(-0.5f, TimeFormatter.durationSeconds(1000, 500), 0);
    }

    @Test
    public void initFormat() {
        // Null, empty, malformed and non-object text all give null.
        for (String bad : new String[]{null, "", "oops", "[1]"}) assertNull(bad, RequestBuilder.initFormat(bad));
        var c = RequestBuilder.initFormat("{\"auto_track\":5,\"auto_track_by_server\":true}");
        // isAutoTrack(int) needs every bit of its argument. Mask 5 contains 5 but not 3, because
        // the bit worth 2 is missing.
        assertTrue(c.isAutoTrack(5) && c.isAutoTrack(TRACK_CRASH) && c.isAutoTrackByServer());
        assertFalse(c.isAutoTrack(3) || c.isAutoTrack(TRACK_LIFECYCLE));
    }
}
