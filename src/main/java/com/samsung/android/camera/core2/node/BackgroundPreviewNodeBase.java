/*
 * Copies each preview frame into a reusable buffer of type T on the calling thread, then runs the
 * subclass's processBackgroundPreviewInternal on a single worker thread so the preview path is not
 * blocked. needProcessBackgroundPreview admits a frame only once the last submitted task is done
 * and the interval has elapsed. Each submission replaces mProcessingLatch with a one-count latch
 * that the task counts down when it ends. onDeinitialized waits on that latch and then releases or
 * hands off the copy buffer, and release shuts the worker down.
 */
package com.samsung.android.camera.core2.node;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.TimeChecker;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * T must be ImageBuffer, byte[] or DirectBuffer; any other class makes every frame pass through
 * unprocessed.
 */
public abstract class BackgroundPreviewNodeBase<T> extends Node {
    protected static final int DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS = 100;
    protected static final long DEFAULT_INTERVAL_TIME_MILLIS = 0;

    protected static final int PROCESSING_TIMEOUT_MILLIS = 500;
    protected static final int VALID_BUFFER_COPY_TIMEOUT_MILLIS = 500;

    protected final Size mPreviewSize;
    protected Future<?> mFuture;
    protected ExecutorServiceEx mThreadPool;
    /**
     * Starts at count zero, so a deinit before any frame was submitted does not wait at all.
     */
    private CountDownLatch mProcessingLatch;
    private final Class<T> mImageClass;

    private final TimeChecker mTimeChecker;
    private final int mProcessLatchWaitTimeoutMillis;
    /**
     * One copy buffer is reused across frames and shared with the running task.
     */
    private T mPreviewBuffer;

    protected BackgroundPreviewNodeBase(int id, CLog.Tag tag, boolean useNativeCallback, Size previewSize,
                                        long interval, Class<T> imageClass) {
        super(id, tag, useNativeCallback);
        mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
        mProcessingLatch = new CountDownLatch(0);

        mTimeChecker = new TimeChecker(interval, TimeUnit.MILLISECONDS);

        mPreviewSize = previewSize;
        mProcessLatchWaitTimeoutMillis = DEFAULT_PROCESSING_LATCH_WAIT_TIMEOUT_MILLIS;
        mImageClass = imageClass;
    }

    protected abstract void processBackgroundPreviewInternal(T previewBuffer,
                                                ImageInfo imageInfo,
                                                ExtraBundle extraBundle);

    /**
     * Hook for subclasses; returning false makes processBackgroundPreview pass frames through
     * without copying or submitting anything.
     */
    protected boolean needProcessTask() {
        return true;
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        boolean ret = super.needProcessBackgroundPreview();

        if (ret) {
            Future<?> future = mFuture;
            // Reads mFuture once into a local so the null check and isDone see the same task; a
            // null future means nothing was ever submitted or deinit cleared it.
            ret = (future == null || future.isDone()) && mTimeChecker.isElapsed();
        }

        return ret;
    }

