/*
 * Receives each event's name and merged properties before EventSender sends it.
 */
package ai.solsavia.analyse;

import org.json.JSONObject;

public interface TrackEventListener {
    void onTrackEvent(String eventName, JSONObject properties);
}
