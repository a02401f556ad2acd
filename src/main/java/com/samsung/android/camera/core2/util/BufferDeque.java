/*
 * Keeps a fixed pool of capacity ImageBuffers, each size bytes, wrapped in BufferSlots numbered
 * from 0, and moves them between three collections guarded by one fair lock: free slots, ready
 * slots holding data, and slots handed to consumers. Producers call addFirstBuffer or
 * addLastBuffer, which take a free slot, or the front ready slot when none is free, then fill it
 * outside the lock and push it onto the ready deque. Consumers take ready slots with the remove
 * methods and must hand them back through releaseBuffer. After close, every call that changes the
 * collections throws IllegalStateException.
 */
package com.samsung.android.camera.core2.util;

import static com.samsung.android.camera.core2.util.ConditionChecker.checkNotNull;
import static com.samsung.android.camera.core2.util.ConditionChecker.checkPositive;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

public class BufferDeque {
    /**
     * Pairs a preallocated buffer with its index; since no equals is defined, releaseBuffer
     * matches slots by object identity.
     */
    public static class BufferSlot {
        private final ImageBuffer mBuffer;
        private final long mId;

        private BufferSlot(long id, ImageBuffer buffer) {
            mId = id;
            mBuffer = buffer;
        }

        public ImageBuffer getBuffer() {
            return mBuffer;
        }

        public long getId() {
            return mId;
        }
    }

    private static final CLog.Tag TAG = new CLog.Tag("BufferDeque");
    protected static final boolean DEBUG = false;
    /**
     * Fair, so waiting threads get the lock in arrival order; it guards the three collections and
     * mClosed.
     */
    protected final ReentrantLock mLock = new ReentrantLock(true);
    /**
     * Free slots; all capacity slots start here, in id order.
     */
    protected final Deque<BufferSlot> mNoneDeque = new ArrayDeque<>();
    protected final Deque<BufferSlot> mReadyDeque = new ArrayDeque<>();
    /**
     * Slots given to consumers; only these are accepted back by releaseBuffer.
     */
    protected final List<BufferSlot> mLockedList = new ArrayList<>();
    protected final int mCapacity;
    protected final int mSize;
    protected boolean mClosed;

    public BufferDeque(int capacity, int size) {
        checkPositive(capacity, "capacity");
        checkPositive(size, "size");

        mCapacity = capacity;
        mSize = size;

        for (int i = 0; i < mCapacity; ++i) {
            mNoneDeque.addLast(new BufferSlot(i, ImageBuffer.allocate(mSize, null)));
        }
    }

    private void dump(String label) {
        mLock.lock();
        try {
            CLog.i(TAG, "%s - N %d, R %d, L %d", label,
                    mNoneDeque.size(), mReadyDeque.size(), mLockedList.size());
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Called without mLock held, so a slow copy does not block other threads. The slot sits in no
     * collection meanwhile, so no other thread can reach it. Rewinding first makes every copy
     * start at offset 0.
     */
    private void putBufferIntoImageBuffer(Object buffer, BufferSlot faBufferSlot,
            TotalCaptureResult result) {
        try {
            ImageBuffer imageBuffer = faBufferSlot.getBuffer();
            imageBuffer.rewind();
            if (buffer instanceof byte[]) {
                imageBuffer.put((byte[]) buffer);
            } else if (buffer instanceof ByteBuffer) {
                imageBuffer.put((ByteBuffer) buffer);
            } else if (buffer instanceof ImageBuffer) {
                imageBuffer.putAndUpdateImageInfo((ImageBuffer) buffer);
            } else if (buffer instanceof Image) {
                imageBuffer.putAndUpdateImageInfo((Image) buffer, result);
            } else if (buffer instanceof DirectBuffer) {
                imageBuffer.put((DirectBuffer) buffer);
            } else {
                throw new IllegalArgumentException("Not supported buffer type");
            }
        } catch (Exception e) {
            // On any failure the slot goes back to the free list so the pool keeps its size,
            // unless the deque was closed meanwhile; the original exception is rethrown.
            mLock.lock();
            try {
                if (!mClosed) {
                    mNoneDeque.addLast(faBufferSlot);
                }
            } finally {
                mLock.unlock();
            }
            throw e;
        }
    }

    public void addFirstBuffer(Object buffer, TotalCaptureResult result) {
        checkNotNull(buffer, "buffer");

        // When no slot is free, this reuses a ready slot and drops its data; if every slot is with
        // consumers, removeFirst throws NoSuchElementException.
        BufferSlot faBufferSlot = findBufferSlot();
        putBufferIntoImageBuffer(buffer, faBufferSlot, result);
        mLock.lock();
        try {
            // If close ran while the slot was being filled, the slot is dropped rather than
            // queued.
            if (mClosed) {
                throw new IllegalStateException("addFirstBuffer is fail - bufferDeque is closed");
            }
            // The newest entry goes to the front, so the next removeFirstBuffer returns it.
            mReadyDeque.addFirst(faBufferSlot);
            if (DEBUG) dump("after addFirstBuffer");
        } finally {
            mLock.unlock();
        }
    }

    public void addLastBuffer(Object buffer, TotalCaptureResult result) {
        checkNotNull(buffer, "buffer");

        BufferSlot faBufferSlot = findBufferSlot();
        putBufferIntoImageBuffer(buffer, faBufferSlot, result);
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException("addLastBuffer is fail - bufferDeque is closed");
            }
            // Appending keeps the ready deque oldest-first when read from the front.
            mReadyDeque.addLast(faBufferSlot);
            if (DEBUG) dump("after addLastBuffer");
        } finally {
            mLock.unlock();
        }
    }

