package com.samsung.android.camera.core2.util;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with an enable flag. Work that runs only while the flag is on takes the lock with
 * lockIfFlagEnabled(); turning the flag off waits until such work has unlocked.
 */
public class FlagLock {
    private final ReentrantLock mLock = new ReentrantLock();
    private boolean mFlag = false;

    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        mLock.unlock();
    }

    /**
     * Takes the lock and keeps it only when the flag is on.
     *
     * @return true when the lock is held and the caller must unlock
     */
    public boolean lockIfFlagEnabled() {
        mLock.lock();
        if (mFlag) {
            return true;
        }
        mLock.unlock();
        return false;
    }

    public void enableFlag(boolean enable) {
        mLock.lock();
        try {
            mFlag = enable;
        } finally {
            mLock.unlock();
        }
    }
}
