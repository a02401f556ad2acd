/*
 * Builds an animated GIF from a burst of YUV picture frames. prepareTakePicture moves the node
 * from IDLE to CAPTURE_PREPARED with a new encoder, target uri and play speed. Each later
 * processPictureYuv call resizes the frame to packed NV21, stores it by index and queues a
 * single-thread task that converts it to RGB, rotates it and adds it to the encoder; the first
 * frame also configures the encoder and the state becomes CAPTURING. stopPicture waits for the
 * last queued task and then finishes the file, sends a JPEG thumbnail of frame 0 and reports
 * completion. The frame map and the volatile fields are shared between the calling thread and the
 * worker thread.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.renderscript.RenderScript;
import android.util.Size;

import com.quramsoft.agifEncoder.QuramAGIFEncoder;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The class for A.gif
 */
public class AgifNode extends Node {
    private static final CLog.Tag AGIF_TAG = new CLog.Tag("AgifNode");

    /**
     * Frames after this many stored frames are passed through without being encoded.
     */
    private final int mMaxCaptureCount;
    /**
     * Every frame is resized to this size before encoding; for sideways orientations the encoder
     * receives it with width and height swapped.
     */
    private final Size mAgifResultSize;

    /**
     * Lifecycle: prepareTakePicture moves IDLE to CAPTURE_PREPARED, the first stored frame moves
     * it to CAPTURING, and stopPicture or cancelPicture moves it back to IDLE.
     */
    private enum STATE {
        IDLE, CAPTURE_PREPARED, CAPTURING;

        public boolean check(STATE expected) {
            return (this == expected);
        }
    }

    private final NodeCallback mNodeCallback;
    /**
     * Written by the worker for frame 0 and handed to onThumbnail.
     */
    private volatile CaptureResult mLatestCaptureResult;

    QuramAGIFEncoder mEncoder;
    private RenderScript mRenderScript;
    /**
     * Keyed by capture index; the caller thread adds each entry and the worker removes it once
     * encoded, which is why a concurrent map is used.
     */
    private final Map<Integer, byte[]> mNv21DataHashMap = new ConcurrentHashMap<>();

    private volatile Size mThumbnailSize;
    /**
     * Unrotated RGB bitmap of frame 0, set by the worker and used as the thumbnail source.
     */
    private volatile Bitmap mLatestAgifBitmap;
    /**
     * Future of the most recently queued task; because the pool runs on a single thread in
     * submission order, waiting on it also waits for every earlier frame.
     */
    private volatile Future<Boolean> mLastFuture;
    private final ExecutorServiceEx mAgifThreadPool =
            new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    private STATE mState = STATE.IDLE;
    private int mCaptureCount;
    private int mPlaySpeed;
    private Uri mResultUri;
    /**
     * Orientation and result dimensions are set from the first frame by prepareAgifEncoder and
     * reused for every later frame.
     */
    private int mLastOrientation;
    private int mResultWidth;
    private int mResultHeight;
    private final Context mContext;

    /**
     * The interface for callback from AgifNode
     */
    public interface NodeCallback {
        /**
         * It will be called a result is completed.
         *
         * @param uri  The uri of the result
         * @param size The size of the result
         */
        void onComplete(Uri uri, Size size);

        /**
         * It will be called when AgifNode is being progressed
         *
         * @param progressCount The count of processed images
         */
        void onProgress(int progressCount);

        /**
         * It will be called when a result is ready
         *
         * @param thumb         Thumbnail data of result
         * @param thumbnailSize The size of the thumbnail
         * @param agifResult    CaptureResult
         */
        void onThumbnail(ByteBuffer thumb, Size thumbnailSize, CaptureResult agifResult);
    }

    /**
     * Constructor for input parameters
     *
     * @param agifImageSize  The size of result
     * @param maxCaptureCount The count of capture
     * @param callback The callback from agifNode
     */
    public AgifNode(final Size agifImageSize, final int maxCaptureCount,
            NodeCallback callback, Context context) {
        super(250, AGIF_TAG, false);
        ConditionChecker.checkNotNull(agifImageSize, "agifImageSize");
        ConditionChecker.checkNotNull(callback, "callback");
        ConditionChecker.checkNotNull(context, "context");
        mAgifResultSize = agifImageSize;
        mNodeCallback = callback;
        mMaxCaptureCount = maxCaptureCount;
        // Thumbnail size stays null until the first frame's capture result supplies it.
        mThumbnailSize = null;
        mContext = context;
    }

