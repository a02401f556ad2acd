package com.samsung.android.camera.core2.util;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BlockingReference is wrapper class for holding reference of type T.
 * if reference of type T is not set, before get method is called, the {@link #get()} method will block,
 * until objected is set to BlockingReference by set method.
 *
 * @param <T> - type of the held reference
 */
public class BlockingReference<T> {
    private static final CLog.Tag TAG = new CLog.Tag(BlockingReference.class.getSimpleName());

    /**
     * volatile lets get and getNow read the value without taking the lock.
     */
    private volatile T mRefer;
    /**
     * A fair lock hands the lock to waiting threads in arrival order.
     */
    private final ReentrantLock mLock = new ReentrantLock(/* fair */ true);
    private final Condition mCondition = mLock.newCondition();

    /**
     * Get object that that is set.
     *
     * @return - type of T
     */
    @Nullable
    public T get() {
        // The value is read once into a local, so a concurrent set(null) cannot turn a non-null
        // check into a null return.
        T refer = mRefer;
        if (refer != null) {
            return refer;
        }
        mLock.lock();
        try {
            // Re-checked after every wake, since await may return without a matching set.
            while (mRefer == null) {
                mCondition.await();
            }
            refer = mRefer;
        } catch (InterruptedException e) {
            CLog.e(TAG, "get is failed : " + e);
            return null;
        } finally {
            mLock.unlock();
        }
        return refer;
    }

    /**
     * set object of type T to BlockingReference.
     * all waiting thread will start execute.
     *
     * @param refer - set of type T.
     */
    public void set(@Nullable T refer) {
        mLock.lock();
        try {
            // Waiters exist only while the value is null, so only the null to non-null change
            // signals. Signalling before the assignment is fine because no waiter runs until the
            // lock is released.
            if (mRefer == null && refer != null) {
                mCondition.signalAll();
            }
            mRefer = refer;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Get object that that is set.
     * when this method is called before reference is set with {@link #set} method,
     * this method will blocked until given time is elapsed or reference is set.
     *
     * @param time - max time that be blocked.
     * @param unit - time unit.
     * @return - type of T. when the object that you want is not set to BlockingReference with specific time,
     * this method throw {@link TimeoutException}.
     * @throws TimeoutException - thrown if specific time is elapsed.
     */
    public T get(long time, TimeUnit unit) throws TimeoutException {
        T refer = mRefer;
        if (refer != null) {
            return refer;
        }
        mLock.lock();
        try {
            // The budget is kept in nanoseconds, so each wait is measured exactly.
            long delayTime = unit.toNanos(time);
            while (mRefer == null) {
                long startNanoTime = System.nanoTime();
                boolean occurred = mCondition.await(delayTime, TimeUnit.NANOSECONDS);
                if (!occurred) {
                    throw new TimeoutException(String
                            .format(Locale.UK, "get reference is failed : waiting time(%d %s) elapsed",
                                    time, unit.toString().toLowerCase(Locale.UK)));
                }
                long endNanoTime = System.nanoTime();
                // Elapsed nanoseconds are subtracted from the budget without truncation.
                delayTime -= (endNanoTime - startNanoTime);
                if (delayTime <= 0) {
                    throw new TimeoutException(String
                            .format(Locale.UK, "get reference is failed : waiting time(%d %s) elapsed",
                                    time, unit.toString().toLowerCase(Locale.UK)));
                }
            }
            // Read under the lock, so the value that ended the loop is the one returned.
            refer = mRefer;
        } catch (InterruptedException e) {
            CLog.e(TAG, "get is failed : " + e);
            return null;
        } finally {
            mLock.unlock();
        }
        return refer;
    }

    /**
     * Get object that  that is set. when the object that you want is not set,
     * this method return null immediately. if this methods returns null, it is not guaranteed that target of T set.
     *
     * @return type of T.
     */
    @Nullable
    public T getNow() {
        // Never blocks. A null only means nothing was set at the moment of the read.
        return mRefer;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "BlockingReference - refer(%s)", mRefer);
    }
}
