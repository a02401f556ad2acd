// Stand-in for Samsung's panorama stitching engine (a native library). A device without it
// cannot start panorama: every call returns the error code ERROR_NOT_SUPPORTED.
package com.samsung.android.panorama;

import android.content.Context;

public class Interface {
    /** Result of every engine call on a device without the engine. */
    public static final int ERROR_NOT_SUPPORTED = -1;

    public Interface(PanoCallbackInterface callback, Context context) {
    }

    public int init(InitParam param) {
        return ERROR_NOT_SUPPORTED;
    }

    public int deinit() {
        return ERROR_NOT_SUPPORTED;
    }

    public int capture(CaptureParam param) {
        return ERROR_NOT_SUPPORTED;
    }

    public int selectFrames(SelectFrames frames) {
        return ERROR_NOT_SUPPORTED;
    }

    public int addImage(AddImage image) {
        return ERROR_NOT_SUPPORTED;
    }

    public int updateUIImage(UpdateUIImage image) {
        return ERROR_NOT_SUPPORTED;
    }

    public int stop() {
        return ERROR_NOT_SUPPORTED;
    }

    public int cancel() {
        return ERROR_NOT_SUPPORTED;
    }

    public float getHorizontalViewAngleFactor() {
        return 1f;
    }

    public float getVerticalViewAngleFactor() {
        return 1f;
    }
}
