package com.cyroza.engine.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class ReusableThreadPoolTest {

    private static void assertFailed(Future future) throws InterruptedException {
        try {
            future.get();
            fail();
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() != null);
        }
    }

    /**
     * Guards against a get that never returns.
     */
    @Test(timeout = 10000)
    public void failedCancelledAndUnfinishedTasksAnswerTheirGet() throws Exception {
        // A single thread, so the second task below queues behind the running one.
        ReusableThreadPool pool = new ReusableThreadPool(1, 0L, "test");
        // The Callable, plain Runnable and Runnable-with-result forms must each surface the thrown
        // exception as an ExecutionException cause.
        assertFailed(pool.submit((Callable) () -> {
            throw new IOException("callable");
        }));
        assertFailed(pool.submit((Runnable) () -> {
            throw new IllegalStateException("runnable");
        }));
        assertFailed(pool.submit((Runnable) () -> {
            throw new IllegalStateException("runnable with a result");
        }, "result"));

        final CountDownLatch release = new CountDownLatch(1);
        // Holds the only thread for up to 5 s, so queued cannot start.
        Future running = pool.submit((Callable) () -> release.await(5, TimeUnit.SECONDS));
        Future queued = pool.submit((Runnable) () -> { });
        try {
            // The 50 ms timeout shows running is still busy before queued is cancelled.
            running.get(50, TimeUnit.MILLISECONDS);
            fail();
        } catch (TimeoutException expected) {
            // cancel(false) succeeds only because queued has not started.
            assertTrue(queued.cancel(false));
        }
        try {
            queued.get();
            fail();
        } catch (CancellationException expected) {
            // Released only after the cancellation is confirmed. An earlier release could let
            // queued run first.
            release.countDown();
        }
        // The latch was counted down within 5 s, so await returns true.
        assertEquals(Boolean.TRUE, running.get());
    }
}
