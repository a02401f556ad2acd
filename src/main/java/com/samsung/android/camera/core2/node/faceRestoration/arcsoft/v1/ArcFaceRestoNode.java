/*
 * Wraps a native face restoration library as a reprocessing node for YUV pictures. The constructor
 * reads lens facing and sensor orientation from the capability and registers a native callback
 * that stores debug info. Both onInitialized and reconfigure send the lens facing through the init
 * command. setDeviceOrientation converts the device angle into an object orientation.
 * processPictureYuv sends that orientation with the flip mode, exposure properties, dynamic shot
 * mode and camera type, then runs the process command on the buffer and returns that same buffer.
 * The debug info last stored by the callback is attached to the picture and cleared.
 */
package com.samsung.android.camera.core2.node.faceRestoration.arcsoft.v1;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.faceRestoration.FaceRestoNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Implementation of {@link FaceRestoNodeBase} using ARC Soft sdk v1.
 */
public class ArcFaceRestoNode extends FaceRestoNodeBase {
    private static final CLog.Tag ARC_FACE_RESTORATION_V1_TAG = new CLog.Tag("V1/ArcFaceRestoNode");
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(100, Integer.class) {
    };
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS = new NativeNode.Command<Boolean>(101, DirectBuffer.class, StrideInfo.class, Size.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ORIENTATION = new NativeNode.Command<Void>(102, Integer.class, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PROPERTY_INFO = new NativeNode.Command<Void>(103, int.class, int.class, int.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DS_MODE = new NativeNode.Command<Void>(104, int.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_TYPE = new NativeNode.Command<Void>(105, int.class) {
    };
    /**
     * Key under which the debug-info callback is registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;

    private final NodeCallback mNodeCallback;
    private CamCapability mCamCapability;
    private int mLensFacing;
    private int mSensorOrientation;
    /**
     * Holds the converted object orientation, not the raw device angle; it stays 0 until
     * setDeviceOrientation is first called.
     */
    private int mDeviceOrientation;
    // Debug info received from native, attached to the next processed picture
    private byte[] mDebugInfo = null;

    public ArcFaceRestoNode(CamCapability camCapability, NodeCallback callback) {
        super(3800100, ARC_FACE_RESTORATION_V1_TAG, true);
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "ArcFaceRestoNode");

        // The callback is checked up front because the failure path of processPictureYuv calls
        // onError on it.
        ConditionChecker.checkNotNull(callback, "callback");

        mCamCapability = camCapability;
        // Objects.requireNonNull makes construction fail with NullPointerException when the
        // capability reports no lens facing or no sensor orientation; both values are unboxed into
        // int fields.
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(mCamCapability.getSensorOrientation());
        mNodeCallback = callback;

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void param1, Void param2) {
                // Each event replaces any earlier stored debug info, and a null event clears it.
                if (debugInfo != null) {
                    int debugInfoSize = debugInfo.length;
                    CLog.i(ARC_FACE_RESTORATION_V1_TAG, "ArcFaceRestorationDebugInfoNativeCallback: debugInfo size= " + debugInfoSize);
                    // A fresh array of the same length is filled, so mDebugInfo does not share the
                    // array that was passed in.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfoSize);
                } else {
                    CLog.i(ARC_FACE_RESTORATION_V1_TAG, "ArcFaceRestorationDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> params) {
        // Initializes the native side with the lens facing; reconfigure repeats this command when
        // the capability changes.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "onInitialized");
        super.onInitialized(params);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPicture E: picture [%s]", picture);
        try {
            ImageInfo pictureInfo = picture.getImageInfo();
            Size pictureSize = pictureInfo.getSize();
            // A null size returns null without calling onError; only InvalidOperationException
            // triggers the error callback.
            if (pictureSize == null) {
                CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPicture X: failed because pictureSize is null");
                return null;
            }

            TotalCaptureResult totalCaptureResult = pictureInfo.getCaptureResult();
            // flipMode set
            int flipMode = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);

            CLog.d(ARC_FACE_RESTORATION_V1_TAG, "processPicture SemCaptureResult.SCALER_FLIP_MODE value=" + flipMode);
            // Sends the orientation as last set, with flip mode 0 when the vendor key is absent
            // from the result.
            nativeCall(NATIVE_COMMAND_SET_ORIENTATION, mDeviceOrientation, flipMode);

            // Each property defaults to 0 when its key is absent; for example, a result without
            // sensitivity sends iso 0.
            int iso = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, CaptureResult.SENSOR_SENSITIVITY)).orElse(0);
            int bv = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
            int shootingMode = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
            nativeCall(NATIVE_COMMAND_SET_PROPERTY_INFO, iso, bv, shootingMode);
            // The dynamic shot condition, or 0 if absent, is converted by
            // DynamicShotUtils.getDsMode before sending; the log prints it in hex.
            int dsMode = DynamicShotUtils.getDsMode(Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_CONDITION)).orElse(0));
            nativeCall(NATIVE_COMMAND_SET_DS_MODE, dsMode);
            int cameraType = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_CAMERA_TYPE)).orElse(0);
            nativeCall(NATIVE_COMMAND_SET_CAMERA_TYPE, cameraType);

            CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPicture iso = %d, bv = %d, shootingMode = %d, dsMode = 0x%X, cameraType = %d", iso, bv, shootingMode, dsMode, cameraType);

            // The row stride and height slice describe the buffer layout, which can be padded
            // beyond the picture size.
            StrideInfo strideInfo = pictureInfo.getStrideInfo();
            CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPicture rowStride = %d, heightSlice = %d", strideInfo.getRowStride(), strideInfo.getHeightSlice());

            // Runs restoration on the picture's buffer; the same ImageBuffer object is returned
            // below.
            nativeCall(NATIVE_COMMAND_PROCESS, picture, strideInfo, pictureSize);

            // Attaches whatever the debug-info callback last stored, possibly null, then clears it
            // so the next picture does not reuse it.
            picture.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            mDebugInfo = null;

            CLog.i(ARC_FACE_RESTORATION_V1_TAG, "processPicture X");
            return picture;
        } catch (InvalidOperationException e) {
            CLog.e(ARC_FACE_RESTORATION_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
        }
        return null;
    }

    @Override
    public void reconfigure(CamCapability camCapability) {
        CLog.i(ARC_FACE_RESTORATION_V1_TAG, "reconfigure - %s", camCapability);
        mCamCapability = camCapability;
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(mCamCapability.getSensorOrientation());
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        // ImageUtils.getObjectOrientation combines the device angle with the current lens facing
        // and sensor orientation; the result is used by the next processPictureYuv.
        mDeviceOrientation = ImageUtils.getObjectOrientation(deviceOrientation, mLensFacing, mSensorOrientation);
    }
}
