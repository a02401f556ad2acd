/*
 * Runs human tracking on preview frames through native commands and passes results back to a
 * callback. The constructor registers the native result handler and reads lens facing and sensor
 * orientation from the capability. onInitialized must then initialize the native side with preview
 * size, lens facing and the mode mask before processPreview sends frames. Orientation and mode
 * changes are forwarded as native commands, and their latest values are cached for the getters.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingMode;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class ArcHumanTrackingNodeBase extends HumanTrackingNodeBase {

    /**
     * Key under which the result handler is stored in mNativeCallbacks.
     */
    protected static final int NATIVE_CALLBACK_HUMAN_TRACKING_DATA = 1;

    /**
     * Takes preview size, lens facing and mode mask, in that order, and reports success.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(100, Size.class, Integer.class, Integer.class) {
            };
    /**
     * Returns an error code that processPreview treats as failure when nonzero.
     */
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Integer>(101, Long.class, ExtraPreviewInfo.class) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_ORIENTATION =
            new NativeNode.Command<Void>(102, Integer.class, Integer.class) {
            };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MODE_CONFIG =
            new NativeNode.Command<Void>(103, Integer.class) {
            };
    private final int mSensorOrientation;
    private final NodeCallback mNodeCallback;
    private final Size mPreviewSize;
    private final int mLensFacing;
    /**
     * While true, native results are only stored in the fields below instead of reaching
     * mNodeCallback. This class never sets it to true.
     */
    protected boolean mIsFrTrackingActivated = false;
    protected byte[] mHumanInfo = null;
    protected Rect[] mNormalizedFaces = null;
    protected Rect[] mNormalizedBodies = null;
    protected List<HumanTrackingMode> mSupportModeConfigs;
    protected int mModeConfig;
    /**
     * Integer.MIN_VALUE marks that no orientation has been set, and getDeviceOrientation returns
     * it until one is.
     */
    private int mDeviceOrientation = Integer.MIN_VALUE;

    public ArcHumanTrackingNodeBase(int nodeType, CLog.Tag nodeTag, HumanTrackingInitParam initParam,
        NodeCallback callback) {
        super(nodeType, nodeTag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_HUMAN_TRACKING_DATA,
            new NativeNode.NativeCallback<byte[], Rect[], Rect[]>() {
                @Override
                public void onPostEventFromNative(byte[] humanInfo, Rect[] normalizedFaces,
                    Rect[] normalizedBodies) {
                    // Picks the path for each native result: stored and logged while tracking is
                    // activated, otherwise forwarded directly to the caller's callback.
                    if (mIsFrTrackingActivated) {
                        mHumanInfo = humanInfo;
                        mNormalizedFaces = normalizedFaces;
                        mNormalizedBodies = normalizedBodies;
                        CLog.i(getNodeTag(), "NATIVE_CALLBACK_HUMAN_TRACKING_DATA: "
                                + "mHumanInfo.length=%d, mNormalizedFaces.length=%d, mNormalizedBodies.length=%d",
                            mHumanInfo.length, mNormalizedFaces.length, mNormalizedBodies.length);
                    } else {
                        mNodeCallback.onHumanTrackingData(humanInfo, normalizedFaces, normalizedBodies);
                    }
                }
            });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(initParam, "humanTrackingInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mPreviewSize = initParam.previewSize;
        // Construction fails here if the capability has no lens facing or sensor orientation.
        mLensFacing = Objects.requireNonNull(initParam.camCapability.getLensFacing());
        mSensorOrientation = Objects.requireNonNull(initParam.camCapability.getSensorOrientation());
        mNodeCallback = callback;
        // SEGMENT and GESTURE are not supported, so setModeConfig drops those bits.
        mSupportModeConfigs = List.of(HumanTrackingMode.FACE, HumanTrackingMode.BODY, HumanTrackingMode.TRS,
            HumanTrackingMode.MOUTH, HumanTrackingMode.FACE2D, HumanTrackingMode.VEE, HumanTrackingMode.HAND);
        // Starts with every supported mode on. The bits are distinct, so their sum equals their
        // OR: 1+2+4+32+64+128+256 = 487 (0x1E7).
        mModeConfig = mSupportModeConfigs.stream().mapToInt(HumanTrackingMode::getValue).sum();
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // Native init must succeed before the base step runs. A false result throws and skips
        // super.onInitialized.
        if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, mLensFacing, mModeConfig)) {
            throw new InvalidOperationException("onInitialized fail - init lib fail");
        }
        super.onInitialized(commandsWithArguments);
    }

    @Override
    public synchronized Image processPreview(Image image, ExtraBundle
        result) {
        try {
            StrideInfo strideInfo = new StrideInfo(image);
            ExtraPreviewInfo extraPreviewInfo = new ExtraPreviewInfo(image.getTimestamp(),
                strideInfo.getRowStride(), strideInfo.getHeightSlice());
            int errorCode = nativeCall(NATIVE_COMMAND_PROCESS, NativeUtils.getNativeContext(image),
                extraPreviewInfo);
            // A nonzero code is only logged, and the same image is still returned.
            if (errorCode != 0) {
                CLog.e(getNodeTag(), "processPreview fail - process human tracking fail(%d)", errorCode);
            }
            return image;
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPreview fail - " + e);
            return null;
        }
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        CLog.v(getNodeTag(), "setDeviceOrientation " + deviceOrientation);
        mDeviceOrientation = deviceOrientation;

        // Derives the image orientation from device orientation, lens facing and sensor
        // orientation. Both the raw and the derived value are sent.
        int orientation360 = ImageUtils.getImageOrientation(deviceOrientation, mLensFacing,
            mSensorOrientation);
        tryNativeCall(NATIVE_COMMAND_SET_DEVICE_ORIENTATION, deviceOrientation, orientation360);
    }

    @Override
    public void setModeConfig(int humanTrackingModeConfigFlags) {
        // Keeps only the bits of supported modes. For example, flags 0x0B (FACE|BODY|SEGMENT)
        // become 0x03, because SEGMENT is filtered out, and bits above VEE are dropped too.
        int modeConfig = mSupportModeConfigs.stream()
            .filter(mode -> (humanTrackingModeConfigFlags & mode.getValue()) != 0)
            .mapToInt(HumanTrackingMode::getValue)
            .sum();

        CLog.i(getNodeTag(), "setModeConfig: modeConfig = 0x%X", modeConfig);
        // The native command is sent only when the filtered mask differs from the cached one, so
        // repeating the same flags sends nothing.
        if (modeConfig != mModeConfig) {
            mModeConfig = modeConfig;
            tryNativeCall(NATIVE_COMMAND_SET_MODE_CONFIG, modeConfig);
        }
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }

    @Override
    public int getModeConfig() {
        return mModeConfig;
    }

    @Override
    public void setFrTrackingActivated(boolean active) {
        // Intentionally does nothing for this node.
    }
}
