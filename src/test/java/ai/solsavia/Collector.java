package ai.solsavia;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.stubs.server.CollectorServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test helper: an in-process CollectorServer that the SDK's server URL points at.
 */
public final class Collector {
    public final CollectorServer server;

    public Collector(int mask, boolean byServer) throws Exception {
        server = new CollectorServer(0, mask, byServer);
        server.start();
        SDKConfiguration.setServerUrl("http://127.0.0.1:" + server.port());
    }

    public List<JSONObject> events() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/events").openStream()) {
            JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
            return list;
        }
    }

    /**
     * Flushes until every named event has reached the server (10 s at most); returns all events.
     */
    public List<JSONObject> await(String... names) throws Exception {
        for (int i = 0; i < 100; i++) {
            AnalyseManager.getInstance().flush();
            Thread.sleep(100);
            List<JSONObject> events = events();
            List<String> missing = new ArrayList<>(Arrays.asList(names));
            for (JSONObject event : events) {
                missing.remove(event.getString("event"));
            }
            if (missing.isEmpty()) {
                return events;
            }
        }
        throw new AssertionError("not received: " + Arrays.toString(names) + " in " + events());
    }

    /**
     * Sends a marker event and waits for it, so that every earlier event has arrived too.
     */
    public List<JSONObject> settle() throws Exception {
        AnalyseManager.getInstance().track("marker", null);
        return await("marker");
    }

    /**
     * The last received record of that name, or null.
     */
    public static JSONObject record(List<JSONObject> events, String name) throws Exception {
        JSONObject found = null;
        for (JSONObject event : events) {
            if (name.equals(event.getString("event"))) {
                found = event;
            }
        }
        return found;
    }

    /**
     * The properties of the last received event of that name, or null.
     */
    public static JSONObject last(List<JSONObject> events, String name) throws Exception {
        JSONObject found = record(events, name);
        return found == null ? null : found.getJSONObject("properties");
    }

    public static int count(List<JSONObject> events, String name) throws Exception {
        int count = 0;
        for (JSONObject event : events) {
            count += name.equals(event.getString("event")) ? 1 : 0;
        }
        return count;
    }
}
