/*
 * Copies each custom preview frame into one reusable ImageBuffer and runs the subclass's
 * processCustomPreviewInternal on a single worker thread. needProcessCustom admits a frame only
 * when the previous task is done and the interval has elapsed. Each submission arms a fresh
 * one-count latch that the task counts down at its end. onDeinitialized waits on that latch for a
 * bounded time and then releases the copy buffer, and release shuts the worker down.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.TimeChecker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public abstract class CustomPreviewNodeBase extends Node {
    protected static final int DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS = 100;
    protected static final long DEFAULT_INTERVAL_TIME_MILLIS = 0;

    protected final Size mPreviewSize;
    protected Future<?> mFuture;
    protected ExecutorServiceEx mThreadPool;
    /**
     * Starts at count zero so a deinit with no submitted task returns at once.
     */
    private CountDownLatch mProcessingLatch;

    private ImageBuffer mPreviewBuffer;
    private final TimeChecker mTimeChecker;
    private final int mProcessLatchWaitTimeoutMillis;

    protected CustomPreviewNodeBase(int id,
                                    CLog.Tag tag,
                                    boolean useNativeCallback,
                                    Size previewSize,
                                    long interval) {
        super(id, tag, useNativeCallback);
        mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
        mProcessingLatch = new CountDownLatch(0);

        mTimeChecker = new TimeChecker(interval, TimeUnit.MILLISECONDS);

        mPreviewSize = previewSize;
        mProcessLatchWaitTimeoutMillis = DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS;
    }

    /**
     * Same as the other constructor but lets a subclass choose how long deinit waits for a running
     * task, instead of the 100 ms default.
     */
    protected CustomPreviewNodeBase(int id,
                                    CLog.Tag tag,
                                    boolean useNativeCallback,
                                    Size previewSize,
                                    long interval,
                                    int processLatchWaitTimeoutMillis) {
        super(id, tag, useNativeCallback);
        mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
        mProcessingLatch = new CountDownLatch(0);

        mTimeChecker = new TimeChecker(interval, TimeUnit.MILLISECONDS);

        mPreviewSize = previewSize;
        mProcessLatchWaitTimeoutMillis = processLatchWaitTimeoutMillis;
    }

    protected abstract void processCustomPreviewInternal(ImageBuffer previewBuffer,
                                                         ExtraBundle extraBundle);

    @Override
    public boolean needProcessCustom() {
        boolean ret = super.needProcessCustom();

        if (ret) {
            Future<?> future = mFuture;
            // The future is read once so the null and done checks apply to the same task; null
            // means none submitted since creation or since the last deinit.
            ret = (future == null || future.isDone()) && mTimeChecker.isElapsed();
        }

        return ret;
    }

    /**
     * Only called from onDeinitialized, which is why its logs carry that label; the await result
     * is logged and not returned.
     */
    private void waitProcessingLatch() {
        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - start");

        boolean result = false;

        try {
            result = mProcessingLatch.await(mProcessLatchWaitTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CLog.w(getNodeTag(), "Interrupted while waiting processing latch.");
        }

        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - end, result = " + result);
    }

    @Override
    protected synchronized void onDeinitialized() {
        waitProcessingLatch();

        mFuture = null;

        if (mPreviewBuffer != null) {
            // Releases the copy buffer after the bounded wait, then clears the field so the next
            // frame allocates a new one.
            mPreviewBuffer.release();
            mPreviewBuffer = null;
        }
    }

    @Override
    protected ImageBuffer processCustom(ImageBuffer customBuffer, ExtraBundle extraBundle) {
        try {
            ImageInfo imageInfo = customBuffer.getImageInfo();
            mPreviewBuffer = ImageUtils.allocateImageBuffer(mPreviewBuffer, imageInfo, mPreviewSize);
            customBuffer.get(mPreviewBuffer);
            mPreviewBuffer.rewind();
            // A new latch is armed for each task so that deinit waits for the task submitted last.
            mProcessingLatch = new CountDownLatch(1);
            mFuture = mThreadPool.submit(new ProcessCustomTask(mPreviewBuffer, extraBundle));
        } catch (Exception e) {
            CLog.e(getNodeTag(), "processCustom fail - " + e);
            return null;
        }
        return customBuffer;
    }

    @Override
    public void release() {
        // Shuts the worker down before the base release runs.
        mThreadPool.shutdownSafely(getNodeTag(), 3);
        super.release();
    }

    private class ProcessCustomTask implements Runnable {
        private final ImageBuffer previewBuffer;
        private final ExtraBundle bundle;

        ProcessCustomTask(ImageBuffer previewBuffer, ExtraBundle bundle) {
            this.previewBuffer = previewBuffer;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // Restart the interval timer when the task starts
            mTimeChecker.checkTime();
            try {
                processCustomPreviewInternal(previewBuffer, bundle);
            } catch (Exception e) {
                CLog.e(getNodeTag(), "ProcessTask  fail - " + e);
            } finally {
                // In finally so a throwing subclass still lets a waiting deinit proceed.
                mProcessingLatch.countDown();
            }
        }
    }

    public void setInterval(long interval) {
        // The interval is in milliseconds; it takes effect on the next needProcessCustom check.
        mTimeChecker.setElapseTime(interval, TimeUnit.MILLISECONDS);
    }

    public long getInterval() {
        return mTimeChecker.getElapseTime(TimeUnit.MILLISECONDS);
    }
}
