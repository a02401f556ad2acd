/*
 * Base node for single-image bokeh that drives a native library through numbered commands and
 * receives its results through numbered callbacks. The constructor registers handlers that pass
 * face, error, preview-status and landmark events to the NodeCallback, and that collect SEF byte
 * arrays into mSefNodeParamMap. Initialization runs the native init with preview size and lens
 * facing. Each preview frame then goes to native with the depth buffer that processDepthMap fills.
 * sendNextNode moves the collected SEF data into the frame's ExtraBundle and copies the result
 * buffer out. Setters store a property and forward it natively, and getters return the stored
 * value.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Pair;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.NormalizedRect;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

abstract public class SecSingleBokehNodeBase extends SingleBokehNodeBase {
    /**
     * sendNextNode acts only once the SEF map holds at least this many entries. The SEF_DATA
     * callback alone adds two entries (front meta and depth map), so one more from the sw depth,
     * hw depth or matting callback reaches the threshold.
     */
    static final protected int SEF_MAX_SIZE = 3;

    // NATIVE CALLBACK
    static final protected int NATIVE_CALLBACK_FACE = 1;
    static final protected int NATIVE_CALLBACK_RELIGHT_DATA = 2;
    static final protected int NATIVE_CALLBACK_ERROR = 3;
    static final protected int NATIVE_CALLBACK_SEF_DATA = 4;
    static final protected int NATIVE_CALLBACK_SEF_SW_DEPTH_DATA = 5;
    static final protected int NATIVE_CALLBACK_SEF_HW_DEPTH_DATA = 6;
    static final protected int NATIVE_CALLBACK_PREVIEW_STATUS = 7;
    static final protected int NATIVE_CALLBACK_PREVIEW_LANDMARK = 8;
    static final protected int NATIVE_CALLBACK_SEF_MATTING_DATA = 9;

    // NATIVE COMMAND
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_ORIENTATION = new NativeNode.Command<Void>(1000, Integer.class, Integer.class) {};
    /**
     * Each command pairs a native id with the classes of the arguments passed to it. The type
     * argument is the native return type: Void commands are fire-and-forget, while Boolean
     * commands report success. The orientation command above takes device degrees plus the derived
     * object orientation.
     */
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_SW_FACE_DETECTION_MODE = new NativeNode.Command<Void>(10, Boolean.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_PREVIEW_SKIN_SOFTEN_LEVEL = new NativeNode.Command<Void>(20, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_PICTURE_SKIN_SOFTEN_LEVEL = new NativeNode.Command<Void>(21, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_SKIN_BRIGHT_LEVEL = new NativeNode.Command<Void>(22, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_EYE_ENLARGEMENT_LEVEL = new NativeNode.Command<Void>(23, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_SLIM_FACE_LEVEL = new NativeNode.Command<Void>(24, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_FACE_COLOR_LEVEL = new NativeNode.Command<Void>(25, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_SELFIE_TONE_MODE = new NativeNode.Command<Void>(26, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_FRONT_SAVE_AS_FLIP = new NativeNode.Command<Void>(32, Boolean.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_BOKEH_EFFECT_INFO = new NativeNode.Command<Void>(40, Integer.class, Integer.class) {};
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_SENSOR_CAMERA_LANDSCAPE = new NativeNode.Command<Void>(41, Boolean.class) {};
    /**
     * Takes the preview size and lens facing; a false result makes onInitialized and reconfigure
     * throw InvalidOperationException.
     */
    static final protected NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(100, Size.class, Integer.class) {};

    /**
     * Per-frame command sent by processPreview with the Image's native context handle, the depth
     * buffer and the frame's stride layout.
     */
    static final protected NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BOKEH = new NativeNode.Command<Boolean>(101, Long.class, DirectBuffer.class, StrideInfo.class) {};
    static final protected NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE = new NativeNode.Command<Boolean>(102, DirectBuffer.class, DirectBuffer.class, SingleBokehCaptureParam.class) {};
    /**
     * Sent by prepareTakePicture with the target picture size and the best width before a capture.
     */
    static final protected NativeNode.Command<Void> NATIVE_COMMAND_PROCESS_BOKEH_PREPARE_CAPTURE = new NativeNode.Command<Void>(103, Size.class, Integer.class) {};
    /**
     * Sent by setAfRegion with the focus rectangle already converted to preview-image coordinates,
     * or null when no region was given.
     */
    static final protected NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_PREVIEW_FOCUSED_RECT = new NativeNode.Command<Boolean>(104, Rect.class) {};

    @SuppressLint("UseSparseArrays")
    final protected Object mPictureLock = new Object();
    final protected NodeCallback mNodeCallback;
    /**
     * Filled by native SEF callbacks, drained by sendNextNode, and cleared on deinit and
     * reconfigure. A key delivered twice keeps only the latest array.
     */
    final protected Map<SefNode.SefNodeParam, byte[]> mSefNodeParamMap = new HashMap<>();

    /**
     * Receives depth data in processDepthMap and is handed to native in processPreview. While it
     * is null, no depth is copied and native gets a null buffer.
     */
    protected DirectBuffer mDepthBuffer;
    /**
     * Read by sendNextNode, which copies it into a fresh ImageBuffer and rewinds it so the next
     * copy starts at position zero.
     */
    protected DirectBuffer mResultBuffer;
    protected ImageInfo mResultImageInfo;
    /**
     * Used for native init and for converting AF regions; replaced by reconfigure.
     */
    protected Size mPreviewSize;
    protected Size mOutputPictureSize;

    protected CamCapability mCamCapability;
    protected int mLensFacing;
    protected int mSensorOrientation;

    // for property
    protected int mDeviceOrientation;
    protected boolean mFaceDetectionEnable;
    protected int mBokehFaceRetouchLevel;
    protected int mBokehPreviewSkinSoftLevel;
    protected int mBokehPictureSkinSoftLevel;
    protected int mBokehSkinBrightLevel;
    protected int mBokehSlimFaceLevel;
    protected int mBokehEyeEnlargeLevel;
    protected int mBokehFaceColorLevel;
    protected int mSelfieToneMode;
    /**
     * Starts at Integer.MIN_VALUE so getSpecialEffectType reports that value until
     * setSpecialEffectInfo runs. onDeinitialized does not reset it.
     */
    protected int mSpecialType = Integer.MIN_VALUE;
    protected boolean mFrontSaveAsFlipProperty;
    protected int mPreviewBV;
    protected int mPreviewColorTemperature;
    protected boolean mIsSensorCameraLandscape;

    public SecSingleBokehNodeBase(int nodeId, CLog.Tag nodeTag,
                                  SingleBokehInitParam singleBokehInitParam, NodeCallback callback) {
        super(nodeId, nodeTag, true);

        // Each put maps a native event id to the handler that native invokes. Handlers read
        // mNodeCallback only when an event arrives, so assigning it at the end of the constructor
        // is enough.
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE, new NativeNode.NativeCallback<Face[], Void, Void>() {
            @Override
            public void onPostEventFromNative(Face[] faces, Void params2, Void params3) {
                // A null array from native is replaced with an empty one, so listeners never
                // receive null.
                mNodeCallback.onSwFaceDetection(Objects.requireNonNullElseGet(faces, () -> new Face[0]));
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_ERROR, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer errorNumber, Void params2, Void params3) {
                mNodeCallback.onError(errorNumber);
            }
        });

        // One event carries two arrays and adds two map entries at once.
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_DATA, new NativeNode.NativeCallback<byte[], byte[], Void>() {
            @Override
            public void onPostEventFromNative(byte[] metaData, byte[] depthData, Void params3) {
                CLog.i(getNodeTag(), "set SefData - metadata,depth");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_FRONT_META, metaData);
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_DEPTH_MAP, depthData);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_SW_DEPTH_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void params2, Void params3) {
                CLog.i(getNodeTag(), "set SefData - sw depth");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_SW_DEPTH_MAP, data);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_HW_DEPTH_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void params2, Void params3) {
                CLog.i(getNodeTag(), "set SefData - hw depth");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_HW_DEPTH_MAP, data);
            }
        });
        // Forwards the preview status type with its normalized rectangles unchanged.
        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_STATUS, new NativeNode.NativeCallback<Integer, NormalizedRect[], Void>() {
            @Override
            public void onPostEventFromNative(Integer type, NormalizedRect[] normalizedRects, Void params3) {
                mNodeCallback.onSingleBokehInfoChanged(type, normalizedRects);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_LANDMARK, new NativeNode.NativeCallback<int[][], int[][], Void>() {
            @Override
            public void onPostEventFromNative(int[][] landmarkX, int[][] landmarkY, Void params3) {
                mNodeCallback.onPreviewLandmark(landmarkX, landmarkY);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_MATTING_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] mapBuffer, Void params2, Void params3) {
                CLog.i(getNodeTag(), "set SefData - matting buffer");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_MATTE_MAP, mapBuffer);
            }
        });
        // A null init param or callback fails here, before any of its fields are read.
        ConditionChecker.checkNotNull(singleBokehInitParam, "singleBokehInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = singleBokehInitParam.previewSize;
        mCamCapability = singleBokehInitParam.camCapability;

        //block null flow
        mLensFacing = Objects.requireNonNull(singleBokehInitParam.camCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(singleBokehInitParam.camCapability.getSensorOrientation());

        mNodeCallback = callback;
    }

    /**
     * Status 0 or 1000 counts as success; for example, 1000 passes and 5 fails. Objects.equals
     * also makes a null status return false rather than throw.
     */
    private boolean isSingleBokehSuccessState(Integer status) {
        return Objects.equals(status, 0) || Objects.equals(status, 1000);
    }

    /**
     * Passes each face's bounds with the source width and height to CalculationUtils. A null array
     * only logs a warning and returns, while a null sourceSize throws on the first face.
     */
    protected void convertDataImageBaseToNormalizeArrayBase(Face[] faces, Size sourceSize) {
        if (faces == null) {
            CLog.w(getNodeTag(), "convertDataImageBaseToNormalizeArrayBase: faces is null");
            return;
        }

        for (Face face : faces) {
            CalculationUtils.convertRectImageBaseToNormalizeArrayBase(
                    face.getBounds(), sourceSize.getWidth(), sourceSize.getHeight());
        }
    }

    @Override
    synchronized protected void onDeinitialized() {
        if (mDepthBuffer != null) {
            mDepthBuffer.release();
            mDepthBuffer = null;
        }

        synchronized (mPictureLock) {
            if (mResultBuffer != null) {
                mResultBuffer.release();
                mResultBuffer = null;
            }
            mResultImageInfo = null;

            mSefNodeParamMap.clear();

            // initialize property
            mBokehFaceRetouchLevel = 0;
            mBokehPreviewSkinSoftLevel = 0;
            mBokehPictureSkinSoftLevel = 0;
            mBokehSkinBrightLevel = 0;
            mBokehSlimFaceLevel = 0;
            mBokehEyeEnlargeLevel = 0;
            mBokehFaceColorLevel = 0;
            mSelfieToneMode = 0;
        }
    }

    @Override
    synchronized protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsMap) {
        mResultImageInfo = ImageInfo.create();

        if (nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing)) {
            super.onInitialized(commandsMap);
        } else {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
    }

    @Override
    public void setPreviewResult(CaptureResult result) {
    }

    @Override
    public void prepareTakePicture(Size imageSize, Integer bestWidth) {
        mOutputPictureSize = imageSize;
        nativeCall2(NATIVE_COMMAND_PROCESS_BOKEH_PREPARE_CAPTURE, imageSize, bestWidth);
    }


    @Override
    public synchronized ImageBuffer processDepthMap(ImageBuffer depthMap, ExtraBundle extraBundle) {
        try {
            if (mDepthBuffer != null) {
                mDepthBuffer.rewind();
                depthMap.get(mDepthBuffer);
            }
            return depthMap;
        } catch (Exception e) {
            CLog.e(getNodeTag(), "processDepthMap fail - " + e);
            return null;
        }
    }

    @Override
    public synchronized Image processPreview(Image previewFrameImage, ExtraBundle extra) {
        try {
            nativeCall(NATIVE_COMMAND_PROCESS_BOKEH, NativeUtils.getNativeContext(previewFrameImage), mDepthBuffer, new StrideInfo(previewFrameImage));
            if (mDepthBuffer != null) {
                mDepthBuffer.rewind();
            }
            return previewFrameImage;
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPreview fail - " + e);
            return null;
        }
    }

    @Override
    public synchronized void reconfigure(SingleBokehInitParam singleBokehInitParam) {
        CLog.i(getNodeTag(), "reconfigure - %s", singleBokehInitParam);
        // init
        if (mDepthBuffer != null) {
            mDepthBuffer.release();
            mDepthBuffer = null;
        }
        mPreviewSize = singleBokehInitParam.previewSize;
        mSensorOrientation = Objects.requireNonNull(singleBokehInitParam.camCapability.getSensorOrientation());
        mResultImageInfo = ImageInfo.create();
        mSefNodeParamMap.clear();

        if (isInitialized()) {
            if (!Objects.equals(mLensFacing, singleBokehInitParam.camCapability.getLensFacing())) {
                if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, singleBokehInitParam.camCapability.getLensFacing())) {
                    throw new InvalidOperationException("onInitialized fail - init lib fail");
                }
            }
        }

        // set args
        mLensFacing = Objects.requireNonNull(singleBokehInitParam.camCapability.getLensFacing());
    }

    protected ImageBuffer sendNextNode(ExtraBundle extra) {
        // With fewer than SEF_MAX_SIZE entries this returns null and keeps the collected data.
        // Otherwise the SEF data is copied into the bundle's SEF map (created if absent) only when
        // the preview status is a success. The local map is cleared either way. For example, three
        // entries with status 1000 are forwarded, while three entries with status 5 or no status
        // are dropped, yet the result image is still returned.
        if (mSefNodeParamMap.size() >= SEF_MAX_SIZE) {
            CLog.i(getNodeTag(), "sendNextNode: sef data size %d", mSefNodeParamMap.size());
            Map<SefNode.SefNodeParam, byte[]> sefParamMap = extra.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
            Integer status = extra.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_STATUS);

            if (status != null && isSingleBokehSuccessState(status)) {
                sefParamMap.putAll(mSefNodeParamMap);
            }

            mSefNodeParamMap.clear();

            // The result buffer is copied into a new ImageBuffer of equal capacity. Both are
            // rewound so the returned buffer reads from the start and the next copy starts at
            // zero.
            ImageBuffer imageBuffer = ImageBuffer.allocate(mResultBuffer.capacity(), mResultImageInfo);
            imageBuffer.put(mResultBuffer);
            imageBuffer.rewind();
            mResultBuffer.rewind();

            return imageBuffer;
        }
        return null;
    }

    @Override
    public void setAfRegion(MeteringRectangle[] afRegions, Rect sensorCropRegion, Rect activeArraySize) {
        if (mPreviewSize != null) {
            Rect afRegion = null;
            if (afRegions != null && afRegions.length > 0) {
                afRegion = afRegions[0].getRect();
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(afRegion, mPreviewSize, activeArraySize, sensorCropRegion);
            tryNativeCall(NATIVE_COMMAND_PROCESS_PREVIEW_FOCUSED_RECT, afRegion);
        }
    }

    @Override
    public void setBokehFaceRetouchLevel(int level) {
        CLog.i(getNodeTag(), "setBokehFaceRetouchLevel " + level);
        mBokehFaceRetouchLevel = level;
        setPreviewSkinSoftenLevel(level);
        setPictureSkinSoftenLevel(level);
        setSkinBrightLevel(level);
    }

    @Override
    public void setDeviceOrientation(int degrees) {
        CLog.i(getNodeTag(), "setDeviceOrientation " + degrees);
        mDeviceOrientation = degrees;
        tryNativeCall(NATIVE_COMMAND_ORIENTATION, mDeviceOrientation, ImageUtils.getObjectOrientation(mDeviceOrientation, mLensFacing, mSensorOrientation));
    }

    @Override
    public void setEyeEnlargementLevel(int level) {
        CLog.i(getNodeTag(), "setEyeEnlargementLevel " + level);
        mBokehEyeEnlargeLevel = level;
        tryNativeCall(NATIVE_COMMAND_EYE_ENLARGEMENT_LEVEL, mBokehEyeEnlargeLevel);
    }

    @Override
    public void setFaceColorLevel(int level) {
        CLog.i(getNodeTag(), "setFaceColorLevel " + level);
        mBokehFaceColorLevel = level;
        tryNativeCall(NATIVE_COMMAND_FACE_COLOR_LEVEL, mBokehFaceColorLevel);
    }

    @Override
    public void setFaceDetectionEnable(boolean faceDetectionEnable) {
        CLog.i(getNodeTag(), "setFaceDetectionEnable " + faceDetectionEnable);
        mFaceDetectionEnable = faceDetectionEnable;
        tryNativeCall(NATIVE_COMMAND_SW_FACE_DETECTION_MODE, mFaceDetectionEnable);
    }

    @Override
    public void setPictureSkinSoftenLevel(int level) {
        CLog.i(getNodeTag(), "setPictureSkinSoftenLevel " + level);
        mBokehPictureSkinSoftLevel = level;
        tryNativeCall2(NATIVE_COMMAND_PICTURE_SKIN_SOFTEN_LEVEL, mBokehPictureSkinSoftLevel);
    }

    @Override
    public void setPreviewSkinSoftenLevel(int level) {
        CLog.i(getNodeTag(), "setSkinSoftenLevel " + level);
        mBokehPreviewSkinSoftLevel = level;
        tryNativeCall(NATIVE_COMMAND_PREVIEW_SKIN_SOFTEN_LEVEL, mBokehPreviewSkinSoftLevel);
    }

    @Override
    public void setSaveAsFlipProperty(boolean saveAsFlip) {
        CLog.i(getNodeTag(), "setSaveAsFlipProperty " + saveAsFlip);
        mFrontSaveAsFlipProperty = saveAsFlip;
        tryNativeCall(NATIVE_COMMAND_FRONT_SAVE_AS_FLIP, mFrontSaveAsFlipProperty);
    }

    @Override
    public void setSelfieToneMode(int level) {
        CLog.i(getNodeTag(), "setSelfieToneMode " + level);
        mSelfieToneMode = level;
        tryNativeCall(NATIVE_COMMAND_SELFIE_TONE_MODE, mSelfieToneMode);
    }

    @Override
    public void setSensorCameraLandscape(boolean sensorCameraLandscape) {
        CLog.i(getNodeTag(), "mSensorCameraLandscape " + sensorCameraLandscape);
        mIsSensorCameraLandscape = sensorCameraLandscape;
        tryNativeCall(NATIVE_COMMAND_SENSOR_CAMERA_LANDSCAPE, mIsSensorCameraLandscape);
    }

    @Override
    public void setSkinBrightLevel(int level) {
        CLog.i(getNodeTag(), "setSkinBrightLevel " + level);
        mBokehSkinBrightLevel = level;
        tryNativeCall(NATIVE_COMMAND_SKIN_BRIGHT_LEVEL, mBokehSkinBrightLevel);
    }

    @Override
    public void setSlimFaceLevel(int level) {
        CLog.i(getNodeTag(), "setSlimFaceLevel " + level);
        mBokehSlimFaceLevel = level;
        tryNativeCall(NATIVE_COMMAND_SLIM_FACE_LEVEL, mBokehSlimFaceLevel);
    }

    @Override
    public void setSpecialEffectInfo(Pair<Integer, Integer> info) {
        CLog.i(getNodeTag(), "setSpecialEffectInfo type: %d, level: %d", info.first, info.second);
        mSpecialType = info.first;
        tryNativeCall(NATIVE_COMMAND_BOKEH_EFFECT_INFO, mSpecialType, info.second);
    }

    @Override
    public int getBokehFaceRetouchLevel() {
        return mBokehFaceRetouchLevel;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getEyeEnlargementLevel() {
        return mBokehEyeEnlargeLevel;
    }

    @Override
    public int getFaceColorLevel() {
        return mBokehFaceColorLevel;
    }

    @Override
    public boolean getFaceDetectionEnable() {
        return mFaceDetectionEnable;
    }

    @Override
    public int getPictureSkinSoftenLevel() {
        return mBokehPictureSkinSoftLevel;
    }

    @Override
    public int getPreviewSkinSoftenLevel() {
        return mBokehPreviewSkinSoftLevel;
    }

    @Override
    public boolean getSaveAsFlipProperty() {
        return mFrontSaveAsFlipProperty;
    }

    @Override
    public int getSelfieToneMode() {
        return mSelfieToneMode;
    }

    @Override
    public boolean getSensorCameraLandscape() {
        return mIsSensorCameraLandscape;
    }

    @Override
    public int getSkinBrightLevel() {
        return mBokehSkinBrightLevel;
    }

    @Override
    public int getSlimFaceLevel() {
        return mBokehSlimFaceLevel;
    }

    @Override
    public int getSpecialEffectType() {
        return mSpecialType;
    }
}
