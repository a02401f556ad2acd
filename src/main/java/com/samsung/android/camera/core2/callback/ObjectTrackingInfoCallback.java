/*
 * Defines the object tracking listener and ObjectTrackingInfo, an immutable snapshot of AF state,
 * AF regions, tracking regions, tracking state and crop region. The snapshot is built once and
 * delivered with a frame number through onObjectTrackingInfoChanged.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ObjectTrackingInfoCallback extends MakerCallback {

    class ObjectTrackingInfo {

        /**
         * All fields are final and there are no setters, so each frame needs a new instance; the
         * arrays are still held by reference, not copied.
         */
        private final MeteringRectangle[] mAfRegions;
        private final Integer mAfState;
        private final MeteringRectangle[] mObjectTrackingRegions;
        private final Integer mObjectTrackingState;
        private final Rect mCropRegion;

        /**
         * The AF state comes before the AF regions here, the reverse of the field order. The two
         * region arrays share a type, so the argument order must be checked by hand.
         */
        public ObjectTrackingInfo(
                Integer afState,
                MeteringRectangle[] afRegions,
                MeteringRectangle[] objectTrackingRegions,
                @ObjectTrackingState
                Integer objectTrackingState,
                Rect cropRegion) {
            mAfState = afState;
            mAfRegions = afRegions;
            mObjectTrackingRegions = objectTrackingRegions;
            mObjectTrackingState = objectTrackingState;
            mCropRegion = cropRegion;
        }

        @Deprecated
        public MeteringRectangle[] getAfRegions() {
            return mAfRegions;
        }

        public Integer getAfState() {
            return mAfState;
        }

        public Rect getCropRegion() {
            return mCropRegion;
        }

        public MeteringRectangle[] getObjectTrackingRegions() {
            return mObjectTrackingRegions;
        }

        @ObjectTrackingState
        public Integer getObjectTrackingState() {
            return mObjectTrackingState;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ObjectTrackingState {

    }

    void onObjectTrackingInfoChanged(Long frameNumber,
            ObjectTrackingInfo objectTrackingInfo, CamDevice camDevice);
}
