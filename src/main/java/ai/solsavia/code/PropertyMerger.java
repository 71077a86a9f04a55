/*
 * Copies the top-level keys of one JSON object into another, so the object merged last wins on a
 * repeated key; nested objects are replaced, not merged.
 */
package ai.solsavia.code;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyMerger {

    /**
     * Copies every key of from into into, overwriting.
     */
    public static void merge(JSONObject from, JSONObject into) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }
}
