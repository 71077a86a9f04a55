/*
 * Checks that a pending task does not run on the first incrementAndRun call, runs on the second,
 * and is not run again by a third.
 */
package ai.solsavia.code;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;

public class DeferredTasksTest {

    @Test
    public void pendingTasksRunOnceOnTheSecondCall() {
        AtomicInteger runs = new AtomicInteger();
        DeferredTasks.DeferredTaskRunner.getPendingTasks().add(() -> {
            runs.incrementAndGet();
            // The task is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        DeferredTasks.DeferredTaskRunner.incrementAndRun();
        assertEquals(0, runs.get());
        DeferredTasks.DeferredTaskRunner.incrementAndRun();
        DeferredTasks.DeferredTaskRunner.incrementAndRun();
        assertEquals(1, runs.get());
    }
}
