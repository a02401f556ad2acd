package com.samsung.android.camera.core2.util;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Wraps an ImageReader and counts the images handed out through it, so that acquiring past
 * maxImages blocks until closeImage returns one, instead of reaching the reader with no free slot.
 * Images must go back through closeImage; closing them directly leaves the count unchanged.
 */
public class BlockingImageReader {
    private static final CLog.Tag TAG = new CLog.Tag(BlockingImageReader.class.getSimpleName());

    private static final boolean DEBUG = false;
    private final ImageReader mImageReader;
    private final ReentrantLock mLock = new ReentrantLock();
    private final Condition mCondition = mLock.newCondition();
    /**
     * Images handed out and not yet returned through closeImage, guarded by mLock. Under the lock
     * its size never exceeds mMaxImages.
     */
    private final List<Image> mHandOutImages = new ArrayList<>();
    private final int mMaxImages;
    private final boolean mNeedReleaseFreeBuffers;
    private String mPhysicalId;
    private PictureDataInfo.PicType mPicType;
    private int mStreamOption;
    private boolean mClosed;

    /**
     * BlockingImageReader is wrapper class for ImageReader. Main purpose of BlockingImageReader is block it's queue,
     * when maxImages of ImageReader are reached.
     *
     * @param imageReader  - imageReader that will be used for creating BlockingImageReader.
     * @param physicalId   - physical camera id, or null for logical camera.
     * @param picType      - type of picture(jpeg, x_depth).
     * @param streamOption - stream use case option.
     */
    public BlockingImageReader(@NonNull ImageReader imageReader, @Nullable String physicalId,
            @NonNull PictureDataInfo.PicType picType, int streamOption) {
        mMaxImages = imageReader.getMaxImages();
        mImageReader = imageReader;
        mPhysicalId = physicalId;
        mPicType = picType;
        mStreamOption = streamOption;

        boolean isRawFormat = mImageReader.getImageFormat() == ImageFormat.RAW10
                || mImageReader.getImageFormat() == ImageFormat.RAW_SENSOR;
        // The threshold is 6000 * 8000 = 48,000,000 pixels, so 8000x6000 itself does not count,
        // while 8160x6120 (49,939,200) does.
        boolean isHighResolution = (mImageReader.getWidth() * mImageReader.getHeight()) > (6000 * 8000);
        // Free buffers are dropped only for RAW or very large streams, and only when memory is
        // below HIGH and the feature is enabled.
        mNeedReleaseFreeBuffers = (isRawFormat || isHighResolution)
                && MemoryUtils.isLessThan(MemoryUtils.MemoryLevel.HIGH)
                && MemoryUtils.isReleaseFreeBuffersEnabled();
        CLog.i(TAG, "BlockingImageReader created: Format(%s), Size(%dx%d), mNeedReleaseFreeBuffers(%b)",
                ImgFormat.valueOf(mImageReader.getImageFormat()), mImageReader.getWidth(),
                mImageReader.getHeight(), mNeedReleaseFreeBuffers);
    }

    private String getHandOutImageTimestamps() {
        StringBuilder stringBuilder = new StringBuilder();
        for (Image image : mHandOutImages) {
            stringBuilder.append(image.getTimestamp());
            stringBuilder.append(' ');
        }
        return stringBuilder.toString();
    }

    /**
     * Get a new frame of ImageReader. {@link ImageReader#acquireLatestImage()} When maxImage of ImageReader is reached.
     * this method will blocked until image is enqueued. (i.e released, or buffer queue is drained.)
     *
     * @return - image of ImageReader.
     * @throws InterruptedException - interrupted while waiting for enqueued image.
     */
    @WorkerThread
    public Image acquireLatestImage() throws InterruptedException {
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireLatestImage is failed - already closed");
                return null;
            }

