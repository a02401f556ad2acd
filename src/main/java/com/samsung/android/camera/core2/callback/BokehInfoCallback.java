/*
 * Defines the listener through which bokeh results reach a client, along with BokehInfo, a mutable
 * holder for the bokeh state, focused metering rectangles and crop region. A producer fills one
 * BokehInfo through its setters or its three-argument constructor and passes it to
 * onBokehInfoChanged with a timestamp and the CamDevice. It can then clear the holder with reset
 * before refilling it.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface BokehInfoCallback extends MakerCallback {

    class BokehInfo {

        /**
         * Boxed so that null can mean the value was not reported; reset and the no-argument
         * constructor both leave it null.
         */
        private Integer mBokehState;
        private MeteringRectangle[] mBokehFocusedRects;
        private Rect mBokehCropRegion;

        public BokehInfo() {

        }

        public void reset() {
            mBokehState = null;
            mBokehFocusedRects = null;
            mBokehCropRegion = null;
        }

        @Override
        public String toString() {
            // A null state is printed as "null" by %d rather than throwing, so an empty holder
            // formats as "BokehState(null), ...".
            return String.format(Locale.UK, "BokehState(%d), BokehFocusedRects(%s), BokehCropRegion(%s)",
                    mBokehState, StringUtils.deepToString(mBokehFocusedRects), mBokehCropRegion);
        }

        public BokehInfo(Integer bokehState, MeteringRectangle[] bokehFocusedRects, Rect
                bokehCropRegion) {
            mBokehState = bokehState;
            mBokehFocusedRects = bokehFocusedRects;
            mBokehCropRegion = bokehCropRegion;
        }

        public Rect getBokehCropRegion() {
            return mBokehCropRegion;
        }

        public MeteringRectangle[] getBokehFocusedRects() {
            return mBokehFocusedRects;
        }

        @BokehState
        public Integer getBokehState() {
            return mBokehState;
        }

        public void setBokehCropRegion(Rect bokehCropRegion) {
            mBokehCropRegion = bokehCropRegion;
        }

        /**
         * Stores the caller's array reference without copying, so later edits to that array show
         * through this holder.
         */
        public void setBokehFocusedRects(MeteringRectangle[] bokehFocusedRects) {
            mBokehFocusedRects = bokehFocusedRects;
        }

        public void setBokehState(@BokehState Integer bokehState) {
            mBokehState = bokehState;
        }

    }

    /**
     * Source-retention marker for state values; it is dropped at compile time, so nothing checks
     * the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface BokehState {
    }


    void onBokehInfoChanged(Long timestamp, BokehInfo bokehInfo,
            CamDevice camDevice);

}
