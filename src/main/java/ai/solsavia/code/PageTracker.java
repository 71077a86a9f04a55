package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends page view and leave events, and keeps each shown page's start time until it is left.
 */
public class PageTracker {
    public static final String LOG_PREFIX = "PageTracker: ";

    /**
     * Page hashCode to its start record: "key_page_start_time". The page's name and title are put
     * by trackPageLeaveEvent.
     */
    public static final Map<Integer, JSONObject> pageProperties = new ConcurrentHashMap<>();

    public static void recordPageStart(Object page) throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("key_page_start_time", SystemClock.elapsedRealtime());
        pageProperties.put(page.hashCode(), properties);
    }

    public static void trackPageViewEvent(Object page, String screenName, JSONObject properties) {
        if (AnalyseManager.getInstance().isAutoTrackAppViewScreenIgnored(page.getClass())) {
            SLogKt.sLogD(LOG_PREFIX + "page view ignored: " + screenName);
            return;
        }
        AnalyseManager.getInstance().trackInternal("#page_view", properties);
    }

    public static void trackPageLeaveEvent(Object page, JSONObject properties) throws JSONException {
        if (AnalyseManager.getInstance().isAutoTrackAppViewScreenIgnored(page.getClass())) {
            SLogKt.sLogD(LOG_PREFIX + "page leave ignored: " + page);
            return;
        }
        AnalyseManager.getInstance().trackInternal("#page_leave", PageInfoBuilder.buildProperties(properties, page));
    }
}
