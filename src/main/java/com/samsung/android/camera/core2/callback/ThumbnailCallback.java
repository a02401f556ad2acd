/*
 * Delivers final and draft thumbnails as ByteBuffers, each with a DataInfo holding format, size
 * and color space mode. DataInfo rejects formats not allowed for thumbnail use. It takes the color
 * space mode from an optional capture result and falls back to 0.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.ByteBuffer;
import java.util.Optional;

public interface ThumbnailCallback {

    void onThumbnailTaken(ByteBuffer buffer, DataInfo dataInfo, CamDevice camDevice);

    void onDraftThumbnailTaken(ByteBuffer buffer, DataInfo dataInfo, CamDevice camDevice);

    class DataInfo {
        private final ImgFormat mFormat;
        private final Size mSize;
        private final int mColorSpaceMode;

        /**
         * Passes a null capture result, so a DataInfo built this way always reports color space
         * mode 0.
         */
        public DataInfo(final int imgFormat, final Size size) {
            this(ImgFormat.valueOf(imgFormat), size, null);
        }

        public DataInfo(final ImgFormat imgFormat, final Size size, final CaptureResult captureResult) {
            // Fails with IllegalArgumentException before any field is assigned when the format is
            // not allowed for thumbnails.
            if (imgFormat.isNotSupportedUsage(ImgFormat.Usage.THUMBNAIL)) {
                throw new IllegalArgumentException(String.format("ImageFormat(%s) is not supported for ThumbnailCallback", imgFormat));
            }

            this.mFormat = imgFormat;
            this.mSize = size;
            // Reads CONTROL_COLOR_SPACE_MODE only when a capture result is given. A null result
            // gives 0, and so does a lookup that returns null, because Optional.map treats a null
            // return as empty.
            this.mColorSpaceMode = Optional.ofNullable(captureResult)
                    .map(result -> SemCaptureResult.get(result,
                            SemCaptureResult.CONTROL_COLOR_SPACE_MODE))
                    .orElse(0);
        }

        public int getColorSpaceMode() {
            return mColorSpaceMode;
        }

        /**
         * Returns the numeric id of the stored ImgFormat, not the ImgFormat object.
         */
        public int getFormat() {
            return mFormat.getId();
        }

        public Size getSize() {
            return mSize;
        }
    }
}
