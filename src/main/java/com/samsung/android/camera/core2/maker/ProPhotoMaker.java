/*
 * Turns camera captures into pictures for one shooting mode: compressed JPEG frames go straight to
 * the app, uncompressed YUV frames are encoded through a non-destruction chain feeding a watermark
 * chain, and raw frames become DNG files. A raw shot arrives in three separate pieces: the
 * RAW_SENSOR frame, a YUV thumbnail, and a capture date/time taken from the JPEG EXIF or computed
 * from the YUV timestamp. These are gathered per sensor timestamp in a shared map of RawData, and
 * the DNG is built when the last piece arrives. initializeMaker and releaseMaker build and tear
 * down all chains while holding the preview and picture locks, which the capture callbacks also
 * take.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.SystemClock;
import android.util.LongSparseArray;
import android.util.Range;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.DngManageNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.NonDestructionNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.util.BasketCollector;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DngUtils;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StreamConfigUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Overrides the stream setup so the first picture stream carries a JPEG, a YUV and a raw output
 * together. Capture, thumbnail and preview callbacks are set in the instance initializer; the
 * multi-picture callback is set once the device connects.
 */
class ProPhotoMaker extends ProcessingPhotoMakerBase {

    private static final CLog.Tag PRO_PHOTO_TAG = new CLog.Tag("ProPhotoMaker");
    /**
     * Read once when the class loads. When true, raw frames pass through the RGB conversion chain
     * before reaching the DNG node, and getResultRawSize derives the size from the compressed
     * picture size. When false, the raw stream size is used unchanged and the conversion chain is
     * deactivated.
     */
    private static final boolean SUPPORT_PRO_RGB_CONVERSION =
            FloatingFeatureUtils.getFeatureBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_PRO_RGB_CONVERSION");
    /**************************************************************************************************
     * Private variables
     **************************************************************************************************/
    private final LongSparseArray<RawData> mTimestampToRawDataMap = new LongSparseArray<>();
    /**
     * Set by takePicture or takeRawPicture when the current exposure is at or above the sensor
     * maximum and the device has no shutter notification. While it is set, the device's onShutter
     * is ignored and the shutter is reported from onPictureTaken with that picture's timestamp.
     */
    private boolean mDelayedShutter;
    /**
     * Counts raw captures that are requested but not yet delivered as DNG. It rises in
     * takeRawPicture, falls back there if the request throws, and falls in mDngPacking after
     * delivery. The date/time helpers only feed RawData while it is positive. Writes happen under
     * the map lock, and it is volatile so the unlocked reads see them.
     */
    private volatile int mRawCaptureCount = 0;
    /**
     * Encodes YUV frames to JPEG and then runs the non-destruction node. initializeMaker connects
     * it to mWatermarkNodeChain, and each YUV picture enters through this chain.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mNonDestructionNodeChain;
    /**
     * Holds watermark, JPEG and SEF nodes. Its SEF output is where YUV-path pictures reach the
     * app's picture callback. isActivated here decides between the compressed and the uncompressed
     * request format.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mWatermarkNodeChain;
    /**
     * Holds the RGB conversion node and a JPEG node, with mDngManageNode appended last in
     * initializeMaker. Only RawData.dngCreate feeds it.
     */
    private NodeChain<ImageBuffer, ImageBuffer> mProRgbConversionNodeChain;
    /**
     * Builds DNG files from the metadata, thumbnail and date loaded by RawData. Its picture output
     * port is bound to mDngPacking.
     */
    private DngManageNode mDngManageNode;
    /**
     * Starts at 12-bit linear and can be changed through the DNG_LINEAR_COMPRESSION_MODE private
     * key. It is copied into every sequence and into every RGB conversion bundle.
     */
    private PrivateMetadata.DngLinearCompressionMode mLinearCompressionMode = PrivateMetadata.DngLinearCompressionMode.LINEAR_12BIT;
    /**
     * Set through PRO_EXPERT_SAVE_OPTION and copied into sequences and conversion bundles. The
     * value 3 makes initializeSequence register a draft-JPEG basket collector.
     */
    private int mProExpertSaveOption = 0;
    /**
     * Created in initializeMaker and set to null in releaseMaker. The private-key lambdas and the
     * palm repeating-key lambda read it each time they run.
     */
    private ArcPalmNode mArcPalmNode;
    /**
     * Runs the palm-detection background chain on each preview frame. It is guarded by the preview
     * lock.
     */
    private MakerUtils.BgNodeChainExecutor mProBgNodeChainExecutor;
    /**
     * The last value computed by getResultRawSize for a raw frame in the single-picture path.
     * configureProRgbConversionNodeChain passes it to the conversion chain as
     * INFO_RESULT_RAW_SIZE.
     */
    private Size mResultRawSize;
    /**
     * Sends each palm rectangle to the palm-detection event callback if one is registered.
     * mCamDevice is read once into a local, so the null check and the callback see the same
     * device.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            CamDevice camDevice = mCamDevice;
            if (camDevice == null) return;
            Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                    .ifPresent(callback -> callback.onPalmDetection(timestamp, rect, camDevice));
        }
    };
    /**
     * Reports any DNG node failure to the picture callback as error code 0.
     */
    private final DngManageNode.NodeCallback mDngNodeCallback = () -> CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);

    /**
     * Reports any watermark node failure to the picture callback as error code 0.
     */
    private final WatermarkNode.NodeCallback mWatermarkCallback = () -> CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);

    /**
     * Gives the JPEG nodes of the non-destruction and RGB conversion chains empty handlers. Their
     * thumbnails, progress and errors are therefore not forwarded; only the watermark chain's
     * encoder reports to the app.
     */
    private final JpegNodeBase.NodeCallback mOriginalJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer data, int imageFormat, Size imageSize) {
        }

        @Override
        public void onProgress(int percent) {
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    /**
     * Used by the JPEG node of the watermark chain, which is the encoder whose thumbnail, progress
     * and errors reach the app.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer data, int imageFormat, Size imageSize) {
            // Wraps the encoder's thumbnail bytes with their size and format, and a stride derived
            // from the size alone.
            ImageBuffer thumbnailData = ImageBuffer.wrap(data, ImageInfo.create(imageInfo -> {
                imageInfo.setSize(imageSize);
                imageInfo.setFormat(imageFormat);
                imageInfo.setStrideInfo(new StrideInfo(imageSize));
            }));
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PRO_PHOTO_TAG,
                    mThumbnailCallback,
                    thumbnailData,
                    mCamDevice);
        }

        @Override
        public void onProgress(int percent) {
            // Maps encoder progress onto the top tenth of the overall progress. For example, 50
            // becomes 90 + 5 = 95, 100 becomes 100, and integer division makes 59 also give 95.
            CallbackHelper.PictureCallbackHelper.onProgress(PRO_PHOTO_TAG, mPictureCallback, 90 + percent / 10,
                    mCamDevice);
        }

        @Override
        public void onError(int errorCode) {
            CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback, 0, mCamDevice);
        }
    };
    /**
     * Output of the DNG node. It hands the finished DNG to the raw picture callback, then drops
     * the map entry and the pending count under the map lock. If no raw callback is set, it
     * returns before both steps, so the entry and the count stay as they were.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mDngPacking = (imageBuffer, extraBundle) -> {
        CLog.i(PRO_PHOTO_TAG, "onDataReceived : mDngPacking %s", imageBuffer);
        RawPictureCallback rawPictureCallback = mRawPictureCallback;
        if (rawPictureCallback == null) {
            CLog.e(PRO_PHOTO_TAG, "onDataReceived - RawPictureCallback is null");
            return;
        }
        CallbackHelper.RawPictureCallbackHelper.onPictureTaken(PRO_PHOTO_TAG,
                rawPictureCallback,
                imageBuffer,
                extraBundle,
                mCamDevice);
        synchronized (mTimestampToRawDataMap) {
            // The entry is only found when the image info timestamp equals the SENSOR_TIMESTAMP
            // used as the key when RawData was stored.
            mTimestampToRawDataMap.delete(imageBuffer.getImageInfo().getTimestamp());
            mRawCaptureCount--;
        }
    };

    {
        // Preview, uncompressed picture and thumbnail streams use YUV_420_888. Both compressed
        // picture streams use JPEG.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // Skips the frame when the preview processing flag is off. Otherwise it runs palm
        // detection on the frame before passing it to the app's preview callback, and releases the
        // lock in finally even if either call throws.
        mCamDeviceMainPreviewCallback = (imageBuffer, camCapability) -> {
            if (!mPreviewProcessLock.lockIfFlagEnabled()) return;

            try {
                mProBgNodeChainExecutor.execute(imageBuffer, new ExtraBundle());
                CallbackHelper.PreviewCallbackHelper.onPreviewFrame(PRO_PHOTO_TAG,
                        mMainPreviewCallback,
                        imageBuffer,
                        mCamDevice);
            } finally {
                mPreviewProcessLock.unlock();
            }
        };

        // Routes each single-shot picture by its format: JPEG goes straight out, YUV goes through
        // the encoding chains, and RAW_SENSOR goes into the per-timestamp RawData.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                CLog.i(PRO_PHOTO_TAG, "PictureCallback onError %d", failure.getReason());

                CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG,
                        mPictureCallback,
                        failure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle pictureInfo, CamCapability camCapability,
                                       boolean hasThumbnailImage) {
                CLog.i(PRO_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);

                // When picture processing is disabled, the frame is not processed and the app gets
                // error code 0 instead.
                if (!mPictureProcessLock.lockIfFlagEnabled()) {
                    CLog.e(PRO_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG,
                            mPictureCallback,
                            0,
                            mCamDevice);
                    return;
                }
                try {
                    ImageInfo imageInfo = pictureData.getImageInfo();
                    // Reports the postponed shutter once, using this picture's timestamp, and
                    // clears the flag so later frames don't repeat it.
                    if (isDelayedShutter()) {
                        CallbackHelper.PictureCallbackHelper.onShutter(PRO_PHOTO_TAG,
                                mPictureCallback,
                                imageInfo.getTimestamp(),
                                mCamDevice);
                        mDelayedShutter = false;
                    }

                    switch (imageInfo.getFormat().getId()) {
                        case ImageFormat.JPEG:
                            // The JPEG is delivered as taken. Its EXIF date/time then goes to the
                            // matching RawData only when a raw capture is pending.
                            sendJpegThumbnail(pictureData);
                            CallbackHelper.PictureCallbackHelper.onPictureTaken(PRO_PHOTO_TAG,
                                    mPictureCallback,
                                    pictureData,
                                    pictureInfo,
                                    mCamDevice);
                            setRawDataInfoFromJpeg(pictureData, imageInfo);
                            break;
                        case ImageFormat.YUV_420_888:
                            // Both chains are reconfigured with this frame's capability and info
                            // before processing, since the compress settings depend on the frame.
                            // The result reaches the app through the watermark chain's SEF output,
                            // not from here.
                            configureNonDestructionNodeChain(imageInfo, camCapability, pictureInfo);
                            configureWatermarkNodeChain(imageInfo, camCapability, pictureInfo);
                            mNonDestructionNodeChain.processFull(ImageBuffer.class, pictureData, pictureInfo);
                            // Also stores the computed date/time in pictureInfo, but only when a
                            // raw capture is pending.
                            setRawDataInfoFromYuv(imageInfo.getCaptureResult(), pictureInfo);
                            break;
                        case ImageFormat.RAW_SENSOR:
                            // The map lock covers the lookup and the insert, since the thumbnail
                            // and date/time paths may create the same timestamp's entry from other
                            // callbacks.
                            synchronized (mTimestampToRawDataMap) {
                                TotalCaptureResult captureResult = imageInfo.getCaptureResult();
                                long timestamp = Objects.requireNonNull(SemCaptureResult.get(captureResult,
                                        CaptureResult.SENSOR_TIMESTAMP));
                                RawData rawData = mTimestampToRawDataMap.get(timestamp);
                                // The first piece for a timestamp creates the entry. A later piece
                                // is accepted only if its capture result equals the stored one; a
                                // mismatch reports error 0 and leaves the entry unchanged.
                                if (rawData == null) {
                                    // Computed before setRawData because RawData keeps it for the
                                    // DNG metadata and setRawData may build the DNG at once.
                                    mResultRawSize = getResultRawSize(captureResult);
                                    rawData = new RawData(captureResult);
                                    rawData.setRawData(pictureData, mFirstRawPicCbImgSizeConfig.getSize(), mResultRawSize);
                                    mTimestampToRawDataMap.put(timestamp, rawData);
                                } else if (rawData.getCaptureResult().equals(captureResult)) {
                                    mResultRawSize = getResultRawSize(captureResult);
                                    rawData.setRawData(pictureData, mFirstRawPicCbImgSizeConfig.getSize(), mResultRawSize);
                                } else {
                                    CLog.e(PRO_PHOTO_TAG, "PictureCallback onPictureTaken fail - can not find same capture result data from data map.");
                                    CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback,
                                            0,
                                            mCamDevice);
                                }
                            }
                            break;
                        default:
                            CLog.e(PRO_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat"
                                    + imageInfo.getFormat());
                    }
                } finally {
                    mPictureProcessLock.unlock();
                }
            }

            @Override
            public void onShutter(Long timestamp) {
                if (isDelayedShutter()) return;

                CallbackHelper.PictureCallbackHelper.onShutter(PRO_PHOTO_TAG,
                        mPictureCallback,
                        timestamp,
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long lastFrameNumber) {
                CLog.i(PRO_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d", sequenceId, lastFrameNumber);
            }
        };

        // A dynamic-shot mode of 0 means the thumbnail belongs to a raw capture and is stored in
        // RawData for the DNG. Any other mode sends it to the app's thumbnail callback.
        mCamDeviceThumbnailCallback = (thumbnailData, camCapability) -> {
            CLog.i(PRO_PHOTO_TAG, "ThumbnailCallback onThumbnailTaken - thumbnailData " + thumbnailData);
            ImageInfo imageInfo = thumbnailData.getImageInfo();
            TotalCaptureResult captureResult = imageInfo.getCaptureResult();

            if (DynamicShotUtils.getDsMode(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)) == 0) {
                synchronized (mTimestampToRawDataMap) {
                    long timestamp = Objects.requireNonNull(SemCaptureResult.get(captureResult,
                            CaptureResult.SENSOR_TIMESTAMP));
                    // A thumbnail with row padding is repacked into a newly allocated contiguous
                    // NV21 buffer before being stored, so RawData keeps unpadded pixels.
                    if (!imageInfo.getStrideInfo().isPackedFormat()) {
                        ImageBuffer packedNV21 = ImageBuffer.allocate(ImageUtils.getNV21BufferSize(imageInfo.getSize()), null);
                        ImageUtils.convertNV21ToPackedNV21(thumbnailData, packedNV21);
                        thumbnailData = packedNV21;
                    }
                    // Follows the same rule as the raw path: create the entry if it is missing,
                    // fill it if the capture results are equal, and report error 0 otherwise.
                    RawData rawData = mTimestampToRawDataMap.get(timestamp);
                    if (rawData == null) {
                        rawData = new RawData(captureResult);
                        rawData.setThumbnailData(thumbnailData, imageInfo.getSize());
                        mTimestampToRawDataMap.put(timestamp, rawData);
                    } else if (rawData.getCaptureResult().equals(captureResult)) {
                        rawData.setThumbnailData(thumbnailData, imageInfo.getSize());
                    } else {
                        CLog.e(PRO_PHOTO_TAG, "ThumbnailCallback onThumbnailTaken - can not find same capture result data from data map.");
                        CallbackHelper.PictureCallbackHelper.onError(PRO_PHOTO_TAG, mPictureCallback,
                                0,
                                mCamDevice);
                    }
                    // Frees only the temporary packed buffer made above. When the frame was
                    // already packed, the incoming buffer is left alone.
                    if (!imageInfo.getStrideInfo().isPackedFormat()) {
                        thumbnailData.release();
                    }
                }
            } else {
                CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PRO_PHOTO_TAG,
                        mThumbnailCallback,
                        thumbnailData,
                        mCamDevice);
            }
        };
    }

    /**
     * Runs the instance initializer's callback setup and then the base constructor with the given
     * handler and context.
     */
    public ProPhotoMaker(Handler handler, Context androidContext) {
        super(handler, androidContext);
    }

    /**
     * Does nothing unless a raw capture is pending. Otherwise it passes the JPEG's EXIF DateTime
     * and SubSecTime strings to the RawData for this sensor timestamp, so the DNG carries the same
     * time as the JPEG.
     */
    private void setRawDataInfoFromJpeg(ImageBuffer pictureData, ImageInfo imageInfo) {
        if (mRawCaptureCount <= 0) return;

        TotalCaptureResult captureResult = imageInfo.getCaptureResult();
        Long timestamp = Objects.requireNonNull(SemCaptureResult.get(captureResult,
                CaptureResult.SENSOR_TIMESTAMP));
        String captureDateTime = ImageUtils.getExifDateTime(pictureData);
        String captureSubSecTime = ImageUtils.getExifSubSecTime(pictureData);
        setDateTimeToRawData(captureResult, timestamp, captureDateTime, captureSubSecTime);
    }

    /**
     * Converts the sensor timestamp from nanoseconds to milliseconds and adds the offset between
     * the wall clock and elapsedRealtime. This treats the timestamp as being on the
     * elapsedRealtime base.
     */
    private void setRawDataInfoFromYuv(TotalCaptureResult captureResult, ExtraBundle pictureInfo) {
        Long timestamp = SemCaptureResult.get(captureResult, CaptureResult.SENSOR_TIMESTAMP);
        if (mRawCaptureCount > 0 && timestamp != null) {
            // The offset is sampled at call time, so the result tracks the clocks as they are when
            // the frame is handled.
            long timeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            final long nanoOffset = TimeUnit.MILLISECONDS.convert(timestamp, TimeUnit.NANOSECONDS);
            final long totalTimestamp = timeOffset + nanoOffset;
            // Formats the date in EXIF style "yyyy:MM:dd HH:mm:ss" with a fixed locale, so the
            // digits and separators don't change with the device locale.
            final String captureDateTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK).format(new Date(totalTimestamp));
            // Keeps the milliseconds within the second. For example, a total ending in 1,234,567
            // ms gives 1234567 % 1000 = 567.
            final long msecs = totalTimestamp % TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
            // Zero-pads to four digits to match the "0000" default in RawData. For example, 7 ms
            // becomes "0007" and 567 becomes "0567".
            final String captureSubSecTime = String.format(Locale.UK, "%04d", msecs);
            // Stored in the frame's bundle so the YUV path's encoders can use the same capture
            // time that goes into the DNG.
            pictureInfo.put(ExtraBundle.INFO_CAPTURE_DATE_TIME, new ImageUtils.CaptureDateTime(captureDateTime, captureSubSecTime));
            setDateTimeToRawData(captureResult, timestamp, captureDateTime, captureSubSecTime);
        }
    }

    /**
     * Creates the entry if it is missing. Unlike the raw and thumbnail paths, an existing entry is
     * updated without comparing capture results.
     */
    private void setDateTimeToRawData(TotalCaptureResult captureResult, Long timestamp, String captureDateTime, String captureSubSecTime) {
        synchronized (mTimestampToRawDataMap) {
            RawData rawData = mTimestampToRawDataMap.get(timestamp);
            if (rawData == null) {
                rawData = new RawData(captureResult);
                rawData.setDateTime(captureDateTime, captureSubSecTime);
                mTimestampToRawDataMap.put(timestamp, rawData);
            } else {
                rawData.setDateTime(captureDateTime, captureSubSecTime);
            }
        }
    }

    /**
     * Prepares the conversion chain for one raw frame. It initializes the chain, writes the DNG
     * options into the bundle, reconfigures the conversion node, and sets JPEG compression. An
     * IllegalStateException from any step leaves the chain disabled rather than propagating.
     */
    private void configureProRgbConversionNodeChain(ImageInfo imageInfo, ExtraBundle pictureInfo, CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = mProRgbConversionNodeChain;
        try {
            nodeChain.initialize(true);

            pictureInfo.put(ExtraBundle.DNG_INFO_RAW_DATA_FORMAT, 1);
            pictureInfo.put(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE, mLinearCompressionMode);
            pictureInfo.put(ExtraBundle.PRO_EXPERT_SAVE_OPTION, mProExpertSaveOption);
            pictureInfo.put(ExtraBundle.INFO_RESULT_RAW_SIZE, mResultRawSize);

            nodeChain.getNode(ProRgbConversionNodeBase.class).reconfigure(new ProRgbConversionNodeBase.ProRgbConversionInitParam(camCapability, mContext));

            JpegNodeBase jpegNode = nodeChain.getNode(JpegNodeBase.class);
            CompressConfiguration compressConfiguration = new CompressConfiguration(camCapability, imageInfo);
            // Lowers JPEG quality to 85 only above 48,000,000 pixels. For example, 8160×6120 =
            // 49,939,200 qualifies, while exactly 8000×6000 does not, and a null size keeps the
            // default.
            if (Optional.ofNullable(imageInfo.getSize())
                    .map(size -> (size.getWidth() * size.getHeight()) > (8000 * 6000))
                    .orElse(false)) {
                compressConfiguration.quality = 85;
            }
            compressConfiguration.isSupportedKeepOriginImage = false;
            jpegNode.setCompressConfiguration(compressConfiguration);
            nodeChain.enableNodeChain(true);
        } catch (IllegalStateException e) {
            nodeChain.enableNodeChain(false);
        }
    }

    /**
     * Runs before each YUV frame is processed and does nothing while the chain is disabled. It
     * sets a fresh compress configuration built from this frame's capability and info.
     */
    private void configureNonDestructionNodeChain(ImageInfo imageInfo, CamCapability camCapability, ExtraBundle pictureInfo) {
        if (!mNonDestructionNodeChain.isEnabled()) return;

        // The keep-origin flag is only requested when a watermark will actually be applied,
        // meaning the chain is active and info is present.
        if (mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            pictureInfo.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, true);
        }

        mNonDestructionNodeChain.getNode(JpegNodeBase.class).setCompressConfiguration(
                new CompressConfiguration(camCapability, imageInfo)
        );
    }

    /**
     * Does nothing unless the watermark chain is active. The watermark info is attached only when
     * present, but the JPEG compress configuration is refreshed either way.
     */
    private void configureWatermarkNodeChain(ImageInfo imageInfo, CamCapability camCapability, ExtraBundle pictureInfo) {
        if (!mWatermarkNodeChain.isActivated()) return;

        if (mWatermarkInfo != null) {
            pictureInfo.put(ExtraBundle.WATERMARK_INFO, mWatermarkInfo);
        }
        mWatermarkNodeChain.getNode(JpegNodeBase.class).setCompressConfiguration(
                new CompressConfiguration(camCapability, imageInfo)
        );
    }

    /**
     * Takes the preview lock and then the picture lock, the same order as initializeMaker. The
     * picture chains and the DNG node are released under both locks; the background executor and
     * palm node are released under the preview lock only.
     */
    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(PRO_PHOTO_TAG, "releaseMaker");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                if (mDngManageNode != null) {
                    mDngManageNode.release();
                    mDngManageNode = null;
                }
                if (mNonDestructionNodeChain != null) {
                    mNonDestructionNodeChain.release();
                    mNonDestructionNodeChain = null;
                }

                if (mWatermarkNodeChain != null) {
                    mWatermarkNodeChain.release();
                    mWatermarkNodeChain = null;
                }

                if (mProRgbConversionNodeChain != null) {
                    mProRgbConversionNodeChain.release();
                    mProRgbConversionNodeChain = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }

            if (mProBgNodeChainExecutor != null) {
                mProBgNodeChainExecutor.release();
                mProBgNodeChainExecutor = null;
            }
            mArcPalmNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }

        // Partly gathered raw entries are dropped after the node teardown, before the base
        // release.
        synchronized (mTimestampToRawDataMap) {
            mTimestampToRawDataMap.clear();
        }

        super.releaseMaker(camCapability);
    }

    @Override
    public int getMakerShootingMode() {
        return 5;
    }

    /**
     * Built once and cached. It adds two palm keys to the base map. PALM_DETECTION_MODE passes the
     * value returned by setMode to applyRepeatingKey, and both lambdas read mArcPalmNode only when
     * they run.
     */
    @Override
    protected HashMap<MakerPrivateKey<?>, MakerBase.ApplyRepeatingKeyExecutor<Object, Integer>>
    getApplyRepeatingKeyExecutionMap() {
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) value));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE,
                    value -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((Integer) value)));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    /**
     * Calls the base first, then builds the picture chains under both locks and the preview-side
     * palm chain under the preview lock only.
     */
    @Override
    protected void initializeMaker(CamCapability camCapability) {
        super.initializeMaker(camCapability);
        CLog.i(PRO_PHOTO_TAG, "initializeMaker E");

        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            try {
                mNonDestructionNodeChain = createNonDestructionNodeChain(camCapability);
                mWatermarkNodeChain = createWatermarkNodeChain(camCapability);
                // Links non-destruction output into the watermark chain, so a YUV frame processed
                // by mNonDestructionNodeChain continues through watermarking and SEF.
                mNonDestructionNodeChain.connectNodeChain(mWatermarkNodeChain);

                mProRgbConversionNodeChain = createProRgbConversionNodeChain(camCapability);
                mDngManageNode = new DngManageNode(mDngNodeCallback);
                mDngManageNode.initialize(true);
                // The output callback is bound before the node is appended, so DNGs produced
                // through the conversion chain reach mDngPacking.
                Node.setOutputPortDataCallback(mDngManageNode.OUTPUTPORT_PICTURE, mDngPacking);
                mProRgbConversionNodeChain.addNode(mDngManageNode, DngManageNode.class, Node.PORT_TYPE_PICTURE);
            } finally {
                mPictureProcessLock.unlock();
            }

            // Sized to the main preview callback size, which matches the frames the preview
            // callback passes to the executor.
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);
            NodeChain<ImageBuffer, Void> bgNodeChain = new NodeChain<>(
                    new NodeChain.Key<ImageBuffer, Void>(2, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    }
            );
            bgNodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            mProBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(bgNodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(PRO_PHOTO_TAG, "initializeMaker X");

    }

    /**
     * Copies the DNG options into every sequence. For save option 3, it also registers a collector
     * expecting one draft JPEG, using the compressed callback option of whichever picture type,
     * first or second, the sequence uses.
     */
    @Override
    protected void initializeSequence(ProcessRequest.Sequence<?> sequence) {
        super.initializeSequence(sequence);

        sequence.set(ExtraBundle.DNG_INFO_RAW_DATA_FORMAT, 1);
        sequence.set(ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE, mLinearCompressionMode);
        sequence.set(ExtraBundle.PRO_EXPERT_SAVE_OPTION, mProExpertSaveOption);

        if (mProExpertSaveOption == 3) {
            BasketCollector basketCollector = new BasketCollector(sequence.getTotalProcessCount());
            Integer compPicCbOption = getPicType(PictureDataInfo.PicFormat.COMP,
                    sequence.getDynamicShotInfo(), mDFovStreamType) == PictureDataInfo.PicType.SECOND ?
                    mSecondCompPicCbOption : mFirstCompPicCbOption;
            basketCollector.addItem(ImageFormat.JPEG, compPicCbOption, ExtraBundle.DATA_DRAFT_JPEG, 1);
            mBasketCollectorMap.put(sequence.getId(), basketCollector);
        }
    }

    @Override
    protected void prepareThumbnailCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        // A null size disables the thumbnail stream, and takeRawPicture then requests no
        // thumbnail.
        if (deviceConfig.getExtraShotInfoNeedNoThumbnailStream()) {
            mThumbnailCbImageSize = null;
        } else {
            // Picks the smallest supported thumbnail with the raw picture's aspect ratio. This
            // reads mFirstRawPicCbImgSizeConfig, so it relies on the raw config having been
            // prepared earlier.
            mThumbnailCbImageSize = ImageUtils.getMinimumSizeInRatio(mFirstRawPicCbImgSizeConfig.getSize(),
                    camCapability.getSamsungScalerAvailableThumbnailSizes());
        }
    }

    /**
     * Uses RAW_SENSOR when the device lists no pro raw stream configs. The size is the first
     * listed raw size when the device is raw-max-only, otherwise the largest JPEG size with the
     * first JPEG's ratio. With configs present, it delegates to setRawPicCbConfig.
     */
    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfig) {
        List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs =
                camCapability.getSamsungScalerAvailableProRawStreamConfigs();
        if (rawStreamConfigs.isEmpty()) {
            List<Size> rawPictureSizes;
            Size firstRawPicCbSize;
            if (camCapability.getSamsungFeatureMaxRawSizeOnly()) {
                rawPictureSizes = camCapability.getRawPictureSizes();
                firstRawPicCbSize = rawPictureSizes.get(0);
            } else {
                Size firstJpegCbSize = deviceConfig.getFirstPicCbImgSizeConfig().getSize();
                List<Size> jpegSizes = camCapability.getSamsungScalerAvailableJpegPictureSizes(
                        deviceConfig.getParameters().getStreamType().getValue()
                );
                firstRawPicCbSize = ImageUtils.getMaximumSizeInRatio(firstJpegCbSize, jpegSizes);
            }
            mFirstRawPicCbImageFormat = ImageFormat.RAW_SENSOR;
            // A null size leaves the config null, which createFirstPicCbConfig passes on as a null
            // raw size.
            mFirstRawPicCbImgSizeConfig = Optional.ofNullable(firstRawPicCbSize)
                    .map(targetSize -> new PicCbImgSizeConfig(targetSize, camCapability.getCameraId()))
                    .orElse(null);
        } else {
            setRawPicCbConfig(camCapability, rawStreamConfigs);
        }
    }

    /**
     * Resets to UNKNOWN and null first, so when no stream config is near the first compressed
     * size, the raw stream stays unconfigured. A match supplies both the format and the physical
     * device id.
     */
    @Override
    protected void setRawPicCbConfig(CamCapability camCapability,
                                     List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs) {
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;
        Optional.ofNullable(StreamConfigUtils.getNearestRawStreamConfig(rawStreamConfigs,
                mFirstCompPicCbImgSizeConfig.getSize()))
                .ifPresent(streamConfig -> {
                    mFirstRawPicCbImageFormat = streamConfig.getFormat();
                    String physicalId = Integer.toString(streamConfig.getDeviceId());
                    mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(streamConfig.getSize(), physicalId);
                });
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // Configures the main preview callback only; the second slot is left null.
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption),
                null
        );
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // The JPEG and YUV outputs share the first compressed size, so either format from one
        // request has the same dimensions.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat, mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat, mFirstRawPicCbImgSizeConfig != null ? mFirstRawPicCbImgSizeConfig.getSize() : null, mFirstRawPicCbOption)
        );
    }

    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        // No third picture stream is configured in this mode.
        return null;
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        // No depth stream is configured in this mode.
        return null;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return PRO_PHOTO_TAG;
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dsInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(PRO_PHOTO_TAG, "takePicture - dynamicShotInfo %s, runningPhysicalId %s, DFovStreamType %s, watermarkInfo %s", dsInfo, mRunningPhysicalId, mDFovStreamType, watermarkInfo);
        // Parsed as an integer, so a camera id that is not numeric throws NumberFormatException
        // before the session check runs.
        String cameraId = Optional.ofNullable(mRunningPhysicalId)
                .orElse(mCamDevice.getCamCapability().getCameraId());

        mCapturePhysicalId = Integer.parseInt(cameraId);
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        mDelayedShutter = false;
        mWatermarkInfo = watermarkInfo;

        CamCapability camCapability = mCamDevice.getCamCapability();
        Range<Long> etimeRange = Objects.requireNonNull(camCapability.getSensorInfoExposureTimeRange());
        Long maxExposureTime = etimeRange.getUpper();
        Long currentExposureTime = mLatestRepeatingCaptureResult.get().get(CaptureResult.SENSOR_EXPOSURE_TIME);
        // Both values must be present. For example, when the current exposure equals the sensor's
        // upper limit and the capability has no shutter notification, the shutter is postponed.
        if (maxExposureTime != null && currentExposureTime != null) {
            if (currentExposureTime >= maxExposureTime && !camCapability.getSamsungFeatureShutterNotificationAvailable()) {
                mDelayedShutter = true;
            }
        }

        CamDeviceRequestOptions.Builder requestOptions = CamDeviceRequestOptions.createRequestOptions();
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptions.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dsInfo.getDsCondition());
            requestOptions.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dsInfo.getDsExtraInfo());
            if (camCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptions.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dsInfo.getDsDeviceInfo());
            }
            requestOptions.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            // Whether the request also targets preview follows from the dynamic-shot extra info.
            requestOptions.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dsInfo.getDsExtraInfo()));
        }

        PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.COMP;
        // The watermark chain only runs on YUV input, so an active watermark with info switches
        // the request to the uncompressed format.
        if (mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            picFormat = PictureDataInfo.PicFormat.UN_COMP;
        }
        requestOptions.setPictureRequestOption(getPicType(picFormat, dsInfo, mDFovStreamType), picFormat, true);
        try {
            mCamDevice.takePicture(requestOptions.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    @Override
    public synchronized void cancelTakePicture() throws CamAccessException {
        CLog.i(PRO_PHOTO_TAG, "cancelTakePicture");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        mDelayedShutter = false;
        if (CamDevice.CaptureState.CAPTURING != mCamDevice.getCaptureState()) {
            throw new IllegalStateException("camDevice is not in CAPTURING state");
        }

        try {
            mCamDevice.restartPreviewRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("cancelTakePicture fail", e);
        }
    }

    @Override
    protected void onCamDeviceConnected() {
        // Wraps the base multi-picture callback. Frames from other sequences are dropped without
        // forwarding. For the current sequence, JPEG frames go to the basket collector and raw
        // frames record their result size. Each current-sequence frame is then forwarded, even
        // when picture processing is disabled.
        super.onCamDeviceConnected();
        mCamDevice.setMultiPictureCallback(new CamDevice.MultiPictureCallback() {
            @Override
            public void onPictureTaken(ImageBuffer pictureData, CamCapability camCapability,
                                       boolean isLastMessage, int captureNum, int totalCaptureNum) {
                ImageInfo imageInfo = pictureData.getImageInfo();
                ProcessRequest.Sequence currentSequence;
                synchronized (mCurrentPictureProcessLock) {
                    TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
                    int sequenceId = captureResult.getSequenceId();
                    // The id check and the read of the current sequence share one lock, so the
                    // sequence handled below is the one the id matched.
                    if (sequenceId != mCurrentPictureSequenceId) return;

                    currentSequence = mCurrentPictureProcessSequence;
                }

                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureDataImageInfo = pictureData.getImageInfo();
                        switch (pictureDataImageInfo.getFormat().getId()) {
                            case ImageFormat.JPEG:
                                BasketCollector basketCollector = mBasketCollectorMap.get(currentSequence.getId());
                                processWithBasketCollector(basketCollector, currentSequence, pictureData, camCapability);
                                break;
                            case ImageFormat.RAW_SENSOR:
                                // Stored on the sequence, not in mResultRawSize, so later steps of
                                // the sequence read the size computed for this frame.
                                currentSequence.set(ExtraBundle.INFO_RESULT_RAW_SIZE, getResultRawSize(imageInfo.getCaptureResult()));
                                break;
                            default:
                                CLog.e(PRO_PHOTO_TAG, "MultiPictureCallback onPictureTaken fail - unsupported pictureFormat" + pictureDataImageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                }
                mCamDeviceMultiPictureCallback.onPictureTaken(pictureData, camCapability, isLastMessage, captureNum, totalCaptureNum);
            }

            @Override
            public void onError(CaptureFailure captureFailure, int index, int count) {
                mCamDeviceMultiPictureCallback.onError(captureFailure, index, count);
            }

            @Override
            public void onPictureDepth(ImageBuffer imageBuffer, CamCapability camCapability) {
                mCamDeviceMultiPictureCallback.onPictureDepth(imageBuffer, camCapability);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                mCamDeviceMultiPictureCallback.onPictureSequenceCompleted(sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timestamp) {
                mCamDeviceMultiPictureCallback.onShutter(timestamp);
            }
        });
    }

    @Override
    public synchronized void takeRawPicture(WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(PRO_PHOTO_TAG, "takeRawPicture - runningPhysicalId %s, DFovStreamType %s, watermarkInfo %s", mRunningPhysicalId, mDFovStreamType, watermarkInfo);
        String cameraId = Optional.ofNullable(mRunningPhysicalId)
                .orElse(mCamDevice.getCamCapability().getCameraId());

        mCapturePhysicalId = Integer.parseInt(cameraId);
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        mWatermarkInfo = watermarkInfo;

        synchronized (mTimestampToRawDataMap) {
            ++mRawCaptureCount;
        }

        CamCapability camCapability = mCamDevice.getCamCapability();
        Range<Long> etimeRange = Objects.requireNonNull(camCapability.getSensorInfoExposureTimeRange());
        Long maxExposureTime = etimeRange.getUpper();
        Long currentExposureTime = mLatestRepeatingCaptureResult.get().get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (maxExposureTime != null && currentExposureTime != null) {
            if (currentExposureTime >= maxExposureTime && !camCapability.getSamsungFeatureShutterNotificationAvailable()) {
                mDelayedShutter = true;
            }
        }

        CamDeviceRequestOptions.Builder requestOptions = CamDeviceRequestOptions.createRequestOptions();
        if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptions.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
        }

        PictureDataInfo.PicFormat picFormat = PictureDataInfo.PicFormat.COMP;
        if (mWatermarkNodeChain.isActivated() && mWatermarkInfo != null) {
            picFormat = PictureDataInfo.PicFormat.UN_COMP;
        }

        // An empty DynamicShotInfo is used because raw requests carry no dynamic-shot hint.
        requestOptions.setPictureRequestOption(getPicType(picFormat, new DynamicShotInfo(), mDFovStreamType), picFormat, true);
        requestOptions.setPicture(CamDeviceRequestOptions.PictureRequestType.FIRST_RAW, true);
        requestOptions.setThumbnail(mThumbnailCbImageSize != null);
        try {
            mCamDevice.takePicture(requestOptions.build());
        } catch (CamDeviceException e) {
            synchronized (mTimestampToRawDataMap) {
                --mRawCaptureCount;
            }
            throw new InvalidOperationException("takeRawPicture fail", e);
        }
    }

    /**
     * Without RGB conversion, this returns the raw stream size. With conversion and dynamic FOV,
     * it returns the compressed size of the picture type in use. Otherwise it scales by the
     * capture crop within the active array through CalculationUtils.
     */
    private Size getResultRawSize(TotalCaptureResult captureResult) {
        if (SUPPORT_PRO_RGB_CONVERSION) {
            PictureDataInfo.PicType picType = getPicType(PictureDataInfo.PicFormat.COMP, new DynamicShotInfo(), mDFovStreamType);
            CLog.i(PRO_PHOTO_TAG, "getResultRawSize - PicType : " + picType);
            Size firstOrSecondComSize = picType == PictureDataInfo.PicType.FIRST ?
                    mFirstCompPicCbImgSizeConfig.getSize() : mSecondCompPicCbImgSizeConfig.getSize();

            if (mCamDevice.getCamCapability().getSamsungFeatureDynamicFovAvailable()) {
                return firstOrSecondComSize;
            } else {
                // Scale the raw size by the crop region relative to the active array
                Size rawSize = mFirstRawPicCbImgSizeConfig.getSize();
                Rect sensorCrop = Objects.requireNonNull(mCamDevice.getCamCapability().getSensorInfoActiveArraySize());
                Size activeSize = new Size(sensorCrop.width(), sensorCrop.height());
                // Prefers the vendor crop region and falls back to the standard SCALER_CROP_REGION
                // from the same result.
                Rect resultRawCrop = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                        .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
                Size resultCrop = new Size(resultRawCrop.width(), resultRawCrop.height());
                return CalculationUtils.getResultRawSizeWithRatio(activeSize, rawSize, resultCrop, firstOrSecondComSize, 2);
            }
        } else {
            return mFirstRawPicCbImgSizeConfig.getSize();
        }
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>>
    getMakerPrivateKeyGetterExecutionMap() {
        // Built once and cached on top of the base getters. DISABLE_NON_DESTRUCTION reports the
        // inverse of the chain's enabled state, and the compression mode is returned as its value.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();

            // These lambdas read the node fields at call time, so nodes created later are seen.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mArcPalmNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());

            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE, () -> mLinearCompressionMode.getValue());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION, () -> mProExpertSaveOption);
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_WATERMARK, () -> mWatermarkNodeChain.isActivated());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DISABLE_NON_DESTRUCTION, () -> !mNonDestructionNodeChain.isEnabled());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>>
    getMakerPrivateKeySetterExecutionMap() {
        // Built once and cached on top of the base setters. Every cast assumes the caller passes
        // the type the key expects.
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION,
                    value -> {
                        mArcPalmNode.setDeviceOrientation((Integer) value);
                    }
            );
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION,
                    value -> {
                        // Maps the boolean onto the palm mode: true sets mode 2 and false sets
                        // mode 0.
                        mArcPalmNode.setMode((Boolean) value ? 2 : 0);
                    }
            );
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL,
                    value -> {
                        mArcPalmNode.setInterval((Long) value);
                    }
            );

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_WATERMARK,
                    value -> {
                        // The watermark and non-destruction chains get the same flag, so the chain
                        // that feeds watermarking changes state together with it.
                        mWatermarkNodeChain.initialize((Boolean) value);
                        mNonDestructionNodeChain.initialize((Boolean) value);
                    }
            );

            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DISABLE_NON_DESTRUCTION,
                    value -> {
                        // The key says disable, so the value is inverted before enabling or
                        // disabling the chain.
                        mNonDestructionNodeChain.enableNodeChain(!(Boolean) value);
                    }
            );


            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DNG_LINEAR_COMPRESSION_MODE,
                    value -> {
                        mLinearCompressionMode = (PrivateMetadata.DngLinearCompressionMode) value;
                    }
            );
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PRO_EXPERT_SAVE_OPTION,
                    value -> {
                        mProExpertSaveOption = (Integer) value;
                    }
            );
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Orders RGB conversion before JPEG encoding; initializeMaker appends the DNG node after them.
     * A conversion error throws InvalidOperationException on whatever thread reports it.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createProRgbConversionNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(new NodeChain.Key<ImageBuffer, ImageBuffer>(1,
                Node.PORT_TYPE_PICTURE) {
        });
        ProRgbConversionNodeBase proRgbConversionNode = NodeFactory
                .create(ProRgbConversionNodeBase.class, new ProRgbConversionNodeBase.ProRgbConversionInitParam(camCapability, mContext),
                        new ProRgbConversionNodeBase.NodeCallback() {
                            @Override
                            public void onProgress(ExtraBundle processInfo, int percent) {
                            }

                            @Override
                            public void onError(ExtraBundle processInfo) {
                                throw new InvalidOperationException("error ocurred in proRgbConversionNode");
                            }
                        });
        // Uses the empty-handler callback, so this encoder's thumbnail and progress are not
        // reported to the app.
        JpegNodeBase jpegNode = NodeFactory.create(JpegNodeBase.class, mOriginalJpegNodeCallback);

        nodeChain.addNode(proRgbConversionNode, ProRgbConversionNodeBase.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(jpegNode, JpegNodeBase.class, Node.PORT_TYPE_PICTURE);

        return nodeChain;

    }

    /**
     * Encodes to JPEG before the non-destruction node. A non-destruction callback error throws
     * InvalidOperationException.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createNonDestructionNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(
                new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
                }
        );
        JpegNodeBase jpegNodeBase = NodeFactory.create(JpegNodeBase.class, mOriginalJpegNodeCallback);
        NonDestructionNode nonDestructionNode = new NonDestructionNode(frameNumber -> {
            throw new InvalidOperationException("NonDestructionNode.NodeCallback throws Error");
        }, mContext);
        nodeChain.addNode(jpegNodeBase, JpegNodeBase.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(nonDestructionNode, NonDestructionNode.class, Node.PORT_TYPE_PICTURE);
        return nodeChain;
    }

    /**
     * Orders watermark, then JPEG, then SEF. Only this chain's SEF output delivers YUV-path
     * pictures to the app.
     */
    private NodeChain<ImageBuffer, ImageBuffer> createWatermarkNodeChain(CamCapability camCapability) {
        NodeChain<ImageBuffer, ImageBuffer> nodeChain = new NodeChain<>(
                new NodeChain.Key<ImageBuffer, ImageBuffer>(0, Node.PORT_TYPE_PICTURE) {
                }
        );
        JpegNodeBase jpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
        SefNode sefNode = new SefNode(() -> {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        });
        WatermarkNode watermarkNode = new WatermarkNode(new WatermarkNode.WatermarkInitParam(camCapability),
                mWatermarkCallback);

        nodeChain.addNode(watermarkNode, WatermarkNode.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(jpegNode, JpegNodeBase.class, Node.PORT_TYPE_PICTURE);
        nodeChain.addNode(sefNode, SefNode.class, Node.PORT_TYPE_PICTURE);

        Node.setOutputPortDataCallback(sefNode.OUTPUTPORT_PICTURE,
                (data, pictureInfo) -> CallbackHelper.PictureCallbackHelper.onPictureTaken(PRO_PHOTO_TAG,
                        mPictureCallback,
                        data,
                        pictureInfo,
                        mCamDevice));

        return nodeChain;
    }

    private boolean isDelayedShutter() {
        return mDelayedShutter;
    }

    /**
     * Collects the pieces of one raw capture for a single sensor timestamp. Each setter stores its
     * piece and calls dngCreate, so whichever piece arrives last triggers the build. Callers hold
     * the map lock while calling the setters.
     */
    private class RawData {
        private final TotalCaptureResult mCaptureResult;
        private DirectBuffer mRawBuffer = null;
        private DirectBuffer mThumbnailBuffer = null;
        private Size mThumbnailSize = null;
        private Size mInputRawSize = null;
        private Size mResultRawSize = null;
        private String mDatetime = null;
        /**
         * Defaults to "0000", so a missing subsecond value does not hold back the DNG build.
         */
        private String mSubSecTime = "0000";

        RawData(TotalCaptureResult captureResult) {
            mCaptureResult = captureResult;
        }

        // Builds the DNG once date time, raw data and thumbnail have all arrived
        private void dngCreate() {
            // The date/time, raw buffer and thumbnail must all be set; the sizes and subsecond
            // time are not checked.
            if (mDatetime != null && mRawBuffer != null && mThumbnailBuffer != null) {
                // Metadata, thumbnail and date are loaded into the DNG node before the raw frame
                // is pushed, on both the conversion and the direct path.
                mDngManageNode.loadDngMetadata(mCaptureResult, mCamDevice.getCamCapability(), mResultRawSize);
                mDngManageNode.setThumbnailBuffer(mThumbnailBuffer, mThumbnailSize, mCaptureResult.get(CaptureResult.JPEG_THUMBNAIL_SIZE), DngUtils.ThumbnailType.LOW_RESOLUTION_YUV);
                mDngManageNode.setDateTime(mDatetime, mSubSecTime);
                ImageInfo rawImageInfo = ImageInfo.create(imageInfo -> {
                    imageInfo.setSize(mInputRawSize);
                    imageInfo.setFormat(ImageFormat.RAW_SENSOR);
                    imageInfo.setCaptureResult(mCaptureResult);
                    imageInfo.setStrideInfo(StrideInfo.EMPTY_STRIDE_INFO);
                });

                // With conversion, a fresh bundle is configured and the chain carries the raw
                // frame to the DNG node. Without it, the chain is deactivated and the frame is set
                // directly on the DNG input port.
                if (SUPPORT_PRO_RGB_CONVERSION) {
                    ExtraBundle extraBundle = ExtraBundle.obtain();
                    configureProRgbConversionNodeChain(rawImageInfo, extraBundle, mCamDevice.getCamCapability());
                    mProRgbConversionNodeChain
                            .process(ImageBuffer.wrap(mRawBuffer, rawImageInfo), extraBundle);
                } else {
                    mProRgbConversionNodeChain.setActivate(false);
                    mDngManageNode.setActivate(true);
                    Node.set(mDngManageNode.INPUTPORT_PICTURE, ImageBuffer.wrap(mRawBuffer, rawImageInfo));
                }
                // Both buffers are released after the hand-off returns. The map entry itself stays
                // until mDngPacking removes it.
                mRawBuffer.release();
                mThumbnailBuffer.release();
            } else {
                CLog.v(PRO_PHOTO_TAG, "Every field has not filled yet.");
            }
        }

        /**
         * Called from the JPEG EXIF path or the YUV timestamp path; both strings replace the
         * defaults.
         */
        void setDateTime(String datetime, String subSecTime) {
            mDatetime = datetime;
            mSubSecTime = subSecTime;
            dngCreate();
        }

        /**
         * rawDataSize is the raw stream size described to the DNG node. resultRawSize is the
         * output size from getResultRawSize.
         */
        void setRawData(DirectBuffer rawBuffer, Size rawDataSize, Size resultRawSize) {
            mRawBuffer = DirectBuffer.copyFrom(rawBuffer);
            mInputRawSize = rawDataSize;
            mResultRawSize = resultRawSize;
            dngCreate();
        }

        /**
         * The stored size is that of the incoming thumbnail frame. The DNG node also receives the
         * capture result's JPEG_THUMBNAIL_SIZE separately.
         */
        void setThumbnailData(DirectBuffer thumbnailBuffer, Size thumbnailSize) {
            mThumbnailBuffer = DirectBuffer.copyFrom(thumbnailBuffer);
            mThumbnailSize = thumbnailSize;
            dngCreate();
        }

        TotalCaptureResult getCaptureResult() {
            return mCaptureResult;
        }
    }
}
