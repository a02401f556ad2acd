/*
 * Runs a native smart-scan engine over background preview frames and forwards detected corner
 * coordinates to a NodeCallback. onInitialized starts the engine and reads a skip count from it.
 * Each frame is then sent with the run-preview command, and a false result makes needProcessTask
 * skip that many following frames. Results arrive through native callback 100 and are rescaled
 * from [0, 1] to [-1000, 1000]. setCorners maps such values back, and onDeinitialized releases the
 * engine and resets all state.
 */
package com.samsung.android.camera.core2.node.smartScan.samsung;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

public abstract class SrcbSmartScanNodeBase extends SmartScanNodeBase {
    /**
     * Length of the coordinate arrays exchanged with native code and held in mScanCorners.
     */
    private static final int NUMBER_OF_CORNER = 8;

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Boolean>(
                    1) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_RUN_PREVIEW =
            new NativeNode.Command<Boolean>(2, BufferInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_RELEASE =
            new NativeNode.Command<Void>(3) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_GET_SKIP_COUNT =
            new NativeNode.Command<Integer>(4) {};

    private static final int NATIVE_CALLBACK_SMART_SCAN_DATA = 100;

    private final Size mPreviewSize;
    private final NodeCallback mNodeCallback;

    /**
     * Holds values mapped back to [0, 1] by setCorners. It is replaced with a zero-filled array on
     * deinit.
     */
    private float[] mScanCorners = new float[NUMBER_OF_CORNER];

    /**
     * True only after native init reports success, and it gates needProcessBackgroundPreview.
     */
    private boolean mIsInitialized;
    /**
     * Set by setCorners when any incoming coordinate is positive; while it is false, getCorners
     * returns null.
     */
    private boolean mIsTextDetected = false;
    private boolean mIsPreviewScanEnabled = true;

    /**
     * Counts down the frames still to skip. It is armed from mProcessSkipCount after a failed
     * preview run.
     */
    private int mCurrentSkipCount = 0;
    private int mProcessSkipCount = 0;

    public SrcbSmartScanNodeBase(int nodeId, CLog.Tag nodeTag, Size previewSize,
                                 NodeCallback callback) {
        super(nodeId, nodeTag, true, previewSize);

        mNativeCallbacks.put(NATIVE_CALLBACK_SMART_SCAN_DATA,
                new NativeNode.NativeCallback<Boolean, float[], Void>() {
                    @Override
                    public void onPostEventFromNative(Boolean isTextFrame, float[] coordinates,
                                                      Void userData) {
                        // Scale normalized coordinates to the range [-1000, 1000]
                        float[] points = new float[NUMBER_OF_CORNER];
                        for (int i = 0; i < NUMBER_OF_CORNER; i++) {
                            // For example, a native value of 0.25 becomes 0.25 * 2000 - 1000 =
                            // -500, and 1.0 becomes 1000.
                            points[i] = (coordinates[i] * 2000) - 1000;
                        }

                        mNodeCallback.onSmartScanResult(isTextFrame, points);
                    }
                });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(previewSize, "previewSize");
        ConditionChecker.checkNotNull(callback, "callback");
        mPreviewSize = previewSize;
        mNodeCallback = callback;
        mIsInitialized = false;
    }

    @Override
    public boolean needProcessBackgroundPreview() {
        // Frames are processed only if the base allows it, native init succeeded and scanning has
        // not been disabled.
        return super.needProcessBackgroundPreview() && mIsInitialized && mIsPreviewScanEnabled;
    }

    @Override
    public void enablePreviewScan(boolean enable) {
        // Logs only on an actual change, so repeated calls with the same value stay quiet.
        if (mIsPreviewScanEnabled != enable) {
            mIsPreviewScanEnabled = enable;
            CLog.i(getNodeTag(), "enablePreviewScan : " + mIsPreviewScanEnabled);
        }
    }

    @Override
    public float[] getCorners() {
        if (!mIsTextDetected) {
            return null;
        }

        // Returns the internal array itself, so caller changes affect the stored corners.
        return mScanCorners;
    }

    @Override
    protected boolean needProcessTask() {
        // With a skip count of 2 armed, the next two calls return false (2 to 1, then 1 to 0) and
        // the third returns true.
        if (mCurrentSkipCount <= 0) {
            return true;
        }

        --mCurrentSkipCount;
        return false;
    }

    @Override
    protected synchronized void onDeinitialized() {
        // The engine is released before the base teardown and before local state is cleared.
        nativeCall(NATIVE_COMMAND_RELEASE);
        super.onDeinitialized();
        mIsInitialized = false;
        mProcessSkipCount = 0;
        mCurrentSkipCount = 0;
        // A new zero-filled array replaces the old one, so a caller still holding the previous
        // array keeps its values.
        mScanCorners = new float[NUMBER_OF_CORNER];
        mIsTextDetected = false;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> args) {
        // Sets the flag that gates frame processing from the native init result.
        mIsInitialized = nativeCall(NATIVE_COMMAND_INIT);

        // A null result from native becomes 0, which disables skipping after failures.
        mProcessSkipCount = Optional.ofNullable(nativeCall(NATIVE_COMMAND_GET_SKIP_COUNT)).orElse(0);
        mCurrentSkipCount = 0;
        CLog.i(getNodeTag(), "onInitialized - ProcessSkipCount : " + mProcessSkipCount);

        mIsTextDetected = false;
        super.onInitialized(args);
    }

    @Override
    public void setCorners(float[] coordinates) {
        mIsTextDetected = false;
        // Loops over coordinates.length, so the input must hold at most NUMBER_OF_CORNER values to
        // fit in mScanCorners.
        for (int i = 0, length = coordinates.length; i < length; ++i) {
            // Inverse of the native-callback scaling: 500 gives (500 + 1000) / 2000 = 0.75, and
            // -1000 gives 0.
            mScanCorners[i] = (coordinates[i] + 1000) / 2000;
            // Text counts as detected if any value lies above the midpoint 0 of the [-1000, 1000]
            // range.
            if (coordinates[i] > 0) {
                mIsTextDetected = true;
            }
        }
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer previewBuffer,
                                                    ImageInfo inputInfo, ExtraBundle extraBundle) {
        try {
            StrideInfo strideInfo = inputInfo.getStrideInfo();
            BufferInfo bufferInfo =
                    new BufferInfo(previewBuffer, mPreviewSize, strideInfo);

            CLog.v(getNodeTag(), "processBackgroundPreviewInternal - PreviewSize(%s), " +
                    "BufferInfo(%s)", mPreviewSize.toString(), bufferInfo);

            if (!nativeCall(NATIVE_COMMAND_RUN_PREVIEW, bufferInfo)) {
                // A false result arms the skip counter, so the next mProcessSkipCount frames are
                // dropped by needProcessTask.
                mCurrentSkipCount = mProcessSkipCount;
            }
        } catch (InvalidOperationException e) {
            // Only InvalidOperationException is caught and logged here; other exceptions propagate
            // to the caller.
            CLog.e(getNodeTag(), "processBackgroundPreviewInternal fail - " + e);
        }
    }
}
