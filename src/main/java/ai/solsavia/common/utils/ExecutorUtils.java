package ai.solsavia.common.utils;

import android.os.Handler;
import android.os.Looper;

public class ExecutorUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Posts the runnable to the main looper; it runs after the current message, even on the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
