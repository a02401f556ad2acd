/*
 * Defines the hyperlapse listener and HyperlapseInfo, a mutable pair of boxed state and trigger
 * values. A producer fills the pair, passes it to onHyperlapseInfoChanged with a frame number, and
 * can clear it with reset for reuse.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface HyperlapseInfoCallback extends MakerCallback {

    class HyperlapseInfo {
        /**
         * Boxed so null can mean not reported; reset and the no-argument constructor both leave
         * state and trigger null.
         */
        private Integer mHyperlapseState;
        private Integer mHyperlapseTrigger;

        public HyperlapseInfo() {

        }

        public void reset() {
            mHyperlapseState = null;
            mHyperlapseTrigger = null;
        }

        public HyperlapseInfo(Integer hyperlapseState,
                Integer hyperlapseTrigger) {
            mHyperlapseState = hyperlapseState;
            mHyperlapseTrigger = hyperlapseTrigger;
        }

        @HyperlapseState
        public Integer getHyperlapseState() {
            return mHyperlapseState;
        }

        public Integer getHyperlapseTrigger() {
            return mHyperlapseTrigger;
        }

        public void setHyperlapseState(@HyperlapseState Integer hyperlapseState) {
            mHyperlapseState = hyperlapseState;
        }

        public void setHyperlapseTrigger(@HyperlapseTrigger Integer hyperlapseTrigger) {
            mHyperlapseTrigger = hyperlapseTrigger;
        }

        @Override
        public String toString() {
            // %d prints a null field as "null", so a cleared holder formats as
            // "HyperlapseState(null), HyperlapseTrigger(null)".
            return String.format(Locale.UK, "HyperlapseState(%d), HyperlapseTrigger(%d)",
                    mHyperlapseState, mHyperlapseTrigger);
        }

    }


    /**
     * Source-retention markers for state and trigger values; they are discarded at compile time
     * and check nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface HyperlapseState {

    }


    @Retention(RetentionPolicy.SOURCE)
    @interface HyperlapseTrigger {

    }


    void onHyperlapseInfoChanged(Long frameNumber,
            HyperlapseInfo hyperlapseinfo, CamDevice camDevice);
}