    /**
     * It will make agif
     */
    private void makeAgif() {
        CLog.i(AGIF_TAG, "makeAgif E");
        // A failed finish is only logged; the thumbnail and completion callbacks still run.
        if (!mEncoder.finishURI(mContext, mResultUri)) {
            CLog.e(AGIF_TAG, "QURAM : finish error");
        }

        // The volatile fields are read once into locals so the null check and the scaling use the
        // same values.
        Size thumbnailSize = mThumbnailSize;
        Bitmap srcBitmap = mLatestAgifBitmap;

        // A thumbnail is produced only when the first frame's result carried JPEG_THUMBNAIL_SIZE;
        // it is scaled from the unrotated frame 0 and compressed as JPEG at quality 98.
        if (thumbnailSize != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap thumbBitmap = Bitmap
                    .createScaledBitmap(srcBitmap, thumbnailSize.getWidth(),
                            thumbnailSize.getHeight(), true);

            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 98, baos);

            // The direct buffer is sized exactly to the JPEG bytes and rewound, so the receiver
            // reads from position 0.
            ByteBuffer byteArrayBuffer = ByteBuffer.allocateDirect(baos.size());
            byteArrayBuffer.put(baos.toByteArray());
            byteArrayBuffer.rewind();

            mNodeCallback.onThumbnail(byteArrayBuffer, thumbnailSize, mLatestCaptureResult);
        } else {
            CLog.e(AGIF_TAG, "thumbnailSize is null");
        }

        if (mResultUri != null) {
            // Reports the rotated size; for example, a 640x480 result at 90 degrees is reported as
            // 480x640.
            mNodeCallback.onComplete(mResultUri, new Size(mResultWidth, mResultHeight));
        }

