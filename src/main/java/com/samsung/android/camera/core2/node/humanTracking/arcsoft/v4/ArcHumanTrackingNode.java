/*
 * Version-4 human tracking node. During initialization it reads a maximum avatar face count from
 * the device's floating-feature configuration and sends it to the native side. After that, the
 * base's initialization runs. For each preview frame it passes the image's native handle,
 * timestamp, row stride and height slice to native processing. It then copies any human info and
 * normalized face and body data held in the base's fields into the frame's bundle. Initialization
 * and preview processing are both synchronized on the node instance.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft.v4;

import android.media.Image;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraPreviewInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.arcsoft.ArcHumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FloatingFeatureUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Optional;

public class ArcHumanTrackingNode extends ArcHumanTrackingNodeBase {
    private static final CLog.Tag ARC_HUMAN_TRACKING_V4_TAG = new CLog.Tag("V4/ArcHumanTrackingNode");
    /**
     * Native command 104 takes one Integer argument and is sent once, from onInitialized.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MAX_AVATAR_FACE_NUM
            = new NativeNode.Command<Void>(104, Integer.class) {
    };

    public ArcHumanTrackingNode(HumanTrackingNodeBase.HumanTrackingInitParam param, HumanTrackingNodeBase.NodeCallback callback) {
        super(700400, ARC_HUMAN_TRACKING_V4_TAG, param, callback);
    }

    @Override
    public void setFrTrackingActivated(boolean isActivated) {
        // Only records the flag; no native call is made here.
        mIsFrTrackingActivated = isActivated;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        /* For avatar API */
        int maxAvatarFaceNum = FloatingFeatureUtils.getFeatureInt(
                "SEC_FLOATING_FEATURE_CAMERA_CONFIG_AVATAR_MAX_FACE_NUM");
        // Sent before super.onInitialized, so the native side already has the limit when the
        // base's own initialization steps run.
        nativeCall(NATIVE_COMMAND_SET_MAX_AVATAR_FACE_NUM, maxAvatarFaceNum);
        super.onInitialized(commandsWithArguments);
    }

    @Override
    public synchronized Image processPreview(Image inputBuffer, ExtraBundle bundle) {
        try {
            StrideInfo info = new StrideInfo(inputBuffer);
            int result = nativeCall(NATIVE_COMMAND_PROCESS
                    , NativeUtils.getNativeContext(inputBuffer)
                    , new ExtraPreviewInfo(inputBuffer.getTimestamp(), info.getRowStride(), info.getHeightSlice())).intValue();
            // A nonzero native result is only logged: the frame is still returned and the bundle
            // is still filled.
            if (result != 0) {
                CLog.e(getNodeTag(), "processPreview fail - process human tracking fail(%d)", Integer.valueOf(result));
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPreview fail - " + e);
            // If the native call cannot be made, the frame is dropped by returning null, and the
            // bundle is left untouched.
            return null;
        }
        // Each key is added only when its field is non-null, so consumers see the key missing
        // rather than a null value.
        Optional.ofNullable(mHumanInfo).ifPresent(b -> bundle.put(ExtraBundle.HUMAN_TRACKING_PROCESS_RESULT, b));
        Optional.ofNullable(mNormalizedFaces).ifPresent(r -> bundle.put(ExtraBundle.HUMAN_TRACKING_NORMALIZED_FACE_DATA, r));
        Optional.ofNullable(mNormalizedBodies).ifPresent(r -> bundle.put(ExtraBundle.HUMAN_TRACKING_NORMALIZED_BODY_DATA, r));
        return inputBuffer;
    }
}
