/*
 * Reports a change in super slow motion with a timestamp and a mutable info holder. The holder
 * keeps mode, state and trigger as nullable Integers, plus an array of HalFrc results. The
 * no-argument constructor and reset leave all four fields null, and each setter fills one field.
 * Three source-retained annotations mark which integers are modes, states or triggers, and none of
 * them is checked at runtime.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface SuperSlowMotionInfoCallback extends MakerCallback {
    void onSuperSlowMotionInfoChanged(final Long timestamp,
                                      final SuperSlowMotionInfo superSlowMotionInfo,
                                      final CamDevice camDevice);


    class SuperSlowMotionInfo {

        private Integer mSuperSlowMotionMode;
        private Integer mSuperSlowMotionState;
        private Integer mSuperSlowMotionTrigger;
        private long[] mSuperSlowMotionHalFrcResults;

        public SuperSlowMotionInfo() {

        }

        /**
         * Nulls all four fields, dropping the array reference too, which puts the holder back in
         * the state the no-argument constructor leaves.
         */
        public void reset() {
            mSuperSlowMotionMode = null;
            mSuperSlowMotionState = null;
            mSuperSlowMotionTrigger = null;
            mSuperSlowMotionHalFrcResults = null;
        }

        @Override
        public String toString() {
            // A null Integer prints as null through %d, and Arrays.toString prints a null array as
            // null or the elements as a list, for example [1, 2].
            return String.format(Locale.UK, "SuperSlowMotionMode(%d), SuperSlowMotionState(%d), SuperSlowMotionTrigger(%d), SuperSlowMotionHalFrcResults(%s)",
                    mSuperSlowMotionMode, mSuperSlowMotionState, mSuperSlowMotionTrigger, Arrays.toString(mSuperSlowMotionHalFrcResults));
        }

        public SuperSlowMotionInfo(@SuperSlowMotionMode Integer superSlowMotionMode,
                                   @SuperSlowMotionState Integer superSlowMotionState,
                                   @SuperSlowMotionTrigger Integer superSlowMotionTrigger,
                                   long[] superSlowMotionHalFrcResults) {
            this.mSuperSlowMotionMode = superSlowMotionMode;
            this.mSuperSlowMotionState = superSlowMotionState;
            this.mSuperSlowMotionTrigger = superSlowMotionTrigger;
            // The array is stored by reference, not copied, so a caller that later writes into its
            // own array changes what this holder reports.
            this.mSuperSlowMotionHalFrcResults = superSlowMotionHalFrcResults;
        }

        /**
         * Returns the stored array itself, so writes made by the receiver go straight into the
         * holder's contents.
         */
        public long[] getSuperSlowMotionHalFrcResults() {
            return mSuperSlowMotionHalFrcResults;
        }

        public Integer getSuperSlowMotionMode() {
            return mSuperSlowMotionMode;
        }

        public Integer getSuperSlowMotionState() {
            return mSuperSlowMotionState;
        }

        public Integer getSuperSlowMotionTrigger() {
            return mSuperSlowMotionTrigger;
        }

        public void setSuperSlowMotionHalFrcResults(long[] superSlowMotionHalFrcResults) {
            // Like the constructor, this keeps the caller's array reference, and passing null
            // clears the results.
            this.mSuperSlowMotionHalFrcResults = superSlowMotionHalFrcResults;
        }

        public void setSuperSlowMotionMode(@SuperSlowMotionMode Integer superSlowMotionMode) {
            this.mSuperSlowMotionMode = superSlowMotionMode;
        }

        public void setSuperSlowMotionState(@SuperSlowMotionState Integer superSlowMotionState) {
            this.mSuperSlowMotionState = superSlowMotionState;
        }

        public void setSuperSlowMotionTrigger(@SuperSlowMotionTrigger Integer superSlowMotionTrigger) {
            this.mSuperSlowMotionTrigger = superSlowMotionTrigger;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SuperSlowMotionTrigger {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SuperSlowMotionState {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface SuperSlowMotionMode {
    }
}
