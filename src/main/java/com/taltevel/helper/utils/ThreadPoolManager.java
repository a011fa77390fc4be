/*
 * Holds three shared, static executors that all draw threads from one numbering factory. The first
 * is a bounded pool that silently drops tasks once its 128-slot queue and its maximum thread count
 * are both full. The second hands each task straight to a thread through a synchronous queue. The
 * third runs delayed or periodic work. The pool sizes come from the processor count, read once
 * when the class loads.
 */
package com.taltevel.helper.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPoolManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Never fewer than 3 core threads: 4 processors give 5, while 1 or 2 processors give 3.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1 > 3 ? CPU_COUNT + 1 : 3;
    /**
     * With 4 processors this gives 9; with a single processor it gives 5.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT > 1 ? CPU_COUNT * 2 + 1 : 5;
    private static final long KEEP_ALIVE = 1L;
    /**
     * The bounded pool grows past its core size only after these 128 slots are filled.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        // All three pools share this counter, so thread numbers keep rising across them and never
        // restart per pool.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "Thread #" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    };

    /**
     * 表示可积极使用的线程数是CORE_POOL_SIZE，任务超过这个一部分收益消耗以及提交到缓存队列，
     * 缓存队列满了之后开启MAXIMUM_POOL_SIZE - CORE_POOL_SIZE个线程来助理工作，此时缓存队列既满，
     * 又有MAXIMUM_POOL_SIZE个线程在处理任务，如果还有任务进来，那么只好丢弃
     */
    public static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAXIMUM_POOL_SIZE,
            KEEP_ALIVE,
            TimeUnit.SECONDS,
            WORK_QUEUE,
            THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardPolicy());


    /**
     * 跟FixedThreadPool的区别就是闲置的线程可以存活60秒
     * 使用前提是执行大量异步任务时能够提升程序性能，
     * 缓存类型线程池会缓存一部分线程，减少频繁创建和销毁所带来的消耗。因此，
     * 在使用时需要注意执行任务的时间，过长或者过耗时的任务都不适合用CachedThreadPool(不能同步执行)
     */
    public static final ExecutorService CACHED_EXECUTOR = new ThreadPoolExecutor(
    		CORE_POOL_SIZE,
            Integer.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * 延迟执行任务,比如启动3秒后自动执行
     * 定时执行,比如每隔5分钟执行一次
     */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = new ScheduledThreadPoolExecutor(
            CORE_POOL_SIZE,
            THREAD_FACTORY,
            new ThreadPoolExecutor.DiscardPolicy());
}