    @Override
    protected synchronized void onDeinitialized() {
        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - start");

        boolean result = false;

        try {
            // Waits at most 100 ms; result is true only if the last task finished or none ran.
            result = mProcessingLatch.await(mProcessLatchWaitTimeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            CLog.w(getNodeTag(), "Interrupted while waiting processing latch.");
        }

        CLog.d(getNodeTag(), "onDeinitialized : wait processing latch - end, result = " + result);

        mFuture = null;

        // Clearing the field in both branches lets the next frame allocate a fresh buffer, even
        // while the old one is still queued for release.
        if (mPreviewBuffer != null) {
            final T buffer = mPreviewBuffer;
            if (result) {
                releasePreviewBuffer(buffer);
            } else if (!mThreadPool.isShutdown()) {
                // A task may still read the buffer; the single worker thread releases it after that task.
                mThreadPool.submit(() -> releasePreviewBuffer(buffer));
            }
            // After release() the worker takes no task; the buffer's finalizer frees it then.

            mPreviewBuffer = null;
        }
    }

    /**
     * Only ImageBuffer and DirectBuffer have a release call; a byte[] is left for the garbage
     * collector.
     */
    private void releasePreviewBuffer(T buffer) {
        if (mImageClass.equals(ImageBuffer.class)) {
            ((ImageBuffer) buffer).release();
        } else if (mImageClass.equals(DirectBuffer.class)) {
            ((DirectBuffer) buffer).release();
        }
    }

    @Override
    public final synchronized ImageBuffer processBackgroundPreview(ImageBuffer previewBuffer, ExtraBundle extraBundle) {
        if (!needProcessTask()) {
            return previewBuffer;
        }

        try {
            long start = System.currentTimeMillis();
            ImageInfo imageInfo = previewBuffer.getImageInfo();

            if (mImageClass.equals(ImageBuffer.class)) {
                // Passes the current buffer so the helper can size the result from imageInfo and
                // mPreviewSize; the returned buffer replaces the field.
                mPreviewBuffer = (T) ImageUtils.allocateImageBuffer((ImageBuffer) mPreviewBuffer, imageInfo, mPreviewSize);
                previewBuffer.get((ImageBuffer) mPreviewBuffer);
                ((ImageBuffer) mPreviewBuffer).rewind();
            } else if (mImageClass.equals(byte[].class)) {
                mPreviewBuffer = (T) ImageUtils.allocateByteBuffer((byte[]) mPreviewBuffer, imageInfo, mPreviewSize);
                previewBuffer.get((byte[]) mPreviewBuffer);
            } else if (mImageClass.equals(DirectBuffer.class)) {
                mPreviewBuffer = (T) ImageUtils.allocateDirectBuffer((DirectBuffer) mPreviewBuffer, imageInfo, mPreviewSize);
                previewBuffer.get((DirectBuffer) mPreviewBuffer);
                ((DirectBuffer) mPreviewBuffer).rewind();
            } else {
                CLog.e(getNodeTag(), "processBackgroundPreview fail - unsupported image type");
                return previewBuffer;
            }

            // Rewinds the source after the copy so the next node reads the frame from its start.
            previewBuffer.rewind();

            long validBufferCopyTime = System.currentTimeMillis() - start;
            // A slow copy drops the frame from background work. For example, a copy that took 520
            // ms is logged and not submitted, but the frame still goes on.
            if (validBufferCopyTime >= VALID_BUFFER_COPY_TIMEOUT_MILLIS) {
                String message = "processBackgroundPreview - valid buffer copy timeout "
                        + VALID_BUFFER_COPY_TIMEOUT_MILLIS + "ms : " + validBufferCopyTime + "ms";

                CLog.w(getNodeTag(), message);
                return previewBuffer;
            }

            // Created just before submit so that onDeinitialized waits on this task's latch and
            // not on an older, already released one.
            mProcessingLatch = new CountDownLatch(1);

            mFuture = mThreadPool.submit(new ProcessTask(mPreviewBuffer, imageInfo, extraBundle));
        } catch (Exception e) {
            CLog.e(getNodeTag(), "processBackgroundPreview fail - " + e);
            // Any failure while copying or submitting still passes the frame on.
            return previewBuffer;
        }
        return previewBuffer;
    }

    @Override
    public void release() {
        // Runs before the base release so no task is left running on the worker once the node is
        // released.
        mThreadPool.shutdownSafely(getNodeTag(), 3);
        super.release();
    }

    private class ProcessTask implements Runnable {
        /**
         * Holds the buffer reference taken at submit time, so the task reads the shared copy
         * buffer and not the caller's frame.
         */
        private final T previewBuffer;
        private final ImageInfo imageInfo;
        private final ExtraBundle bundle;

        ProcessTask(T previewBuffer, ImageInfo imageInfo, ExtraBundle bundle) {
            this.previewBuffer = previewBuffer;
            this.bundle = bundle;
            this.imageInfo = imageInfo;
        }

        @Override
        public void run() {
            // Restart the interval timer when the task starts
            mTimeChecker.checkTime();
            try {
                long start = System.currentTimeMillis();
                processBackgroundPreviewInternal(previewBuffer, imageInfo, bundle);
                long processingTime = System.currentTimeMillis() - start;

                // The timeout is only logged; a long task is not cancelled, and it keeps new
                // frames out until it finishes.
                if (processingTime >= PROCESSING_TIMEOUT_MILLIS) {
                    String message = "ProcessTask : processing timeout " + PROCESSING_TIMEOUT_MILLIS
                            + "ms : " + processingTime + "ms";
                    CLog.w(getNodeTag(), message);
                }
            } catch (Exception e) {
                CLog.e(getNodeTag(), "ProcessTask  fail - " + e);
            } finally {
                // Counted down in finally so a throwing subclass still unblocks onDeinitialized.
                mProcessingLatch.countDown();
            }
        }
    }

    public void setInterval(long interval) {
        // The interval is in milliseconds. With the default of 0, only the busy check limits how
        // often frames are taken.
        mTimeChecker.setElapseTime(interval, TimeUnit.MILLISECONDS);
    }

    public long getInterval() {
        return mTimeChecker.getElapseTime(TimeUnit.MILLISECONDS);
    }
}
