/*
 * Preview callback image request made of a size and an ImgFormat, with YUV_420_888 when no format
 * is given. The constructor rejects a null size and any format not supported for PREVIEW usage, so
 * every instance holds a non-null size and a preview-capable format. equals and hashCode use both
 * fields.
 */
package com.samsung.android.camera.core2.container;

import android.util.Size;

import com.samsung.android.camera.core2.util.ImgFormat;

public class PreviewCbImgSizeConfig implements Cloneable {
    private final ImgFormat mImageFormat;
    private final Size mSize;

    public PreviewCbImgSizeConfig(Size size) {
        // Used when no format is given.
        this(size, ImgFormat.YUV_420_888);
    }

    public PreviewCbImgSizeConfig(Size size, ImgFormat imageFormat) {
        // The size check runs before the format check, so a null size reports this message even
        // when the format is also invalid.
        if (size == null) {
            throw new IllegalArgumentException("size must not be null for PreviewCbImgSizeConfig");
        }

        if (imageFormat.isNotSupportedUsage(ImgFormat.Usage.PREVIEW)) {
            throw new IllegalArgumentException(String.format("ImageFormat(%s) is not supported for PreviewCbImgSizeConfig", imageFormat));
        }

        mSize = size;
        mImageFormat = imageFormat;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj instanceof PreviewCbImgSizeConfig)) {
            // The formats are enum constants, so they are compared by identity.
            if (mSize.equals(((PreviewCbImgSizeConfig) obj).getSize())
                    && mImageFormat == ((PreviewCbImgSizeConfig) obj).getImageFormat()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines both fields in the same way equals does. For example, size hash 10 and format
        // hash 3 give 31*10+3 = 313.
        return 31 * mSize.hashCode() + mImageFormat.hashCode();
    }

    public ImgFormat getImageFormat() {
        return mImageFormat;
    }

    public Size getSize() {
        return mSize;
    }

    @Override
    public String toString() {
        return "PreviewCbImgSizeConfig{" +
                "size=" + mSize +
                ", imageFormat=" + mImageFormat +
                '}';
    }
}
