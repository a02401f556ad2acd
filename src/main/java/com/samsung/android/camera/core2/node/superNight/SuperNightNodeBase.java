/*
 * Common base for super-night nodes on top of MultiFrameNodeBase. It declares the callback through
 * which subclasses report errors and progress. It fixes the base class name that is reported. It
 * chooses the output size from the dynamic-shot mode, and it turns abort requests into a logged
 * no-op.
 */
package com.samsung.android.camera.core2.node.superNight;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

public abstract class SuperNightNodeBase extends MultiFrameNodeBase {

    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);
        void onProgress(ExtraBundle bundle, int progress);
    }

    /**
     * Fallback for capture-result keys that are absent, such as the dynamic-shot hint here or the
     * shooting mode in subclasses.
     */
    public static final int DEFAULT_VALUE = 0;

    protected SuperNightNodeBase(int nodeId, CLog.Tag nodeTag, boolean isHwNode) {
        super(nodeId, nodeTag, isHwNode);
    }

    @Override
    protected String getBaseClassName() {
        return "com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase";
    }

    /**
     * The dynamic-shot hint (0 when the key is missing) is mapped to a mode. Mode 49 always keeps
     * the input image size. Any other mode uses INFO_RESULT_CAPTURE_SIZE from the bundle, or the
     * input size when the bundle lacks that key.
     */
    public Size getResultCaptureSize(ImageInfo info, ExtraBundle bundle) {
        Size resultCaptureSize;
        Integer dynamicShotHint = Optional.ofNullable(SemCaptureResult.get(info.getCaptureResult(),
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(DEFAULT_VALUE);
        int dsMode = DynamicShotUtils.getDsMode(dynamicShotHint);
        if (dsMode == 49) {
            resultCaptureSize = info.getSize();
        } else {
            resultCaptureSize = Optional.ofNullable(
                    bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE)).orElse(info.getSize());
        }
        return resultCaptureSize;
    }

    /**
     * Only logs, so any processing in progress is not stopped.
     */
    public void abortProcessPicture() {
        CLog.i(getNodeTag(), "abortProcessPicture - ignored");
    }
}
