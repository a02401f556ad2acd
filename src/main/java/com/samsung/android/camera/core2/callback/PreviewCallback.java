/*
 * Delivers preview frames as a ByteBuffer along with a DataInfo that describes the frame. DataInfo
 * checks at construction that the format may be used for preview, and it keeps the size and the
 * timestamp. It can also pack the timestamp, format id, width and height into one fixed 20-byte
 * little-endian record.
 */
package com.samsung.android.camera.core2.callback;

import android.util.Size;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * PreviewCallback with return type of ByteBuffer.
 *
 */
public interface PreviewCallback {

    void onPreviewFrame(ByteBuffer data, DataInfo dataInfo, CamDevice camDevice);

    class DataInfo {
        private final ImgFormat mFormat;
        private final Size mSize;
        private final Long mTimeStamp;

        /**
         * Turns the raw format id into an ImgFormat through ImgFormat.valueOf, then runs the same
         * preview-usage check as the other constructor.
         */
        public DataInfo(final Size size, final Long timeStamp, final int format) {
            this(size, timeStamp, ImgFormat.valueOf(format));
        }

        public DataInfo(final Size size, final Long timeStamp, final ImgFormat format) {
            // Throws IllegalArgumentException before any field is set, so every DataInfo that gets
            // built holds a format allowed for preview.
            if (format.isNotSupportedUsage(ImgFormat.Usage.PREVIEW)) {
                throw new IllegalArgumentException(String.format("ImageFormat(%s) is not supported for PreviewCallback", format));
            }
            this.mSize = size;
            this.mTimeStamp = timeStamp;
            this.mFormat = format;
        }

        public byte[] serialize() {
            // timestamp (8) + format (4) + width (4) + height (4)
            final ByteBuffer buffer = ByteBuffer.allocate(20)
                    .order(ByteOrder.LITTLE_ENDIAN);

            // These are absolute puts at offsets 0, 8, 12 and 16, and mTimeStamp is unboxed here,
            // so a null timestamp throws NullPointerException. For example, a 1920x1080 frame puts
            // 1920 in bytes 12 to 15 and 1080 in bytes 16 to 19.
            buffer.putLong(0, mTimeStamp);
            buffer.putInt(8, mFormat.getId());
            buffer.putInt(12, mSize.getWidth());
            buffer.putInt(16, mSize.getHeight());

            ((Buffer) buffer).rewind();

            // Absolute puts never move the position, so the backing array returned here is exactly
            // the 20 bytes written above.
            return buffer.array();
        }

        public Size getSize() {
            return mSize;
        }

        public Long getTimeStamp() {
            return mTimeStamp;
        }
    }
}
