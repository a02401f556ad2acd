package com.samsung.android.camera.core2.util;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import java.util.Locale;
import java.util.Objects;

/**
 * Helper class for deliver stride information from Image.
 */
public class StrideInfo {
    private final int mRowStride;
    private final int mHeightSlice;
    private final boolean mIsPacked;

    /**
     * Helper constructor to initialize packedFormat variable.
     */
    public StrideInfo(Size size) {
        // Treats the size as tightly laid out: stride = width and slice = height, so the result is
        // packed.
        this(size, size.getWidth(), size.getHeight());
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (this == other) return true;

        boolean isEquals = false;
        if (other instanceof StrideInfo) {
            StrideInfo otherStrideInfo = (StrideInfo) other;
            isEquals = (mRowStride == otherStrideInfo.mRowStride) &&
                    (mHeightSlice == otherStrideInfo.mHeightSlice) &&
                    (mIsPacked == otherStrideInfo.mIsPacked);
        }
        return isEquals;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "StrideInfo[rowStride(%d), heightSlice(%d), isPacked(%b)]",
                mRowStride, mHeightSlice, mIsPacked);
    }

    /**
     * Constructor. Initialize rowStride, heightSlice.
     */
    public StrideInfo(Size size, int rowStride, int heightSlice) {
        mRowStride = rowStride;
        mHeightSlice = heightSlice;
        // Packed only if both stride and slice match the size exactly.
        mIsPacked = (rowStride == size.getWidth()) && (heightSlice == size.getHeight());
    }

    /**
     * Constructor. Initialize rowStride, heightSlice and packedFormat.
     */
    public StrideInfo(boolean isPacked, int rowStride, int heightSlice) {
        mRowStride = rowStride;
        mHeightSlice = heightSlice;
        mIsPacked = isPacked;
    }

    /**
     * Constructor. Initialize rowStride, heightSlice and packedFormat from given {@link Image}.
     */
    public StrideInfo(Image image) {
        final Image.Plane[] planes = image.getPlanes();

        switch (image.getFormat()) {
            // JPEG takes the image dimensions and always counts as packed.
            case ImageFormat.JPEG:
                mRowStride = image.getWidth();
                mHeightSlice = image.getHeight();
                mIsPacked = true;
                break;
            case ImageFormat.YUV_420_888:
                mRowStride = planes[0].getRowStride();
                // Height slice is derived from the offset between the first and the third plane
                final long planeOffset = ImageUtils.getPlaneOffset(planes[0].getBuffer(), planes[2].getBuffer());
                // Example: stride 4096 with the third plane 12,320,768 bytes after the first gives
                // a slice of 3008. For a 3000-row image that is not packed.
                mHeightSlice = (int) planeOffset / mRowStride;
                mIsPacked = (mRowStride == image.getWidth()) && (mHeightSlice == image.getHeight());
                break;
            default:
                // Other formats use the image height as the slice and always count as packed, even
                // if the stride exceeds the width.
                mRowStride = planes[0].getRowStride();
                mHeightSlice = image.getHeight();
                mIsPacked = true;
        }
    }

    /**
     * Returns wrapped instance based on specified {@code strideInfo}.
     */
    public static StrideInfo wrap(StrideInfo strideInfo) {
        // Returns a new instance with the same three values.
        return new StrideInfo(strideInfo.isPackedFormat(), strideInfo.getRowStride(), strideInfo.getHeightSlice());
    }

    /**
     * Returns the height slice value.
     */
    public int getHeightSlice() {
        return mHeightSlice;
    }

    /**
     * Returns the row stride value.
     */
    public int getRowStride() {
        return mRowStride;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mRowStride, mHeightSlice, mIsPacked);
    }

    /**
     * Returns is packed format.
     */
    public boolean isPackedFormat() {
        return mIsPacked;
    }

    /**
     * StrideInfo of zero width & height.
     */
    public static final StrideInfo EMPTY_STRIDE_INFO = new StrideInfo(new Size(0, 0));
}