            // A loop, not an if: signalAll wakes every waiter for a single freed slot, so each one
            // re-checks the count and may wait again.
            while (mHandOutImages.size() >= mMaxImages) {
                String handOutImageTimestamps = getHandOutImageTimestamps();
                CLog.i(TAG, "acquireLatestImage waiting for handout images: %s", handOutImageTimestamps);
                mCondition.await();
                // close() also signals, so the closed flag must be checked after every wake before
                // touching the closed reader.
                if (mClosed) {
                    CLog.w(TAG, "acquireLatestImage is failed - already closed");
                    return null;
                }
            }
            // The reader may return null when no frame is queued; null is not counted.
            final Image image = mImageReader.acquireLatestImage();
            if (image != null) {
                mHandOutImages.add(image);
            }
            return image;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Get a new frame of ImageReader. {@link ImageReader#acquireNextImage()} When maxImage of ImageReader is reached.
     * this method will blocked until image is enqueued. (i.e released, or buffer queue is drained.)
     *
     * @return - image of ImageReader.
     * @throws InterruptedException - interrupted while waiting for enqueued image.
     */
    @WorkerThread
    public Image acquireNextImage() throws InterruptedException {
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireNextImage is failed - already closed");
                return null;
            }
            while (mHandOutImages.size() >= mMaxImages) {
                String handOutImageTimestamps = getHandOutImageTimestamps();
                CLog.i(TAG, "acquireNextImage waiting for handout images: %s", handOutImageTimestamps);
                mCondition.await();
                if (mClosed) {
                    CLog.w(TAG, "acquireNextImage is failed - already closed");
                    return null;
                }
            }
            final Image image = mImageReader.acquireNextImage();
            if (image != null) {
                mHandOutImages.add(image);
            }
            return image;
        } finally {
            mLock.unlock();
        }
    }


    /**
     * close internal ImageReader resources.
     */
    public void close() {
        mLock.lock();
        try {
            if (mClosed) {
                return;
            }
            // The reader is closed, the flag set and the waiters signalled all under the lock, so
            // a woken waiter always sees mClosed as true. Handed-out images stay listed.
            mImageReader.close();
            mCondition.signalAll();
            mClosed = true;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * close this Image.
     *
     * @param image - image to be closed.
     */
    public void closeImage(Image image) {
        mLock.lock();
        try {
            // After close this only logs; the given image is neither removed nor closed here.
            if (mClosed) {
                CLog.w(TAG, "closeImage is failed - already closed");
                return;
            }
            // The image is removed before it is closed, so a second closeImage for the same image,
            // or an image from elsewhere, throws.
            if (!mHandOutImages.remove(image)) {
                throw new IllegalArgumentException("closeImage is failed : " +
                        "image is not getting from this imageReader or already is closed");
            }
            image.close();
            mCondition.signalAll();

            // Buffers are discarded only once nothing is handed out, so no image in use loses its
            // buffer.
            if (mNeedReleaseFreeBuffers && mHandOutImages.size() == 0) {
                CLog.i(TAG, "discardFreeBuffers - Format(%s), Size(%dx%d)",
                        ImgFormat.valueOf(mImageReader.getImageFormat()),
                        mImageReader.getWidth(), mImageReader.getHeight());
                mImageReader.discardFreeBuffers();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * @return closed state of BlockingImageReader.
     */
    public boolean isClosed() {
        mLock.lock();
        try {
            return mClosed;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Get a new frame of ImageReader. {@link ImageReader#acquireLatestImage()} When maxImage of ImageReader is reached.
     * this method will blocked until image is enqueued. (i.e released, or buffer queue is drained.)
     *
     * @param time - The maximum time to wait for an image. Must be positive.
     * @param unit - The unit of the time argument. Must not be null.
     * @return - image of ImageReader.
     * @throws InterruptedException - interrupted while waiting for enqueued image.
     * @throws TimeoutException     - If the specified waiting time elapses.
     */

    @WorkerThread
    @Nullable
    public Image acquireLatestImage(long time, @NonNull TimeUnit unit)
            throws InterruptedException, TimeoutException {
        Image image;
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireLatestImage is failed - already closed");
                return null;
            }

            // The budget is kept in nanoseconds, whatever the caller's unit.
            long delayTimeNs = unit.toNanos(time);
            while (mHandOutImages.size() >= mMaxImages) {
                long startNanoTime = System.nanoTime();
                // await returns false when the time ran out without a signal; that case throws,
                // while a close returns null.
                boolean occurred = mCondition.await(delayTimeNs, TimeUnit.NANOSECONDS);
                if (!occurred) {
                    throw new TimeoutException(String
                            .format(Locale.UK, "acquireLatestImage is failed : waiting time(%d %s) elapsed",
                                    time, unit.toString().toLowerCase(Locale.UK)));
                }
                if (mClosed) {
                    CLog.w(TAG, "acquireLatestImage is failed - already closed");
                    return null;
                }
                long endNanoTime = System.nanoTime();

                // Elapsed nanoseconds are subtracted exactly, so short waits are not lost.
                delayTimeNs -= (endNanoTime - startNanoTime);
                // The remaining budget is checked after each wake, so repeated wakes that free no
                // slot still end in a timeout.
                if (delayTimeNs <= 0) {
                    throw new TimeoutException(String
                            .format(Locale.UK, "acquireLatestImage is failed : startNanoTime(%d %s) is bigger than " +
                                            "endNanoTime(%d %s)", startNanoTime, unit.toString().toLowerCase(Locale.UK),
                                    endNanoTime, unit.toString().toLowerCase(Locale.UK)));
                }
            }
            image = mImageReader.acquireLatestImage();
            if (image != null) {
                mHandOutImages.add(image);
            }
        } finally {
            mLock.unlock();
        }
        // image is a local, so it can be returned after the lock is released.
        return image;
    }

    /**
     * Get a new frame of ImageReader. {@link ImageReader#acquireNextImage()} When maxImage of ImageReader is reached.
     * this method will blocked until image is enqueued. (i.e released, or buffer queue is drained.)
     *
     * @param time - The maximum time to wait for an image. Must be positive.
     * @param unit - The unit of the time argument. Must not be null.
     * @return - image of ImageReader.
     * @throws InterruptedException - interrupted while waiting for enqueued image.
     * @throws TimeoutException     - If the specified waiting time elapses.
     */
    @WorkerThread
    @Nullable
    public Image acquireNextImage(long time, @NonNull TimeUnit unit) throws InterruptedException, TimeoutException {
        Image image;
        mLock.lock();
        try {
            if (mClosed) {
                CLog.w(TAG, "acquireNextImage is failed - already closed");
                return null;
            }
            // Budget in nanoseconds; see the rules in
            // acquireLatestImage(long, TimeUnit).
            long delayTimeNs = unit.toNanos(time);
            while (mHandOutImages.size() >= mMaxImages) {
                long startNanoTime = System.nanoTime();
                boolean occurred = mCondition.await(delayTimeNs, TimeUnit.NANOSECONDS);
                if (!occurred) {
                    throw new TimeoutException(String
                            .format(Locale.UK, "acquireNextImage is failed : waiting time(%d %s) elapsed",
                                    time, unit.toString().toLowerCase(Locale.UK)));
                }
                if (mClosed) {
                    CLog.w(TAG, "acquireNextImage is failed - already closed");
                    return null;
                }
                long endNanoTime = System.nanoTime();
                delayTimeNs -= (endNanoTime - startNanoTime);
                if (delayTimeNs <= 0) {
                    throw new TimeoutException(String
                            .format(Locale.UK, "acquireNextImage is failed : startNanoTime(%d %s) is bigger than " +
                                            "endNanoTime(%d %s)", startNanoTime, unit.toString().toLowerCase(Locale.UK),
                                    endNanoTime, unit.toString().toLowerCase(Locale.UK)));
                }
            }
            image = mImageReader.acquireNextImage();
            if (image != null) {
                mHandOutImages.add(image);
            }
        } finally {
            mLock.unlock();
        }

        return image;
    }

    /**
     * @return height of BlockingImageReader
     */
    public int getHeight() {
        return mImageReader.getHeight();
    }

    /**
     * @return image format of BlockingImageReader
     */
    public int getImageFormat() {
        return mImageReader.getImageFormat();
    }

    /**
     * @return max images that can be handled BlockingImageReader.
     */
    public int getMaxImages() {
        return mMaxImages;
    }

    /**
     * @return origin ImageReader of BlockingImageReader.
     */
    public ImageReader getOriginImageReader() {
        // Images taken from the raw reader bypass the hand-out count and the blocking.
        return mImageReader;
    }

    /**
     * @return physicalCameraId that is used for creating BlockingImageReader.
     */
    @Nullable
    public String getPhysicalId() {
        return mPhysicalId;
    }

    /**
     * @return type of picture.
     */
    public PictureDataInfo.PicType getPicType() {
        return mPicType;
    }

    /**
     * @return stream option of output stream.
     */
    public int getStreamOption() {
        return mStreamOption;
    }

    /**
     * @return surface of BlockingImageReader.
     */
    public Surface getSurface() {
        return mImageReader.getSurface();
    }

    /**
     * @return width of BlockingImageReader.
     */
    public int getWidth() {
        return mImageReader.getWidth();
    }

    /**
     * Register a listener to be invoked when a new image becomes available from the ImageReader.
     * @param listener The listener that will be run.
     * @param handler The handler on which the listener should be invoked, or null if the listener
     *                should be invoked on the calling thread's looper.
     */
    public void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, @Nullable Handler handler) {
        // The listener only reports that a frame arrived; the hand-out limit still applies when
        // acquiring inside it.
        mImageReader.setOnImageAvailableListener(listener, handler);
    }

    /**
     * set the physical camera id to BlockingImageReader.
     *
     * @param cameraId - cameraId that is origin of BlockingImageReader.
     */
    public void setPhysicalId(@Nullable String cameraId) {
        mPhysicalId = cameraId;
    }

    /**
     * set the type of picture.
     *
     * @param type - PictureDataInfo.PicType.
     */
    public void setPicType(@NonNull PictureDataInfo.PicType type) {
        mPicType = type;
    }

    /**
     * set the stream option of BlockingImageReader.
     *
     * @param streamOption - stream option.
     */
    public void setStreamOption(int streamOption) {
        mStreamOption = streamOption;
    }
}
