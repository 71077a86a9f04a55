/*
 * Drives PushHelper's notification click and receive handling and checks three effects: the
 * Activity that is started, what the one static listener records in CALLS, and the events that
 * reach a Collector. click wraps a payload in braces and runs the work posted to the main looper.
 * It then reduces the next started intent to a string: the target class plus extra "k" for an
 * explicit intent, or the action plus data for an implicit one.
 */
package ai.solsavia.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.solsavia.Collector;
import ai.solsavia.push.PushMessageListener;
import android.app.*;
import android.content.*;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushHelperTest {
    public static class Launcher extends Activity {}

    static final List<String> CALLS = new ArrayList<>();

    static {
        // Registered once for the class on the shared PushHelper instance; setUp clears CALLS
        // rather than adding a listener per test.
        PushHelper.Companion.getInstance().addListener(new PushMessageListener() {
            // Map<String, ?> is the Java form of the Kotlin Map<String, Any> parameters.
            public void onNotificationReceived(Map<String, ?> m) { CALLS.add("received:" + m.get("campaign_id")); }
            public void onNotificationClicked(Map<String, ?> m) { CALLS.add("clicked:" + m.get("campaign_id")); }
            public void onNotificationDismissed(Map<String, ?> m, boolean c) { CALLS.add("dismissed:" + c); }
            public void handleCustomAction(Map<String, ?> m) { CALLS.add("custom:" + m); }
        });
    }

    Application app = RuntimeEnvironment.getApplication();
    Activity act;

    static void addLauncher(Application app) {
        ComponentName cn = new ComponentName(app, Launcher.class);
        // Registers Launcher with a MAIN and LAUNCHER filter, so getLaunchIntentForPackage, as
        // used by ContextUtils.getLauncherIntent, resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
    }

    @Before
    public void setUp() {
        CALLS.clear();
        addLauncher(app);
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    String click(String payload) throws JSONException {
        // org.json parses leniently, accepting the unquoted keys and single-quoted strings in
        // these payloads; 7 is the notification id.
        PushHelper.Companion.getInstance().handleNotificationClick(act, 7, "{" + payload + "}");
        // Listener calls are posted to the main looper, so CALLS fills only after this idle.
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getAction() + " " + i.getDataString()
                : i.getComponent().getClassName() + " " + i.getStringExtra("k");
    }

    @Test
    public void openAppStartsLauncherTracksCancelsAndNotifies() throws Exception {
        Collector c = new Collector(0, false);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Posts notification 7 so the test can see that the click cancels it.
        nm.notify(7, new Notification());
        // The trailing "v" shows that the entries of the custom object are put on the launch
        // intent as extras.
        assertEquals(Launcher.class.getName() + " v", click("type:1,campaign_id:c1,custom:{k:v}"));
        assertNull(shadowOf(nm).getNotification(7));
        assertEquals(Arrays.asList("clicked:c1", "dismissed:true"), CALLS);
        List<JSONObject> e = c.await("#notification_clicked", "#notification_dismissed");
        assertEquals("c1", Collector.last(e, "#notification_clicked").get("#campaign_id"));
        assertEquals("c1", Collector.last(e, "#notification_dismissed").get("#campaign_id"));
    }

    @Test
    public void deeplinkViewsTheUrlAndWithoutUrlStartsNothing() throws Exception {
        assertEquals(Intent.ACTION_VIEW + " demo://x", click("type:2,url:'demo://x'"));
        // A deeplink payload with no url starts no Activity, so click returns null.
        assertNull(click("type:2"));
    }

    @Test
    public void navigateStartsTheClassOrElseOpensTheApp() throws Exception {
        assertEquals("android.app.Activity null", click("type:3,url:android.app.Activity"));
        // An unknown class name falls back to the launcher intent, as type 1 does; "null" means no
        // "k" extra was set.
        assertEquals(Launcher.class.getName() + " null", click("type:3,url:no.Such"));
    }

    @Test
    public void customActionGetsTheParsedMapOrNull() throws Exception {
        click("type:4,custom:{k:v}");
        click("type:4,custom:x");
        // containsAll is used because clicks may also record other calls; "x" is not an object, so
        // the custom action gets null.
        assertTrue(CALLS.containsAll(Arrays.asList("custom:{k=v}", "custom:null")));
    }

    @Test
    public void receivedTracksCampaignsAndAlwaysNotifies() throws Exception {
        Collector c = new Collector(0, false);
        PushHelper.Companion.getInstance().notifyNotificationReceived(Map.of("title", "t"));
        // A payload without campaign_id sends no #notification_received, yet the final CALLS check
        // shows the listener is still told.
        assertEquals(0, Collector.count(c.settle(), "#notification_received"));
        PushHelper.Companion.getInstance().notifyNotificationReceived(
                Map.of("campaign_id", "c1", "campaign_sub_id", "s1", "campaign_name", "n1"));
        JSONObject e = Collector.last(c.await("#notification_received"), "#notification_received");
        assertEquals("c1 s1 n1", e.get("#campaign_id") + " " + e.get("#campaign_sub_id") + " " + e.get("#campaign_name"));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("received:null", "received:c1"), CALLS);
    }

    @Test
    public void payloadNotJsonThrows() {
        // A payload that is not JSON throws at once, on the calling thread.
        assertThrows(JSONException.class, () -> PushHelper.Companion.getInstance().handleNotificationClick(act, 7, "x"));
    }
}
