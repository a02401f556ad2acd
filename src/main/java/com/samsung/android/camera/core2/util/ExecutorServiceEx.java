/*
 * Wraps an ExecutorService so callers can submit tasks, check for shutdown and stop the pool in
 * one call that first waits for work to finish and then forces a stop.
 */
package com.samsung.android.camera.core2.util;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExecutorServiceEx {

    private final ExecutorService mThreadPool;

    public ExecutorServiceEx(ExecutorService threadPool) {
        mThreadPool = threadPool;
    }

    /**
     * Does nothing if the pool has already terminated. Otherwise it refuses new tasks, waits up to
     * timeoutSeconds, and on timeout or interrupt calls shutdownNow, which interrupts running
     * tasks; it does not wait again afterwards.
     */
    public void shutdownSafely(CLog.Tag tag, long timeoutSeconds) {
        if (!mThreadPool.isTerminated()) {
            try {
                mThreadPool.shutdown();
                if (!mThreadPool.awaitTermination(timeoutSeconds, TimeUnit.SECONDS)) {
                    CLog.e(tag, String.format(Locale.UK,
                            "release - ThreadPool can't be terminated in %d seconds, try to shutdown forcefully",
                            timeoutSeconds));
                    mThreadPool.shutdownNow();
                }
            } catch (InterruptedException e) {
                CLog.e(tag,
                        "release - getting interrupt during wait for shutdown ThreadPool, try to shutdown forcefully");
                mThreadPool.shutdownNow();
            }
        }
    }

    public Future<?> submit(Runnable task) {
        return mThreadPool.submit(task);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return mThreadPool.submit(task);
    }

    public boolean isShutdown() {
        return mThreadPool.isShutdown();
    }
}
