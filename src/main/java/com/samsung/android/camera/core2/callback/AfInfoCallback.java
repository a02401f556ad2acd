/*
 * Declares a listener for autofocus updates that takes a frame timestamp, a new AfInfo and the
 * CamDevice, and also declares the AfInfo holder with nullable mode, state, trigger and region
 * fields. Every field starts null and is set through the constructor or a setter. reset clears all
 * four fields, so an instance can be refilled.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface AfInfoCallback extends MakerCallback {

    void onAfInfoChanged(Long frameTimestamp, AfInfo newAfInfo, CamDevice camDevice);

    @Retention(RetentionPolicy.SOURCE)
    @interface AfMode {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AfState {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AfTrigger {}

    class AfInfo {

        private Integer mAfMode = null;
        private Integer mAfState = null;
        private Integer mAfTrigger = null;
        /**
         * Stored and returned by reference, not copied, so later edits to the passed array also
         * change this object's regions.
         */
        private MeteringRectangle[] mAfRegions = null;

        public AfInfo() {}

        public AfInfo(@AfMode Integer afMode,
                      @AfState Integer afState, @AfTrigger Integer afTrigger, MeteringRectangle[] afRegions) {
            mAfMode = afMode;
            mAfState = afState;
            mAfTrigger = afTrigger;
            mAfRegions = afRegions;
        }

        public void reset() {
            mAfMode = null;
            mAfState = null;
            mAfTrigger = null;
            mAfRegions = null;
        }

        @Override
        public String toString() {
            // Null fields print as null, and the regions print element by element through
            // deepToString, in the same order as the constructor arguments.
            return String.format(Locale.UK,
                    "AfMode(%d), AfState(%d), AfTrigger(%d), AfRegions(%s)",
                    mAfMode, mAfState, mAfTrigger, Arrays.deepToString(mAfRegions));
        }

        public @AfMode Integer getAfMode() { return mAfMode; }

        public MeteringRectangle[] getAfRegions() { return mAfRegions; }

        public @AfState Integer getAfState() { return mAfState; }

        public @AfTrigger Integer getAfTrigger() { return mAfTrigger; }

        public void setAfMode(@AfMode Integer afMode) { mAfMode = afMode; }

        public void setAfRegions(MeteringRectangle[] afRegions) { mAfRegions = afRegions; }

        public void setAfState(@AfState Integer afState) { mAfState = afState; }

        public void setAfTrigger(@AfTrigger Integer afTrigger) { mAfTrigger = afTrigger; }
    }
}
