/*
 * Copies the top-level fields of a JSONObject into a Map or a Bundle.
 */
package ai.solsavia.common.utils;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static Map<String, Object> json2Map(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps each value as stored, so nested JSONObject and JSONArray values are not
            // converted.
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * Each field becomes a string extra.
     */
    public static Bundle json2Bundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers and booleans into text, so 1 becomes "1".
            bundle.putString(key, json.optString(key));
        }
        return bundle;
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public static Map<String, Object> string2Map(String text) throws JSONException {
        return json2Map(new JSONObject(text));
    }
}
