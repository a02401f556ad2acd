/*
 * Hands camera frames from capture callers to a consumer callback in the order they were
 * submitted, doing the byte copy off the caller's thread. forward puts the input into a
 * BufferDeque, takes a slot, queues an empty ForwardData placeholder and submits a
 * BufferCopyRunnable to a fixed thread pool. The runnable fills the placeholder with a direct
 * ByteBuffer and signals the single ForwardThread. That thread delivers entries from the queue
 * head only while the head is filled, so copies that finish out of order still arrive in call
 * order. notify queues already-filled entries alongside the frames, and release tears everything
 * down once.
 */
package com.samsung.android.camera.core2.callbackutil;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.BlockingBufferDeque;
import com.samsung.android.camera.core2.util.BufferDeque;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Copies image buffers on a thread pool and forwards them to a callback on a dedicated thread.
 * User can determine the behavior when the forward operation is skipped.
 */
public class BufferForwarder {
    private static final CLog.Tag TAG = new CLog.Tag("BufferForwarder");

    /**
     * In SKIP mode, forward drops an input while mMaxConcurrentThread submitted copies are still
     * unfinished; FULL mode uses a BlockingBufferDeque and never checks that count.
     */
    public static final int FORWARD_MODE_SKIP = 0;
    public static final int FORWARD_MODE_FULL = 1;

    // Do not lock
    private final BufferDeque mBufferDeque;
    private final ForwardThread mForwardThread;
    private final ExecutorServiceEx mThreadPool;

    // Lock needed
    private final ReentrantLock mLock = new ReentrantLock(true);
    /**
     * Set only at the end of release; forward and notify read it under mLock and return early once
     * it is true.
     */
    private boolean mReleased;
    /**
     * Futures of copies submitted in SKIP mode only, pruned of finished ones by
     * checkForwarderCount.
     */
    private final List<Future<?>> mForwarderFutures = new ArrayList<>();
    /**
     * Shared by callers, copy workers and ForwardThread; its own synchronized methods guard it,
     * not mLock.
     */
    private final ForwardDataQueue mForwardDataQueue = new ForwardDataQueue();

    /**
     * Read by ForwardThread without a lock at each poll; an entry polled while this is null is
     * dropped, not kept for later.
     */
    private ForwardCallback mForwardCallback;

    private final int mBufferSize;
    private final int mMaxConcurrentThread;
    private final int mForwardMode;

    /**
     * Either a frame entry that counts as full only after setFullData, or a notify entry that is
     * full from construction.
     */
    public static class ForwardData {
        public static final int USAGE_FORWARD = 0;
        public static final int USAGE_NOTIFY = 1;

        public final int usage;
        public Object notifyObject;

        public ByteBuffer forwardBuffer;
        public Size size;
        public ImgFormat format;
        public long timestamp;
        public CamDevice camDevice;
        public CaptureResult captureResult;
        private boolean isFullData;

        public ForwardData() {
            usage = USAGE_FORWARD;
        }

        public ForwardData(Object notifyObject) {
            usage = USAGE_NOTIFY;
            this.notifyObject = notifyObject;
            this.isFullData = true;
        }

        /**
         * Sets isFullData last under this object's monitor, so a thread that sees true through
         * isFullData also sees the other fields.
         */
        public synchronized void setFullData(ByteBuffer forwardBuffer, Size size, ImgFormat format, long timestamp,
                CaptureResult captureResult, CamDevice camDevice) {
            this.forwardBuffer = forwardBuffer;
            this.size = size;
            this.format = format;
            this.timestamp = timestamp;
            this.captureResult = captureResult;
            this.camDevice = camDevice;
            this.isFullData = true;
        }

        public synchronized boolean isFullData() {
            return isFullData;
        }

        @Override
        public String toString() {
            return "forwardData: (forwardBuffer = " + forwardBuffer +
                    ", size = " + (size != null ? size.toString() : "null") +
                    ", format = " + (format != null ? format.toString() : "null") +
                    ", timestamp = " + timestamp +
                    ", camDevice = " + (camDevice != null ? camDevice.getId() : "null") +
                    ", captureResult = " + (captureResult != null ? captureResult.toString() : "null") +
                    ", isFullData = " + (isFullData ? "true" : "false");
        }
    }

    /**
     * Sole consumer of mForwardDataQueue; callbacks run on this thread while it holds
     * mForwardThreadLock, so signal calls wait until a callback returns.
     */
    private class ForwardThread extends Thread {
        private final ReentrantLock mForwardThreadLock = new ReentrantLock();
        private final Condition mForwardThreadCond = mForwardThreadLock.newCondition();

