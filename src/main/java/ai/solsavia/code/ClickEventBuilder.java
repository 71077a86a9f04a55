/*
 * Adds a clicked view's details to an event's properties in place and returns that same object,
 * with the page named by PageInfoBuilder.
 */
package ai.solsavia.code;

import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class ClickEventBuilder {

    /**
     * Puts the clicked view's type, id name, text and page into properties.
     */
    public static JSONObject build(ViewClickInfo info, JSONObject properties, boolean isPressed) throws JSONException {
        View view = info.view;
        properties.put("#element_type", view.getClass().getName());
        // A view with no id, or whose id has no resource entry name, gets no #element_id.
        if (view.getId() != View.NO_ID) {
            try {
                properties.put("#element_id", view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            properties.put("#element_content", ((TextView) view).getText().toString());
        }
        // When a fragment is known, it names the page ahead of the Activity.
        Object page = info.fragment != null ? info.fragment : info.activity;
        if (page != null) {
            properties.put("#page_name", PageInfoBuilder.getPageName(page));
        }
        return properties;
    }
}
