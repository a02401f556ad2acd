/*
 * Declares a listener that receives a new adaptive lens snapshot together with the CamDevice it
 * came from. It also declares the mutable holder that carries three optional Integer fields:
 * condition, mode state and mode. The holder starts with all fields null and can be filled through
 * the constructor or the setters. reset clears it back to that state, so one instance can be
 * reused.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface AdaptiveLensModeInfoCallback extends MakerCallback {

    void onAdaptiveLensModeInfoChanged(AdaptiveLensModeInfo newAdaptiveLensModeInfo, CamDevice camDevice);

    /**
     * These annotations declare no elements and are kept only in source, so they mark intent on
     * the Integer values but nothing checks those values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface AdaptiveLensModeState {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AdaptiveLensMode {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AdaptiveLensCondition {}

    class AdaptiveLensModeInfo {
        private Integer mAdaptiveLensCondition = null;
        private Integer mAdaptiveLensModeState = null;
        private Integer mAdaptiveLensMode = null;

        public AdaptiveLensModeInfo() {}

        public AdaptiveLensModeInfo(@AdaptiveLensCondition Integer adaptiveLensCondition, @AdaptiveLensModeState Integer adaptiveLensModeState, @AdaptiveLensMode Integer adaptiveLensMode) {
            mAdaptiveLensCondition = adaptiveLensCondition;
            mAdaptiveLensModeState = adaptiveLensModeState;
            mAdaptiveLensMode = adaptiveLensMode;
        }

        public void reset() {
            mAdaptiveLensCondition = null;
            mAdaptiveLensModeState = null;
            mAdaptiveLensMode = null;
        }

        @Override
        public String toString() {
            // A null field prints as null rather than throwing, and Locale.UK keeps number
            // formatting fixed whatever the device locale.
            return String.format(Locale.UK,
                    "AdaptiveLensCondition(%d), AdaptiveLensModeState(%d), AdaptiveLensMode(%d)",
                    mAdaptiveLensCondition, mAdaptiveLensModeState, mAdaptiveLensMode);
        }

        public @AdaptiveLensCondition Integer getAdaptiveLensCondition() { return mAdaptiveLensCondition; }

        public @AdaptiveLensMode Integer getAdaptiveLensMode() { return mAdaptiveLensMode; }

        public @AdaptiveLensModeState Integer getAdaptiveLensModeState() { return mAdaptiveLensModeState; }

        public void setAdaptiveLensCondition(@AdaptiveLensCondition Integer adaptiveLensCondition) { mAdaptiveLensCondition = adaptiveLensCondition; }

        public void setAdaptiveLensMode(@AdaptiveLensMode Integer adaptiveLensMode) { mAdaptiveLensMode = adaptiveLensMode; }

        public void  setAdaptiveLensModeState(@AdaptiveLensModeState Integer adaptieLensModeState) { mAdaptiveLensModeState = adaptieLensModeState; }
    }
}
