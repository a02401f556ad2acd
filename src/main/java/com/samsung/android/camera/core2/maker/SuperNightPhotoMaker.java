/*
 * Builds the still-capture maker for a night shooting mode. Camera preview frames go through a
 * background chain of a scene detection node and a palm detection node before reaching the app's
 * preview callback. Captured pictures arrive either as JPEG, which is forwarded directly, or as
 * YUV, which is pushed into the watermark node and then through the JPEG, HEIF and SEF nodes until
 * the SEF output is sent through the picture callback. initializeMaker builds and wires these
 * nodes under the preview and picture locks, and releaseMaker tears them down under the same
 * locks. The device callbacks touch the nodes only while lockIfFlagEnabled succeeds. Private-key
 * maps route get, set and repeating requests to the palm and scene nodes, and many beauty keys are
 * accepted but ignored.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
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
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.SecHeifNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.node.palm.ArcPalmNode;
import com.samsung.android.camera.core2.node.sceneDetection.SceneDetectionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StreamConfigUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Extends ProcessingPhotoMakerBase, from which it inherits the image format and size fields, the
 * callback fields, the two process locks, the watermark node and the session-state check used
 * below.
 */
class SuperNightPhotoMaker extends ProcessingPhotoMakerBase {
    private static final CLog.Tag SUPER_NIGHT_PHOTO_TAG = new CLog.Tag(SuperNightPhotoMaker.class.getSimpleName());
    /**
     * Runs the scene and palm nodes on preview frames; it is created in initializeMaker and set to
     * null in releaseMaker, and the preview callback calls it without a null check, relying on the
     * preview lock and initialization order.
     */
    private MakerUtils.BgNodeChainExecutor mSuperNightBgNodeChainExecutor;

    /**
     * The palm and scene nodes feed on preview frames through the background chain; the JPEG, HEIF
     * and SEF nodes form the picture encode path behind the watermark node.
     */
    private ArcPalmNode mArcPalmNode;
    private SceneDetectionNodeBase mSceneDetectionNode;
    private JpegNodeBase mJpegNode;
    private SecHeifNode mHeifNode;
    private SefNode mSefNode;

