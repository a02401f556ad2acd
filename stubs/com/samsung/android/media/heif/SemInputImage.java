// Stand-in for Samsung's HEIF encoder input image (a pixel buffer with its size, format and
// layout). It holds what it is given; only the encoder, which a device without it lacks, reads it.
package com.samsung.android.media.heif;

import java.nio.ByteBuffer;

public class SemInputImage {
    private final ByteBuffer mBuffer;
    private final int mWidth;
    private final int mHeight;
    private final int mFormat;
    private int mStride;
    private int mSliceHeight;
    private int mRotationDegree;
    private ByteBuffer mIccProfile;

    public SemInputImage(ByteBuffer buffer, int width, int height, int format) {
        mBuffer = buffer;
        mWidth = width;
        mHeight = height;
        mFormat = format;
        mStride = width;
        mSliceHeight = height;
    }

    public void setStride(int stride) {
        mStride = stride;
    }

    public void setSliceHeight(int sliceHeight) {
        mSliceHeight = sliceHeight;
    }

    public void setRotationDegree(int rotationDegree) {
        mRotationDegree = rotationDegree;
    }

    public void setIccProfile(ByteBuffer iccProfile) {
        mIccProfile = iccProfile;
    }
}
