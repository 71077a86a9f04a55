package ai.solsavia.code

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class DeferredTasks {
    companion object DeferredTaskRunner {
        val pendingTasks by lazy { CopyOnWriteArrayList<() -> Unit>() }
        private val lock = Any()
        private val counter = AtomicInteger(0)

        // Pending tasks run once this has been called at least twice
        fun incrementAndRun() {
            synchronized(lock) {
                counter.incrementAndGet()
                // Runs under the lock so concurrent calls cannot run the same tasks twice.
                // Each task is removed before it runs, so it runs once; a task added while these
                // run is run by this same call.
                if (counter.get() >= 2 && !pendingTasks.isEmpty()) {
                    while (pendingTasks.isNotEmpty()) {
                        pendingTasks.removeAt(0).invoke()
                    }
                }
            }
        }
    }
}
