/*
 * Face landmark node for the version 1 native library: it passes its node id and log tag to the
 * shared base and refuses face landmark modes above 6 before forwarding a mode to the base.
 */
package com.samsung.android.camera.core2.node.faceLandmark.arcsoft.v1;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.faceLandmark.FaceLandmarkNodeBase;
import com.samsung.android.camera.core2.node.faceLandmark.arcsoft.ArcFaceLandmarkNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

/**
 * Implementation of {@link FaceLandmarkNodeBase} using ARC Soft sdk v1.
 */
public class ArcFaceLandmarkNode extends ArcFaceLandmarkNodeBase {

    private static final CLog.Tag ARC_FACE_LANDMARK_V1_TAG = new CLog.Tag("V1/ArcFaceLandmarkNode");

    @Override
    public void setFaceLandmarkMode(int faceMode) {
        // Only values above 6 are refused here; for example mode 7 throws
        // InvalidOperationException, while mode 6 reaches the base.
        if (faceMode > 6) {
            throw new InvalidOperationException(String.format(Locale.UK, "setFaceLandmarkMode fail - invalid faceMode %d", faceMode));
        }
        super.setFaceLandmarkMode(faceMode);
    }

    public ArcFaceLandmarkNode(FaceLandmarkInitParam initParam, NodeCallback callback) {
        super(210100, ARC_FACE_LANDMARK_V1_TAG, initParam, callback);
    }
}
