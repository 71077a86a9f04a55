package ai.solsavia.code;

import android.app.Activity;
import android.view.View;

/**
 * A clicked view with the Activity and fragment that show it.
 */
public class ViewClickInfo {
    public final Activity activity;
    public final Object fragment;
    public final View view;

    public ViewClickInfo(Activity activity, Object fragment, View view) {
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
    }
}
