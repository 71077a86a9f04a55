/*
 * Runs the same page view and leave checks twice: once for an Activity with a title and once for a
 * Fragment without one. The events are read back from a Collector.
 */
package ai.solsavia.code;

import static ai.solsavia.Collector.*;
import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.AnalyseManager;
import android.app.*;
import android.os.Bundle;
import android.view.*;
import android.widget.FrameLayout;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PageTrackTest {
    public static class F extends Fragment {
        @Override
        public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
            return new FrameLayout(getActivity());
        }
    }

    @Test
    public void activityPage() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTitle("Home");
        check(a, "Home");
    }

    @Test
    public void fragmentPage() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        F f = new F();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        check(f, null);
    }

    private static void check(Object page, String title) throws Exception {
        Collector c = new Collector(0, false);
        AnalyseManager m = AnalyseManager.getInstance();
        m.trackPageView(page);
        // Advances Robolectric's SystemClock, which moves the elapsedRealtime that recordPageStart
        // reads. The leave's #duration therefore comes out as 2.0, in seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        m.trackPageLeave(page);
        List<JSONObject> e = c.await("#page_view", "#page_leave");
        JSONObject view = last(e, "#page_view"), leave = last(e, "#page_leave");
        // getCanonicalName writes a nested class such as F with a dot, not the $ that getName
        // uses.
        assertEquals(page.getClass().getCanonicalName(), view.getString("#page_name"));
        // optString with a null fallback turns a missing title into null, as the fragment case
        // expects.
        assertEquals(title, view.optString("#page_title", null));
        assertEquals(view.getString("#page_name"), leave.getString("#page_name"));
        assertEquals(title, leave.optString("#page_title", null));
        assertEquals(2.0, leave.getDouble("#duration"), 0.001);
        m.trackPageLeave(page);
        m.trackPageView(new Object());
        m.trackPageLeave(new Object());
        e = c.settle();
        // Counts are over every event received so far. One view means the plain Object's view was
        // dropped. Two leaves mean only one of the two later leaves was sent, and the last one
        // received carries no #duration.
        assertEquals(1, count(e, "#page_view"));
        assertEquals(2, count(e, "#page_leave"));
        assertFalse(last(e, "#page_leave").has("#duration"));
    }
}
