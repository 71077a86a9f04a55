/*
 * Converts a map from property names to value lists into a JSONObject of JSON arrays.
 * trackProperties builds and validates that object, then hands it with the event name to
 * userOperation. userOperation passes it to EventSender only while analytics is enabled.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manager class for reporting events.
 */
public class EventReporter {
    public static final String LOG_PREFIX = "\u02bb\u02bc\u02bf\u02c9: ";

    public final void trackProperties(String eventName, Map<String, List<Object>> properties) {
        // A null or empty map sends nothing.
        if (properties == null || properties.isEmpty()) {
            return;
        }
        try {
            JSONObject propertiesObject = new JSONObject();
            for (String key : properties.keySet()) {
                // Entries with a null or empty key are dropped. A null value list under a
                // non-empty key throws in the loop, and the catch then drops the whole call.
                if (!TextUtils.isEmpty(key)) {
                    List<Object> values = properties.get(key);
                    JSONArray jsonArray = new JSONArray();
                    for (Object value : values) {
                        if (value instanceof Date) {
                            // Dates become epoch milliseconds, so [new Date(0), "a"] becomes [0,
                            // "a"].
                            jsonArray.put(((Date) value).getTime());
                        } else {
                            jsonArray.put(value);
                        }
                    }
                    propertiesObject.put(key, jsonArray);
                }
            }
            // A failed validation is only logged; the object is still sent.
            if (!PropertyValidator.validate(propertiesObject, "#", null)) {
                SLogKt.sLogW(LOG_PREFIX + "The properties contains invalid key or value: " + propertiesObject);
            }
            // If every key was empty, the object stays empty and nothing is sent.
            if (propertiesObject.length() > 0)
                userOperation(eventName, propertiesObject);
        } catch (Exception ignored) {
        }
    }


    public void userOperation(String eventName, JSONObject eventProperties) {
        if (!AnalyseManager.getInstance().isEnabled()) {
            return;
        }
        // then send the event
        EventSender.InstanceHolder.INSTANCE.send(eventName, eventProperties);
    }
}
