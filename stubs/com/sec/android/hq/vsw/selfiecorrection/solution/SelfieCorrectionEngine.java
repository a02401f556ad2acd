// Stand-in for Samsung's selfie face-undistortion engine (a native library). A device without
// it leaves the picture as it is: the run corrects nothing.
package com.sec.android.hq.vsw.selfiecorrection.solution;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;

public class SelfieCorrectionEngine {
    private SelfieCorrectionEngine() {
    }

    public static void InitNative(int width, int height) {
    }

    public static void ReleaseNative() {
    }

    public static void setContext(Context context) {
    }

    public static void RunFaceUndistortionWithPadding(byte[] image, byte[] calibration, int width,
                                                      int height, int stride, int heightSlice,
                                                      int orientation, Rect activeArraySize,
                                                      Rect cropRegion, Face[] faces, int fov) {
    }
}
