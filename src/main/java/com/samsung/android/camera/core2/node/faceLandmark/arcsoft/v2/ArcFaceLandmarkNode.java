/*
 * Face landmark node for the version 2 native library, which sends extra inputs to native code
 * beyond what the shared base sends. During initialization it reads the face detector solution
 * from a floating feature string and sends it before the base initialization runs. For each
 * capture result, setFaceInfo collects the face rectangles, the preview crop region and the active
 * sensor array size, and sends them together in one native command. This relies on fields held by
 * the base class: the latest repeating result, the sensor-crop flag and the camera capability.
 */
package com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v2;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.arcsoft.ArcFaceLandmarkNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Implementation of {@link FaceLandmarkNodeBase} using ARC Soft sdk v2.
 */
public class ArcFaceLandmarkNode extends ArcFaceLandmarkNodeBase {
    private static final CLog.Tag ARC_FACE_LANDMARK_V2_TAG = new CLog.Tag("V2/ArcFaceLandmarkNode");

    /**
     * Native command 106 takes the solution type id as an Integer and returns nothing.
     */
    @SuppressWarnings("squid:S1845")
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FD_SOLUTION_TYPE = new NativeNode.Command<Void>(106, Integer.class) {
    };

    /**
     * Native command 107 takes the face bounds array, the crop region and the active array
     * rectangle, in that order.
     */
    @SuppressWarnings("squid:S1845")
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_FACE_INFO = new NativeNode.Command<Void>(107, Rect[].class, Rect.class, Rect.class) {
    };

    private void setFDSolutionType() {
        String fdType = FloatingFeatureUtils.getFeatureString("SEC_FLOATING_FEATURE_VISION_CONFIG_FACE_DETECTOR_SOLUTION");
        // Exactly "HW", "SW" and "BOTH" map to their types; any other string gives UNKNOWN.
        switch (fdType) {
            case "HW":
                mFDSolutionType = FaceDetectionType.HW;
                break;
            case "SW":
                mFDSolutionType = FaceDetectionType.SW;
                break;
            case "BOTH":
                mFDSolutionType = FaceDetectionType.BOTH;
                break;
            default:
                mFDSolutionType = FaceDetectionType.UNKNOWN;
                break;
        }
        CLog.i(ARC_FACE_LANDMARK_V2_TAG, "setFDSolutionType " + mFDSolutionType.getId());

        // An UNKNOWN type is only logged, so in that case no solution type reaches the native
        // side.
        if (mFDSolutionType != FaceDetectionType.UNKNOWN) {
            tryNativeCall(NATIVE_COMMAND_SET_FD_SOLUTION_TYPE, mFDSolutionType.getId());
        }
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> params) {
        // The solution type is sent before the base class's own initialization step.
        setFDSolutionType();
        super.onInitialized(params);
    }

    @Override
    protected void setFaceInfo(CaptureResult captureResult) {
        if (captureResult == null) {
            CLog.w(ARC_FACE_LANDMARK_V2_TAG, "setFaceInfo: captureResult is null");
            return;
        }
        // The face detect mode comes from the stored latest repeating result, not from
        // captureResult; a missing or OFF mode ends the call without any native call.
        Integer faceDetectMode = mLatestRepeatingCaptureResult.get(CaptureResult.STATISTICS_FACE_DETECT_MODE);
        if (faceDetectMode == null || Objects.equals(faceDetectMode, CaptureResult.STATISTICS_FACE_DETECT_MODE_OFF)) {
            return;
        }
        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);

        if (faces == null) {
            CLog.w(ARC_FACE_LANDMARK_V2_TAG, "setFaceInfo: faces is null");
            return;
        }
        CLog.v(ARC_FACE_LANDMARK_V2_TAG, "setFaceInfo: face num=" + faces.length);

        Integer sensorStreamType = null;
        // The stream type is read only when sensor crop is available; otherwise null is passed to
        // the capability lookup below.
        if (mSensorCropAvailable) {
            sensorStreamType = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        Rect activeSensorSize = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);

        // Copies only the bounds of each Face. With zero faces, an empty array is still sent to
        // native code.
        final int numFace = faces.length;
        Rect[] faceBoundsArray = new Rect[numFace];
        for (int i = 0; i < numFace; i++) {
            faceBoundsArray[i] = faces[i].getBounds();
        }

        // The vendor crop-region key takes priority, and the standard key is the fallback when the
        // vendor value is absent. Both keys are read in either case, because orElse evaluates its
        // argument first.
        Rect previewCropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION)) // use vendor priority
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));

        nativeCall(NATIVE_COMMAND_SET_PREVIEW_FACE_INFO,
                faceBoundsArray, previewCropRegion, activeSensorSize);
    }

    /**
     * Node id 210200 marks this version, compared with 210100 for version 1.
     */
    public ArcFaceLandmarkNode(FaceLandmarkInitParam initParam, NodeCallback callback) {
        super(210200, ARC_FACE_LANDMARK_V2_TAG, initParam, callback);
    }
}
