/*
 * Runs face landmark detection in a native library on preview frames and republishes its results.
 * The constructor registers three native callbacks. One forwards raw landmark bytes to the client
 * NodeCallback, and two wrap a native output DirectBuffer into an ImageBuffer and publish it,
 * either with outline points and face bounds on CUSTOM_FA or with face ids and point data on
 * CUSTOM_FR. onInitialized must start the library with the preview size, lens facing and current
 * mode before base initialization. processBackgroundPreviewInternal records each frame's timestamp
 * and strides, which those callbacks reuse to describe their output buffers.
 */
package com.samsung.android.camera.core2.node.faceLandmark.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;

public class ArcFaceLandmarkNodeBase extends FaceLandmarkNodeBase {

    /**
     * These are the keys under which the constructor registers the native callbacks, and each id
     * maps to exactly one handler.
     */
    private static final int NATIVE_CALLBACK_FACE_LANDMARK_DATA = 1;
    private static final int NATIVE_CALLBACK_FACE_OUTLINE_POINT_RECT_DATA = 2;
    private static final int NATIVE_CALLBACK_FACE_OUTLINE_ID_POINT_DATA = 3;

    /**
     * Native command ids run from 100 to 103, each with its argument classes. The generic type is
     * what nativeCall returns: Boolean for init, and an Integer status for process, where
     * processBackgroundPreviewInternal treats only 0 as success.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, Object.class, DirectBuffer.class, ExtraPreviewInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_TYPE =
            new NativeNode.Command<Void>(103, Integer.class) {};

    /**
     * Selects which face detection source feeds the node, with ids 0, 1, 2 and -1. Only HW and
     * BOTH make each frame call setFaceInfo.
     */
    public enum FaceDetectionType {
        SW(0),
        HW(1),
        BOTH(2),
        UNKNOWN(-1);

        private final int mId;

