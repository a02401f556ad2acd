package com.samsung.android.camera.core2.util;

import java.util.concurrent.TimeUnit;

/**
 * Tracks whether a set duration has passed since the last checkTime or setElapseTime call.
 */
public class TimeChecker {
    private ElapseTimeChecker mElapseTimeChecker;

    public TimeChecker(long elapseTime, TimeUnit timeUnit) {
        mElapseTimeChecker = new ElapseTimeChecker(elapseTime, timeUnit);
    }

    /**
     * Checks time and update lastCheckTime.
     */
    public void checkTime() {
        mElapseTimeChecker.checkTime();
    }

    /**
     * Returns elapseTime.
     *
     * @param timeUnit specify timeUnit of the returned elapseTime
     */
    public long getElapseTime(TimeUnit timeUnit) {
        return mElapseTimeChecker.getElapseTime(timeUnit);
    }

    /**
     * Returns the value indicating whether elapseTime is over or not.
     */
    public boolean isElapsed() {
        return mElapseTimeChecker.isElapsed();
    }

    public void setElapseTime(long time, TimeUnit timeUnit) {
        mElapseTimeChecker.setElapseTime(time, timeUnit);
    }

    private static class ElapseTimeChecker {
        /**
         * Duration to elapse.
         */
        private long mElapseTime;

        /**
         * Unit of elapseTime.
         */
        private TimeUnit mTimeUnit;

        /**
         * Last time in nanoTime when checkTime was called or elapseTime was set.
         */
        private long mLastCheckTime;

        ElapseTimeChecker(long elapseTime, TimeUnit timeUnit) {
            setElapseTime(elapseTime, timeUnit);
        }

        /**
         * Returns elapseTime.
         *
         * @param timeUnit specify timeUnit of the returned elapseTime
         */
        public long getElapseTime(TimeUnit timeUnit) {
            ConditionChecker.checkNotNull(timeUnit, "timeUnit");
            // Conversion truncates, so 1500 ms reported in SECONDS is 1.
            return timeUnit.convert(mElapseTime, mTimeUnit);
        }

        /**
         * Sets elapseTime.
         *
         * @param elapseTime elapseTime to set. A non-negative value required.
         * @param timeUnit   unit of elapseTime to set.
         */
        public void setElapseTime(long elapseTime, TimeUnit timeUnit) {
            // Negative durations are rejected.
            ConditionChecker.checkNonnegative(elapseTime, "elapseTime");
            ConditionChecker.checkNotNull(timeUnit, "timeUnit");

            mElapseTime = elapseTime;
            mTimeUnit = timeUnit;
            // Setting a new duration also restarts the measurement window.
            checkTime();
        }

        /**
         * Checks time and update lastCheckTime.
         */
        public void checkTime() {
            mLastCheckTime = System.nanoTime();
        }

        /**
         * Returns whether elapseTime is over since the last check time or not.
         */
        public boolean isElapsed() {
            // nanoTime is monotonic, so wall-clock changes do not affect the result.
            long diffInNanoSeconds = System.nanoTime() - mLastCheckTime;
            long elapseTimeInNanoSeconds = mTimeUnit.toNanos(mElapseTime);
            // The difference is compared in nanoseconds, so it is not truncated to the duration's
            // unit before comparing.
            return diffInNanoSeconds >= elapseTimeInNanoSeconds;
        }
    }
}
