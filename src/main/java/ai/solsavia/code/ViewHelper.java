/*
 * Classifies objects as UI pages and finds the android.app.Fragment whose root view contains a
 * given view. isValidPage accepts Activities and both kinds of Fragment. resolveViewHost checks
 * each fragment of the activity against the view's parent chain.
 */
package ai.solsavia.code;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

public class ViewHelper {

    /**
     * An Activity, an android.app.Fragment, or a subclass of androidx's Fragment.
     */
    public static boolean isValidPage(Object page) {
        if (page instanceof Activity || page instanceof Fragment) {
            return true;
        }
        // The androidx Fragment is matched by class name up the superclass chain, so androidx
        // classes are never referenced. A null page starts with a null class and gives false.
        for (Class<?> cls = page == null ? null : page.getClass(); cls != null; cls = cls.getSuperclass()) {
            if ("androidx.fragment.app.Fragment".equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The android.app.Fragment of the Activity whose view holds the view, or null.
     */
    @SuppressWarnings("deprecation")
    public static Object resolveViewHost(View view, Activity activity) {
        if (activity == null) {
            return null;
        }
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            View root = fragment.getView();
            if (root == null) {
                continue;
            }
            // The walk ends at the first parent that is not a View, or at null. The first fragment
            // whose root lies on the chain is returned.
            for (Object node = view; node instanceof View; node = ((View) node).getParent()) {
                if (node == root) {
                    return fragment;
                }
            }
        }
        return null;
    }
}
