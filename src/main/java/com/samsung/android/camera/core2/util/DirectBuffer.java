/*
 * Wraps a direct ByteBuffer, held by the base class as mByteBuffer, and links it to native heap
 * memory that allocate gets through JNI and release frees once, only when mNeedRelease is set.
 * Callers can rent the inner buffer and must return the same object; release throws while any
 * rental is still out. slice and duplicate make views that never free memory but hold their owning
 * parent, so the parent stays reachable while a view exists. loadLibrary must run before any
 * native method.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.nio.ByteBuffer;
import java.util.Locale;

public class DirectBuffer extends BufferBase {
    private static final CLog.Tag TAG = new CLog.Tag("DirectBuffer");

    /**
     * Count of rentByteBuffer calls not yet matched by returnByteBuffer, changed only under this
     * object's lock.
     */
    private int mRentByteBufferCount;
    private boolean mIsReleased;

    protected final DirectBuffer mWrapBuffer;
    protected final boolean mNeedRelease;

    protected DirectBuffer(ByteBuffer byteBuffer, DirectBuffer wrapBuffer, boolean needRelease) {
        super(byteBuffer);

        if (!byteBuffer.isDirect()) {
            throw new IllegalArgumentException("allocate fail - byteBuffer is not direct");
        }

        // wrapBuffer keeps the parent buffer referenced by sliced or duplicated buffers,
        // only buffers with needRelease free the native heap
        mWrapBuffer = wrapBuffer;
        mNeedRelease = needRelease;
    }

    /**
     * Capacity must be at least 1; the result owns its native memory.
     */
    public static DirectBuffer allocate(int capacity) {
        ConditionChecker.checkPositive(capacity, "capacity");

        return new DirectBuffer(nativeAllocateNativeHeap(capacity), null, true);
    }

    public static DirectBuffer copyFrom(DirectBuffer src) {
        ConditionChecker.checkNotNull(src, "buffer");

        DirectBuffer dstBuffer = allocate(src.capacity());

        int srcLimit = src.limit();
        int srcPosition = src.position();
        // clear sets position 0 and limit to capacity so put copies every byte; with capacity 100,
        // position 10 and limit 50, all 100 bytes are copied and src goes back to 10 and 50.
        src.clear();

        dstBuffer.put(src);
        dstBuffer.rewind();

        src.limit(srcLimit);
        src.position(srcPosition);

        return dstBuffer;
    }

    public static void loadLibrary() {
        CLog.i(TAG, "loadLibrary E");
        System.loadLibrary("directbuffer-jni");
        CLog.i(TAG, "loadLibrary X");
    }

    public static DirectBuffer wrap(ByteBuffer byteBuffer, boolean needRelease) {
        // duplicate gives this wrapper its own position and limit, apart from the caller's buffer.
        return new DirectBuffer(byteBuffer.duplicate(), null, needRelease);
    }

    public synchronized void release() {
        if (mIsReleased) {
            return;
        }
        mIsReleased = true;

        if (mRentByteBufferCount > 0) {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "can't release native buffer because some rented buffers(count %d) are not returned yet. it will make memory leak!",
                    mRentByteBufferCount));
        }

        if (mNeedRelease) {
            nativeReleaseNativeHeap(mByteBuffer);
        }
    }

    /**
     * Hands out the inner buffer itself, not a copy.
     */
    public synchronized ByteBuffer rentByteBuffer() {
        mRentByteBufferCount++;
        return mByteBuffer;
    }

    public synchronized void returnByteBuffer(ByteBuffer byteBuffer) {
        // Checked by identity, so only the object from rentByteBuffer is accepted.
        if (byteBuffer != mByteBuffer) {
            throw new IllegalArgumentException("input byteBuffer isn't equal with original buffer");
        }
        mRentByteBufferCount--;
    }

    public DirectBuffer slice(int offset, int length) {
        int oldLimit = mByteBuffer.limit();
        int oldPos = mByteBuffer.position();

        // Limit is set before position because position can't pass the current limit; offset 8 and
        // length 16 give a 16-byte view of bytes 8 to 23.
        mByteBuffer.limit(offset + length).position(offset);
        DirectBuffer ret = new DirectBuffer(mByteBuffer.slice(),
                (mWrapBuffer != null || mNeedRelease) ? this : null, false);
        mByteBuffer.limit(oldLimit).position(oldPos);
        return ret;
    }

    public static DirectBuffer wrap(ByteBuffer buffer, int offset, int length, boolean needRelease) {
        int oldLimit = buffer.limit();
        int oldPos = buffer.position();

        buffer.limit(offset + length).position(offset);
        DirectBuffer ret = new DirectBuffer(buffer.slice(), null, needRelease);
        buffer.limit(oldLimit).position(oldPos);
        return ret;
    }

    protected static native ByteBuffer nativeAllocateNativeHeap(int size);

    private native void nativeReleaseNativeHeap(ByteBuffer byteBuffer);

    public DirectBuffer duplicate() {
        return new DirectBuffer(mByteBuffer.duplicate(), (mWrapBuffer != null || mNeedRelease) ? this : null, false);
    }

    @Override
    protected void finalize() {
        release();
    }
}
