/*
 * Runs facial expression, age and gender analysis on preview frames through native commands, with
 * mFacialAttributeMode as a bit mask of FACIAL_* flags. Each frame's face rectangles and outline
 * points from the ExtraBundle go to native with the current mode first. The pixels follow, either
 * as an Image native context (processPreview) or as an ImageBuffer (processCustomPreviewInternal).
 * Native results return through callback id 1 and are forwarded to
 * NodeCallback.onFacialAttributeResult. Failures are reported as FacialAttrNodeMeta error codes
 * through onError.
 */
package com.samsung.android.camera.core2.node.facialAttribute.samsung.v1;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeBase;
import com.samsung.android.camera.core2.node.facialAttribute.FacialAttrNodeMeta;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;

public class FacialAttrNode extends FacialAttrNodeBase {
    /**
     * Key under which the face data result callback is registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_FACE_DATA = 1;
    private static final CLog.Tag SEC_FACIAL_ATTRIBUTE_V1_TAG = new CLog.Tag("FacialAttrNode");

    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    /**
     * Init sends the preview width and height as two Integers.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class, Integer.class) {
            };
    /**
     * Takes an Image's native context plus stride and timestamp info, and returns success;
     * processPreview uses it.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE =
            new NativeNode.Command<Boolean>(101, Long.class, ExtraPreviewInfo.class) {
            };
    /**
     * Same as 101 but takes the frame as a buffer; processCustomPreviewInternal uses it.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE_BG =
            new NativeNode.Command<Boolean>(102, DirectBuffer.class, ExtraPreviewInfo.class) {
            };
    /**
     * Sends the mode mask, face rectangles and outline points for the frame processed next.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE_INFO =
            new NativeNode.Command<Void>(103, Integer.class, Rect[].class, float[].class) {
            };
    /**
     * Starts at 0, meaning no attribute selected. Each frame reads it once into currentMode, so
     * one frame sees a consistent value.
     */
    private int mFacialAttributeMode = 0;
    /*
     * - The argument must not be null
     */
    public FacialAttrNode(Size previewSize, NodeCallback nodeCallback) {
        // Native callbacks are enabled so the face data callback below can be delivered.
        super(400100, SEC_FACIAL_ATTRIBUTE_V1_TAG, true, previewSize);

        mNativeCallbacks.put(NATIVE_CALLBACK_FACE_DATA, new NativeNode.NativeCallback<byte[], Long, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Long timestamp, Void extra) {
                // The native timestamp is passed on as the frame number.
                getNodeCallback().onFacialAttributeResult(timestamp, data);
            }
        });
        CLog.v(SEC_FACIAL_ATTRIBUTE_V1_TAG, "FacialAttrNode - previewSize: %s, callback: %s", previewSize, nodeCallback);
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        mNodeCallback = nodeCallback;
        mPreviewSize = previewSize;
    }

    @Override
    protected synchronized void onDeinitialized()
    {
        super.onDeinitialized();

        // Clears all attribute bits, so after re-initialization the setters must be called again.
        mFacialAttributeMode = 0;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> initArgumentMap) {
        // Sends the preview size to native before the base class finishes initialization.
        nativeCall(NATIVE_COMMAND_INIT, mPreviewSize.getWidth(), mPreviewSize.getHeight());
        super.onInitialized(initArgumentMap);
    }

    @Override
    protected void processCustomPreviewInternal(ImageBuffer inputBuf, ExtraBundle extra) {
        CLog.Tag tag = SEC_FACIAL_ATTRIBUTE_V1_TAG;
        CLog.v(tag, "processCustomPreviewInternal");

        Rect[] faces = extra.get(ExtraBundle.DATA_FACES);
        float[] faceOutlinePoint= extra.get(ExtraBundle.DATA_FACE_OUTLINE_POINT);
        int currentMode = mFacialAttributeMode;

        // Without faces or outline points the frame is skipped with no error, unlike
        // processPreview.
        if (faces  == null || faceOutlinePoint == null) {
            return;
        }

        CLog.v(tag, "processCustomPreviewInternal: faceOutlinePoint.length=%d, faces.length=%d, mode=%d",
                faceOutlinePoint.length, faces.length, currentMode);

        // Mode 0 reports UNRECOGNIZED_MODE, but processing still goes on with that mode.
        if(currentMode <=0)
            mNodeCallback.onError(FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_UNRECOGNIZED_MODE);

        // Built from the buffer's timestamp, row stride and height slice.
        ExtraPreviewInfo info = new ExtraPreviewInfo(inputBuf.getImageInfo().getTimestamp(), inputBuf.getImageInfo().getStrideInfo().getRowStride(), inputBuf.getImageInfo().getStrideInfo().getHeightSlice());

        CLog.v(tag, "processCustomPreviewInternal: ExtraPreviewInfo(%s)", info.toString());
        // set face/facial info
        nativeCall(NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE_INFO, currentMode, faces, faceOutlinePoint);

        // A false native result is reported as INCOMPATIBLE_IMAGE_BUFFER.
        if (!nativeCall(NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE_BG, inputBuf, info)) {
            CLog.e(tag, "FacialAttributeTask fail - process FacialAttribute fail");
            mNodeCallback.onError(FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_INCOMPATIBLE_IMAGE_BUFFER);
        }
    }

    @Override
    public Image processPreview(Image previewImage, ExtraBundle extra) {
        Image outImage;

        // A frame is analysed only when mFuture is null or done; otherwise it passes through
        // untouched.
        if (mFuture == null || mFuture.isDone()) {
            try {
                CLog.v(SEC_FACIAL_ATTRIBUTE_V1_TAG, "processPreview");
                StrideInfo strideInfo;
                ExtraPreviewInfo info;
                float[] faceOutlinePoint= extra.get(ExtraBundle.DATA_FACE_OUTLINE_POINT);
                Rect[] faces = extra.get(ExtraBundle.DATA_FACES);
                int currentMode = mFacialAttributeMode;

                // The input image is returned as is, since analysis never alters it; null is
                // returned only when an InvalidOperationException is caught.
                outImage = previewImage;

                // Here missing face data is reported as INCOMPATIBLE_IMAGE_BUFFER before the frame
                // is returned.
                if (faces  == null || faceOutlinePoint == null) {
                    mNodeCallback.onError(FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_INCOMPATIBLE_IMAGE_BUFFER);
                    return outImage;
                }

                CLog.i(SEC_FACIAL_ATTRIBUTE_V1_TAG, "processPreview: faceOutlinePoint.length=%d, faces.length=%d, mode=%d",
                        faceOutlinePoint.length, faces.length, currentMode);

                if(currentMode <=0)
                    mNodeCallback.onError(FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_UNRECOGNIZED_MODE);

                // Strides are read from the Image itself, because there is no ImageBuffer info
                // here.
                strideInfo = new StrideInfo(previewImage);
                info = new ExtraPreviewInfo(previewImage.getTimestamp(), strideInfo.getRowStride(), strideInfo.getHeightSlice());

                // set face/facial info
                nativeCall(NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE_INFO, currentMode, faces, faceOutlinePoint);

                // Passes the Image's native context instead of a buffer, which is why command 101
                // is used rather than 102.
                if (!nativeCall(NATIVE_COMMAND_PROCESS_FACIAL_ATTRIBUTE, NativeUtils.getNativeContext(previewImage), info)) {
                    CLog.e(SEC_FACIAL_ATTRIBUTE_V1_TAG, "FacialAttributeTask fail - process FacialAttribute fail");
                    mNodeCallback.onError(FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_INCOMPATIBLE_IMAGE_BUFFER);
                }
            } catch (InvalidOperationException e) {
                CLog.e(SEC_FACIAL_ATTRIBUTE_V1_TAG, "processPreview fail - " + e);
                outImage = null;
            }
        } else {
            outImage = previewImage;
        }

        return outImage;
    }

    @Override
    public void setFacialAgeMode(boolean enable) {
        // Sets or clears one bit and leaves the others as they are, e.g. mode 1 with age on gives
        // 1 | 2 = 3, and age off then gives 3 & ~2 = 1.
        if(enable)
            mFacialAttributeMode |= FacialAttrNodeBase.FACIAL_AGE;
        else
            mFacialAttributeMode &= ~FacialAttrNodeBase.FACIAL_AGE;
    }

    @Override
    public void setFacialExpressionMode(boolean enable) {
        CLog.v(SEC_FACIAL_ATTRIBUTE_V1_TAG, "setFacialExpressionMode " + enable);

        if(enable)
            mFacialAttributeMode |= FacialAttrNodeBase.FACIAL_EXPRESS;
        else
            mFacialAttributeMode &= ~FacialAttrNodeBase.FACIAL_EXPRESS;
    }

    @Override
    public void setFacialGenderMode(boolean enable) {
        if(enable)
            mFacialAttributeMode |= FacialAttrNodeBase.FACIAL_GENDER;
        else
            mFacialAttributeMode &= ~FacialAttrNodeBase.FACIAL_GENDER;
    }

    @Override
    public boolean getFacialAgeMode() {
        // True only when the FACIAL_AGE bit is set, whatever the other bits hold.
        return (mFacialAttributeMode & FacialAttrNodeBase.FACIAL_AGE) == FacialAttrNodeBase.FACIAL_AGE;
    }

    @Override
    public boolean getFacialExpressionMode() {
        return (mFacialAttributeMode & FacialAttrNodeBase.FACIAL_EXPRESS) == FacialAttrNodeBase.FACIAL_EXPRESS;
    }

    @Override
    public boolean getFacialGenderMode() {
        return (mFacialAttributeMode & FacialAttrNodeBase.FACIAL_GENDER) == FacialAttrNodeBase.FACIAL_GENDER;
    }

    private String getFacialAttributeErrorString(int errorCode) {
        // Maps -1, -2 and -3 to their names; any other code gives ERROR_UNKNOWN.
        switch (errorCode) {
            case FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_ENGINE_FAIL:
                return "ERROR_ENGINE_FAIL";
            case FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_UNRECOGNIZED_MODE:
                return "ERROR_UNRECOGNIZED_MODE";
            case FacialAttrNodeMeta.FACIAL_ATTRIBUTE_ERROR_INCOMPATIBLE_IMAGE_BUFFER:
                return "ERROR_INCOMPATIBLE_IMAGE_BUFFER";
            default:
                return "ERROR_UNKNOWN";
        }
    }

    /**
     * Used by the native result callback to reach the callback set in the constructor.
     */
    private NodeCallback getNodeCallback() {
        return mNodeCallback;
    }
}
