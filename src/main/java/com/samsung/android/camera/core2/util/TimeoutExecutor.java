/*
 * Runs a given task once, after a fixed delay, on a single scheduler thread that this object owns.
 * checkTimeout schedules a run and keeps its future, and cancelTimeout cancels that future. Both
 * methods are synchronized on this object, so they see the same future. shutdown stops the
 * scheduler, waiting up to 3000 ms before forcing it, and finalize calls shutdown. Once the
 * scheduler is shut down, checkTimeout is rejected and only logs.
 */
package com.samsung.android.camera.core2.util;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimeoutExecutor {

    private static final CLog.Tag TAG = new CLog.Tag(TimeoutExecutor.class.getSimpleName());

    private final ScheduledExecutorService mExecutorService;

    private final Runnable mTimeoutTask;

    private final long mExpireTime;

    private final TimeUnit mExpireTimeUnit;

    /**
     * Null until the first checkTimeout call. Each later call replaces it, so cancelTimeout
     * reaches only the most recently scheduled run.
     */
    private ScheduledFuture<?> mTimeoutFuture;

    public TimeoutExecutor(Runnable timeoutTask, long expireTime, TimeUnit timeUnit) {
        mExecutorService = Executors.newSingleThreadScheduledExecutor();

        ConditionChecker.checkNotNull(timeoutTask, "timeoutTask");
        ConditionChecker.checkNonnegative(expireTime, "expireTime");
        ConditionChecker.checkNotNull(timeUnit, "timeUnit");

        mTimeoutTask = timeoutTask;
        mExpireTime = expireTime;
        mExpireTimeUnit = timeUnit;
    }

    /**
     * Returns false when nothing was scheduled, or when the last run already finished or was
     * cancelled. Passing false to cancel leaves a run that is already in progress uninterrupted.
     */
    public synchronized boolean cancelTimeout() {
        if (mTimeoutFuture != null) {
            return mTimeoutFuture.cancel(false);
        }
        return false;
    }

    public synchronized void checkTimeout() {
        try {
            mTimeoutFuture = mExecutorService.schedule(mTimeoutTask, mExpireTime, mExpireTimeUnit);
        } catch (RejectedExecutionException e) {
            CLog.e(TAG, "submitting timeout task is rejected : " + e);
        }
    }

    public void shutdown() {
        if (!mExecutorService.isTerminated()) {
            // Shut down gracefully first; force it if pending tasks don't finish in time.
            int forceShutdownTimeoutInMillis = 3000;
            try {
                mExecutorService.shutdown();
                // A false result means the wait timed out. That triggers shutdownNow, which tries
                // to interrupt the running task and drops any queued ones.
                if (!mExecutorService.awaitTermination(forceShutdownTimeoutInMillis,
                        TimeUnit.MILLISECONDS)) {
                    CLog.e(TAG, "executor service can't be terminated in "
                            + forceShutdownTimeoutInMillis + " millis, try to shutdown forcefully");
                    mExecutorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                CLog.e(TAG, "getting interrupt during wait for shutdown executor service,"
                        + " try to shutdown forcefully");
                mExecutorService.shutdownNow();
            }
        }
    }

    @Override
    protected void finalize() {
        shutdown();
    }
}
