package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;

import org.json.JSONObject;

/**
 * A user's properties, sent as one userSet by track().
 */
public class EmUser {
    private final JSONObject properties;

    public EmUser(JSONObject properties) {
        this.properties = properties;
    }

    public void track() {
        AnalyseManager.getInstance().userSet(properties);
    }
}