        /**
         * Sticky: once true it stays true, see signal.
         */
        private volatile boolean mExit;

        /**
         * Returns after timeoutMillis even if the thread has not finished.
         */
        public void exitAndJoin(int timeoutMillis) {
            signal(true); // empower ForwardThread to exit
            try {
                join(timeoutMillis);
            } catch (InterruptedException e) {
                CLog.e(TAG, "ForwardThread is interrupted during waiting for exit - " + e);
            }
        }

        @Override
        public void run() {
            mForwardThreadLock.lock();
            try {
                while (!mExit) {
                    // Each wake-up runs one drain pass; after an exit signal the pass still
                    // delivers filled head entries before the loop condition is checked.
                    mForwardThreadCond.await();
                    while (true) {
                        // Null both when the queue is empty and when the head is still being
                        // copied; later filled entries wait so order is kept.
                        ForwardData forwardData = mForwardDataQueue.pollIfFullData();
                        if (forwardData == null) {
                            break;
                        }
                        ForwardCallback forwardCallback = mForwardCallback;
                        if (forwardCallback == null) {
                            // The entry is already polled, so without a callback it is discarded.
                            continue;
                        }
                        switch (forwardData.usage) {
                            case ForwardData.USAGE_FORWARD:
                                forwardCallback.onBufferForward(forwardData);
                                break;
                            case ForwardData.USAGE_NOTIFY:
                                forwardCallback.onNotify(forwardData);
                                break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                CLog.e(TAG, "ForwardThread is interrupted during waiting for next forwardData - " + e);
            } finally {
                mForwardThreadLock.unlock();
            }
            CLog.i(TAG, "Exit ForwardThread");
        }

        public void signal(boolean exit) {
            mForwardThreadLock.lock();
            try {
                // OR keeps an earlier exit request, so signal(false) from copy workers or notify
                // never cancels it.
                mExit = mExit || exit;
                mForwardThreadCond.signal();
            } finally {
                mForwardThreadLock.unlock();
            }
        }
    }

    /**
     * Runs on the pool; it owns the slot until the finally block releases it.
     */
    private class BufferCopyRunnable implements Runnable {
        private final ForwardData mForwardData;
        private final BufferDeque.BufferSlot mBufferSlot;
        private final CamDevice mCamDevice;

        private BufferCopyRunnable(ForwardData forwardData, BufferDeque.BufferSlot bufferSlot, CamDevice camDevice) {
            mForwardData = forwardData;
            mBufferSlot = bufferSlot;
            mCamDevice = camDevice;
        }

        @Override
        public void run() {
            try {
                ImageBuffer imageBuffer = mBufferSlot.getBuffer();

                ImageInfo imageInfo = imageBuffer.getImageInfo();
                ByteBuffer out;
                // Copies bytes 0 up to the buffer's current position, so that position must mark
                // the end of the frame data.
                if (imageInfo.getStrideInfo().isPackedFormat()) {
                    out = ByteBuffer.allocateDirect(imageBuffer.position());
                    imageBuffer.rewind();
                    imageBuffer.get(out);
                    out.rewind();
                } else if (imageBuffer.getImageInfo().getFormat() == ImgFormat.YUV_420_888) {
                    // Destination is sized for packed NV21 at the image size, and the converter
                    // writes into it through a wrapping ImageBuffer.
                    out = ByteBuffer.allocateDirect(ImageUtils.getNV21BufferSize(imageInfo.getSize()));
                    imageBuffer.rewind();
                    ImageBuffer dst = ImageBuffer.wrap(out, false, null);
                    ImageUtils.convertNV21ToPackedNV21(imageBuffer, dst);
                } else {
                    CLog.e(TAG, "Does not support padded YUV format. except NV21");
                    // Returns without setFullData; the entry is dropped from the queue and the
                    // slot is still released below.
                    return;
                }

                mForwardData.setFullData(out, imageInfo.getSize(), imageInfo.getFormat(),
                        imageInfo.getTimestamp(), imageInfo.getCaptureResult(), mCamDevice);
                // Wakes ForwardThread so it can deliver this entry if it is now at the head.
                mForwardThread.signal(false);
            } catch (RuntimeException e) {
                CLog.e(TAG, "BufferCopyRunnable run - " + e);
            } finally {
                // Any path that skipped setFullData, such as an exception, removes the entry;
                // otherwise the unfilled head would block every later entry forever.
                if (!mForwardData.isFullData()) {
                    mForwardDataQueue.remove(mForwardData);
                    mForwardThread.signal(false);
                }
                try {
                    // Reached on success and on failure alike, so the slot goes back to the deque
                    // in every case.
                    mBufferDeque.releaseBuffer(mBufferSlot);
                } catch (RuntimeException e) {
                    CLog.e(TAG, "BufferCopyRunnable run - " + e);
                }
            }
        }
    }

    /**
     * Defers adding the input to the deque until forwardInternal holds mLock and has passed its
     * released and count checks.
     */
    public class BufferSlotGetter {
        private final ImageBuffer imageBuffer;
        private final Image image;
        private final TotalCaptureResult totalCaptureResult;

        public BufferSlotGetter(Image image, TotalCaptureResult totalCaptureResult) {
            this.imageBuffer = null;
            this.image = image;
            this.totalCaptureResult = totalCaptureResult;
        }

        public BufferSlotGetter(ImageBuffer imageBuffer) {
            this.imageBuffer = imageBuffer;
            this.image = null;
            this.totalCaptureResult = null;
        }

        public BufferDeque.BufferSlot getBufferSlot() {
            if (imageBuffer != null) {
                mBufferDeque.addLastBuffer(imageBuffer, null);
            } else if (image != null) {
                mBufferDeque.addLastBuffer(image, totalCaptureResult);
            }
            // Takes the first slot even when both inputs are null.
            return mBufferDeque.removeFirstBuffer();
        }
    }

    /**
     * Create new Buffer Forwarder to handle memory copying.
     *
     * @param bufferSize          - size of each buffer in the buffer deque
     * @param maxConcurrentThread - the number of concurrent copy threads
     * @param forwardMode         - determine the behavior in case copying is not available
     */
    @SuppressLint("SwitchIntDef")
    public BufferForwarder(int bufferSize, int maxConcurrentThread, int forwardMode) {
        CLog.v(TAG, "BufferForwarder - bufferSize(%d), maxConcurrentThread(%d), forwardMode(%d)",
                bufferSize, maxConcurrentThread, forwardMode);
        ConditionChecker.checkPositive(bufferSize, "bufferSize");
        ConditionChecker.checkPositive(maxConcurrentThread, "maxConcurrentThread");
        ConditionChecker.checkArrayElementsContainsValue(forwardMode,
                new Integer[]{FORWARD_MODE_SKIP, FORWARD_MODE_FULL},
                "forwardMode");

        mBufferSize = bufferSize;
        mMaxConcurrentThread = maxConcurrentThread;
        mForwardMode = forwardMode;

        if (mForwardMode == FORWARD_MODE_FULL) {
            // The deque gets maxConcurrentThread + 1 and bufferSize; for example 2 threads give 3
            // with buffers of bufferSize each.
            mBufferDeque = new BlockingBufferDeque(maxConcurrentThread + 1, bufferSize);
        } else {
            mBufferDeque = new BufferDeque(maxConcurrentThread + 1, bufferSize);
        }
        mThreadPool = new ExecutorServiceEx(Executors.newFixedThreadPool(maxConcurrentThread));
        mForwardThread = new ForwardThread();
        mForwardThread.start();
    }

    private boolean checkForwarderCount() {
        // Example: with a max of 2 and two futures of which one is done, pruning leaves 1, so the
        // call returns true and a copy may start.
        mForwarderFutures.removeIf(Future::isDone);
        if (mForwarderFutures.size() >= mMaxConcurrentThread) {
            return false;
        }
        return true;
    }

    private void forwardInternal(BufferSlotGetter bufferSlotGetter, CamDevice camDevice) {
        mLock.lock();
        try {
            if (mReleased) {
                CLog.e(TAG, "forward fail - already released");
                return;
            }

            // Checked before any slot is taken, so a skipped input leaves the deque unchanged.
            if (mForwardMode == FORWARD_MODE_SKIP && !checkForwarderCount()) {
                CLog.w(TAG, "forward(mode %d) skip - over the max concurrent threads %d",
                        mForwardMode, mMaxConcurrentThread);
                return;
            }

            BufferDeque.BufferSlot bufferSlot;
            try {
                // On failure nothing has been queued yet, so returning needs no cleanup.
                bufferSlot = bufferSlotGetter.getBufferSlot();
            } catch (Exception e) {
                CLog.e(TAG, "forward(mode %d) fail - %s", mForwardMode, e);
                return;
            }

            ForwardData forwardData = new ForwardData();
            // Queued before submit and under mLock, so queue order matches call order even across
            // caller threads.
            mForwardDataQueue.add(forwardData);
            try {
                Future<?> copyFuture = mThreadPool.submit(new BufferCopyRunnable(forwardData,
                        bufferSlot, camDevice));
                if (mForwardMode == FORWARD_MODE_SKIP) {
                    mForwarderFutures.add(copyFuture);
                }
            } catch (Exception e) {
                CLog.e(TAG, "forward(mode %d) fail - %s", mForwardMode, e);
                // Undoes the queue entry and slot when submit throws, so the queue head is not
                // left waiting on a copy that never runs.
                mForwardDataQueue.remove(forwardData);
                try {
                    mBufferDeque.releaseBuffer(bufferSlot);
                } catch (Exception ex) {
                    CLog.e(TAG, "forward(mode %d) fail - %s", mForwardMode, ex);
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    public void forward(Image image, TotalCaptureResult totalCaptureResult, CamDevice camDevice) {
        BufferSlotGetter bufferSlotGetter = new BufferSlotGetter(image, totalCaptureResult);
        forwardInternal(bufferSlotGetter, camDevice);
    }

    public void forward(ImageBuffer imageBuffer, CamDevice camDevice) {
        BufferSlotGetter bufferSlotGetter = new BufferSlotGetter(imageBuffer);
        forwardInternal(bufferSlotGetter, camDevice);
    }

    public boolean isReleased() {
        mLock.lock();
        try {
            return mReleased;
        } finally {
            mLock.unlock();
        }
    }

    public void notify(Object object) {
        mLock.lock();
        try {
            if (mReleased) {
                CLog.e(TAG, "notify fail - already released");
                return;
            }
            // Full from the start, so it is delivered right after every earlier entry is
            // delivered.
            mForwardDataQueue.add(new ForwardData(object));
            // Called under mLock, so it waits if ForwardThread is inside a callback.
            mForwardThread.signal(false);
        } finally {
            mLock.unlock();
        }
    }

    public void release() {
        mLock.lock();
        try {
            if (mReleased) {
                return;
            }

            CLog.v(TAG, "release");

            // Closes the deque, shuts the pool, stops ForwardThread, then clears the queue, so
            // entries still undelivered at that point are dropped.
            mBufferDeque.close();
            mThreadPool.shutdownSafely(TAG, 3L);

            mForwardThread.exitAndJoin(3000);

            mForwardDataQueue.clear();

            mReleased = true;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    protected void finalize() {
        // Release is idempotent, so this is harmless after an explicit release.
        release();
    }

    /**
     * Return the buffer size.
     *
     * @return Buffer size.
     */
    public int getBufferSize() {
        return mBufferSize;
    }

    /**
     * Return the forward mode of image copy.
     *
     * @return forward mode.
     */
    public int getForwardMode() {
        return mForwardMode;
    }

    /**
     * Return the max concurrent thread for copy images.
     *
     * @return max concurrent thread.
     */
    public int getMaxConcurrentThread() {
        return mMaxConcurrentThread;
    }

    /**
     * Check whether the Buffer Forwarder is compatible with input buffer size, max concurrent thread and forward mode.
     *
     * @param bufferSize          - target buffer size.
     * @param maxConcurrentThread - target max concurrent thread.
     * @param forwardMode         - target forward mode.
     * @return true: If the Bufferforwarder is compatible with input data, false: Input data is not compatible with the Bufferforwarder
     */
    public boolean isCompatibleWith(int bufferSize, int maxConcurrentThread, int forwardMode) {
        // Buffer size may be smaller than this forwarder's but thread count and mode must match: a
        // forwarder built with 100, 2, SKIP accepts 80, 2, SKIP but not 120 or 3 threads.
        return mBufferSize >= bufferSize
                && mMaxConcurrentThread == maxConcurrentThread && mForwardMode == forwardMode;
    }

    public interface ForwardCallback {
        void onBufferForward(ForwardData forwardData);

        void onNotify(ForwardData forwardData);
    }

    /**
     * Not locked; ForwardThread picks up the new value at its next poll.
     */
    public void setForwardCallback(ForwardCallback forwardCallback) {
        this.mForwardCallback = forwardCallback;
    }
}
