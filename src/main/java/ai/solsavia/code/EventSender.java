/*
 * Turns a tracked event into an upload record. sendEvent merges the super properties with the
 * event's own properties, adds the SDK version and the orientation, and tells the
 * TrackEventListener. send then wraps the result with the time, session, device, user and SSID,
 * and posts the record to the EventUploader's handler thread as message 1. isAutoTrackEnabled
 * answers from the config that InitManager has applied.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.DeviceUtils;

import android.os.Message;

import org.json.JSONObject;

/**
 * Builds each event's record and hands it to the EventUploader.
 */
public class EventSender {
    public static final String LOG_PREFIX = "EventSender: ";

    /**
     * Queues one record with the uploader; the properties go as they are.
     */
    public void send(String eventName, JSONObject properties) {
        try {
            JSONObject record = new JSONObject();
            record.put("event", eventName);
            record.put("time", System.currentTimeMillis());
            // This reads the session id that SessionTracker sets when the app comes to the
            // foreground; it is null until SessionTracker has set it.
            record.put("session_id", LifecycleHub.InstanceHolder.INSTANCE.sessionId);
            record.put("device_id", DeviceUtils.getUUID());
            record.put("user_id", SDKConfiguration.getUserId());
            record.put("ssid", AnalyseManager.getInstance().getSSID());
            record.put("properties", properties == null ? new JSONObject() : properties);

            // Message.obtain reuses a pooled message; what 1 tells the uploader's handler to keep
            // the record rather than upload.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = record;
            EventUploader.InstanceHolder.INSTANCE.uploadHandler.handler.sendMessage(message);
        } catch (Exception e) {
            SLogKt.sLogW(LOG_PREFIX + "send " + eventName + " failed: " + e);
        }
    }

    /**
     * Adds the super properties (the event's own win), the SDK version and the screen orientation,
     * tells the listener, then sends.
     */
    public void sendEvent(String eventName, JSONObject properties) {
        AnalyseManager manager = AnalyseManager.getInstance();
        JSONObject merged = new JSONObject();
        try {
            JSONObject superProperties = manager.getSuperProperties();
            if (superProperties != null) {
                // Super properties go in first, so a key in the event's own properties overwrites
                // them: super {a:1,b:2} with event {b:3} gives {a:1,b:3}.
                PropertyMerger.merge(superProperties, merged);
            }
            if (properties != null) {
                PropertyMerger.merge(properties, merged);
            }
            merged.put("#sdk_version", manager.getSDKVersion());
            OrientationDetector detector = manager.getOrientationDetector();
            // Orientation is added only while tracking is on and the sensor has reported at least
            // once.
            if (detector != null && detector.trackingEnabled && detector.orientation != null) {
                merged.put("#screen_orientation", detector.orientation);
            }
        } catch (Exception e) {
            // A failure here still sends the event, with whatever had been merged before the
            // failure.
            SLogKt.sLogW(LOG_PREFIX + "build " + eventName + " failed: " + e);
        }
        TrackEventListener listener = manager.getTrackEventListener();
        if (listener != null) {
            // The listener is called on the tracking thread before sending; an exception from it
            // escapes, and the event is then not sent.
            listener.onTrackEvent(eventName, merged);
        }
        send(eventName, merged);
    }

    /**
     * Whether the cached init config allows the type; false while there is none.
     */
    public static boolean isAutoTrackEnabled(EmAnalytics.AutoTrackEventType eventType) {
        InitConfig config = InitManager.getInstance().getInitConfig();
        return config != null && config.isAutoTrack(eventType);
    }

    public static final class InstanceHolder {
        public static final EventSender INSTANCE = new EventSender();
    }
}
