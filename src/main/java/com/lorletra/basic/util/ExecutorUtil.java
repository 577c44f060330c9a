/*
 * Builds thread pools whose threads are daemon threads named by a prefix plus a counter. The short
 * overloads fill in default sizes and prefixes, then delegate to the fully parameterized builders.
 * The single-thread variant is simply a fixed pool of size one. Nothing keeps the pools, so
 * callers own shutdown, and because the threads are daemons the JVM can exit while tasks are still
 * queued or running.
 */
package com.lorletra.basic.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * 线程池工具
 *
 */
public class ExecutorUtil {

    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    // ------------- 线程池工厂, corePoolSize, maximumPoolSize, keepAliveTime -------------

    /**
     * 无核心线程, 60s 空置回收, 真同步队列
     */
    public static ExecutorService newCachedThreadPool() {
        // Defaults are no core threads, at most 10 threads, and a 60 second idle reclaim; a null
        // name falls back to the default prefix.
        return newCachedThreadPool(0, 10, 60, null);
    }

    public static ExecutorService newCachedThreadPool(String poolName) {
        return newCachedThreadPool(0, 10, 60, poolName);
    }

    /**
     * 无等待队列, 不设置拒绝策略
     *
     * @param corePoolSize    核心线程数
     * @param maximumPoolSize 最大线程数
     * @param keepAliveTime   空置回收时间(秒)
     * @param poolName        线程名前缀
     */
    public static ExecutorService newCachedThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, String poolName) {
        // A null or blank prefix is replaced, and "-%d" is appended so the factory numbers each
        // thread, e.g. "orders" gives orders-1, orders-2.
        poolName = StringUtils.defaultIfBlank(poolName, "cached-thread-pool") + "-%d";
        // A SynchronousQueue holds no tasks, so each submit needs an idle thread or a new one up
        // to maximumPoolSize; past that the default AbortPolicy throws RejectedExecutionException,
        // e.g. an 11th concurrent task with the defaults.
        return new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize, keepAliveTime, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new BasicThreadFactory.Builder().namingPattern(poolName)
                        .daemon(true)
                        .build());
    }

    public static ExecutorService newFixedThreadPool(int nThreads) {
        return newFixedThreadPool(nThreads, null);
    }

    /**
     * 无界阻塞队列, KeepAlive为0, 不设置拒绝策略
     *
     * @param nThreads 线程数
     * @param poolName 线程名前缀
     */
    public static ExecutorService newFixedThreadPool(int nThreads, String poolName) {
        poolName = StringUtils.defaultIfBlank(poolName, "fixed-thread-pool") + "-%d";
        // Core and maximum are equal, so the zero keep-alive never shrinks the pool; the unbounded
        // queue makes extra tasks wait instead of being rejected, and it can grow without limit.
        return new ThreadPoolExecutor(
                nThreads,
                nThreads, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new BasicThreadFactory.Builder().namingPattern(poolName)
                        .daemon(true)
                        .build());
    }

    public static ExecutorService newSingleThreadExecutor() {
        return newSingleThreadExecutor("single-thread-pool");
    }

    public static ExecutorService newSingleThreadExecutor(String poolName) {
        // With one thread, tasks run one at a time in submission order.
        return newFixedThreadPool(1, poolName);
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        return newScheduledThreadPool(corePoolSize, null);
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, String poolName) {
        poolName = StringUtils.defaultIfBlank(poolName, "scheduled-thread-pool") + "-%d";
        // The scheduled pool keeps corePoolSize threads and queues delayed tasks without bound.
        return new ScheduledThreadPoolExecutor(
                corePoolSize,
                new BasicThreadFactory.Builder().namingPattern(poolName)
                        .daemon(true)
                        .build());
    }
}
