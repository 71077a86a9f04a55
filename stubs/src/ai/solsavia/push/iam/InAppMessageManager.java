// Stand-in for the in-app message module, which is not part of this code: it shows a preview id
// in a plain AlertDialog on the resumed Activity.
package ai.solsavia.push.iam;

import ai.solsavia.common.utils.ContextUtils;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class InAppMessageManager {
    private static final InAppMessageManager INSTANCE = new InAppMessageManager();

    public volatile boolean enabled;
    public final AtomicBoolean isShowing = new AtomicBoolean(false);
    public final Presenter presenter = new Presenter();

    public static InAppMessageManager getInstance() {
        return INSTANCE;
    }

    public class Presenter {

        public void showPreview(String previewId) {
            Activity activity = ContextUtils.getActivity();
            if (activity == null || !isShowing.compareAndSet(false, true)) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle("In-app message preview")
                    .setMessage(previewId)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(dialog -> isShowing.set(false))
                    .show();
        }
    }
}
