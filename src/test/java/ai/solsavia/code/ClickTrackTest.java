/*
 * Sends one click on a labelled Button and checks the element and page properties of the
 * #app_click that reaches the collector. The button helper is also used by ClickIgnoreTest, so
 * changes to it affect both tests.
 */
package ai.solsavia.code;

import static ai.solsavia.Collector.*;
import static org.junit.Assert.*;

import ai.solsavia.Collector;
import ai.solsavia.analyse.core.AnalyseManager;
import android.app.Activity;
import android.widget.Button;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackTest {
    static Button button(Class<? extends Activity> type) {
        Activity a = Robolectric.buildActivity(type).setup().get();
        Button b = new Button(a);
        // The #element_id check expects the id's resource entry name, "button1", not its number.
        b.setId(android.R.id.button1);
        b.setText("OK");
        // Makes the button the Activity's content, so it is shown inside the page that #page_name
        // reports.
        a.setContentView(b);
        return b;
    }

    @Test
    public void click() throws Exception {
        Collector c = new Collector(0, false);
        AnalyseManager.getInstance().trackViewClick(button(Activity.class));
        JSONObject p = last(c.await("#app_click"), "#app_click");
        assertEquals("android.widget.Button", p.getString("#element_type"));
        assertEquals("button1", p.getString("#element_id"));
        assertEquals("OK", p.getString("#element_content"));
        assertEquals("android.app.Activity", p.getString("#page_name"));
    }
}
