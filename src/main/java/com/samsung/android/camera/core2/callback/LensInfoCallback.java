/*
 * Defines the lens listener and LensInfo, a mutable holder for aperture, current lens position,
 * focus distance and lens state. Each value is boxed so it can stay null when not reported. A
 * producer fills the holder through the setters or the four-argument constructor and delivers it
 * with a frame number through onLensInfoChanged. It can clear the holder with reset before the
 * next frame.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface LensInfoCallback extends MakerCallback {

    class LensInfo {
        private Float mLensAperture;
        private Integer mLensCurrentPosition;
        private Float mLensFocusDistance;
        private Integer mLensState;

        public LensInfo() {

        }

        /**
         * Nulls all four fields, returning the holder to the same state as the no-argument
         * constructor.
         */
        public void reset() {
            mLensAperture = null;
            mLensCurrentPosition = null;
            mLensFocusDistance = null;
            mLensState = null;
        }

        public LensInfo(Float lensAperture, Integer lensCurrentPosition, Float lensFocusDistance,
                @LensState Integer lensState) {
            mLensAperture = lensAperture;
            mLensCurrentPosition = lensCurrentPosition;
            mLensFocusDistance = lensFocusDistance;
            mLensState = lensState;
        }

        public Float getLensAperture() {
            return mLensAperture;
        }

        public Integer getLensCurrentPosition() {
            return mLensCurrentPosition;
        }

        public Float getLensFocusDistance() {
            return mLensFocusDistance;
        }

        @LensState
        public Integer getLensState() {
            return mLensState;
        }

        public void setLensAperture(Float lensAperture) {
            mLensAperture = lensAperture;
        }

        public void setLensCurrentPosition(Integer lensCurrentPosition) {
            mLensCurrentPosition = lensCurrentPosition;
        }

        public void setLensFocusDistance(Float lensFocusDistance) {
            mLensFocusDistance = lensFocusDistance;
        }

        public void setLensState(@LensState Integer lensState) {
            mLensState = lensState;
        }

        @Override
        public String toString() {
            // Locale.UK fixes '.' as the decimal separator and %f prints six decimals, so an
            // aperture of 2.0f gives "LensAperture(2.000000)"; a null field prints as "null".
            return String.format(Locale.UK, "LensAperture(%f) LensCurrentPosition(%d) "
                            + "LensFocusDistance(%f) LensState(%d)",
                    mLensAperture, mLensCurrentPosition, mLensFocusDistance, mLensState);
        }
    }

    /**
     * Source-retention marker for lens state values; it is discarded at compile time, so nothing
     * checks values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LensState {

    }


    void onLensInfoChanged(Long frameNumber, LensInfo lensInfo,
            CamDevice camDevice);
}