        FaceDetectionType(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    private final Size mPreviewSize;
    /**
     * Written per frame by processBackgroundPreviewInternal and read by the outline callbacks, so
     * an output buffer is described with the timestamp and strides of the most recently processed
     * frame.
     */
    private long mPreviewTimestamp;
    private int mRowStride;
    private int mHeightSlice;
    protected final CamCapability mCamCapability;
    private final int mLensFacing;
    private final int mSensorOrientation;
    protected final Boolean mSensorCropAvailable;
    private final NodeCallback mNodeCallback;
    protected CaptureResult mLatestRepeatingCaptureResult;
    /**
     * The default and reset value is 5. The mode reaches the library only through
     * NATIVE_COMMAND_INIT, so a change made after initialization takes effect at the next init.
     */
    protected int mFaceLandmarkMode = 5;
    /**
     * Stays UNKNOWN in this class; subclasses set it to turn on the per-frame setFaceInfo call.
     */
    protected ArcFaceLandmarkNodeBase.FaceDetectionType mFDSolutionType = ArcFaceLandmarkNodeBase.FaceDetectionType.UNKNOWN;
    /**
     * Integer.MIN_VALUE means no orientation has been set, and getDeviceOrientation returns it
     * until a set happens.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;
    private int mType = 0;

    /**
     * Create an {@link ArcFaceLandmarkNodeBase} object.
     */
    public ArcFaceLandmarkNodeBase(int id, CLog.Tag tag, FaceLandmarkInitParam initParam, NodeCallback callback) {
        super(id, tag, true, initParam.previewSize);

        // The handler reads mNodeCallback only when an event arrives, which is after the
        // constructor assigns it further down.
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_LANDMARK_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void input, Void output) {
                mNodeCallback.onFaceLandmarkData(data);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_OUTLINE_POINT_RECT_DATA, new NativeNode.NativeCallback<Object, float[], Rect[]>() {
            @Override
            public void onPostEventFromNative(Object outputByteBuffer, float[] faceLandmark, Rect[] faceBounds) {
                // Any object other than a DirectBuffer is ignored, and nothing is published for
                // that event.
                if (outputByteBuffer instanceof DirectBuffer) {
                    ImageInfo outputInfo = ImageInfo.create(info -> {
                        info.setTimestamp(mPreviewTimestamp);
                        info.setSize(mPreviewSize);
                        // For example, after a 1920x1080 frame with row stride 1920 and height
                        // slice 1088, the output is described as 1920x1080 with
                        // StrideInfo(1920x1080, 1920, 1088) and that frame's timestamp.
                        info.setStrideInfo(new StrideInfo(mPreviewSize, mRowStride, mHeightSlice));
                    });
                    CLog.v(getNodeTag(), "ArcFaceLandmarkNode - ArcFaceOutlinePointDataNativeCallback(timestamp %d, rowStride %d, heightSlice %d)",
                            mPreviewTimestamp, mRowStride, mHeightSlice);
                    DirectBuffer output = (DirectBuffer) outputByteBuffer;

                    ImageBuffer outputBuffer = ImageBuffer.wrap(output, outputInfo);
                    // The buffer is rewound before publishing so it is handed on from its start.
                    outputBuffer.rewind();

                    ExtraBundle outputExtra = ExtraBundle.obtain();
                    outputExtra.put(ExtraBundle.DATA_FACE_OUTLINE_POINT,faceLandmark);
                    outputExtra.put(ExtraBundle.DATA_FACES, faceBounds);

                    // Outline points go under DATA_FACE_OUTLINE_POINT and face rectangles under
                    // DATA_FACES, both on CUSTOM_FA.
                    Node.set(OUTPUTPORT_CUSTOM_FA, outputBuffer, outputExtra);
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_OUTLINE_ID_POINT_DATA, new NativeNode.NativeCallback<Object, int[], float[]>() {
            @Override
            public void onPostEventFromNative(Object outputByteBuffer, int[] ids, float[] idPointData) {
                if (outputByteBuffer instanceof DirectBuffer) {
                    ImageInfo outputInfo = ImageInfo.create(info -> {
                        info.setTimestamp(mPreviewTimestamp);
                        info.setSize(mPreviewSize);
                        info.setStrideInfo(new StrideInfo(mPreviewSize, mRowStride, mHeightSlice));
                    });

                    CLog.v(getNodeTag(), "ArcFaceLandmarkNode - ArcFaceIdPointDataNativeCallback" +
                                    "(timestamp %d, mPreviewSize %s, rowStride %d, heightSlice %d" +
                                    ")",
                            mPreviewTimestamp, mPreviewSize, mRowStride, mHeightSlice);

                    DirectBuffer output = (DirectBuffer) outputByteBuffer;

                    ImageBuffer outputBuffer = ImageBuffer.wrap(output, outputInfo);
                    outputBuffer.rewind();

                    ExtraBundle outputExtra = ExtraBundle.obtain();
                    outputExtra.put(ExtraBundle.DATA_FACE_IDS, ids);
                    // Here the same DATA_FACE_OUTLINE_POINT key carries the id point data, but on
                    // CUSTOM_FR next to DATA_FACE_IDS, so consumers tell the two apart by port.
                    outputExtra.put(ExtraBundle.DATA_FACE_OUTLINE_POINT, idPointData);
                    Node.set(OUTPUTPORT_CUSTOM_FR, outputBuffer, outputExtra);
                }
            }
        });

        CLog.v(getNodeTag(), "ArcFaceLandmarkNode - FaceLandmarkInitParam %s, callback %s", initParam, callback);
        ConditionChecker.checkNotNull(initParam, "FaceLandmarkInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = initParam.previewSize;
        mCamCapability = initParam.camCapability;
        // requireNonNull throws NullPointerException if the capability reports no lens facing or
        // sensor orientation. Both values are unboxed to int and fixed for the node's life.
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(mCamCapability.getSensorOrientation());

        mSensorCropAvailable = mCamCapability.getSamsungFeatureSensorCropAvailable();
        mNodeCallback = callback;
    }

    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();

        // Resets mode, type and the stored capture result for the next init, while device
        // orientation and mFDSolutionType are kept.
        mFaceLandmarkMode = 5;
        mLatestRepeatingCaptureResult = null;
        mType = 0;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> deferredCallMap) {
        // On failure this throws before super.onInitialized, so the deferred call map never
        // reaches the base.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, mFaceLandmarkMode)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }

        super.onInitialized(deferredCallMap);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(getNodeTag(), "setDeviceOrientation " + deviceOrientation);
        mDeviceOrientation = deviceOrientation;
        // The getter returns the stored raw orientation, while the library receives the image
        // orientation derived from it with the lens facing and sensor orientation.
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, ImageUtils.getImageOrientation(deviceOrientation, mLensFacing, mSensorOrientation));
    }

    @Override
    public void setFaceLandmarkMode(int mode){
        CLog.i(getNodeTag(), "setFaceLandmarkMode: mode = " + mode);
        // The mode is only stored here; no native command is sent.
        mFaceLandmarkMode = mode;
    }

    @Override
    public void setFaceLandmarkType(int calculationType) {
        CLog.v(getNodeTag(), "setFaceLandmarkType " + calculationType);
        mType = calculationType;
        // Unlike the mode, the type is both stored and sent to the library right away through
        // tryNativeCall.
        tryNativeCall(NATIVE_COMMAND_TYPE, mType);
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer input, ImageInfo inputInfo, ExtraBundle inputExtras) {
        // The timestamp, row stride and height slice come from the input's ImageInfo. They are
        // stored before the native call, so any callback that fires after this point uses this
        // frame's values.
        ExtraPreviewInfo viewInfo = new ExtraPreviewInfo(inputInfo.getTimestamp(), inputInfo.getStrideInfo().getRowStride(), inputInfo.getStrideInfo().getHeightSlice());
        mPreviewTimestamp = viewInfo.timeStamp;
        mRowStride = viewInfo.rowStride;
        mHeightSlice = viewInfo.heightSlice;

        CLog.v(getNodeTag(), "FaceLandmarkProcessTask: PreviewSize(%s), ExtraPreviewInfo(%s)",
                mPreviewSize.toString(), viewInfo.toString());

        if (mFDSolutionType == FaceDetectionType.HW || mFDSolutionType == FaceDetectionType.BOTH) {
            // The base setFaceInfo throws UnsupportedOperationException, so a subclass that
            // selects HW or BOTH must override it. The capture result is null before the first
            // setLatestRepeatingCaptureResult and after deinit.
            setFaceInfo(mLatestRepeatingCaptureResult);
        }

        // The input buffer fills both the Object and the DirectBuffer argument slots. A nonzero
        // status is only logged, and nothing is thrown.
        int result = nativeCall(NATIVE_COMMAND_PROCESS, input, input, viewInfo);
        if (result != 0) {
            CLog.e(getNodeTag(), "FaceLandmarkProcessTask fail - process face landmark fail(%d)", result);
        }
    }

    @Override
    public int getDeviceOrientation(){
        return mDeviceOrientation;
    }

    @Override
    public int getFaceLandmarkMode(){
        return mFaceLandmarkMode;
    }

    @Override
    public int getFaceLandmarkType(){
        return mType;
    }

    protected void setFaceInfo(CaptureResult captureResult){
        // This default suits subclasses that never select HW or BOTH, and in the shown code it is
        // reached only from processBackgroundPreviewInternal.
        throw new UnsupportedOperationException("FaceLandmarkNode variants cannot support setFaceInfo");
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult result){
        // The result is kept for the next frame's setFaceInfo call and cleared to null on deinit.
        mLatestRepeatingCaptureResult = result;
    }
}
