/*
 * Filters a click before sending #app_click. It checks, in turn, the view's ignore tag, the
 * ignored view types, and then the Activity and fragment classes. The first match logs the click
 * and drops it.
 */
package ai.solsavia.code;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends #app_click unless the view, its type or its page is ignored.
 */
public class ViewClickTracker {
    public static final String LOG_PREFIX = "ViewClickTracker: ";

    public static void trackClick(JSONObject properties, View view) {
        AnalyseManager manager = AnalyseManager.getInstance();
        // The tag is read under the ViewTagLock class monitor, and any non-null tag value marks
        // the view as ignored.
        synchronized (ViewTagLock.class) {
            if (view.getTag(R.id.em_analytics_tag_view_ignored) != null) {
                SLogKt.sLogD(LOG_PREFIX + "view ignored: " + view);
                return;
            }
        }
        List<Class<?>> ignoredTypes = manager.getIgnoredViewTypeList();
        if (ignoredTypes != null) {
            for (Class<?> type : ignoredTypes) {
                // isInstance also matches subclasses, so ignoring a base type also ignores every
                // view derived from it.
                if (type.isInstance(view)) {
                    SLogKt.sLogD(LOG_PREFIX + "view type ignored: " + type);
                    return;
                }
            }
        }
        Activity activity = ViewPathFinder.findActivity(view.getContext(), view);
        Object fragment = ViewHelper.resolveViewHost(view, activity);
        // Either host being ignored is enough to drop the click; a null Activity or fragment is
        // simply not checked.
        if ((activity != null && manager.isAutoTrackAppClickIgnored(activity.getClass()))
                || (fragment != null && manager.isAutoTrackAppClickIgnored(fragment.getClass()))) {
            SLogKt.sLogD(LOG_PREFIX + "page ignored: " + (fragment != null ? fragment : activity));
            return;
        }
        manager.trackInternal("#app_click", properties);
    }
}
