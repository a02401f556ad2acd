/*
 * Runs a native face-alignment library on background preview frames and reports results in two
 * ways. The constructor registers two native callbacks. One forwards raw outline bytes to the
 * caller's NodeCallback. The other wraps a returned DirectBuffer with the latest frame's timestamp
 * and strides, then publishes it with outline points and face rectangles on OUTPUT_PORT_CUSTOM_FA.
 * onInitialized has to initialize the library successfully before the base initialization runs.
 * Each processed frame stores its timestamp and strides in fields that the outline-point callback
 * reads later, so this state is shared between the processing path and that callback.
 */
package com.samsung.android.camera.core2.node.faceAlignment.arcsoft.v1;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode.Command;
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.faceAlignment.FaceAlignmentNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;

public class ArcFaceAlignmentNode extends FaceAlignmentNodeBase {
    private static final CLog.Tag ARC_FACE_ALIGNMENT_V1_TAG = new CLog.Tag("V1/ArcFaceAlignmentNode");

    // Native commands
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class) {};
    /**
     * The frame is passed twice, first as a plain Object and then as the DirectBuffer to analyse.
     * The outline-point callback likewise receives an Object and accepts it only when it is a
     * DirectBuffer.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, Object.class, DirectBuffer.class, ExtraPreviewInfo.class) {};
    /**
     * This takes the image orientation computed in setDeviceOrientation, not the raw device
     * orientation.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_TYPE =
            new NativeNode.Command<Void>(103, Integer.class) {};

    // Native callbacks
    private static final int NATIVE_CALLBACK_FACE_ALIGNMENT_DATA = 1;
    /**
     * Callback ids are keys into mNativeCallbacks, and both are registered in the constructor.
     */
    private static final int NATIVE_CALLBACK_FACE_OUTLINE_POINT_DATA = 2;

    private final Size mPreviewSize;
    private final NodeCallback mNodeCallback;
    private final int mLensFacing;
    private final int mSensorOrientation;

    /**
     * Integer.MIN_VALUE means no orientation has been set since construction or the last
     * deinitialization. getDeviceOrientation returns it as it is.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;
    private int mType = 0;
    /**
     * These three fields are overwritten for every processed frame and read by the outline-point
     * callback, so they always describe the most recent frame.
     */
    private long mPreviewTimestamp;
    private int mRowStride;
    private int mHeightSlice;

    public ArcFaceAlignmentNode(FaceAlignmentNodeBase.FaceAlignmentInitParam faceAlignmentInitParam, NodeCallback callback) {
        // The null test lets super() run even when the param is null. The checkNotNull call
        // further down still rejects a null param once the callbacks are registered.
        super(200100, ARC_FACE_ALIGNMENT_V1_TAG, true, (faceAlignmentInitParam != null) ? faceAlignmentInitParam.previewSize : new Size(0, 0));
        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_ALIGNMENT_DATA, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] outline, Void arg2, Void unused) {
                // mNodeCallback is assigned at the end of the constructor, after this callback has
                // been registered.
                mNodeCallback.onFaceAlignmentData(outline);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_OUTLINE_POINT_DATA, new NativeCallback<Object, float[], Rect[]>() {

            @Override
            public void onPostEventFromNative(Object bufferObject, float[] points,Rect[] faces) {
                // A bufferObject of any other type is ignored, and nothing is published.
                if (bufferObject instanceof DirectBuffer) {
                    ImageInfo extraImageInfo = ImageInfo.create(builder -> {
                        builder.setTimestamp(mPreviewTimestamp);
                        // The stride info is rebuilt from the last processed frame. For example, a
                        // 1920x1080 preview with row stride 1920 and height slice 1088 gives
                        // StrideInfo(1920x1080, 1920, 1088).
                        builder.setStrideInfo(new StrideInfo(mPreviewSize, mRowStride, mHeightSlice));
                    });

                    CLog.v(ARC_FACE_ALIGNMENT_V1_TAG, "ArcFaceAlignmentNode - FaceOutlinePointDataNativeCallback(timestamp %d, rowStride %d, heightSlice %d)",
                            mPreviewTimestamp, mRowStride, mHeightSlice);

                    ImageBuffer buffer = ImageBuffer.wrap((DirectBuffer) bufferObject, extraImageInfo);
                    // This resets the read position, so consumers of the port read the image from
                    // its start.
                    buffer.rewind();
                    ExtraBundle extraBundle = ExtraBundle.obtain();
                    extraBundle.put(ExtraBundle.DATA_FACE_OUTLINE_POINT, points);
                    extraBundle.put(ExtraBundle.DATA_FACES, faces);
                    // points and faces are placed in the bundle as received, with no null check.
                    Node.set(OUTPUT_PORT_CUSTOM_FA, buffer, extraBundle);
                }
            }
        });

        CLog.v(ARC_FACE_ALIGNMENT_V1_TAG, "ArcFaceAlignmentNode - faceAlignmentInitParam %s, callback %s",
                faceAlignmentInitParam, callback);
        ConditionChecker.checkNotNull(faceAlignmentInitParam, "faceAlignmentInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = faceAlignmentInitParam.previewSize;
        // Both values must be non-null, or construction throws here. They are kept because every
        // setDeviceOrientation call needs them.
        mLensFacing = Objects.requireNonNull(faceAlignmentInitParam.camCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(faceAlignmentInitParam.camCapability.getSensorOrientation());
        mNodeCallback = callback;
    }

    @Override
    protected synchronized void onInitialized(Map<Command<?>, Object[]> commandMap) {
        // Native init receives the preview size and the lens facing. A false result throws, so
        // super.onInitialized runs only after the library is ready.
        Boolean result = nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing);

        if (!result) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }

        super.onInitialized(commandMap);
    }

    @Override
    protected synchronized void onDeinitialized() {
        // After the base deinit, the orientation and type go back to their unset values.
        // getDeviceOrientation then reports Integer.MIN_VALUE and getFaceAlignmentType reports 0
        // until they are set again.
        super.onDeinitialized();

        mDeviceOrientation = Integer.MIN_VALUE;
        mType = 0;
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(ARC_FACE_ALIGNMENT_V1_TAG, "setDeviceOrientation " + deviceOrientation);
        mDeviceOrientation = deviceOrientation;

        // The raw value is what the getter returns. Native code gets it converted, using lens
        // facing and sensor orientation, into an image orientation.
        int imageOrientation = ImageUtils.getImageOrientation(deviceOrientation, mLensFacing, mSensorOrientation);
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, imageOrientation);
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public void setFaceAlignmentType(int type) {
        CLog.v(ARC_FACE_ALIGNMENT_V1_TAG, "setFaceAlignmentType " + type);
        // The type is stored before the native call, and native code receives it unchanged.
        mType = type;

        tryNativeCall(NATIVE_COMMAND_TYPE, type);
    }

    @Override
    public int getFaceAlignmentType() {
        return mType;
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer input, ImageInfo extraImageInfo, ExtraBundle extraBundle) {

        try {
            // A missing stride info throws a NullPointerException on the next line. The catch
            // block below logs it, and the frame is skipped.
            StrideInfo strideInfo = extraImageInfo.getStrideInfo();
            ExtraPreviewInfo extraPreviewInfo = new ExtraPreviewInfo(extraImageInfo.getTimestamp(),
                    strideInfo.getRowStride(), strideInfo.getHeightSlice());

            // These are set before the native call, so the outline-point callback sees this
            // frame's timestamp and strides.
            mPreviewTimestamp = extraPreviewInfo.timeStamp;
            mRowStride = extraPreviewInfo.rowStride;
            mHeightSlice = extraPreviewInfo.heightSlice;

            CLog.v(ARC_FACE_ALIGNMENT_V1_TAG, "FaceAlignmentProcessTask: PreviewSize(%s), ExtraPreviewInfo(%s)",
                    mPreviewSize.toString(), extraPreviewInfo.toString());

            // input is passed both as the Object argument and as the DirectBuffer argument of the
            // process command.
            int result = nativeCall(NATIVE_COMMAND_PROCESS, input, input, extraPreviewInfo);

            // A non-zero native result is only logged. No exception leaves this method, and the
            // frame simply produces nothing.
            if (result != 0) {
                CLog.e(ARC_FACE_ALIGNMENT_V1_TAG, "FaceAlignmentProcessTask fail - process face alignment fail(%d)",
                        result);
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed here, so a failing frame does not propagate
            // an error into the background preview processing.
            CLog.e(ARC_FACE_ALIGNMENT_V1_TAG, "FaceAlignmentProcessTask fail - " + e);
        }
    }
}
