/*
 * Reports data from another source as one internal #third_party_sync event. It turns the data into
 * a JSON value and logs any failure rather than throwing it.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;

import org.json.JSONObject;

public class ThirdPartyDataSync {
    public static final String LOG_PREFIX = "ThirdPartyDataSync: ";

    /**
     * Sends one #third_party_sync event with the type and the data as JSON.
     */
    public static void sync(int type, Object data) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("#sync_type", type);
            // JSONObject.wrap returns null for values it cannot convert, and putting null leaves
            // #sync_data out.
            properties.put("#sync_data", JSONObject.wrap(data));
            AnalyseManager.getInstance().trackInternal("#third_party_sync", properties);
        } catch (Exception e) {
            ExceptionLogger.logWarning(new StringBuilder(), LOG_PREFIX, "sync failed: ", e);
        }
    }
}
