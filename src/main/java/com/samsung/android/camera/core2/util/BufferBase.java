/*
 * Wraps one ByteBuffer, given at construction, and moves bytes between it and byte arrays, other
 * ByteBuffers, other BufferBase objects, camera Images, files and parcel file descriptors. Array,
 * buffer and file transfers start at the wrapped buffer's current position and advance it, so
 * callers set the window with position, limit, clear and rewind before each get or put. File and
 * descriptor transfers time their channel loop and log a warning when it takes
 * FILE_PROCESSING_TIME_MILLIS or longer. Bad inputs become IllegalArgumentException, and I/O or
 * native copy failures become InvalidOperationException.
 */
package com.samsung.android.camera.core2.util;

import static com.samsung.android.camera.core2.util.ConditionChecker.checkNotNull;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.ParcelFileDescriptor;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.time.Duration;
import java.time.Instant;
import java.util.Locale;

public class BufferBase {
    /**
     * Warning threshold in milliseconds: a file transfer taking 50 ms or more is logged with
     * CLog.w instead of CLog.i.
     */
    protected static final long FILE_PROCESSING_TIME_MILLIS = 50;
    private static final CLog.Tag TAG = new CLog.Tag("BufferBase");

    /**
     * The caller's buffer is kept as given, so its position and limit carry over from one call to
     * the next and are shared with whoever else holds it.
     */
    protected final ByteBuffer mByteBuffer;

    protected BufferBase(ByteBuffer directBuffer) {
        checkNotNull(directBuffer, "byteBuffer");

        mByteBuffer = directBuffer;
    }

    public void get(byte[] dst) {
        checkNotNull(dst, "dst byte array");

        // Copies exactly dst.length bytes; if fewer remain, ByteBuffer throws
        // BufferUnderflowException and nothing is transferred.
        mByteBuffer.get(dst);
    }

    public int limit() {
        return mByteBuffer.limit();
    }

    public int position() {
        return mByteBuffer.position();
    }

    public void put(byte[] src) {
        checkNotNull(src, "src byte array");

        // Throws BufferOverflowException without writing when src is longer than the space
        // remaining before the limit.
        mByteBuffer.put(src);
    }

    public void limit(int newLimit) {
        mByteBuffer.limit(newLimit);
    }

    public void position(int newPosition) {
        mByteBuffer.position(newPosition);
    }

    public void get(ByteBuffer dst) {
        checkNotNull(dst, "dst byte buffer");

        // For an array-backed dst the bytes go straight into its backing array, and dst's position
        // must then be moved by hand. Example: arrayOffset 0, position 4, limit 10 copies 6 bytes
        // into indices 4 to 9 and sets dst's position to 10.
        if (dst.hasArray()) {
            mByteBuffer.get(dst.array(), dst.arrayOffset() + dst.position(), dst.remaining());
            dst.position(dst.limit());
        } else {
            try {
                // read as much data from this to the dst to fill it up
                int oldLimit = mByteBuffer.limit();
                // Checked against the current limit before the limit is changed, because the new
                // limit could otherwise reach past the old one and expose stale bytes between the
                // old limit and the capacity.
                if (dst.remaining() > mByteBuffer.remaining()) {
                    throw new BufferUnderflowException();
                }
                // A temporary limit makes dst.put copy exactly dst.remaining() bytes. Example:
                // position 0, limit 100, dst remaining 30 gives limit 30, copies 30 bytes, then
                // restores limit 100 with position 30.
                mByteBuffer.limit(mByteBuffer.position() + dst.remaining());
                dst.put(mByteBuffer);
                mByteBuffer.limit(oldLimit);
            } catch (IllegalArgumentException | BufferOverflowException e) {
                // this buffer does not hold enough data to fill dst
                throw new BufferUnderflowException();
            }
        }
    }

    public void put(ByteBuffer src) {
        checkNotNull(src, "src byte buffer");
        // Copies all of src's remaining bytes and advances both positions; overflows if src holds
        // more than this buffer has room for.
        mByteBuffer.put(src);
    }

    public void put(BufferBase src) {
        checkNotNull(src, "src direct buffer");
        // Advances the positions of both buffers, so src is drained by the amount copied.
        mByteBuffer.put(src.mByteBuffer);
    }

    public void put(Image src) {
        checkNotNull(src, "src image");

        final int dataSize;
        // dataSize is the byte count the native copy writes, and it is used afterwards to set the
        // position. JPEG and RAW_SENSOR share the native size query, and YUV_420_888 is sized as
        // NV21 using the image's strides. Any other format is rejected before any copy.
        switch (src.getFormat()) {
            case ImageFormat.JPEG:
                dataSize = NativeUtils.getJpegSizefromImage(src);
                break;
            case ImageFormat.YUV_420_888:
                dataSize = ImageUtils.getNV21BufferSize(src.getWidth(), src.getHeight(),
                        new StrideInfo(src));
                break;
            case ImageFormat.RAW_SENSOR:
                dataSize = NativeUtils.getJpegSizefromImage(src);
                break;
            default:
                throw new IllegalArgumentException(
                        String.format(Locale.UK, "not supported format(%d)",
                                src.getFormat()));
        }

        try {
            NativeUtils.putByteBufferFromImage(src, mByteBuffer);
        } catch (Exception e) {
            throw new InvalidOperationException("can't put src image - " + e);
        }

        // clear sets position 0 and limit to capacity, and the position then marks the end of the
        // copied data, as a relative put would. Example: dataSize 4000 leaves position 4000 and
        // limit at capacity.
        mByteBuffer.clear();
        mByteBuffer.position(dataSize);
    }

