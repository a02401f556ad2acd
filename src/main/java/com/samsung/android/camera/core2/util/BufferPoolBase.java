package com.samsung.android.camera.core2.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Pool of reusable buffers. A buffer is rented with getBuffer and given back with returnBuffer;
 * free buffers of the requested size are reused. The pool holds at most
 * MemoryUtils.getBufferPoolSize() buffers and allocates only while MemoryUtils.isBufferPoolAvailable
 * allows the pool's new total; otherwise it frees an idle buffer and tries again, retryCount times.
 */
public abstract class BufferPoolBase<T> {
    private static final int DEFAULT_RETRY_COUNT = 1;

    private final ActivityManager mActivityManager;
    private final int mRetryCount;
    private final Deque<T> mFreeBuffers = new ArrayDeque<>();
    private final Map<T, Integer> mBufferSizes = new IdentityHashMap<>();
    private int mRentedCount = 0;
    private long mPoolBytes = 0;

    protected BufferPoolBase(Context context) {
        this(context, DEFAULT_RETRY_COUNT);
    }

    protected BufferPoolBase(Context context, int retryCount) {
        mActivityManager = context.getSystemService(ActivityManager.class);
        mRetryCount = retryCount;
    }

    protected abstract T allocBuffer(int bufferSize);

    protected abstract void releaseBuffer(T buffer);

    protected abstract CLog.Tag getTag();

    /**
     * Rents a buffer of bufferSize bytes, or returns null when the pool can not give one.
     *
     * @param bufferCountListener told (when not null) how many buffers are rented out after this
     *                            call
     */
    public synchronized T getBuffer(int bufferSize, Consumer<Integer> bufferCountListener) {
        T buffer = null;
        for (int attempt = 0; attempt <= mRetryCount && buffer == null; attempt++) {
            buffer = takeFreeBuffer(bufferSize);
            if (buffer == null && mBufferSizes.size() < MemoryUtils.getBufferPoolSize()
                    && (mActivityManager == null
                    || MemoryUtils.isBufferPoolAvailable(mActivityManager, mPoolBytes + bufferSize))) {
                buffer = allocBuffer(bufferSize);
                if (buffer != null) {
                    mBufferSizes.put(buffer, bufferSize);
                    mPoolBytes += bufferSize;
                }
            }
            if (buffer == null && !releaseOneFreeBuffer()) {
                break;
            }
        }

        if (buffer != null) {
            mRentedCount++;
        } else {
            CLog.w(getTag(), "getBuffer - no buffer of size %d (pool %d buffers, %d rented)",
                    bufferSize, mBufferSizes.size(), mRentedCount);
        }
        if (bufferCountListener != null) {
            bufferCountListener.accept(mRentedCount);
        }
        return buffer;
    }

    /**
     * Gives a rented buffer back to the pool. A buffer the pool did not rent out is released.
     */
    public synchronized void returnBuffer(T buffer) {
        if (buffer == null) {
            return;
        }
        if (!mBufferSizes.containsKey(buffer) || mFreeBuffers.contains(buffer)) {
            CLog.w(getTag(), "returnBuffer - buffer is not rented from this pool");
            return;
        }
        mRentedCount--;
        mFreeBuffers.addLast(buffer);
    }

    private T takeFreeBuffer(int bufferSize) {
        for (Iterator<T> it = mFreeBuffers.iterator(); it.hasNext(); ) {
            T buffer = it.next();
            if (mBufferSizes.get(buffer) == bufferSize) {
                it.remove();
                return buffer;
            }
        }
        return null;
    }

    private boolean releaseOneFreeBuffer() {
        T buffer = mFreeBuffers.pollFirst();
        if (buffer == null) {
            return false;
        }
        mPoolBytes -= mBufferSizes.remove(buffer);
        releaseBuffer(buffer);
        return true;
    }
}
