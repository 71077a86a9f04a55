/*
 * Robolectric tests of AnalyseManager's event API. Each test points the SDK at a fresh Collector
 * and checks the records it receives. They cover revenue, timed events, login state, super
 * properties, user operations, retrying after a failed upload, the track listener, the JavaScript
 * bridge and third-party data sync. until and j are also used by other tests in this package.
 */
package ai.solsavia.analyse.core;

import static ai.solsavia.Collector.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.Collector;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.code.*;
import ai.solsavia.common.utils.DeviceUtils;
import android.webkit.WebView;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final AnalyseManager m = AnalyseManager.getInstance();

    /**
     * Polls every 100 ms for at most 100 tries, about 10 s, then asserts the condition, so a
     * timeout fails the test.
     */
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 100 && !c.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(c.getAsBoolean());
    }

    static JSONObject j(String s) throws Exception {
        return new JSONObject(s);
    }

    @Test
    public void iapAndRevenue() throws Exception {
        var c = new Collector(0, false);
        m.trackIAP(9.99, "USD", j("{\"sku\":\"s\"}"));
        m.trackRevenue("buy", 5, "EUR", null);
        var e = c.await("buy");
        var p = last(e, "#iap");
        // Joining the fields into one string makes a single mismatch show them all. sku comes
        // through from the properties passed to trackIAP.
        assertEquals("9.99 USD s", p.getDouble("#em_revenue") + " " + p.get("#currency") + " " + p.get("sku"));
        p = last(e, "buy");
        // Revenue is read with getDouble, so the int 5 is expected back as 5.0.
        assertEquals("5.0 EUR", p.getDouble("#em_revenue") + " " + p.get("#currency"));
    }

    @Test
    public void timeEvent() {
        m.timeEvent("t");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        // The shadow clock moves 1500 ms. The second read gives 0, so obtainEventDur consumes the
        // timer, and an unknown name also gives 0.
        assertEquals(1500, m.obtainEventDur("t"));
        assertEquals(0, m.obtainEventDur("t"));
        assertEquals(0, m.obtainEventDur("none"));
    }

    @Test
    public void loginLogoutSignup() throws Exception {
        var c = new Collector(0, false);
        m.login("u1");
        // Logging in again with the same id must not send another #user_login, as the count of 1
        // below checks.
        m.login("u1");
        var f = SDKConfiguration.class.getDeclaredField("userId");
        f.setAccessible(true);
        f.set(null, null); // a restart loses the static state
        // Reloading the session data must bring the user id back from storage.
        new SessionDataLoader().load();
        assertEquals("u1", SDKConfiguration.getUserId());
        // The short sleep makes the #duration of the logout record greater than zero.
        Thread.sleep(20);
        m.logout();
        m.signup("mail");
        var e = c.await("#user_logout", "#user_signup");
        assertEquals(1, count(e, "#user_login"));
        assertEquals("u1", record(e, "#user_login").get("user_id"));
        assertTrue(last(e, "#user_logout").getDouble("#duration") > 0);
        assertEquals("mail", last(e, "#user_signup").get("#signup_type"));
    }

    @Test
    public void superProperties() throws Exception {
        var c = new Collector(0, false);
        m.setSuperProperties(j("{\"s\":\"a\",\"o\":\"super\",\"g\":1}"));
        m.setSuperProperties(j("{\"h\":2}"));
        m.unsetSuperProperty("g");
        // Waits on a no-op task on the single pool, so any work queued there earlier has finished
        // before the read.
        SingleThreadUtils.getSinglePool().submit(() -> {}).get();
        // g is gone and h has been merged in after the first set's keys.
        assertEquals("{\"s\":\"a\",\"o\":\"super\",\"h\":2}", m.getSuperProperties().toString());
        m.track("e1", j("{\"o\":\"own\"}"));
        m.userSet(j("{\"n\":1}"));
        m.clearSuperProperties();
        assertNull(m.getSuperProperties());
        m.track("e2", null);
        var e = c.await("e2");
        var p = last(e, "e1");
        // The event's own o wins over the super property o, while s and h come from the super
        // properties.
        assertEquals("a own 2", p.get("s") + " " + p.get("o") + " " + p.get("h"));
        // Neither user operations nor events tracked after clearSuperProperties may carry super
        // properties.
        assertFalse(last(e, "#user_set").has("s"));
        assertFalse(last(e, "e2").has("s"));
    }

    @Test
    public void userOperations() throws Exception {
        var c = new Collector(0, false);
        m.userSet(j("{\"a\":1}"));
        m.userSetOnce(j("{\"#first_install_time\":5}"));
        m.userAdd(Map.of("n", 2));
        m.userAppend(Map.of("l", List.of("x", new Date(1000))));
        m.userUniqAppend(Map.of("l", List.of(new Date(2000))));
        m.userUnset("a");
        m.userDelete();
        m.userOperation("#user_x", j("{\"z\":1}"));
        m.trackUser(new EmUser(j("{\"u\":3}")));
        String s = "";
        // Awaiting #user_set twice waits for both set records, the second from trackUser. The
        // expected string fixes the order and payload of all nine records: a Date is sent as epoch
        // milliseconds, and userUnset sends the key with 0.
        for (JSONObject o : c.await("#user_set", "#user_set")) s += o.get("event") + "" + o.get("properties");
        assertEquals("#user_set{\"a\":1}#user_set_once{\"#first_install_time\":5}#user_add{\"n\":2}"
                + "#user_append{\"l\":[\"x\",1000]}#user_uniq_append{\"l\":[2000]}#user_unset{\"a\":0}"
                + "#user_del{}#user_x{\"z\":1}#user_set{\"u\":3}", s);
    }

    @Test
    public void flushAfterAFailedUpload() throws Exception {
        // Starts a collector only to stop it, so the server URL points at a closed port and the
        // upload fails.
        new Collector(0, false).server.stop();
        m.track("kept", null);
        m.flush();
        // Posting a latch to the uploader's handler and waiting for it lets the messages posted
        // there earlier, including the failed upload, run first.
        var done = new CountDownLatch(1);
        EventUploader.InstanceHolder.INSTANCE.uploadHandler.handler.post(done::countDown);
        done.await();
        // A new collector receives kept exactly once, so the failed batch was sent again and not
        // duplicated.
        assertEquals(1, count(new Collector(0, false).settle(), "kept"));
    }

    @Test
    public void listenerAndSsid() throws Exception {
        var c = new Collector(0, false);
        var seen = new ArrayList<String>();
        // The listener runs before track returns, because seen is checked right afterwards without
        // waiting.
        m.setTrackEventListener((name, p) -> seen.add(name + p.opt("k")));
        m.updateId("ss1");
        m.track("ev", j("{\"k\":7}"));
        assertEquals(List.of("ev7"), seen);
        assertEquals("ss1", record(c.await("ev"), "ev").get("ssid"));
        assertEquals("ss1", m.getSSID());
    }

    @Test
    public void jsBridge() throws Exception {
        var c = new Collector(0, false);
        var w = new WebView(RuntimeEnvironment.getApplication());
        m.setJsBridge(w);
        // Runs the tasks queued on the main looper, so the bridge interface is registered before
        // the test looks it up.
        ShadowLooper.idleMainLooper();
        ((JsInterface) shadowOf(w).getJavascriptInterface("EventTracker_JS_Bridge")).track("js", "{\"k\":\"v\"}");
        assertEquals("v", last(c.await("js"), "js").get("k"));
    }

    @Test
    public void dataSync() throws Exception {
        var c = new Collector(0, false);
        SDKConfiguration.setSdkKey("app");
        Map<String, Object> data = new HashMap<>(Map.of("x", "y"));
        // Type 3 is expected to give two sync records, of types 1 and 2, with the same data, and
        // type 0 none, as the last assertion shows.
        m.enableThirdPartyDataSync(3, data);
        m.enableThirdPartyDataSync(0, data);
        m.enableConversionDataSync(1, Map.of("c", 1));
        m.enableConversionDataSync(2, Map.of("c", 2));
        // The caller's map must stay unchanged, so the added id fields go into a copy.
        assertEquals(Map.of("x", "y"), data);
        String s = "";
        for (JSONObject o : c.settle()) {
            var p = o.getJSONObject("properties");
            if (o.get("event").equals("#third_party_sync")) s += p.get("#sync_type") + "" + p.get("#sync_data") + ";";
        }
        // Takes the data of the first sync record: the text after its one-digit type, up to the
        // first semicolon.
        var d = j(s.substring(1, s.indexOf(';')));
        // That data holds the caller's x plus the app key, ssid, user id and device UUID.
        assertEquals("y app " + m.getSSID() + " " + SDKConfiguration.getUserId() + " " + DeviceUtils.getUUID(),
                d.get("x") + " " + d.get("appKey") + " " + d.get("ssid") + " " + d.get("emCdid") + " " + d.get("emUid"));
        assertEquals("1" + d + ";2" + d + ";1{\"c\":1};2{\"c\":2};", s);
    }
}
