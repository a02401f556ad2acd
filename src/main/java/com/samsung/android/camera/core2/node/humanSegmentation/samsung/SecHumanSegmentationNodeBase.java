/*
 * Runs human segmentation on YUV frames through a native library and delivers the result through a
 * callback. The init parameter given at construction is sent to native during onInitialized, and
 * that call must succeed before base initialization proceeds. Each processPictureYuv call packs
 * the frame with its detected faces and the sensor active array size, then asks native for
 * segmentation bytes. It reports the bytes or an error and passes the frame on unchanged. Device
 * orientation is forwarded to native and cached for the getter.
 */
package com.samsung.android.camera.core2.node.humanSegmentation.samsung;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.humanSegmentation.HumanSegmentationNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.sec.android.app.TraceWrapper;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public abstract class SecHumanSegmentationNodeBase extends HumanSegmentationNodeBase {
    /**
     * Command numbers 0, 2 and 3 pair with the argument types shown; init and orientation return a
     * status where anything but 0 is treated as failure, and processing returns the segmentation
     * bytes.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_INIT = new NativeNode.Command<Integer>(
            0, HumanSegmentationNodeBase.HumanSegmentationInitParam.class) {
    };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_DEVICE_ORIENTATION = new NativeNode.Command<Integer>(
            2, int.class) {
    };

    private static final NativeNode.Command<byte[]> NATIVE_COMMAND_PROCESS_SEGMENTATION = new NativeNode.Command<byte[]>(
            3, HumanSegmentationProcessParam.class) {
    };

    private final HumanSegmentationInitParam mHumanSegmentationInitParam;
    private final Rect mActiveArraySize;
    private final NodeCallback mNodeCallback;
    private int mDeviceOrientation;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////      Private        ////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    @Nullable
    private byte[] processSegmentation(@NonNull ImageBuffer imageBuffer) {
        CLog.i(getNodeTag(), "processSegmentation");

        TraceWrapper.traceBegin(getNodeTag() + "-processSegmentation");

        ImageInfo imageInfo = imageBuffer.getImageInfo();
        // The ImageBuffer itself is passed as the DirectBuffer, and faces come from the frame's
        // STATISTICS_FACES result entry.
        HumanSegmentationProcessParam humanSegmentationProcessParam = new HumanSegmentationProcessParam(
                imageBuffer, imageInfo.getSize(), imageInfo.getStrideInfo(),
                SemCaptureResult.get(imageInfo.getCaptureResult(), CaptureResult.STATISTICS_FACES),
                mActiveArraySize
        );
        CLog.i(getNodeTag(), "processSegmentation " + humanSegmentationProcessParam);

        // A null return from native means no segmentation data, which processPictureYuv turns into
        // onError.
        byte[] result = nativeCall(NATIVE_COMMAND_PROCESS_SEGMENTATION, humanSegmentationProcessParam);

        TraceWrapper.traceEnd();

        return result;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> nativeInitArgMap) {
        // A non-zero status throws before super.onInitialized runs, so base initialization is
        // skipped when native init fails.
        int initRet = nativeCall(NATIVE_COMMAND_INIT, mHumanSegmentationInitParam);
        if (initRet != 0) {
            throw new InvalidOperationException(String.format(Locale.UK, "onInitialized - nativeCall(NATIVE_COMMAND_INIT) is failed(%d)", initRet));
        }
        super.onInitialized(nativeInitArgMap);
    }

    @Override
    protected void onDeinitialized() {

    }

    @Override
    public ImageBuffer processPictureYuv(@NonNull ImageBuffer imageBuffer, @NonNull ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPicture E");
        byte[] segmentationData = processSegmentation(imageBuffer);
        if (segmentationData != null) {
            mNodeCallback.onSegmentationData(segmentationData);
        } else {
            mNodeCallback.onError();
        }

        CLog.i(getNodeTag(), "processPicture X");
        // The input buffer is returned whatever the segmentation outcome, so the frame continues
        // through the node even when segmentation fails.
        return imageBuffer;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////      Public         ////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////
    public SecHumanSegmentationNodeBase(int nodeId, @NonNull CLog.Tag tag, @NonNull HumanSegmentationInitParam humanSegmentationInitParam,
                                        @NonNull NodeCallback nodeCallback) {
        super(nodeId, tag, true);

        ConditionChecker.checkNotNull(humanSegmentationInitParam, "humanSegmentationInitParam");
        ConditionChecker.checkNotNull(nodeCallback, "callback");

        CLog.i(tag, "SecHumanSegmentationNode - %s, callback %s", humanSegmentationInitParam, nodeCallback);
        mHumanSegmentationInitParam = humanSegmentationInitParam;
        // The active array size is read from the capability once and reused for every frame.
        mActiveArraySize = humanSegmentationInitParam.camCapability.getSensorInfoActiveArraySize();
        mNodeCallback = nodeCallback;
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.i(getNodeTag(), "setDeviceOrientation " + deviceOrientation);
        // tryNativeCall can yield null, in which case the status check is skipped and the
        // orientation is still cached; a non-zero status throws and leaves the cached value
        // unchanged. Example: a status of 3 throws, so getDeviceOrientation keeps returning the
        // previous value.
        Optional.ofNullable(tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, deviceOrientation)).ifPresent(result -> {
            if (result != 0) {
                throw new InvalidOperationException(String.format(Locale.UK, "tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION) is failed(%d)", result));
            }
        });

        mDeviceOrientation = deviceOrientation;
    }

    /**
     * Returns the last orientation accepted by setDeviceOrientation, or 0 if none has been set
     * yet.
     */
    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }
}
