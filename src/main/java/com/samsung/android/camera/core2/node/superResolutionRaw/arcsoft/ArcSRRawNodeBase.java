/*
 * Shared setup for ArcSoft raw super-resolution nodes: the constructor registers two native
 * callbacks, one relaying progress to the client callback and one keeping a copy of debug bytes,
 * and stores the capability and client callback. The protected fields hold per-capture state that
 * subclasses fill while frames arrive and read when they build the output picture.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageInfo;

public abstract class  ArcSRRawNodeBase extends SRRawNodeBase {
    /* Callback ids shared between the native library and Java.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Set once in the constructor; both the progress callback and subclass error paths report
     * through it.
     */
    protected final SRRawNodeBase.NodeCallback mNodeCallback;
    protected byte[] mDebugInfo = null;
    /**
     * Written by subclasses for each incoming frame; progress events carry whichever bundle was
     * stored last.
     */
    protected ExtraBundle mLastBundle;
    protected CamCapability mCamCapability;
    protected ImageInfo mLastPictureImageInfo = null;
    protected TotalCaptureResult mRepresentingCaptureResult;
    protected ExtraCaptureInfo mSrExtraInfo;

    protected ArcSRRawNodeBase(int nodeId, CLog.Tag nodeTag, MultiFrameNodeBase.MultiFrameInitParam initParam,
                               SRRawNodeBase.NodeCallback callback) {
        // Every ArcSoft raw node uses native callbacks.
        super(nodeId, nodeTag, true);

        // Progress is forwarded with mLastBundle, so before any frame has been stored the client
        // receives a null bundle.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void unused, Void unused2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void p2, Void p3) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // The bytes are copied into a new array owned by this node, which subclasses
                    // attach to the output picture.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo is null.");
                    // A null report clears earlier debug info so stale bytes are not attached to a
                    // later picture.
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(getNodeTag(), "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");

        // This capability serves until a subclass replaces it from a frame's bundle or on
        // reconfigure.
        mCamCapability = initParam.getCamCapability();

        mNodeCallback = callback;
    }
}
