package ai.solsavia.code;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyValidator {

    /**
     * False when a key is empty, or starts with the reserved prefix and is not allowed, or a value
     * is not a String, Number, Boolean or JSONArray. Null properties are valid.
     */
    public static boolean validate(JSONObject properties, String reservedPrefix, Collection<String> allowed) {
        if (properties == null) {
            return true;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            if (key.startsWith(reservedPrefix) && (allowed == null || !allowed.contains(key))) {
                return false;
            }
            Object value = properties.opt(key);
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONArray)) {
                return false;
            }
        }
        return true;
    }
}
