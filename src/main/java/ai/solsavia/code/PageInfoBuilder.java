/*
 * Names a page by its class's canonical name and adds an Activity's title, writing both into the
 * given properties object.
 */
package ai.solsavia.code;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfoBuilder {

    /**
     * Puts "#page_name", and "#page_title" for an Activity, into base (a new object when null).
     */
    public static JSONObject buildProperties(JSONObject base, Object page) throws JSONException {
        // A non-null base is changed in place and then returned.
        JSONObject properties = base == null ? new JSONObject() : base;
        properties.put("#page_name", getPageName(page));
        if (page instanceof Activity && ((Activity) page).getTitle() != null) {
            properties.put("#page_title", ((Activity) page).getTitle().toString());
        }
        return properties;
    }

    public static String getPageName(Object page) {
        // getCanonicalName returns null for anonymous or local classes.
        return page.getClass().getCanonicalName();
    }
}
