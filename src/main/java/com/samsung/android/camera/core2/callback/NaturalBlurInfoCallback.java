/*
 * Defines the natural blur listener and NaturalBlurInfo, a mutable holder for manual and automatic
 * tracking regions, a tracking state and a crop region. A producer fills the holder through the
 * setters or the four-argument constructor and delivers it with a frame number through
 * onNaturalBlurInfoChanged. It can clear every field with reset so the same object is reused for
 * the next frame.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface NaturalBlurInfoCallback extends MakerCallback {


    class NaturalBlurInfo {

        /**
         * Both region arrays are stored by reference, so the holder and the caller share the same
         * array objects.
         */
        private MeteringRectangle[] mNaturalBlurManualTrackingRegions;
        private MeteringRectangle[] mNaturalBlurTrackingRegions;
        private Integer mNaturalBlurTrackingState;
        private Rect mCropRegion;

        public NaturalBlurInfo() {

        }

        public void reset() {
            mNaturalBlurManualTrackingRegions = null;
            mNaturalBlurTrackingRegions = null;
            mNaturalBlurTrackingState = null;
            mCropRegion = null;

        }

        @Override
        public String toString() {
            // Arrays.deepToString prints a null array as "null" and each rectangle through its own
            // toString, and %d prints a null state as "null", so a freshly reset holder formats
            // without throwing.
            return String.format(Locale.UK, "NaturalBlurManualTrackingRegions(%s), NaturalBlurTrackingRegions(%s)"
                            + ", NaturalBlurTrackingState(%d), CropRegion(%s)",
                    Arrays.deepToString(mNaturalBlurManualTrackingRegions), Arrays.deepToString
                            (mNaturalBlurTrackingRegions),
                    mNaturalBlurTrackingState, mCropRegion);
        }

        /**
         * The parameters run manual regions, tracking regions, state, crop region; swapping the
         * two arrays still compiles because they share a type.
         */
        public NaturalBlurInfo(MeteringRectangle[] naturalBlurManualTrackingRegions,
                MeteringRectangle[] naturalBlurTrackingRegions, @NaturalBlurTrackingState
                Integer naturalBlurTrackingState, Rect cropRegion) {
            mNaturalBlurManualTrackingRegions = naturalBlurManualTrackingRegions;
            mNaturalBlurTrackingRegions = naturalBlurTrackingRegions;
            mNaturalBlurTrackingState = naturalBlurTrackingState;
            mCropRegion = cropRegion;
        }

        public Rect getCropRegion() {
            return mCropRegion;
        }

        public MeteringRectangle[] getNaturalBlurManualTrackingRegions() {
            return mNaturalBlurManualTrackingRegions;
        }

        public MeteringRectangle[] getNaturalBlurTrackingRegions() {
            return mNaturalBlurTrackingRegions;
        }

        @NaturalBlurTrackingState
        public Integer getNaturalBlurTrackingState() {
            return mNaturalBlurTrackingState;
        }

        public void setCropRegion(Rect cropRegion) {
            mCropRegion = cropRegion;
        }

        public void setNaturalBlurManualTrackingRegions(MeteringRectangle[]
                naturalBlurManualTrackingRegions) {
            mNaturalBlurManualTrackingRegions = naturalBlurManualTrackingRegions;
        }

        public void setNaturalBlurTrackingRegions(MeteringRectangle[]
                naturalBlurTrackingRegions) {
            mNaturalBlurTrackingRegions = naturalBlurTrackingRegions;
        }

        /**
         * The annotation only documents the expected values; with source retention, nothing checks
         * the argument at runtime.
         */
        public void setNaturalBlurTrackingState(@NaturalBlurTrackingState Integer
                naturalBlurTrackingState) {
            mNaturalBlurTrackingState = naturalBlurTrackingState;
        }

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface NaturalBlurTrackingState {

    }

    void onNaturalBlurInfoChanged(Long frameNumber,
            NaturalBlurInfo naturalBlurInfo, CamDevice camDevice);

}
