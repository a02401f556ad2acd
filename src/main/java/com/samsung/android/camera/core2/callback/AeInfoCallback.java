/*
 * Declares a listener for auto-exposure updates that receives a frame timestamp, a new AeInfo and
 * the CamDevice, and also declares the AeInfo holder. AeInfo keeps mode, state, extra mode and
 * metering regions as nullable fields, where null means not set. reset returns all four fields to
 * null.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface AeInfoCallback extends MakerCallback {

    void onAeInfoChanged(Long frameTimestamp, AeInfo newAeInfo, CamDevice camDevice);

    @Retention(RetentionPolicy.SOURCE)
    @interface AeMode {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AeState {}

    @Retention(RetentionPolicy.SOURCE)
    @interface AeExtraMode {}

    class AeInfo {

        private Integer mAeMode = null;
        private Integer mAeState = null;
        /**
         * The constructor and setter store the caller's array reference and the getter returns it,
         * so later changes to that array show up in this object.
         */
        private MeteringRectangle[] mAeRegions = null;
        private Integer mAeExtraMode = null;


        public AeInfo() {}

        public AeInfo(@AeMode Integer aeMode,
                      @AeState Integer aeState,
                      MeteringRectangle[] aeRegions, @AeExtraMode Integer aeExtraMode) {
            mAeMode = aeMode;
            mAeState = aeState;
            mAeRegions = aeRegions;
            mAeExtraMode = aeExtraMode;
        }

        public void reset() {
            mAeMode = null;
            mAeState = null;
            mAeRegions = null;
            mAeExtraMode = null;
        }

        @Override
        public String toString() {
            // deepToString prints each MeteringRectangle through its own toString and prints null
            // for a missing array; null Integers print as null under %d.
            return String.format(Locale.UK,
                    "AeMode(%d), AeState(%d), AeRegions(%s), AeExtraMode(%d)",
                    mAeMode, mAeState, Arrays.deepToString(mAeRegions), mAeExtraMode);
        }

        public @AeExtraMode Integer getAeExtraMode() { return mAeExtraMode; }

        public @AeMode Integer getAeMode() { return mAeMode; }

        public MeteringRectangle[] getAeRegions() { return mAeRegions; }

        public @AeState Integer getAeState() { return mAeState; }

        public void setAeExtraMode(@AeExtraMode Integer aeExtraMode) { mAeExtraMode = aeExtraMode; }

        public void setAeMode(@AeMode Integer aeMode) { mAeMode = aeMode; }

        public void setAeRegions(MeteringRectangle[] aeRegions) { mAeRegions = aeRegions; }

        public void setAeState(@AeState Integer aeState) { mAeState = aeState; }
    }
}
