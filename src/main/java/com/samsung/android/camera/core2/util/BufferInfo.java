/*
 * Holds a DirectBuffer together with its image size, stride layout and format code, and exposes
 * each through a getter without changing it. The three-argument constructor sets format to 0.
 * toString calls toString directly on the size and stride objects, so it throws
 * NullPointerException if either is null.
 */
package com.samsung.android.camera.core2.util;

import android.util.Size;

import java.util.Locale;

public class BufferInfo {

    private final int format;
    private final DirectBuffer imageBuffer;
    private final Size imageSize;
    private final StrideInfo strideInfo;

    public BufferInfo(DirectBuffer imageBuffer, Size imageSize, StrideInfo strideInfo) {
        this(imageBuffer, imageSize, strideInfo, 0);
    }

    public BufferInfo(DirectBuffer imageBuffer, Size imageSize, StrideInfo strideInfo,
            int format) {
        this.imageBuffer = imageBuffer;
        this.imageSize = imageSize;
        this.strideInfo = strideInfo;
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public DirectBuffer getImageBuffer() {
        return imageBuffer;
    }

    public Size getImageSize() {
        return imageSize;
    }

    public StrideInfo getStrideInfo() {
        return strideInfo;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "buffer(%s), size(%s), strideInfo(%s), format(%d)",
                imageBuffer,
                imageSize.toString(),
                strideInfo.toString(),
                format);
    }
}
