/*
 * Blocking variant of BufferDeque: a caller adding with no free slot waits on mSlotFreed until
 * release, clear or close signals it.
 */
package com.samsung.android.camera.core2.util;

import java.util.concurrent.locks.Condition;

/**
 * A BufferDeque that never overwrites a filled slot: with no free slot, adding waits until a slot
 * is released or cleared, or the deque is closed.
 */
public class BlockingBufferDeque extends BufferDeque {
    private final Condition mSlotFreed = mLock.newCondition();

    public BlockingBufferDeque(int capacity, int size) {
        super(capacity, size);
    }

    @Override
    protected BufferSlot findBufferSlot() {
        mLock.lock();
        try {
            // A loop rather than one wait, because signalAll wakes every waiter and only one may
            // get the freed slot; after close it stops waiting and calls the base method even with
            // no free slot.
            while (!mClosed && mNoneDeque.isEmpty()) {
                // An interrupt does not end the wait; only releaseBuffer, clear or close can wake
                // it.
                mSlotFreed.awaitUninterruptibly();
            }
            return super.findBufferSlot();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void releaseBuffer(BufferSlot bufferSlot) {
        mLock.lock();
        try {
            super.releaseBuffer(bufferSlot);
            // Signalled while the lock is still held, as a Condition requires, so no waiter can
            // miss the freed slot.
            mSlotFreed.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void clear() {
        mLock.lock();
        try {
            super.clear();
            mSlotFreed.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void close() {
        mLock.lock();
        try {
            super.close();
            mSlotFreed.signalAll();
        } finally {
            mLock.unlock();
        }
    }
}
