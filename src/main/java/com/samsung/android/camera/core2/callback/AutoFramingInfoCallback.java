/*
 * Declares a listener for auto-framing updates that receives a frame timestamp, a new
 * AutoFramingInfo and the CamDevice, and also declares the AutoFramingInfo holder. The holder
 * carries a manual tracking state, two MeteringRectangle arrays for the manual and automatic
 * tracking regions, and a crop Rect. All four fields start null and are filled by the
 * four-argument constructor or the setters. reset returns them to null, so one instance can be
 * reused between updates.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Locale;

public interface AutoFramingInfoCallback extends MakerCallback {

    void onAutoFramingInfoChanged(Long frameTimestamp, AutoFramingInfo newAutoFramingInfo, CamDevice camDevice);

    @Retention(RetentionPolicy.SOURCE)
    @interface AutoFramingManualTrackingState {}

    class AutoFramingInfo {

        private Integer mAutoFramingManualTrackingState = null;
        /**
         * Both region arrays and the crop Rect are kept by reference: the constructor, setters and
         * getters neither copy nor validate them, so a caller that changes a passed array or Rect
         * changes what this object reports.
         */
        private MeteringRectangle[] mAutoFramingManualTrackingRegions = null;
        private MeteringRectangle[] mAutoFramingTrackingRegions = null;
        private Rect mCropRegion = null;

        public AutoFramingInfo() {}

        public AutoFramingInfo(@AutoFramingManualTrackingState Integer autoFramingManualTrackingState,
                               MeteringRectangle[] autoFramingManualTrackingRegions, MeteringRectangle[] autoFramingTrackingRegions,
                               Rect cropRegion) {
            mAutoFramingManualTrackingState = autoFramingManualTrackingState;
            mAutoFramingManualTrackingRegions = autoFramingManualTrackingRegions;
            mAutoFramingTrackingRegions = autoFramingTrackingRegions;
            mCropRegion = cropRegion;
        }

        @Override
        public String toString() {
            // Null arrays print as null through deepToString and a null state prints as null under
            // %d; the crop region prints through Rect's own toString, or as null when unset.
            return String.format(Locale.UK,
                    "AutoFramingManualTrackingState(%d), AutoFramingManualTrackingRegions(%s), AutoFramingTrackingRegions(%s), CropRegion(%s)",
                    mAutoFramingManualTrackingState, Arrays.deepToString(mAutoFramingManualTrackingRegions),
                    Arrays.deepToString(mAutoFramingTrackingRegions), mCropRegion);
        }

        /**
         * Drops the four references the holder keeps; the arrays and Rect they pointed to are left
         * as they were for anyone else still holding them.
         */
        public void reset() {
            mAutoFramingManualTrackingState = null;
            mAutoFramingManualTrackingRegions = null;
            mAutoFramingTrackingRegions = null;
            mCropRegion = null;
        }

        public MeteringRectangle[] getAutoFramingManualTrackingRegions() {
            return mAutoFramingManualTrackingRegions;
        }

        public @AutoFramingManualTrackingState Integer getAutoFramingManualTrackingState() {
            return mAutoFramingManualTrackingState;
        }

        public MeteringRectangle[] getAutoFramingTrackingRegions() {
            return mAutoFramingTrackingRegions;
        }

        public Rect getCropRegion() {
            return mCropRegion;
        }

        public void setAutoFramingManualTrackingRegions(MeteringRectangle[] autoFramingManualTrackingRegions) {
            mAutoFramingManualTrackingRegions = autoFramingManualTrackingRegions;
        }

        public void setAutoFramingManualTrackingState(@AutoFramingManualTrackingState Integer autoFramingManualTrackingState) {
            mAutoFramingManualTrackingState = autoFramingManualTrackingState;
        }

        public void setAutoFramingTrackingRegions(MeteringRectangle[] autoFramingTrackingRegions) {
            mAutoFramingTrackingRegions = autoFramingTrackingRegions;
        }

        public void setCropRegion(Rect cropRegion) {
            mCropRegion = cropRegion;
        }
    }
}
