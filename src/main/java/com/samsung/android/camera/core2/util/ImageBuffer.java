/*
 * Wraps a ByteBuffer as a DirectBuffer that carries its own ImageInfo, so image bytes travel with
 * their size, format, timestamp and stride metadata. Buffers come from allocate (new native memory
 * that this buffer releases), from wrap over an existing ByteBuffer or DirectBuffer, or from
 * copyFrom, duplicate and slice of another ImageBuffer. Views built from a DirectBuffer get
 * needRelease false, and they name the source as wrap buffer when the source owns memory or
 * already wraps another buffer. Each put/getAndUpdateImageInfo method first moves bytes through
 * the superclass and then copies metadata in the same direction.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.Locale;

@SuppressWarnings("unused")
public class ImageBuffer extends DirectBuffer {

    /**
     * Created once per buffer and never replaced; the setters copy values into it rather than
     * keeping the caller's object.
     */
    private final ImageInfo mImageInfo;

    /**
     * The given imageInfo is copied into a fresh ImageInfo; null leaves the defaults from
     * ImageInfo.create.
     */
    protected ImageBuffer(ByteBuffer byteBuffer, DirectBuffer wrapBuffer, boolean needRelease, ImageInfo imageInfo) {
        super(byteBuffer, wrapBuffer, needRelease);
        mImageInfo = ImageInfo.create();
        if (imageInfo != null) {
            mImageInfo.copyFrom(imageInfo);
        }
    }

    public static ImageBuffer allocate(int capacity, ImageInfo imageInfo) {
        ConditionChecker.checkPositive(capacity, "capacity");
        // needRelease is true because this buffer owns the native memory it has just allocated.
        return new ImageBuffer(DirectBuffer.nativeAllocateNativeHeap(capacity), null, true, imageInfo);
    }

    /**
     * returns copied buffer of given image buffer.
     */
    public static ImageBuffer copyFrom(ImageBuffer other) {
        ConditionChecker.checkNotNull(other, "buffer");

        // The copy gets the full capacity of other, not just its remaining bytes, plus a copy of
        // its metadata.
        ImageBuffer copy = allocate(other.capacity(), other.getImageInfo());

        // backup limit and position of other & change limit and position of other for copy
        int limit = other.limit();
        int position = other.position();
        other.clear();

        copy.put(other);
        // rewind copy to position 0. data is ready to read now
        copy.rewind();

        // restore limit and position of other
        other.limit(limit);
        // Position is restored after limit because ByteBuffer-style buffers reject a position
        // beyond the current limit.
        other.position(position);

        return copy;
    }

    public static ImageBuffer wrap(ByteBuffer byteBuffer, boolean needRelease, ImageInfo imageInfo) {
        // duplicate shares the bytes but gives this buffer its own position and limit, so reading
        // it does not move the caller's ByteBuffer.
        return new ImageBuffer(byteBuffer.duplicate(), null, needRelease, imageInfo);
    }

    public void getAndUpdateImageInfo(ImageBuffer dst) {
        super.get(dst);
        // After the superclass copies the data into dst, dst's metadata is overwritten with a copy
        // of this buffer's metadata.
        dst.setImageInfo(mImageInfo);
    }

    public void putAndUpdateImageInfo(Image src, TotalCaptureResult captureResult) {
        super.put(src);
        // Metadata is rebuilt from the Image itself, which gives size, format, timestamp and
        // strides, plus the given capture result.
        setImageInfo(src, captureResult);
    }

    public void setImageInfo(ImageInfo imageInfo) {
        if (imageInfo == null) {
            this.mImageInfo.clear();
        } else {
            this.mImageInfo.copyFrom(imageInfo);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "ImageBuffer - buffer(%s), size(%s), format(%s), timestamp(%d)",
                mByteBuffer, mImageInfo.getSize(), mImageInfo.getFormat(), mImageInfo.getTimestamp());
    }

    public static ImageBuffer wrap(ByteBuffer byteBuffer, int offset, int length, boolean needRelease,
        ImageInfo imageInfo) {
        int limit = byteBuffer.limit();
        int position = byteBuffer.position();

        // Limit is set before position so that position stays within the new limit. slice then
        // covers bytes offset to offset+length-1, starting at its own position 0. For offset 100
        // and length 50, the view holds bytes 100..149 and has capacity 50. If offset+length
        // exceeds the capacity, ByteBuffer.limit throws IllegalArgumentException.
        byteBuffer.limit(offset + length).position(offset);
        ImageBuffer imageBuffer = new ImageBuffer(
            byteBuffer.slice(), null, needRelease, imageInfo);
        // The caller's window is put back, so wrapping a region leaves byteBuffer's position and
        // limit as they were.
        byteBuffer.limit(limit).position(position);
        return imageBuffer;
    }

    @Override
    public ImageBuffer duplicate() {
        // The view never releases memory itself. It names this buffer as its wrap buffer only when
        // this buffer owns memory or already wraps another buffer.
        return new ImageBuffer(mByteBuffer.duplicate(), (mWrapBuffer != null || mNeedRelease) ? this : null,
            false, mImageInfo);
    }

    @Override
    public ImageBuffer slice(int offset, int length) {
        int limit = mByteBuffer.limit();
        int position = mByteBuffer.position();

        // Uses the same region logic as the offset wrap, applied to this buffer's own ByteBuffer,
        // whose window is restored afterwards.
        mByteBuffer.limit(offset + length).position(offset);
        ImageBuffer imageBuffer = new ImageBuffer(mByteBuffer.slice(), (mWrapBuffer != null || mNeedRelease) ? this : null,
            false, mImageInfo);
        mByteBuffer.limit(limit).position(position);
        return imageBuffer;
    }

    public void getAndUpdateImageInfo(ImageFile dst) {
        super.get(dst);
        dst.setImageInfo(mImageInfo);
    }

    public void putAndUpdateImageInfo(ImageBuffer src) {
        super.put(src);
        // setImageInfo copies src's metadata, so src and this buffer do not end up sharing one
        // ImageInfo object.
        setImageInfo(src.mImageInfo);
    }

    public void setImageInfo(Image image, TotalCaptureResult captureResult) {
        if (image == null) {
            // A null Image clears all metadata instead of keeping stale values.
            this.mImageInfo.clear();
        } else {
            this.mImageInfo.copyFrom(image, captureResult);
        }
    }

    public void putAndUpdateImageInfo(ImageFile src) {
        super.put(src);
        setImageInfo(src.getImageInfo());
    }

    public static ImageBuffer wrap(DirectBuffer source, ImageInfo imageInfo) {
        return new ImageBuffer(source.mByteBuffer.duplicate(),
                (source.mWrapBuffer != null || source.mNeedRelease) ? source : null,
                false, imageInfo);
    }

    public static ImageBuffer wrap(DirectBuffer source, int offset, int length, ImageInfo imageInfo) {
        // Works like slice, but for any DirectBuffer source, and it takes caller-supplied metadata
        // instead of a copy of the source's.
        int limit = source.mByteBuffer.limit();
        int position = source.mByteBuffer.position();

        source.mByteBuffer.limit(offset + length).position(offset);
        ImageBuffer imageBuffer = new ImageBuffer(source.mByteBuffer.slice(),
                (source.mWrapBuffer != null || source.mNeedRelease) ? source : null,
                false, imageInfo);
        source.mByteBuffer.limit(limit).position(position);
        return imageBuffer;
    }

    public ImageInfo getImageInfo() {
        // Returns the live object, so edits made through it change this buffer's metadata.
        return mImageInfo;
    }
}
