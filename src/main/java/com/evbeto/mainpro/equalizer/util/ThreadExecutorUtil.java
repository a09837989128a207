/*
 * Provides a lazily created, shared fixed pool of three threads. init and getInstance each create
 * the pool only when none exists, and shutdown stops it and clears the reference, so the next
 * getInstance builds a new pool.
 */
package com.evbeto.mainpro.equalizer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutorUtil {
    private final static int THREAD_COUNT = 3;
    private static ExecutorService executor = null;

    public static void init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
    }

    public static ExecutorService getInstance() {
        if (executor == null)
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        return executor;
    }

    public static void shutdown() {
        if (executor != null) {
            // Already queued tasks still run, but new submissions are rejected, hence the
            // reference is dropped.
            executor.shutdown();
            executor = null;
        }
    }
}
