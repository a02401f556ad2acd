/*
 * Abstract base that registers two native event handlers in the inherited mNativeCallbacks map and
 * holds state that subclasses fill in while they process frames. Progress events are passed to the
 * client NodeCallback together with mLastBundle, so a subclass has to store the current frame's
 * bundle there before native work can report progress. A debug-info event replaces mDebugInfo with
 * a copy of the received array, or clears it when the array is null. The constructor also takes
 * the capability object from the init parameters and checks that the tag and the callback are
 * non-null.
 */
package com.samsung.android.camera.core2.node.macroRawSr.arcsoft;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

public abstract class ArcMacroRawSrNodeBase extends MacroRawSrNodeBase {
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    protected final MacroRawSrNodeBase.NodeCallback mNodeCallback;
    protected CamCapability mCamCapability;
    protected TotalCaptureResult mRepresentingCaptureResult;
    protected ImageInfo mLastPictureImageInfo;
    protected ExtraCaptureInfo mSrExtraInfo;
    protected ExtraBundle mLastBundle;
    protected byte[] mDebugInfo;

    protected ArcMacroRawSrNodeBase(int nodeId, CLog.Tag nodeTag, MultiFrameNodeBase.MultiFrameInitParam initParam,
                                    MacroRawSrNodeBase.NodeCallback callback) {
        super(nodeId, nodeTag, true);
        mDebugInfo = null;
        mLastPictureImageInfo = null;
        // The native progress value reaches the client unchanged, paired with the bundle the most
        // recent frame stored.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Filling a new array means later changes to the array passed in from native
                    // code do not alter the stored debug info.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        // The handlers above read mNodeCallback only when an event arrives, so it can be assigned
        // after they are registered.
        ConditionChecker.checkNotNull(getNodeTag(), "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = initParam.getCamCapability();
        mNodeCallback = callback;
    }
}
