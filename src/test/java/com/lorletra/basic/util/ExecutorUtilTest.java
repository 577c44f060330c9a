/*
 * Checks ExecutorUtil's factory methods. Their threads are daemon and named after a given prefix,
 * or a default prefix when the name is missing or blank. A cached pool with a maximum rejects work
 * beyond it. A single-thread pool runs tasks in submission order, a fixed pool queues extra tasks,
 * and a scheduled pool honours its delay. Every pool is shut down in the test that made it.
 */
package com.lorletra.basic.util;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ExecutorUtilTest {

    /**
     * Runs one task to read its worker's name and daemon flag, and shuts the pool down in finally
     * even if get times out.
     */
    static String threadOf(ExecutorService pool) throws Exception {
        try {
            return pool.submit(() -> Thread.currentThread().getName() + (Thread.currentThread().isDaemon() ? " daemon" : ""))
                    .get(5, TimeUnit.SECONDS);
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void namesDaemonThreadsAfterThePool() throws Exception {
        assertEquals("cached-thread-pool-1 daemon", threadOf(ExecutorUtil.newCachedThreadPool()));
        assertEquals("io-1 daemon", threadOf(ExecutorUtil.newCachedThreadPool("io")));
        // A blank name is expected to fall back to the default cached-pool prefix.
        assertEquals("cached-thread-pool-1 daemon", threadOf(ExecutorUtil.newCachedThreadPool(" ")));
        assertEquals("fixed-thread-pool-1 daemon", threadOf(ExecutorUtil.newFixedThreadPool(2)));
        assertEquals("work-1 daemon", threadOf(ExecutorUtil.newFixedThreadPool(2, "work")));
        assertEquals("single-thread-pool-1 daemon", threadOf(ExecutorUtil.newSingleThreadExecutor()));
        assertEquals("one-1 daemon", threadOf(ExecutorUtil.newSingleThreadExecutor("one")));
        assertEquals("scheduled-thread-pool-1 daemon", threadOf(ExecutorUtil.newScheduledThreadPool(1)));
        assertEquals("timer-1 daemon", threadOf(ExecutorUtil.newScheduledThreadPool(1, "timer")));
    }

    @Test
    void cachedPoolRejectsPastItsMaximum() throws Exception {
        // While the one allowed thread is held on the latch, a second submit is expected to be
        // rejected rather than queued.
        ExecutorService pool = ExecutorUtil.newCachedThreadPool(0, 1, 60, "busy");
        CountDownLatch release = new CountDownLatch(1);
        try {
            pool.submit(() -> release.await(5, TimeUnit.SECONDS));
            assertThrows(RejectedExecutionException.class, () -> pool.submit(() -> { }));
        } finally {
            // Releasing the latch before shutdown lets the blocked task end at once instead of
            // waiting out its 5-second timeout.
            release.countDown();
            pool.shutdown();
        }
    }

    @Test
    void queuedAndScheduledPoolsRunEveryTask() throws Exception {
        ExecutorService single = ExecutorUtil.newSingleThreadExecutor();
        // A thread-safe list, because the worker thread adds while the test thread later reads.
        List<Integer> order = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 20; i++) {
            int n = i;
            single.submit(() -> order.add(n));
        }
        single.shutdown();
        assertTrue(single.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(20, order.size());
        // A single worker takes tasks in order, so the recorded values must be exactly 0 to 19 in
        // sequence.
        for (int i = 0; i < 20; i++) {
            assertEquals(i, order.get(i));
        }

        // 固定线程池的无界队列接收超出线程数的任务
        ExecutorService fixed = ExecutorUtil.newFixedThreadPool(1);
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            fixed.submit(done::countDown);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        fixed.shutdown();

        ScheduledExecutorService scheduled = ExecutorUtil.newScheduledThreadPool(1);
        long start = System.nanoTime();
        assertEquals("later", scheduled.schedule(() -> "later", 100, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS));
        // Time is measured from before schedule, so the elapsed time must be at least the 100 ms
        // delay.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));
        scheduled.shutdown();
    }
}
