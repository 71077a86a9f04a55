/*
 * Finds the Activity behind a Context by peeling ContextWrapper layers. When the given context
 * leads to none, it uses the context of the view's root view instead.
 */
package ai.solsavia.code;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ViewPathFinder {

    /**
     * The Activity behind the context, else the one behind the view's root view.
     */
    public static Activity findActivity(Context context, View view) {
        Activity activity = unwrap(context);
        if (activity == null && view != null) {
            activity = unwrap(view.getRootView().getContext());
        }
        return activity;
    }

    private static Activity unwrap(Context context) {
        // Stops at the first Activity. A base context that is not a wrapper, or null, ends the
        // loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
