/*
 * Holds helpers that match image readers and surfaces, and PictureData, which gathers the images
 * and capture metadata that share one sensor timestamp. A PictureData starts from whichever
 * arrives first, an image or a capture result, and the other half is added later. Both
 * addImageStream and setPictureMetaData copy the capture result onto each stream's ImageInfo, so
 * arrival order does not matter. Streams wait in a priority queue ordered by Priority and then by
 * arrival id. Callers poll them one at a time, and drainImageStreamGroup subtracts whatever is
 * still queued from the remaining target count until isDrainedAll reports zero or less.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.PriorityQueue;

public class CamDeviceUtils {

    /**
     * Returns true only when the reader, size and format are all non-null and the reader's format,
     * width and height equal them exactly.
     */
    public static boolean checkBlockingImageReader(BlockingImageReader targetImageReader, Size size, Integer format) {
        return targetImageReader != null
                && size != null
                && format != null
                && targetImageReader.getImageFormat() == format
                && targetImageReader.getWidth() == size.getWidth()
                && targetImageReader.getHeight() == size.getHeight();
    }

    /**
     * Scans the list linearly and returns the id paired with the first configuration whose surface
     * is equal per Objects.equals, or null when no pair matches; the list itself must not be null.
     */
    public static String getPhysicalId(List<Pair<OutputConfiguration, String>> outputConfigWithPhysicalIdPairList, Surface surface) {
        for (Pair<OutputConfiguration, String> pair : outputConfigWithPhysicalIdPairList) {
            if (Objects.equals(pair.first.getSurface(), surface)) {
                return pair.second;
            }
        }
        return null;
    }

    static class PictureData {
        private static final CLog.Tag TAG = new CLog.Tag("PictureData");
        /**
         * PriorityQueue iteration is unordered, so only poll respects the HIGH-to-LOW, then
         * arrival-id, order.
         */
        private final PriorityQueue<ImageStream> mImageStreamGroup = new PriorityQueue<>();
        private final long mTimestamp;
        /**
         * Stays at MAX_VALUE until metadata supplies the real target count, so isDrainedAll cannot
         * turn true while only images are known; draining 2 streams before that leaves MAX_VALUE
         * minus 2.
         */
        private int mRemainingTargetCount = Integer.MAX_VALUE;
        private TotalCaptureResult mCaptureResult;
        private PictureRequestInfo mPictureRequestInfo;
        /**
         * Arrival counter; the post-increment gives the first stream id 0, the next id 1, and the
         * ids break ties between equal priorities.
         */
        private int mImageNum = 0;

        /**
         * Image-first path: the timestamp comes from the image, and the stream gets a null capture
         * result until setPictureMetaData fills it in.
         */
        PictureData(BlockingImageReader blockingImageReader, Image image, ImageBuffer imageBuffer
                , ImageStream.Type type, ImageStream.Priority priority) {
            addImageStream(blockingImageReader, image, imageBuffer, type, priority);
            mTimestamp = image.getTimestamp();
        }

        /**
         * Metadata-first path: the timestamp falls back to 0 when SENSOR_TIMESTAMP is missing;
         * pictureRequestInfo must not be null because setPictureMetaData reads its target count.
         */
        PictureData(TotalCaptureResult captureResult, PictureRequestInfo pictureRequestInfo) {
            setPictureMetaData(captureResult, pictureRequestInfo);
            mTimestamp = Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.SENSOR_TIMESTAMP))
                    .orElse(0L);
        }

        synchronized void addImageStream(BlockingImageReader blockingImageReader, Image image,
                ImageBuffer imageBuffer, ImageStream.Type type, ImageStream.Priority priority) {
            ImageStream imageStream = new ImageStream(blockingImageReader, image, imageBuffer,
                    type, priority, mImageNum++);
            // Stamps the current result, which may still be null; a later setPictureMetaData
            // back-fills it.
            imageStream.setCaptureResult(getCaptureResult());
            mImageStreamGroup.add(imageStream);
        }

        /**
         * Counts only the streams still queued at call time, so streams already taken by
         * getImageStream are not subtracted. With a target count of 3, draining 2 queued streams
         * leaves 1, and a later drain of 1 leaves 0. When isClosed is false the streams are
         * removed from the queue without their images being closed here.
         */
        synchronized void drainImageStreamGroup(boolean isClosed) {
            // Must happen before clear, which would zero the size.
            mRemainingTargetCount -= mImageStreamGroup.size();
            CLog.i(TAG, "drainImageStreamGroup(%b) - timestamp(%d), remainingTargetCount(%d/%d), ImageStreamGroup size(%d)",
                    isClosed, mTimestamp, mRemainingTargetCount,
                    mPictureRequestInfo != null ? mPictureRequestInfo.getTargetCount() : 0,
                    mImageStreamGroup.size());

            if (isClosed) {
                for (ImageStream imageStream : mImageStreamGroup) {
                    imageStream.close();
                }
            }
            mImageStreamGroup.clear();
        }

        synchronized String dumpDebugString() {
            return String.format(Locale.UK, "PictureData(timestamp %d, captureResult %s, remaining / origin targetCount %d / %d)",
                    mTimestamp, mCaptureResult, mRemainingTargetCount,
                    mPictureRequestInfo != null ? mPictureRequestInfo.getTargetCount() : 0);
        }

        synchronized CallbackHolder<?> getCallbackHolder() {
            return mPictureRequestInfo != null ? mPictureRequestInfo.getCallbackHolder() : null;
        }

        synchronized TotalCaptureResult getCaptureResult() {
            return mCaptureResult;
        }

        /**
         * Returns the HIGH stream with the lowest id first, or null when the queue is empty.
         */
        synchronized ImageStream getImageStream() {
            return mImageStreamGroup.poll();
        }

        synchronized int getPictureIndex() {
            return mPictureRequestInfo != null ? mPictureRequestInfo.getRequestIndex() : 0;
        }

        long getTimestamp() {
            return mTimestamp;
        }

        synchronized int getTotalPictureCount() {
            return mPictureRequestInfo != null ? mPictureRequestInfo.getTotalRequestCount() : 0;
        }

        synchronized boolean hasThumbnailTarget() {
            return mPictureRequestInfo != null && mPictureRequestInfo.hasThumbnailTarget();
        }

        /**
         * Uses <= rather than == so that draining more streams than targeted still counts as done.
         */
        synchronized boolean isDrainedAll() {
            return mRemainingTargetCount <= 0;
        }

        /**
         * Logs each missing half separately for diagnosis; draining needs both a capture result
         * and at least one queued image.
         */
        synchronized boolean isPossibleToDrainImageStreamGroup() {
            if (mCaptureResult == null) {
                CLog.i(TAG, "isPossibleToDrainImageStreamGroup(timestamp %d) - Capture Result is null.",
                        mTimestamp);
            }

            if (mImageStreamGroup.isEmpty()) {
                CLog.i(TAG, "isPossibleToDrainImageStreamGroup(timestamp %d) - Image Group is empty.",
                        mTimestamp);
            }

            return mCaptureResult != null && !mImageStreamGroup.isEmpty();
        }

        synchronized void setPictureMetaData(TotalCaptureResult captureResult,
                PictureRequestInfo pictureRequestInfo) {
            mCaptureResult = captureResult;
            mPictureRequestInfo = pictureRequestInfo;
            // Replaces the remaining count with the full target count, discarding any subtraction
            // made by drains before the metadata arrived.
            mRemainingTargetCount = pictureRequestInfo.getTargetCount();
            CLog.i(TAG, "setPictureMetaData - mRemainingTargetCount=%d", mRemainingTargetCount);
            // Back-fills the result into streams that were queued before the metadata arrived.
            for (ImageStream imageStream : mImageStreamGroup) {
                imageStream.setCaptureResult(captureResult);
            }
        }

        static class ImageStream implements Comparable<ImageStream> {
            private static final CLog.Tag TAG = new CLog.Tag("ImageStream");

            private final BlockingImageReader mBlockingImageReader;
            private final Image mImage;
            private final ImageBuffer mImageBuffer;
            private final Type mType;
            private final Priority mPriority;
            private final int mId;

            ImageStream(BlockingImageReader imageReader, Image image, ImageBuffer imageBuffer, Type type
                    , Priority priority, int id) {
                mBlockingImageReader = imageReader;
                mImage = image;
                mImageBuffer = imageBuffer;
                mType = type;
                mPriority = priority;
                mId = id;
            }

            /**
             * Hands the image back to its reader; an IllegalArgumentException is logged and
             * swallowed, so one failed close does not stop the loop in drainImageStreamGroup.
             */
            void close() {
                try {
                    mBlockingImageReader.closeImage(mImage);
                } catch (IllegalArgumentException e) {
                    CLog.e(TAG, "closeImage fail - " + e);
                }
            }

            /**
             * Equal priorities order by arrival id, so the earlier stream comes first; otherwise
             * the enum order applies, so a HIGH stream with id 5 precedes a MID stream with id 0.
             */
            @Override
            public int compareTo(ImageStream imageStream) {
                if (mPriority == imageStream.mPriority) {
                    return mId - imageStream.mId;
                }
                return mPriority.compareTo(imageStream.mPriority);
            }

            ImageBuffer getImageBuffer() {
                return mImageBuffer;
            }

            BlockingImageReader getImageReader() {
                return mBlockingImageReader;
            }

            Priority getPriority() {
                return mPriority;
            }

            Type getType() {
                return mType;
            }

            /**
             * Writes into the buffer's shared ImageInfo, so anyone holding the same buffer sees
             * the result.
             */
            void setCaptureResult(TotalCaptureResult captureResult) {
                mImageBuffer.getImageInfo().setCaptureResult(captureResult);
            }

            /**
             * Declaration order is the queue order: HIGH is polled first and LOW last.
             */
            enum Priority {
                HIGH,
                MID,
                LOW
            }

            enum Type {
                PICTURE,
                THUMBNAIL,
                DEPTH
            }
        }
    }

    /**
     * Immutable per-request values: how many image targets to expect, whether one of them is a
     * thumbnail, and this request's index among the total.
     */
    static class PictureRequestInfo {
        private final int mTargetCount;
        private final boolean mHasThumbnailTarget;
        private final int mRequestIndex;
        private final int mTotalRequestCount;
        private final CallbackHolder mCallbackHolder;

        PictureRequestInfo(int targetCount, boolean hasThumbnailTarget,
                CallbackHolder callbackHolder, int requestIndex, int totalRequestCount) {
            mTargetCount = targetCount;
            mHasThumbnailTarget = hasThumbnailTarget;
            mCallbackHolder = callbackHolder;
            mRequestIndex = requestIndex;
            mTotalRequestCount = totalRequestCount;
        }

        CallbackHolder getCallbackHolder() {
            return mCallbackHolder;
        }

        int getRequestIndex() {
            return mRequestIndex;
        }

        int getTargetCount() {
            return mTargetCount;
        }

        int getTotalRequestCount() {
            return mTotalRequestCount;
        }

        boolean hasThumbnailTarget() {
            return mHasThumbnailTarget;
        }
    }

    /**
     * Bundles the request's main callback, whose type T the creator chooses, with the optional
     * thumbnail and depth callbacks.
     */
    static class CallbackHolder<T> {
        private final T mCallback;
        private final CamDevice.ThumbnailCallback mThumbnailCallback;
        private final CamDevice.PictureDepthCallback mPictureDepthCallback;

        CallbackHolder(T callback, CamDevice.ThumbnailCallback thumbnailCallback,
                CamDevice.PictureDepthCallback pictureDepthCallback) {
            mCallback = callback;
            mThumbnailCallback = thumbnailCallback;
            mPictureDepthCallback = pictureDepthCallback;
        }

        T getCallback() {
            return mCallback;
        }

        CamDevice.PictureDepthCallback getPictureDepthCallback() {
            return mPictureDepthCallback;
        }

        CamDevice.ThumbnailCallback getThumbnailCallback() {
            return mThumbnailCallback;
        }
    }
}
