/*
 * Sample screen that configures the SDK and shows one button whose clicks are tracked. It sets the
 * server URL first, since every request is built from it, then turns on all auto-track types,
 * starts init, sends one event and logs in a user before building its view.
 */
package ai.solsavia.example;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.SDKConfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An app's Activity using the SDK: the collection server comes from the system property "collector".
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKConfiguration.setServerUrl(System.getProperty("collector"));
        final AnalyseManager analytics = AnalyseManager.getInstance();
        analytics.enableAutoTrack(Arrays.asList(EmAnalytics.AutoTrackEventType.values()));
        analytics.init("example-key");
        try {
            analytics.track("example_opened", new JSONObject().put("source", "example"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        analytics.login("example-user");

        Button button = new Button(this);
        // A fixed platform id gives the button a resource entry name, so its click events can
        // carry #element_id.
        button.setId(android.R.id.button1);
        button.setText("Buy");
        button.setOnClickListener(view -> analytics.trackViewClick(view));
        setContentView(button);
    }
}
