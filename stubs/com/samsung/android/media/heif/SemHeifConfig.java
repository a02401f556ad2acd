// Stand-in for Samsung's HEIF encoder settings: the main image, an optional thumbnail and EXIF
// bytes. Only the encoder reads them, and a device without it lacks the encoder.
package com.samsung.android.media.heif;

public class SemHeifConfig {
    public SemHeifConfig(SemInputImage image) {
    }

    public void setThumbnailImage(SemInputImage thumbnailImage) {
    }

    public void setExifData(byte[] data, int offset, int length) {
    }
}