        // Drops any frames that are still stored, so the next capture starts with an empty map.
        mNv21DataHashMap.clear();
        CLog.i(AGIF_TAG, "makeAgif X");
    }

    /**
     * It will prepare to make A.gif
     *
     * @param agifResult CaptureResult
     */
    private void prepareAgifEncoder(CaptureResult agifResult) {
        // Falls back to 0 when the result has no JPEG_ORIENTATION.
        int orientation = Optional.ofNullable(
                SemCaptureResult.get(agifResult, CaptureResult.JPEG_ORIENTATION)).orElse(0);

        mLastOrientation = orientation;
        // With a 640x480 result size, 0 or 180 keeps 640x480, while any other value, such as 90 or
        // 270, gives 480x640.
        if ((mLastOrientation == 0) || (mLastOrientation == 180)) {
            mResultWidth = mAgifResultSize.getWidth();
            mResultHeight = mAgifResultSize.getHeight();
        } else {
            mResultWidth = mAgifResultSize.getHeight();
            mResultHeight = mAgifResultSize.getWidth();
        }

        mThumbnailSize = SemCaptureResult.get(agifResult, CaptureResult.JPEG_THUMBNAIL_SIZE);

        // Frame delay comes from the play speed, and both the global and frame sizes are the
        // rotated result size.
        mEncoder.setMaxTaskTP(3);
        mEncoder.setDelay(mPlaySpeed);
        mEncoder.setDispose(0);
        mEncoder.setPosition(0, 0);
        mEncoder.setRepeat(0);
        mEncoder.setGlobalSize(mResultWidth, mResultHeight);
        mEncoder.setSize(mResultWidth, mResultHeight);
        mEncoder.setTransparent(-1);
        mEncoder.setWriteFunc(2);
        mEncoder.setDither(1);

        // A start failure is only logged, and capture continues.
        if (!mEncoder.startByteArray()) {
            CLog.e(AGIF_TAG, "QURAM : start error");
        }

        CLog.i(AGIF_TAG,
                "prepareAgifEncoder: AgifImageSize %s, ThumbnailSize %s, MaxCaptureCount %d, "
                        + "Orientation %d, resultUri %s",
                mAgifResultSize, mThumbnailSize, mMaxCaptureCount, mLastOrientation, mResultUri);
    }

    /**
     * Conduct the process for making A.gif
     *
     * @param count             The count of current processing
     * @param agifRotationDegree The degree of rotation
     * @param agifResult        CaptureResult
     */
    private void processAgif(final int count, final int agifRotationDegree,
            final CaptureResult agifResult) {
        // The encoder, frame bytes and dimensions are captured at submission, so the task works on
        // this frame's values even if the fields change before it runs.
        final QuramAGIFEncoder encoder = mEncoder;
        final byte[] frameData = mNv21DataHashMap.get(count);
        final int resultWidth = mResultWidth;
        final int resultHeight = mResultHeight;
        Callable<Boolean> task = () -> {
            CLog.i(AGIF_TAG, "processAgif E: count " + count);

            // A missing frame throws inside the task, which makes the future fail; stopPicture
            // catches that and skips makeAgif.
            Bitmap originYuvBitmap = ImageUtils.convertYuvToRGB(mRenderScript,
                    Objects.requireNonNull(frameData),
                    mAgifResultSize.getWidth(), mAgifResultSize.getHeight());

            // Only frame 0 supplies the thumbnail bitmap and the capture result that goes with it.
            if (count == 0) {
                mLatestAgifBitmap = originYuvBitmap;
                mLatestCaptureResult = agifResult;
            }

            // Conversion runs at the unrotated result size, and rotation then produces the swapped
            // dimensions when the orientation is sideways.
            Bitmap resultBitmap = ImageUtils.rotateBitmap(originYuvBitmap,
                    resultWidth, resultHeight, agifRotationDegree);

            if (!encoder.addFrameTP(resultBitmap)) {
                CLog.e(AGIF_TAG, "QURAM : addFrame error");
            }

            // Removes the entry only if it still maps to this same array, so an entry stored again
            // after a new prepare is kept.
            mNv21DataHashMap.remove(count, frameData);

            CLog.i(AGIF_TAG, "processAgif X: count " + count);
            return true;
        };
        // Each call replaces the stored future, so stopPicture waits only on the newest task.
        mLastFuture = mAgifThreadPool.submit(task);
    }

    /**
     * The method for canceling capture
     */
    public synchronized void cancelPicture() {
        CLog.v(AGIF_TAG, "cancelPicture");
        // Only resets the state; queued tasks keep running, and because makeAgif is not called, no
        // thumbnail or completion callback is sent.
        mState = STATE.IDLE;
    }

    /**
     * The method to know current state is capturing
     *
     * @return the value of current state is capturing
     */
    public synchronized boolean isCapturing() {
        CLog.v(AGIF_TAG, "isCapturing");
        return (mState == STATE.CAPTURING);
    }

    /**
     * The method for preparing capturing procedure
     *
     * @param uri       The uri of result
     * @param playSpeed The play speed of A.gif
     * @return The boolean value for allowing or not whether start preparing
     */
    public synchronized boolean prepareTakePicture(final Uri uri, final int playSpeed) {
        CLog.i(AGIF_TAG, "prepareTakePicture");

        // Any state other than IDLE rejects the request, so a second prepare during a capture
        // returns false without changing anything.
        if (!mState.check(STATE.IDLE)) {
            return false;
        }

        ConditionChecker.checkNotNull(uri, "resultUri");

        mEncoder = new QuramAGIFEncoder();
        mResultUri = uri;
        mNv21DataHashMap.clear();
        mState = STATE.CAPTURE_PREPARED;
        mCaptureCount = 0;
        mPlaySpeed = playSpeed;

        // RenderScript is created once and reused across captures until release destroys it.
        if (mRenderScript == null) {
            mRenderScript = RenderScript.create(mContext);
        }

        return true;
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(final ImageBuffer pictureData,
            ExtraBundle extra) {
        CLog.i(AGIF_TAG, "processPicture E");

        // In IDLE the frame is returned unchanged; CAPTURE_PREPARED and CAPTURING both go on to
        // processing.
        if (mState.check(STATE.IDLE)) {
            CLog.e(AGIF_TAG, "processPicture skip - invalid state : " + mState.name());
            return pictureData;
        }

        /** initialization */
        ImageInfo imageInfo = pictureData.getImageInfo();
        TotalCaptureResult picResult = imageInfo.getCaptureResult();
        Size encodeSize = imageInfo.getSize();
        Objects.requireNonNull(encodeSize);
        Rect validImageRegion = SemCaptureResult
                .get(picResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        // An invalid region falls back to the full picture size.
        if (ImageUtils.isInvalidRect(validImageRegion)) {
            CLog.i(AGIF_TAG,
                    "processPicture: Valid Image Region is null or invalid. so, it made by input"
                            + " picture size.");
            validImageRegion = new Rect(0, 0, encodeSize.getWidth(), encodeSize.getHeight());
        }

        CLog.i(AGIF_TAG, "processPicture: Picture Size=%s, StrideInfo=%s, Valid Image Region=%s",
                encodeSize, imageInfo.getStrideInfo(), validImageRegion);

        /** process for single image */
        if (mCaptureCount == 0) {
            // The first frame configures the encoder, so orientation and thumbnail size come only
            // from it.
            prepareAgifEncoder(imageInfo.getCaptureResult());
        }

        // With a maximum of 20, the 21st and later frames are returned untouched and the count
        // stays at 20.
        if (mCaptureCount < mMaxCaptureCount) {
            StrideInfo strideInfo = imageInfo.getStrideInfo();
            ByteBuffer nv21BufferSrc = pictureData.rentByteBuffer();
            // A heap buffer is used so that array() can hand its bytes to the map below.
            ByteBuffer nv21BufferDst = ByteBuffer
                    .allocate(ImageUtils.getNV21BufferSize(mAgifResultSize));

            // Copies from the strided source, using row stride and height slice, into tightly
            // packed NV21 at the result size; on failure the frame is dropped without advancing
            // the count or the state.
            if (!ImageUtils.quramResizeNV21ToPackedNV21(nv21BufferSrc, nv21BufferDst,
                    encodeSize.getWidth(), encodeSize.getHeight(), strideInfo.getRowStride(),
                    strideInfo.getHeightSlice(), mAgifResultSize.getWidth(),
                    mAgifResultSize.getHeight())) {
                CLog.e(AGIF_TAG, "processPicture X: failed to process quramResizeNV21");
                pictureData.returnByteBuffer(nv21BufferSrc);
                return pictureData;
            }

            pictureData.returnByteBuffer(nv21BufferSrc);

            // The frame must be in the map before processAgif, because processAgif reads it at
            // submission.
            mNv21DataHashMap.put(mCaptureCount, nv21BufferDst.array());
            processAgif(mCaptureCount, mLastOrientation, imageInfo.getCaptureResult());
            // CAPTURING is set only after a frame is queued, so stopPicture finds a non-null
            // future.
            mState = STATE.CAPTURING;

            // Pre-increment, so the first stored frame reports progress 1.
            mNodeCallback.onProgress(++mCaptureCount);
        }

        CLog.i(AGIF_TAG, "processPicture X");

        return pictureData;
    }

    @Override
    public void release() {
        CLog.v(AGIF_TAG, "release");
        // The worker is shut down before RenderScript is destroyed, because queued tasks use it
        // for conversion.
        mAgifThreadPool.shutdownSafely(AGIF_TAG, 3L);

        if (mRenderScript != null) {
            mRenderScript.destroy();
            mRenderScript = null;
        }

        super.release();
    }

    /**
     * It will conduct making A.gif with stopping capture procedure
     */
    public synchronized void stopPicture() {
        // Any state other than CAPTURING just resets to IDLE and produces no file or callbacks.
        if (!mState.check(STATE.CAPTURING)) {
            CLog.e(AGIF_TAG, "agif is not capturing : " + mState.name());
            mState = STATE.IDLE;
            return;
        }
        // Both methods are synchronized, so frames that arrive while stopPicture waits block until
        // it returns and then pass through as IDLE.
        mState = STATE.IDLE;

        try {
            // Waits at most 3 seconds; a timeout, interruption or task exception is logged and
            // makeAgif is skipped.
            if (mLastFuture.get(3, TimeUnit.SECONDS)) {
                makeAgif();
            }
        } catch (Exception e) {
            CLog.e(AGIF_TAG, "agif task future error");
        }
    }

    /**
     * The method to get the count of current capture
     * @return The count of current capture
     */
    public synchronized int getCurrentCaptureCount() {
        // Counts stored frames, including those whose encoding may still be queued.
        return mCaptureCount;
    }
}
