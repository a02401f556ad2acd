/*
 * Feeds preview frames, together with face, focus, exposure and brightness metadata from the
 * latest capture result, into the composition SDK loaded through MivezaSDKLoader. Each movement
 * suggestion (move x/y, angle, status) goes to a NodeCallback. onInitialized loads and initializes
 * the SDK and a native side, and onDeinitialized releases both. Callers feed state between frames:
 * onPreviewCaptureResult supplies metadata and the scan switch, setDeviceOrientation sets the
 * image orientation, and setEngineMode picks the mode. When the previous status was 13 and faces
 * are detected, the frame also goes to native code for landmarks; these come back through a
 * callback that fills the shared mFaceInfo, and are then attached to the SDK input.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import co.miveza.mgcsc.apis.MivezaMGCInterface;
import co.miveza.mgcsc.apis.MivezaSDKLoader;
import co.miveza.mgcsc.entities.FaceItem;
import co.miveza.mgcsc.entities.ImageParam;
import co.miveza.mgcsc.entities.MovementSuggestion;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.FaceInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Frames arrive as byte arrays; frame processing, onInitialized and onDeinitialized are all
 * synchronized on the node, so a frame never runs while the SDK is being loaded or released.
 */
public class MivezaCompositionGuideNode extends BackgroundPreviewNodeBase<byte[]> {

    private static final CLog.Tag MIVEZA_COMPOSITION_GUIDE_TAG = new CLog.Tag("MivezaCompositionGuideNode");

    /**
     * Receives the SDK result fields for each successfully processed frame unchanged, called from
     * inside processBackgroundPreviewInternal while the node lock is held.
     */
    public interface NodeCallback {
        void onSuggestion(float moveX, float moveY, float angle, int status);
    }

