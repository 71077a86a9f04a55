/*
 * Shares one process-wide single-thread executor, so the tasks submitted to it run one at a time,
 * in order.
 */
package ai.solsavia.analyse.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadUtils {
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor();

    public static ExecutorService getSinglePool() {
        return SINGLE_POOL;
    }
}
