/*
 * Merges a burst of ultra-wide YUV frames into one super-resolution picture through native
 * commands. processPictureYuv handles each frame: it records the frame's info and valid region,
 * builds the extra capture info and sends the frame as input. The first frame of a burst also
 * prepares the native capture and sends the shot mode and crop info. When the maximum input count
 * is reached, or an incomplete merge is forced, makeUwSuperResolution fetches the output and wraps
 * it with the first frame's capture result and the latest debug info. mIsFirstInputFrameProcessed
 * marks where a burst begins; it is cleared on init, on reconfigure and by each merge.
 */
package com.samsung.android.camera.core2.node.uwSuperResolution.arcsoft.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcUwSRNode extends UwSRNodeBase {
    private static final CLog.Tag ARC_UW_SUPER_RESOLUTION_V1_TAG = new CLog.Tag("V1/ArcUwSRNode");

    /**
     * Native event ids that the constructor maps to handlers: one for progress and one for
     * debug-info data.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size.class,
                    ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class,
                    ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_UW_SUPER_RESOLUTION =
            new NativeNode.Command<DirectBuffer>(103) {
            };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_CROP_INFO =
            new NativeNode.Command<Integer>(104, Rect.class, Rect.class) {
            };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Integer>(105, Integer.class, int[].class) {
            };
    private final NodeCallback mNodeCallback;
    /**
     * Latest debug info from native, attached to the merged output as APP4 extra debug info; null
     * when native reported none.
     */
    private byte[] mDebugInfo = null;
    private ExtraCaptureInfo mUwSrExtraInfo;
    private Size mResultSize;
    private int mCaptureType;
    /**
     * ImageInfo of the latest input frame. The output takes its size and stride from it, and the
     * merge fails while it is null.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * Bundle of the latest input, which each progress event passes on.
     */
    private ExtraBundle mLastBundle;
    /**
     * Capture result of the burst's first frame, used for the merged output; a merge reads it and
     * then clears it.
     */
    private TotalCaptureResult mRepresentingCaptureResult;
    /**
     * False until the current burst has had its first frame, so clearing it starts a new burst.
     */
    private boolean mIsFirstInputFrameProcessed = false;
    /**
     * Region of valid pixels in the latest input. It is sent with every frame and compared with
     * the output size.
     */
    private Rect mValidImgRegion;

    public ArcUwSRNode(MultiFrameInitParam initParam, NodeCallback callback) {
        super(3900100, ARC_UW_SUPER_RESOLUTION_V1_TAG, true);

        // Progress events carry mLastBundle, so each one refers to the request of the most
        // recently received frame.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "UwSrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Copied into a new array rather than kept by reference.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "UwSrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        // Every error path and progress event calls mNodeCallback without a null check, so the
        // callback is checked here.
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;

    }

    /**
     * Ends the burst. The first-frame flag and representing result are cleared before the native
     * merge, so the next frame starts a new burst even if this merge fails. A null output buffer
     * or missing image info reports onError and returns null. Otherwise the buffer is wrapped in a
     * copy of the last frame's ImageInfo that carries the first frame's capture result and the
     * debug info, and the capture type goes into the bundle.
     */
    private ImageBuffer makeUwSuperResolution(ExtraBundle extra) {
        mIsFirstInputFrameProcessed = false;
        TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeUwSuperResolution E");
        final DirectBuffer dstBuf = nativeCall(NATIVE_COMMAND_MAKE_UW_SUPER_RESOLUTION);
        CLog.i(getNodeTag(), "[processPicture] makeUwSuperResolution X");
        if (dstBuf == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make super resolution");
            mNodeCallback.onError(extra);
            return null;
        }

        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(extra);
            return null;
        }

        CLog.i(getNodeTag(), "processPicture: CaptureType %d, ResultSize %s, %s", mCaptureType,
                mLastPictureImageInfo.getSize(),
                mLastPictureImageInfo.getStrideInfo()
        );

        ImageBuffer result = ImageBuffer.wrap(dstBuf,
                ImageInfo.createAfterCopy(mLastPictureImageInfo, copy -> {
                    copy.setCaptureResult(representingCaptureResult);
                    copy.setExtraDebugInfoApp4(mDebugInfo);
                }));

        extra.put(ExtraBundle.INFO_CAPTURE_TYPE,
                mCaptureType);
        CLog.i(getNodeTag(), "processPicture X");
        return result;
    }

    /**
     * The order matters: setOutputValue reads mValidImgRegion, which setInputValue has just set,
     * and sets mResultSize, which prepareCapture then sends. Prepare is sent before the shot mode
     * and crop info.
     */
    private void processFirstPicture(ImageInfo imageInfo) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        // A missing size or capture result throws NullPointerException, which the
        // InvalidOperationException handler in processPictureYuv does not catch.
        Objects.requireNonNull(imageInfo.getSize());
        TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());

        mRepresentingCaptureResult = captureResult;
        setOutputValue(imageInfo);
        prepareCapture();
        setShotMode(captureResult);
        setCropInfo(captureResult);
    }

    private void prepareCapture() {
        // Sends the burst length from getMaxInputCount, the output size, and the extra capture
        // info built for the first frame.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE,
                getMaxInputCount(),
                mResultSize,
                mUwSrExtraInfo);
    }

    private void setCropInfo(TotalCaptureResult captureResult) {
        Rect cropRegion = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));

        // Missing base image coordinates are sent as an empty Rect(0, 0, 0, 0).
        Rect baseInfo = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));
        CLog.i(getNodeTag(), "[processPicture] setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, baseInfo);

        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseInfo);
    }

    /**
     * Rebuilt for every frame from its capture result and bundle. The stride comes from
     * mLastPictureImageInfo, so setInputValue must run first.
     */
    private void setExtraInfo(TotalCaptureResult captureResult, ExtraBundle extraBundle) {
        mUwSrExtraInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureResult, extraBundle)
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setBrightnessValue()
                .setDrcGain()
                .setProcessType()
                .setRunningPhysicalId()
                .setSensorName()
                .setZoomRatio()
                .setSceneDetectionInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setCaptureEv()
                .build();
    }

    private void setInputValue(TotalCaptureResult captureResult, ImageInfo imageInfo, ExtraBundle extra) {
        mLastBundle = extra;
        mLastPictureImageInfo = imageInfo;

        mValidImgRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        Size inputImageSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());

        // When the region fails the check, the full frame is used: a 4000x3000 input gives Rect(0,
        // 0, 4000, 3000).
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(),
                    "[processPicture] setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, inputImageSize.getWidth(),
                    inputImageSize.getHeight());
        }

        CLog.i(getNodeTag(),
                "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s",
                getCurrentCount(), getMaxInputCount(), inputImageSize, mValidImgRegion);
    }

    /**
     * The output size is the first frame's size. Example: a 3000x2250 valid region against a
     * 4000x3000 output gives capture type 1, while a full 4000x3000 region keeps 0.
     */
    private void setOutputValue(ImageInfo imageInfo) {
        Size outputImageSize = Objects.requireNonNull(imageInfo.getSize());

        mResultSize = outputImageSize;
        mCaptureType = 0;

        // a valid region smaller than the output means a digitally zoomed capture
        if ((mValidImgRegion.width() != mResultSize.getWidth())
                || (mValidImgRegion.height() != mResultSize.getHeight())) {
            mCaptureType = 1;
        }
    }

    private void setShotMode(TotalCaptureResult captureResult) {
        // Defaults when the keys are absent: a dynamic shot hint of 130, and eight zero
        // special-scene values.
        Integer dynamicShotMode = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(130);

        int[] specialSceneMode = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE))
                .orElse(new int[] {0, 0, 0, 0, 0, 0, 0, 0 });

        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dynamicShotMode, specialSceneMode);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initCommands) {
        // Cleared before the base initialization so that the first frame after init starts a new
        // burst.
        mIsFirstInputFrameProcessed = false;
        super.onInitialized(initCommands);
    }

    @Override
    protected ImageBuffer processIncompleteMerge(ExtraBundle extra) {
        // Merges the frames received so far when the burst stops before reaching the maximum
        // count.
        CLog.i(getNodeTag(), "processIncompleteMerge: currentCount = %d and now Stop capture", getCurrentCount());
        return makeUwSuperResolution(extra);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer input, ExtraBundle extra) {
        CLog.i(getNodeTag(), "processPicture E: currentCount = %d", getCurrentCount());

        try {
            final ImageInfo imageInfo = input.getImageInfo();
            TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());

            setInputValue(captureResult, imageInfo, extra);
            setExtraInfo(captureResult, extra);
            // Runs only for the first frame of a burst, after setInputValue and setExtraInfo have
            // stored that frame's values.
            if (!mIsFirstInputFrameProcessed) {
                mIsFirstInputFrameProcessed = true;
                processFirstPicture(mLastPictureImageInfo);
            }

            Integer result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, input, mValidImgRegion, mUwSrExtraInfo);
            // A positive native result means the frame was rejected; zero or a negative value
            // continues.
            if (result > 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(extra);
                return null;
            }

            // Checked after the frame is accepted, so the last frame triggers the merge in the
            // same call.
            if (isMaxInputCount()) {
                return makeUwSuperResolution(extra);
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extra);
            return null;
        }

        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);

        MultiFrameInitParam initParam = (MultiFrameInitParam) initParamObj;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);
        // Reconfiguring resets the burst, so the next frame is treated as the first.
        mIsFirstInputFrameProcessed = false;
    }

}
