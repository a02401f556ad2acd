/*
 * Abstract multi-frame node base that passes its id, tag and native-callback flag on to
 * MultiFrameNodeBase, declares a client callback for errors and progress that carries an
 * ExtraBundle, and reports that no picture dump is needed.
 */
package com.samsung.android.camera.core2.node.macroRawSr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class MacroRawSrNodeBase extends MultiFrameNodeBase {
    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);

        void onProgress(ExtraBundle extraBundle, int progress);
    }

    protected MacroRawSrNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeId, nodeTag, useNativeCallback);
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }
}
