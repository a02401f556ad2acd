// Stand-in for Samsung's HEIF encoder settings: the main image, an optional thumbnail and EXIF
// bytes. It holds what it is given for the encoder, which a device without it lacks.
package com.samsung.android.media.heif;

public class SemHeifConfig {
    private final SemInputImage mImage;
    private SemInputImage mThumbnailImage;
    private byte[] mExifData;

    public SemHeifConfig(SemInputImage image) {
        mImage = image;
    }

    public void setThumbnailImage(SemInputImage thumbnailImage) {
        mThumbnailImage = thumbnailImage;
    }

    public void setExifData(byte[] data, int offset, int length) {
        mExifData = new byte[length];
        System.arraycopy(data, offset, mExifData, 0, length);
    }
}