    /**
     * Forwards palm rectangles to the registered palm detection callback, if there is one.
     */
    private final ArcPalmNode.NodeCallback mPalmNodeCallback = new ArcPalmNode.NodeCallback() {
        @Override
        public void onPalmRect(Long timestamp, Rect rect) {
            // Copying mCamDevice into a local makes the null check and the callback see the same
            // device, even if the field is changed on another thread in between.
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPalmDetectionEventCallback())
                        .ifPresent(palmDetectionEventCallback ->
                                palmDetectionEventCallback.onPalmDetection(timestamp, rect, camDevice));
            }
        }
    };

    /**
     * Receives events from the JPEG encode node when a YUV picture is being encoded.
     */
    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer thumbnailBuffer, int format, Size size) {
            // The thumbnail's ImageInfo takes its stride from the size alone, so the buffer is
            // treated as tightly packed at the given size and format.
            ImageInfo imageInfo = ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(format);
                info.setStrideInfo(new StrideInfo(size));
            });
            ImageBuffer thumbnail = ImageBuffer.wrap(thumbnailBuffer, imageInfo);
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(
                    getSuperNightPhotoTag(), mThumbnailCallback, thumbnail, mCamDevice);
        }

        @Override
        public void onError(int error) {
            // The node's own error code is dropped and 0 is reported to the picture callback.
            CallbackHelper.PictureCallbackHelper.onError(
                    getSuperNightPhotoTag(), mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            // Maps encoder progress into the top tenth of the reported range using integer
            // division: 0 gives 90, 55 gives 95 and 100 gives 100.
            CallbackHelper.PictureCallbackHelper.onProgress(
                    getSuperNightPhotoTag(), mPictureCallback, 90 + progress / 10, mCamDevice);
        }
    };

    /**
     * Passes scene results straight to the scene detection event callback when one is registered;
     * mCamDevice is read at call time and may be null.
     */
    private final SceneDetectionNodeBase.NodeCallback mSceneDetectionCallback = new SceneDetectionNodeBase.NodeCallback() {
        @Override
        public void onDetectScene(int sceneIndex, long[] sceneInfo) {
            Optional.ofNullable(mMakerCallbackManager.getSceneDetectionEventCallback())
                    .ifPresent(sceneDetectionEventCallback -> sceneDetectionEventCallback.onSceneDetectionEvent(
                            sceneIndex, sceneInfo, mCamDevice));
        }
    };
    /**
     * Mirrors the JPEG node callback for the HEIF node: same thumbnail wrapping, error code 0 and
     * progress mapping of 90 + progress / 10.
     */
    private final SecHeifNode.NodeCallback mHeifNodeCallback = new SecHeifNode.NodeCallback() {
        @Override
        public void onThumbnail(DirectBuffer thumbnailBuffer, int format, Size size) {
            ImageInfo imageInfo = ImageInfo.create(info -> {
                info.setSize(size);
                info.setFormat(format);
                info.setStrideInfo(new StrideInfo(size));
            });
            ImageBuffer thumbnail = ImageBuffer.wrap(thumbnailBuffer, imageInfo);
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(
                    getSuperNightPhotoTag(), mThumbnailCallback, thumbnail, mCamDevice);
        }

        @Override
        public void onError(int error) {
            CallbackHelper.PictureCallbackHelper.onError(
                    getSuperNightPhotoTag(), mPictureCallback, 0, mCamDevice);
        }

        @Override
        public void onProgress(int progress) {
            CallbackHelper.PictureCallbackHelper.onProgress(
                    getSuperNightPhotoTag(), mPictureCallback, 90 + progress / 10, mCamDevice);
        }
    };

    /**
     * An SEF node error becomes an unchecked InvalidOperationException, thrown on whichever thread
     * invokes the callback.
     */
    protected final SefNode.NodeCallback mSefNodeCallback = new SefNode.NodeCallback() {
        @Override
        public void onError() {
            throw new InvalidOperationException("SefNode.NodeCallback throws Error");
        }
    };

    /**
     * Last stage of the encode path: initializeMaker attaches it to the SEF node's output, so
     * every encoded YUV capture ends here and is sent through the picture callback.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (imageBuffer, extra) -> {
        CLog.v(SUPER_NIGHT_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + imageBuffer);
        sendPictureData(SUPER_NIGHT_PHOTO_TAG, mPictureCallback, imageBuffer, extra);
    };

    public SuperNightPhotoMaker(@NonNull Handler handler, @NonNull Context context) {
        super(handler, context);

        // Preview frames are YUV; each of the three picture callback slots pairs a JPEG compressed
        // stream with a YUV uncompressed stream, and the thumbnail stream is YUV.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;

        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;

        // If lockIfFlagEnabled fails, the frame is dropped for both the background chain and the
        // app's preview callback; the finally block releases the lock even if the chain throws.
        mCamDeviceMainPreviewCallback = (image, camCapability) -> {
            if (mPreviewProcessLock.lockIfFlagEnabled()) {
                try {
                    // The frame goes to the background chain before the app sees it, and each call
                    // gets a fresh ExtraBundle.
                    mSuperNightBgNodeChainExecutor.execute(image, ExtraBundle.obtain());
                    CallbackHelper.PreviewCallbackHelper.onPreviewFrame(
                            SUPER_NIGHT_PHOTO_TAG, mMainPreviewCallback, image, mCamDevice);
                } finally {
                    mPreviewProcessLock.unlock();
                }
            }
        };
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onError(CaptureFailure failure) {
                // The capture failure reason is passed through unchanged as the error code.
                CLog.i(getSuperNightPhotoTag(), "PictureCallback onError %d", failure.getReason());
                CallbackHelper.PictureCallbackHelper.onError(
                        getSuperNightPhotoTag(), mPictureCallback, failure.getReason(), mCamDevice);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extra,
                                       CamCapability camCapability, boolean hasThumbnailImage) {
                CLog.i(getSuperNightPhotoTag(),
                        "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b",
                        pictureData, hasThumbnailImage);
                // Holding the picture lock keeps releaseMaker, which takes the same lock before
                // nulling the encode nodes, from clearing them mid-dispatch.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo imageInfo = pictureData.getImageInfo();
                        switch (imageInfo.getFormat().getId()) {
                            case ImageFormat.JPEG: {
                                // When the device did not also deliver a thumbnail image,
                                // sendJpegThumbnail is called with the JPEG before the picture
                                // itself is reported.
                                if (!hasThumbnailImage) {
                                    sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(
                                        getSuperNightPhotoTag(), mPictureCallback, pictureData, extra, mCamDevice);
                                break;
                            }
                            // A YUV picture is encoded here: only the encoder that matches
                            // mPictureEncodeFormat is initialized, and only once, because
                            // isInitialized is checked first.
                            case ImageFormat.YUV_420_888: {
                                if (mPictureEncodeFormat == ImageFormat.HEIC) {
                                    if (!mHeifNode.isInitialized()) {
                                        mHeifNode.initialize(true, false);
                                    }
                                } else {
                                    if (!mJpegNode.isInitialized()) {
                                        mJpegNode.initialize(true, false);
                                    }
                                }
                                // Both encode nodes receive a compression configuration built from
                                // this frame's ImageInfo and capability, whichever of them was
                                // initialized.
                                mHeifNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                                mJpegNode.setCompressConfiguration(new CompressConfiguration(camCapability, imageInfo));
                                // Setting the watermark input starts the encode path wired in
                                // initializeMaker; the result comes back asynchronously through
                                // mEncodeResultCallback, not from this call.
                                Node.set(mWatermarkNode.INPUTPORT_PICTURE, pictureData, extra);
                                break;
                            }
                            // Other formats are only logged; no picture or error callback reaches
                            // the app for them.
                            default: {
                                CLog.e(getSuperNightPhotoTag(),
                                        "PictureCallback onPictureTaken fail" +
                                                " - unsupported pictureFormat" + imageInfo.getFormat());
                                break;
                            }
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    // When the picture lock cannot be taken with its flag enabled, the picture is
                    // dropped and the app gets error code 0.
                    CLog.e(getSuperNightPhotoTag(),
                            "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(
                            getSuperNightPhotoTag(), mPictureCallback, 0, mCamDevice);
                }
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                // Sequence completion is only logged; no callback is sent.
                CLog.i(getSuperNightPhotoTag(),
                        "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onShutter(Long timestamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(
                        getSuperNightPhotoTag(), mPictureCallback, timestamp, mCamDevice);
            }
        };
    }

    /**
     * Set device orientation to nodes
     *
     * @param deviceOrientation device orientation
     */
    private void setDeviceOrientation(int deviceOrientation) {
        // Both preview nodes get the same orientation, but the DEVICE_ORIENTATION getter reads it
        // back from the palm node only.
        mSceneDetectionNode.setDeviceOrientation(deviceOrientation);
        mArcPalmNode.setDeviceOrientation(deviceOrientation);
    }

    static CLog.Tag getSuperNightPhotoTag() {
        return SUPER_NIGHT_PHOTO_TAG;
    }

    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        // Returning null means this maker supplies no depth callback configuration.
        return null;
    }

    @Override
    @NonNull
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        // Both the compressed and uncompressed first-slot streams use the compressed size config,
        // and getSize is called on it without a guard, so mFirstCompPicCbImgSizeConfig must be set
        // before this runs; a null raw size config yields a null raw size.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        mFirstCompPicCbImgSizeConfig.getSize(), mFirstUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstRawPicCbImageFormat,
                        Optional.ofNullable(mFirstRawPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mFirstRawPicCbOption));
    }

    @NonNull
    @Override
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        // Both the compressed and uncompressed second-slot streams take their size from the
        // compressed size config; a null config gives a null size instead of failing.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        Optional.ofNullable(mSecondCompPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        Optional.ofNullable(mSecondCompPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mSecondUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondRawPicCbImageFormat,
                        Optional.ofNullable(mSecondRawPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mSecondRawPicCbOption));
    }

    @NonNull
    @Override
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        // The third slot follows the same rule as the second: the uncompressed stream shares the
        // compressed size, and a null size config maps to a null size.
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        Optional.ofNullable(mThirdCompPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        Optional.ofNullable(mThirdCompPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mThirdUnCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdRawPicCbImageFormat,
                        Optional.ofNullable(mThirdRawPicCbImgSizeConfig).map(PicCbImgSizeConfig::getSize).orElse(null),
                        mThirdRawPicCbOption));
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        // Built once by extending the base map, then cached; later calls return the same map
        // instance.
        if (mApplyRepeatingKeyExecutionMap == null) {
            mApplyRepeatingKeyExecutionMap = super.getApplyRepeatingKeyExecutionMap();

            // Palm detection mode does not pass the mode itself as the repeating flag but whatever
            // mArcPalmNode.setMode returns; scene detection is turned on for any mode above zero,
            // so 0 disables it and 3 enables it.
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (flag) -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, (Boolean) flag));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, (mode) -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_PALM_DETECTION, mArcPalmNode.setMode((Integer) mode)));
            mApplyRepeatingKeyExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, (mode) -> applyRepeatingKey(PhotoMakerBase.PhotoMakerRepeatingModeManager.REPEATING_KEY_SCENE_DETECTION, ((Integer) mode) > 0));
        }
        return mApplyRepeatingKeyExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // Built once on top of the base getters; each value is cast by the caller's key type.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            // These lambdas read mArcPalmNode and mSceneDetectionNode at call time, so a node
            // created by a later initializeMaker is seen through this map.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, () -> mArcPalmNode.isActivated());
            // Orientation is reported from the palm node only, though the setter writes it to both
            // preview nodes.
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mArcPalmNode.getDeviceOrientation());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, () -> mArcPalmNode.getInterval());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_MODE, () -> mArcPalmNode.getMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, () -> mSceneDetectionNode.getSceneDetectMode());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.SUPPORTED_SCENE_MODE, () -> mSceneDetectionNode.getSupportedSceneMode());
        }
        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Setting palm detection on selects palm mode 2 and off selects mode 0; each setter
            // casts its value to the type shown, so a value of another type fails with
            // ClassCastException.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_PALM_DETECTION, (flag) -> mArcPalmNode.setMode((Boolean) flag ? 2 : 0));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, (deviceOrientation) -> setDeviceOrientation((Integer) deviceOrientation));
            // The interval must be a Long; an Integer value fails the cast.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.PALM_DETECTION_INTERVAL, (interval) -> mArcPalmNode.setInterval((Long) interval));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SCENE_DETECTION_MODE, (mode) -> mSceneDetectionNode.setSceneDetectMode((Integer) mode));

            // noop
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_BRIGHTEN_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EFFECT_IGNORE, (ignore) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_EYE_ENLARGE_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_COLOR_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_DIRECTION, (direction) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RELIGHT_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_AUTO_SUPPORT, (autoSupport) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHEEK_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_CHIN_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_EYE_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_LIP_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_RESHAPE_NOSE_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SLIM_FACE_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SMOOTHNESS_LEVEL, (level) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_SELFIE_TONE_MODE, (mode) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_BYPASS, (flag) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_BEAUTY_STR, (flag) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_RELIGHT_BEAUTY, (flag) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SMART_BEAUTY, (flag) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.ENABLE_SW_FACE_DETECTION, (flag) -> {
            });
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.SMART_BEAUTY_LEVEL, (level) -> {
            });
        }
        // Like the getter map, this is built once and then reused.
        return mMakerPrivateKeySetterExecutionMap;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return SUPER_NIGHT_PHOTO_TAG;
    }

    @Override
    protected void initializeMaker(@NonNull CamCapability camCapability) {
        // The base maker is initialized first; the preview lock is then taken outside the picture
        // lock, the same nesting as in releaseMaker, so the two methods cannot each hold one lock
        // while waiting for the other.
        super.initializeMaker(camCapability);

        CLog.i(SUPER_NIGHT_PHOTO_TAG, "initializeMaker E");
        // initialize
        mPreviewProcessLock.lock();
        try {
            mPictureProcessLock.lock();
            // The encode nodes are built and wired while the picture lock is held, so
            // onPictureTaken never sees them half connected; JPEG and HEIF are left uninitialized
            // here and are initialized on the first YUV capture that needs them.
            try {
                // jpegnode
                mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);

                // heifNode [connected with jpegNode]
                mHeifNode = new SecHeifNode(camCapability, mHeifNodeCallback);

                // SEFNode
                mSefNode = new SefNode(mSefNodeCallback);
                // Unlike the JPEG and HEIF nodes, the SEF node is initialized at once, since every
                // encoded picture passes through it.
                mSefNode.initialize(true);

                // connection [watermark - jpegNode - heifNode - SefNode]
                Node.connectPort(mWatermarkNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
                // Order of the encode path: watermark, JPEG, HEIF, SEF; both encoders sit on the
                // path whichever format is selected.
                Node.connectPort(mJpegNode.OUTPUTPORT_PICTURE, mHeifNode.INPUTPORT_PICTURE);
                Node.connectPort(mHeifNode.OUTPUTPORT_PICTURE, mSefNode.INPUTPORT_PICTURE);

                // output callback
                Node.setOutputPortDataCallback(mSefNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
            } finally {
                // The picture lock is released before the preview nodes are built, so picture
                // dispatch only waits for encode setup.
                mPictureProcessLock.unlock();
            }

            // SceneDetectionNodeBase
            mSceneDetectionNode = NodeFactory.create(SceneDetectionNodeBase.class,
                    new SceneDetectionNodeBase.SceneDetectionInitParam(mMainPreviewCbSize, camCapability, mContext)
                    , mSceneDetectionCallback);

            // ArcPalmNode
            mArcPalmNode = new ArcPalmNode(mMainPreviewCbSize, camCapability, mPalmNodeCallback);

            // The background chain has key id 1 on the background-preview port type; scene
            // detection is added before palm detection, and both nodes and the executor are sized
            // from mMainPreviewCbSize, which must be known before initialization.
            NodeChain<ImageBuffer, Void> nodeChain =
                    new NodeChain<>(new NodeChain.Key<ImageBuffer, Void>(
                            1, Node.PORT_TYPE_BACKGROUND_PREVIEW) {
                    });
            nodeChain.addNode(mSceneDetectionNode, SceneDetectionNodeBase.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            nodeChain.addNode(mArcPalmNode, ArcPalmNode.class, Node.PORT_TYPE_BACKGROUND_PREVIEW);
            // The executor is replaced while the preview lock is held, so the preview callback
            // never runs against a chain that is half built.
            mSuperNightBgNodeChainExecutor = new MakerUtils.BgNodeChainExecutor(nodeChain, mMainPreviewCbSize);
        } finally {
            mPreviewProcessLock.unlock();
        }
        CLog.i(SUPER_NIGHT_PHOTO_TAG, "initializeMaker X");
    }

    @Override
    public int getMakerShootingMode() {
        return 31;
    }

    @Override
    protected void onPreviewResult(@NonNull CaptureResult captureResult, @NonNull CamCapability camCapability) {
        // Scene detection sees each repeating capture result only when the node exists and is
        // activated; the flag passed is true while no IPP capture is in progress.
        Optional.ofNullable(mSceneDetectionNode).filter(Node::isActivated)
                .ifPresent(node -> node.onRepeatingCaptureResult(captureResult, !mIsIPPCapturing));
    }

    @Override
    protected void prepareRawPicCbConfig(@NonNull CamCapability camCapability, @NonNull DeviceConfiguration deviceConfiguration) {
        // A raw picture configuration is set only when the night post-processing feature is
        // available, using the night raw stream configs with duplicates removed; otherwise this
        // method leaves the raw config untouched.
        if (camCapability.getSamsungFeatureSuperNightPPPAvailable()) {
            setRawPicCbConfig(camCapability, StreamConfigUtils.getDistinctRawStreamConfigs(
                    camCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs()));
        }
    }

    @Override
    protected void releaseMaker(@NonNull CamCapability camCapability) {
        CLog.i(SUPER_NIGHT_PHOTO_TAG, "releaseMaker");
        // release variables
        mPreviewProcessLock.lock();
        // Locks are taken in the same nesting as in initializeMaker: preview outside, picture
        // inside.
        try {
            mPictureProcessLock.lock();
            try {
                // Each encode node is released and set to null, and the null checks make a second
                // releaseMaker call do nothing for nodes already gone.
                if (mJpegNode != null) {
                    mJpegNode.release();
                    mJpegNode = null;
                }
                if (mHeifNode != null) {
                    mHeifNode.release();
                    mHeifNode = null;
                }
                if (mSefNode != null) {
                    mSefNode.release();
                    mSefNode = null;
                }
            } finally {
                mPictureProcessLock.unlock();
            }
            // The executor is released while the preview lock is still held, so the preview
            // callback cannot call execute on a released chain.
            if (mSuperNightBgNodeChainExecutor != null) {
                mSuperNightBgNodeChainExecutor.release();
                mSuperNightBgNodeChainExecutor = null;
            }
            // Clearing the scene node makes the null check in onPreviewResult skip it after
            // release.
            mArcPalmNode = null;
            mSceneDetectionNode = null;
        } finally {
            mPreviewProcessLock.unlock();
        }
        // The base maker is released last, after this maker's nodes, the reverse of
        // initializeMaker, which calls super first.
        super.releaseMaker(camCapability);
    }

    @Override
    public synchronized int stopBurstPictureRepeating() throws CamAccessException {
        CLog.v(SUPER_NIGHT_PHOTO_TAG, "stopBurstPictureRepeating");
        // Requires a CONNECTED session, checked before delegating to the base stop logic.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return super.stopBurstPictureRepeatingInternal();
    }

    @Override
    public synchronized void stopTakePicture() throws CamAccessException {
        // The capture state is logged before the session check, so mCamDevice must be non-null
        // even when the session is not connected.
        CLog.i(SUPER_NIGHT_PHOTO_TAG, "stopTakePicture: captureState = " + mCamDevice.getCaptureState());
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            // Capture is stopped by restarting the preview repeating request; a device exception
            // is rethrown unchecked with its cause kept.
            mCamDevice.restartPreviewRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopTakePicture fail", e);
        }
    }

    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo, WatermarkInfo watermarkInfo) throws CamAccessException {
        CLog.i(SUPER_NIGHT_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
                dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        // dynamicShotInfo is checked first, because both branches below read from it.
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");
        // The capture physical id is the running physical id when set, otherwise the camera id,
        // parsed as an int; for example a null running id and camera id "0" give 0, and a
        // non-numeric id throws NumberFormatException before the session check.
        mCapturePhysicalId = Integer.parseInt(Optional.ofNullable(mRunningPhysicalId)
                .orElse(mCamDevice.getCamCapability().getCameraId()));

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CamDeviceRequestOptions.Builder builder = CamDeviceRequestOptions.createRequestOptions();

        CamCapability cameraCapability = mCamDevice.getCamCapability();
        // Dynamic shot hints, extra info and the capture physical id are added only when the
        // capability supports them; device info needs its own capability flag, and the extra info
        // also decides whether the preview target joins the request.
        if (cameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT,
                    dynamicShotInfo.getDsCondition());
            builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO,
                    dynamicShotInfo.getDsExtraInfo());

            if (cameraCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                builder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO,
                        dynamicShotInfo.getDsDeviceInfo());
            }
            builder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);

            builder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(
                    dynamicShotInfo.getDsExtraInfo()));
        }

        // HEIC output requests an uncompressed picture, which arrives as YUV and is encoded by the
        // HEIF node in onPictureTaken; otherwise the device returns a compressed JPEG directly.
        if (mPictureEncodeFormat == ImageFormat.HEIC) {
            builder.setPictureRequestOption(
                    getPicType(PictureDataInfo.PicFormat.UN_COMP, dynamicShotInfo, mDFovStreamType),
                    PictureDataInfo.PicFormat.UN_COMP,
                    true);
        } else {
            builder.setPictureRequestOption(
                    getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo, mDFovStreamType),
                    PictureDataInfo.PicFormat.COMP,
                    true);
            // A thumbnail stream is requested only when a thumbnail size is configured; the HEIC
            // path sets no thumbnail option.
            builder.setThumbnail(mThumbnailCbImageSize != null);
        }
        try {
            // Device-level failures are rethrown unchecked as InvalidOperationException with the
            // original cause.
            mCamDevice.takePicture(builder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }
}
