// Stand-in for Samsung's ultra-wide lens distortion correction engine (a native library). A
// device without it corrects nothing: the output buffer gets the input unchanged.
package com.sec.android.vsw.uwdistortioncorrection.solution;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;

public class UWDistortionCorrectionEngine {
    private UWDistortionCorrectionEngine() {
    }

    public static void init(Context context) {
    }

    public static void release() {
    }

    public static void setImgInfo(int rowStride, int heightSlice, int width, int height,
                                  int activeArrayWidth, int activeArrayHeight, Rect activeArraySize,
                                  Rect cropRegion, byte[] calibration, int fov, float zoomRatio,
                                  int orientation) {
    }

    public static void setFaceInfo(Face[] faces, int faceCount, int margin) {
    }

    public static void DistortionCorrection(byte[] input, byte[] output, int mode) {
        System.arraycopy(input, 0, output, 0, Math.min(input.length, output.length));
    }
}