    /**
     * imageSize and cb are checked for null, but camCapability is dereferenced unchecked, so a
     * null one throws; the face-data callback is registered before those checks run.
     */
    public MivezaCompositionGuideNode(Size imageSize, CamCapability camCapability, NodeCallback cb, Context context) {
        super(320, MIVEZA_COMPOSITION_GUIDE_TAG, true, imageSize, 0L, byte[].class);
        // Writes into the existing mFaceInfo rather than replacing it, because
        // processBackgroundPreviewInternal reads faces from that object right after requesting
        // landmarks.
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_DATA, new NativeNode.NativeCallback<int[], Void, Void>() {
            @Override
            public void onPostEventFromNative(int[] eventInfo, Void container, Void nativeData) {
                FaceInfo eventFaceInfo = new FaceInfo(eventInfo);
                // A null or empty event leaves mFaceInfo untouched, so its faceNum stays at the 0
                // set before the native request and no faces are attached.
                if (eventInfo != null && eventInfo.length > 0) {
                    CLog.i(MIVEZA_COMPOSITION_GUIDE_TAG, "getFaceLandmark : faceNum : " + eventInfo[0]);
                    // faceNum is set first and bounds the copy loop, so only the first faceNum
                    // slots of the arrays count as valid.
                    mFaceInfo.faceNum = eventFaceInfo.faceNum;
                    for (int i = 0; i < eventFaceInfo.faceNum; i++) {
                        mFaceInfo.faceBounds[i] = eventFaceInfo.faceBounds[i];
                        mFaceInfo.ldPoints[i] = eventFaceInfo.ldPoints[i];
                    }
                }
            }
        });
        CLog.v(MIVEZA_COMPOSITION_GUIDE_TAG, "MivezaCompositionGuideNode - previewSize: %s, callback: %s", imageSize, cb);
        ConditionChecker.checkNotNull(imageSize, "previewSize");
        ConditionChecker.checkNotNull(cb, "callback");
        mCamCapability = camCapability;
        mNodeCallback = cb;
        mContext = context;
        // Lens facing and sensor orientation are cached because setDeviceOrientation needs both
        // each time the device rotates.
        mLensFacing = camCapability.getLensFacing();
        mSensorOrientation = camCapability.getSensorOrientation();
        // lens facing 0 is the front camera
        mIsFront = Objects.equals(camCapability.getLensFacing(), Integer.valueOf(0));
        mIsEngineInitialized = false;
        mIsNativeInitialized = false;
        mIsPreviewScanEnabled = true;
    }

    /**
     * Forwards to the SDK only after a successful init; otherwise it does nothing.
     */
    public void checkStableToReset() {
        if (mIsEngineInitialized) {
            mivezaMGCInterface.checkStableToReset();
        }
    }

    @Override
    protected synchronized void onDeinitialized() {
        // Native side and SDK are released before the base class deinitializes; clearing the flags
        // makes later frames and public calls skip the released SDK.
        nativeCall(NATIVE_COMMAND_RELEASE);
        mIsNativeInitialized = false;

        if (mIsEngineInitialized) {
            mivezaMGCInterface.release();
            mIsEngineInitialized = false;
        }

        super.onDeinitialized();
        mPreviewStrideInfo = null;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // A fresh SDK instance is loaded per session, and mFaceInfo and mEngineStatus are reset so
        // the landmark path starts disabled, since status 0 is not 13.
        mivezaMGCInterface = MivezaSDKLoader.LoadMivezaMGC(mContext);
        mFaceInfo = new FaceInfo(null);
        mEngineStatus = 0;
        CLog.i(MIVEZA_COMPOSITION_GUIDE_TAG, "SDK ver: " + mivezaMGCInterface.sdkVersion());

        // GPU use is requested before init so init can set up for it.
        mivezaMGCInterface.useGPU(true);

        // On failure mIsEngineInitialized stays false, which keeps needProcessBackgroundPreview
        // false and turns the public SDK forwards into no-ops.
        if (mivezaMGCInterface.init(mContext)) {
            mIsEngineInitialized = true;
        } else {
            mIsEngineInitialized = false;
            CLog.e(MIVEZA_COMPOSITION_GUIDE_TAG, "Miveza SDK could not be initialized");
        }

        // Native init is attempted even if the SDK failed; its result only gates landmark
        // requests.
        mIsNativeInitialized = nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(commandsWithArguments);
    }

    /**
     * Stores the reference only; each frame reads it once into a local, so a frame uses one
     * consistent result even if a newer one arrives mid-frame.
     */
    public void onPreviewCaptureResult(CaptureResult captureResult, boolean isPreviewScanEnabled) {
        mLatestCaptureResult = captureResult;
        mIsPreviewScanEnabled = isPreviewScanEnabled;
    }

    public void resetEngine() {
        if (mIsEngineInitialized) {
            mivezaMGCInterface.reset();
        }
    }

    /**
     * Until this is called mImageOrientation keeps its Integer.MIN_VALUE default; the value goes
     * unchanged to both the landmark request and the SDK.
     */
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(MIVEZA_COMPOSITION_GUIDE_TAG, "setDeviceOrientation " + deviceOrientation);
        mImageOrientation = ImageUtils.getImageOrientation(deviceOrientation, mLensFacing, mSensorOrientation);
    }

    @Override
    protected synchronized void processBackgroundPreviewInternal(byte[] buffer, ImageInfo imageInfo, ExtraBundle exBundle) {
        // A frame that waited out onDeinitialized finds the SDK released and is dropped.
        if (!mIsEngineInitialized) {
            return;
        }
        try {
            CaptureResult captureResult = mLatestCaptureResult;
            mPreviewStrideInfo = imageInfo.getStrideInfo();
            CLog.v(MIVEZA_COMPOSITION_GUIDE_TAG, "processBackgroundPreview - PreviewSize(%s), StrideInfo(%s)", mPreviewSize.toString(),
                mPreviewStrideInfo.toString());

            // The active array size is resolved once and kept across sessions; the sensor stream
            // type is read from the result only when sensor crop is available, otherwise null is
            // passed.
            if (mSensorInfoActiveArraySize == null) {
                Integer sensorType = mCamCapability.getSamsungFeatureSensorCropAvailable() ? SemCaptureResult.get(captureResult,
                    SemCaptureResult.SENSOR_STREAM_TYPE) : null;
                mSensorInfoActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(sensorType);
            }

            // Missing metadata is replaced with defaults, so every ImageParam field gets a value;
            // mEngineMode is boxed from an int and so never takes the default of 1.
            CompositionGuideParam compositionGuideParam = new CompositionGuideParam(SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES),
                mSensorInfoActiveArraySize,
                SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AF_MODE),
                SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AF_STATE),
                SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AE_STATE),
                SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE),
                mEngineMode);

            ImageParam compositionEngineParam = new ImageParam();
            compositionEngineParam.detFaces = CompositionGuideParam.getFaces(compositionGuideParam);
            compositionEngineParam.cPixelRect = CompositionGuideParam.getSensorInfoActiveArraySize(compositionGuideParam);
            compositionEngineParam.afMode = CompositionGuideParam.getAfMode(compositionGuideParam);
            compositionEngineParam.afState = CompositionGuideParam.getAfState(compositionGuideParam);
            compositionEngineParam.aeState = CompositionGuideParam.getAeState(compositionGuideParam);
            compositionEngineParam.bvValue = CompositionGuideParam.getBrightnessValue(compositionGuideParam);
            compositionEngineParam.mode = CompositionGuideParam.getEngineMode(compositionGuideParam);

            if (mIsNativeInitialized == true) {
                // Landmarks are requested only when the previous frame's status was 13 and this
                // result has at least one detected face.
                if (mEngineStatus == 13 && CompositionGuideParam.getFaces(compositionGuideParam) != null
                    && CompositionGuideParam.getFaces(compositionGuideParam).length > 0) {
                    // Reset before the request so faces from an earlier frame are not reused if
                    // the callback reports none.
                    mFaceInfo.faceNum = 0;
                    BufferInfo bufferInfo = new BufferInfo(null, mPreviewSize, mPreviewStrideInfo);
                    nativeCall(NATIVE_COMMAND_GET_FACE_LANDMARK, buffer, bufferInfo, mImageOrientation);
                    compositionEngineParam.faces = new ArrayList<>();
                    for (int i = 0; i < mFaceInfo.faceNum; i++) {
                        FaceItem item = new FaceItem();
                        // Bounds and each landmark are copied into new Rect and Point objects, so
                        // the SDK input does not share objects with mFaceInfo.
                        item.roi = new Rect(mFaceInfo.faceBounds[i]);
                        item.lmFaces = new ArrayList<>();
                        // each face carries 35 landmark points
                        for (int j = 0; j < 35; j++) {
                            Point point = new Point(mFaceInfo.ldPoints[i][j]);
                            item.lmFaces.add(point);
                        }

                        compositionEngineParam.faces.add(item);
                    }
                }
            }

            MovementSuggestion result;
            // A tightly packed buffer uses the shorter overload; e.g. a 1920x1080 preview with row
            // stride 1920 and slice 1080 takes this branch, while row stride 1984 takes the
            // second, which also passes stride and slice.
            if ((mPreviewStrideInfo.getRowStride() == mPreviewSize.getWidth()
                && mPreviewStrideInfo.getHeightSlice() == mPreviewSize.getHeight())) {
                result = mivezaMGCInterface.processing(buffer,
                    mPreviewSize.getWidth(),
                    mPreviewSize.getHeight(),
                    mImageOrientation,
                    mIsFront,
                    compositionEngineParam);
            } else {
                result = mivezaMGCInterface.processing(buffer,
                    mPreviewSize.getWidth(),
                    mPreviewSize.getHeight(),
                    mPreviewStrideInfo.getRowStride(),
                    mPreviewStrideInfo.getHeightSlice(),
                    mImageOrientation,
                    mIsFront,
                    compositionEngineParam);

            }

            // Status is stored after the callback and decides whether the next frame requests
            // landmarks.
            mNodeCallback.onSuggestion(result.moveX, result.moveY, result.angle, result.status);
            mEngineStatus = result.status;

        } catch (Exception e) {
            CLog.e(MIVEZA_COMPOSITION_GUIDE_TAG, "CompositionGuideTask fail - " + e);
        }
    }

    public int getEngineMode() {
        return mEngineMode;
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // mEngineMode starts at -1, so nothing is processed until setEngineMode gives a value of 0
        // or more and a capture result has arrived.
        return super.needProcessBackgroundPreview() && mIsEngineInitialized && mIsPreviewScanEnabled && mLatestCaptureResult != null
            && mEngineMode > -1;
    }

    /**
     * Not validated; a negative value stops frame processing through needProcessBackgroundPreview.
     */
    public void setEngineMode(int engineMode) {
        mEngineMode = engineMode;
    }

    /**
     * Immutable per-frame snapshot of capture metadata with nulls replaced: an empty face array, a
     * zero Rect, -1 for the int fields and 1 for engine mode, read back through static accessors.
     */
    static class CompositionGuideParam {
        private final Face[] faces;
        private final Rect sensorInfoActiveArraySize;
        private final int afMode;
        private final int afState;
        private final int aeState;
        private final int brightnessValue;
        private final int engineMode;

        CompositionGuideParam(Face[] faces, Rect sensorInfoActiveArraySize, Integer afMode, Integer afState,
            Integer aeState, Integer brightnessValue, Integer engineMode) {
            this.faces = Optional.ofNullable(faces).orElse(new Face[0]);
            this.sensorInfoActiveArraySize = Optional.ofNullable(sensorInfoActiveArraySize).orElse(new Rect(0, 0, 0, 0));
            this.afMode = Optional.ofNullable(afMode).orElse(-1);
            this.afState = Optional.ofNullable(afState).orElse(-1);
            this.aeState = Optional.ofNullable(aeState).orElse(-1);
            this.brightnessValue = Optional.ofNullable(brightnessValue).orElse(-1);
            this.engineMode = Optional.ofNullable(engineMode).orElse(1);
        }

        static int getAeState(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.aeState;
        }

        static int getAfMode(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.afMode;
        }

        static int getAfState(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.afState;
        }

        static int getBrightnessValue(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.brightnessValue;
        }

        static int getEngineMode(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.engineMode;
        }

        static Face[] getFaces(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.faces;
        }

        static Rect getSensorInfoActiveArraySize(CompositionGuideParam compositionGuideParam) {
            return compositionGuideParam.sensorInfoActiveArraySize;
        }
    }

    /**
     * Key under which the face-data callback is registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_FACE_DATA = 100;
    private static final NativeNode.Command<Boolean>
        NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(1) {
    };

    private static final NativeNode.Command<Void>
        NATIVE_COMMAND_RELEASE = new NativeNode.Command<Void>(2) {
    };
    /**
     * Argument types match the call order used for landmarks: frame bytes, buffer layout, then
     * image orientation.
     */
    private static final NativeNode.Command<Boolean>
        NATIVE_COMMAND_GET_FACE_LANDMARK = new NativeNode.Command<Boolean>(3, byte[].class,
        BufferInfo.class, Integer.class) {
    };
    private final CamCapability mCamCapability;
    private final Context mContext;
    private final Integer mLensFacing;
    private final NodeCallback mNodeCallback;
    private final Integer mSensorOrientation;
    private final boolean mIsFront;
    private boolean mIsEngineInitialized;
    /**
     * Holds -1 until set, which keeps needProcessBackgroundPreview false.
     */
    private int mEngineMode = -1;
    /**
     * Last SDK status; 13 enables the landmark request on the next frame.
     */
    private int mEngineStatus = 0;
    private boolean mIsPreviewScanEnabled;
    private int mImageOrientation = Integer.MIN_VALUE;
    private CaptureResult mLatestCaptureResult;
    private MivezaMGCInterface mivezaMGCInterface;
    private StrideInfo mPreviewStrideInfo;
    private Rect mSensorInfoActiveArraySize;
    /**
     * Created in onInitialized, written by the native face-data callback and read during frame
     * processing.
     */
    private FaceInfo mFaceInfo = null;
    private boolean mIsNativeInitialized;
}