    public void clear() {
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException("clear is fail - bufferDeque is closed");
            }

            // Moves every ready slot back to the free list; slots held by consumers are left
            // alone.
            for (BufferSlot faBufferSlot = mReadyDeque.pollFirst();
                 faBufferSlot != null;
                 faBufferSlot = mReadyDeque.pollFirst()
            ) {
                mNoneDeque.addLast(faBufferSlot);
            }
        } finally {
            mLock.unlock();
        }
    }

    public void close() {
        mLock.lock();
        try {
            if (!mClosed) {
                // Slots still held by consumers are forgotten, and releaseBuffer rejects them from
                // now on.
                mNoneDeque.clear();
                mReadyDeque.clear();
                mLockedList.clear();
                mClosed = true;
            }
        } finally {
            mLock.unlock();
        }
    }

    protected BufferSlot findBufferSlot() {
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException("findBufferSlot is fail - bufferDeque is closed");
            }

            BufferSlot faBufferSlot;
            try {
                // A free slot is preferred. Otherwise the front ready slot is evicted, which is
                // the oldest entry when producers use addLastBuffer.
                faBufferSlot = mNoneDeque.removeFirst();
            } catch (NoSuchElementException e) {
                faBufferSlot = mReadyDeque.removeFirst();
            }
            if (DEBUG) dump("after findBufferSlot");
            return faBufferSlot;
        } finally {
            mLock.unlock();
        }
    }

    public void releaseBuffer(BufferSlot bufferSlot) {
        checkNotNull(bufferSlot, "bufferSlot");

        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException("releaseBuffer is fail - bufferDeque is closed");
            }
            // A slot released twice fails the second time, because the first release already took
            // it out of the list.
            if (!mLockedList.remove(bufferSlot)) {
                throw new IllegalArgumentException(
                        "releaseBuffer is fail - buffer is not taken from this");
            }

            mNoneDeque.addLast(bufferSlot);
            if (DEBUG) dump("after releaseBuffer");
        } finally {
            mLock.unlock();
        }
    }

    public BufferSlot removeFirstBuffer() {
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException("removeFirstBuffer is fail - bufferDeque is closed");
            }

            // Throws NoSuchElementException when nothing is ready. The slot is recorded as locked
            // so that only releaseBuffer can return it to the pool.
            BufferSlot bufferSlot = mReadyDeque.removeFirst();
            mLockedList.add(bufferSlot);
            if (DEBUG) dump("after removeFirstBuffer");
            return bufferSlot;
        } finally {
            mLock.unlock();
        }
    }

    public BufferSlot removeFirstBufferAndClear() {
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException(
                        "removeFirstBufferAndClear is fail - bufferDeque is closed");
            }

            BufferSlot bufferSlot = mReadyDeque.removeFirst();
            mLockedList.add(bufferSlot);

            // clear takes mLock again, which works because ReentrantLock is reentrant. The slot
            // just taken is already in mLockedList, so it is not recycled.
            clear();
            if (DEBUG) dump("after removeFirstBufferAndClear");
            return bufferSlot;
        } finally {
            mLock.unlock();
        }
    }

    public BufferSlot removeLastBuffer() {
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException("removeLastBuffer is fail - bufferDeque is closed");
            }

            // Takes from the back: the newest entry under addLastBuffer, the oldest under
            // addFirstBuffer.
            BufferSlot bufferSlot = mReadyDeque.removeLast();
            mLockedList.add(bufferSlot);
            if (DEBUG) dump("after removeLastBuffer");
            return bufferSlot;
        } finally {
            mLock.unlock();
        }
    }

    public BufferSlot removeLastBufferAndClear() {
        mLock.lock();
        try {
            if (mClosed) {
                throw new IllegalStateException(
                        "removeLastBufferAndClear is fail - bufferDeque is closed");
            }

            BufferSlot bufferSlot = mReadyDeque.removeLast();
            mLockedList.add(bufferSlot);

            clear();
            if (DEBUG) dump("after removeLastBufferAndClear");
            return bufferSlot;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Bytes allocated per slot buffer, fixed at construction.
     */
    public int getBufferSize() {
        return mSize;
    }

    public int getCapacity() {
        return mCapacity;
    }
}