    /**
     * Fills dst's remaining space from this buffer, with the same underflow rule as
     * get(ByteBuffer).
     */
    public void get(BufferBase dst) {
        get(dst.mByteBuffer);
    }

    public void get(File dst) {
        checkNotNull(dst, "dst file");

        try (FileOutputStream outputStream = new FileOutputStream(dst);
             FileChannel channel = outputStream.getChannel()
        ) {
            Instant start = Instant.now();
            CLog.i(TAG, "channel.write E " + dst.getAbsolutePath() + "  Size : " + mByteBuffer.capacity());
            // A channel write may take fewer bytes than remain, so the loop repeats until the
            // position reaches the limit. The log prints the capacity, not the byte count written.
            while (mByteBuffer.hasRemaining()) {
                channel.write(mByteBuffer);
            }
            Instant end = Instant.now();
            long totalMs = (Duration.between(start, end)).toMillis();

            if (totalMs >= FILE_PROCESSING_TIME_MILLIS) {
                CLog.w(TAG, "channel.write X : time over "
                        + FILE_PROCESSING_TIME_MILLIS + "ms  : " + totalMs + "ms");
            } else {
                CLog.i(TAG, "channel.write X");
            }
        } catch (FileNotFoundException | SecurityException e) {
            throw new IllegalArgumentException("dst file is invalid - " + e);
        } catch (IOException e) {
            throw new InvalidOperationException("writing data to dst file is fail - " + e);
        }
    }

    public void put(File src) {
        checkNotNull(src, "src file");

        try (FileInputStream inputStream = new FileInputStream(src);
             FileChannel channel = inputStream.getChannel()
        ) {
            Instant start = Instant.now();
            CLog.i(TAG, "channel.read E  Size : " + mByteBuffer.capacity());
            // read returns -1 at end of file and 0 once this buffer has no space left, and both
            // end the loop. Example: a 10 KB file with 4 KB remaining reads 4 KB and stops without
            // error, leaving the rest unread.
            int size = channel.read(mByteBuffer);
            while (size > 0) {
                size = channel.read(mByteBuffer);
            }
            Instant end = Instant.now();
            long totalMs = (Duration.between(start, end)).toMillis();
            if (totalMs >= FILE_PROCESSING_TIME_MILLIS) {
                CLog.w(TAG, "channel.read X : time over "
                        + FILE_PROCESSING_TIME_MILLIS + "ms  : " + totalMs + "ms");
            } else {
                CLog.i(TAG, "channel.read X");
            }
        } catch (FileNotFoundException | SecurityException e) {
            throw new IllegalArgumentException("src file is invalid - " + e);
        } catch (IOException e) {
            throw new InvalidOperationException("reading data from src file is fail - " + e);
        }
    }

    public void get(ParcelFileDescriptor parcelFileDescriptor) {
        checkNotNull(parcelFileDescriptor, "parcelFileDescriptor");

        try (FileOutputStream outputStream = new FileOutputStream(
                parcelFileDescriptor.getFileDescriptor());
             FileChannel channel = outputStream.getChannel()
        ) {
            Instant start = Instant.now();
            CLog.i(TAG, "channel.write E  Size : " + mByteBuffer.capacity());
            // Same drain loop as get(File), writing from the current position up to the limit into
            // the descriptor.
            while (mByteBuffer.hasRemaining()) {
                channel.write(mByteBuffer);
            }
            Instant end = Instant.now();
            long totalMs = (Duration.between(start, end)).toMillis();
            if (totalMs >= FILE_PROCESSING_TIME_MILLIS) {
                CLog.w(TAG, "channel.write X : time over "
                        + FILE_PROCESSING_TIME_MILLIS + "ms  : " + totalMs + "ms");
            } else {
                CLog.i(TAG, "channel.write X");
            }
        } catch (FileNotFoundException | SecurityException e) {
            throw new IllegalArgumentException("dst file is invalid - " + e);
        } catch (IOException e) {
            throw new InvalidOperationException("writing data to dst file is fail - " + e);
        }
    }

    public int capacity() {
        return mByteBuffer.capacity();
    }

    public void clear() {
        mByteBuffer.clear();
    }

    public int remaining() {
        return mByteBuffer.remaining();
    }

    public void rewind() {
        mByteBuffer.rewind();
    }

    @Override
    public String toString() {
        // The ByteBuffer's own toString adds its position, limit and capacity, which helps trace
        // the window state.
        return String.format(Locale.UK, "%s - buffer(%s)", getClass().getName(), mByteBuffer);
    }
}
