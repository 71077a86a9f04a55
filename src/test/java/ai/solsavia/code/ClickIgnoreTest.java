/*
 * Checks that page and click events are dropped for pages and views marked as ignored, either by
 * annotation or through the AnalyseManager ignore calls. Each test points the SDK at a fresh
 * Collector and reads back what reached it. settle first sends a marker and waits for it, so a
 * zero count means nothing was sent, not that events are still in flight.
 */
package ai.solsavia.code;

import static ai.solsavia.Collector.count;
import static ai.solsavia.code.ClickTrackTest.button;
import static org.junit.Assert.assertEquals;

import ai.solsavia.Collector;
import ai.solsavia.analyse.*;
import ai.solsavia.analyse.core.AnalyseManager;
import android.app.*;
import android.os.Bundle;
import android.view.*;
import android.widget.Button;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ClickIgnoreTest {
    @IgnoreTrackAppClick public static class C extends Activity {}
    @IgnoreTrackAppViewScreen public static class V extends Activity {}
    @IgnoreTrackAppViewScreenAndAppClick public static class B extends Activity {}
    public static class S extends Activity {}
    @IgnoreTrackAppClick public static class G extends Fragment {
        @Override
        public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
            return new Button(getActivity());
        }
    }

    AnalyseManager m = AnalyseManager.getInstance();

    @Test
    public void ignoredPagesSendNoPageEvents() throws Exception {
        Collector c = new Collector(0, false);
        // S carries no annotation, so only this list drops its page events; V and B are dropped
        // through their annotations instead.
        m.ignoreAutoTrackScreens(Collections.singletonList(S.class));
        for (Class<? extends Activity> t : Arrays.asList(S.class, V.class, B.class)) {
            Activity a = Robolectric.buildActivity(t).setup().get();
            m.trackPageView(a);
            m.trackPageLeave(a);
        }
        List<JSONObject> e = c.settle();
        assertEquals(0, count(e, "#page_view") + count(e, "#page_leave"));
    }

    @Test
    public void ignoredClicksSendNothing() throws Exception {
        Collector c = new Collector(0, false);
        m.trackViewClick(button(C.class));
        m.trackViewClick(button(B.class));
        Button b = button(Activity.class);
        m.ignoreView(b);
        // b sits in a plain Activity, so only the ignoreView call keeps this click out.
        m.trackViewClick(b);
        G g = new G();
        Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager()
                .beginTransaction().add(android.R.id.content, g).commitNow();
        // G's annotation is on the fragment, not on its host Activity, so this click checks that
        // fragment-level marking is honoured.
        m.trackViewClick(g.getView());
        assertEquals(0, count(c.settle(), "#app_click"));
        // The next settle returns every event the collector has received, the first batch
        // included, so zero covers both phases. The new Button's host is a plain Activity, which
        // leaves the type list as the only reason to drop it.
        m.ignoreViewTypes(Collections.singletonList(Button.class));
        m.trackViewClick(button(Activity.class));
        assertEquals(0, count(c.settle(), "#app_click"));
    }
}
