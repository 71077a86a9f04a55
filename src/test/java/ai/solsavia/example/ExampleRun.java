package ai.solsavia.example;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example app against the collector named by -Dcollector (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void runExample() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        controller.get().findViewById(android.R.id.button1).performClick();
        controller.pause().stop();

        String events = "";
        for (int i = 0; i < 100 && !events.contains("#app_exit"); i++) {
            Thread.sleep(100);
            try (InputStream in = new URL(System.getProperty("collector") + "/events").openStream()) {
                events = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (String name : new String[]{"#app_start", "example_opened", "#user_login", "#app_click", "#app_exit"}) {
            assertTrue(name + " not in " + events, events.contains("\"" + name + "\""));
        }
    }
}
