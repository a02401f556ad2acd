// Stand-in for Samsung's HEIF encoder input image (a pixel buffer with its size, format and
// layout). Only the encoder reads it, and a device without it lacks the encoder.
package com.samsung.android.media.heif;

import java.nio.ByteBuffer;

public class SemInputImage {
    public SemInputImage(ByteBuffer buffer, int width, int height, int format) {
    }

    public void setStride(int stride) {
    }

    public void setSliceHeight(int sliceHeight) {
    }

    public void setRotationDegree(int rotationDegree) {
    }

    public void setIccProfile(ByteBuffer iccProfile) {
    }
}
