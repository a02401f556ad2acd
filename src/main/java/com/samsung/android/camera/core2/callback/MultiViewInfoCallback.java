/*
 * Defines the multi-view listener and MultiViewInfo, which wraps the array of crop ROI rectangles
 * delivered with a frame number through onMultiViewInfoChanged.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MultiViewInfoCallback extends MakerCallback {

    class MultiViewInfo {
        /**
         * The array reference is kept as passed, not copied, and the getter hands back that same
         * array.
         */
        private MeteringRectangle[] mMultiViewCropRoiRects;

        public MultiViewInfo(MeteringRectangle[] multiViewCropRoiRects) {
            mMultiViewCropRoiRects = multiViewCropRoiRects;
        }

        public MeteringRectangle[] getMultiViewCropRoiRects() {
            return mMultiViewCropRoiRects;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface MultiViewCropRoiStates {

    }


    /**
     * Nine consecutive index values, 0 to 8, name the ultra-wide, wide and tele views and three
     * ROI and UI pairs; an array that covers all of them needs length 9.
     */
    int MULTIVIEW_CROP_ROI_INDEX_ULTRA_WIDE = 0;
    int MULTIVIEW_CROP_ROI_INDEX_WIDE = 1;
    int MULTIVIEW_CROP_ROI_INDEX_TELE = 2;
    int MULTIVIEW_CROP_ROI_INDEX_ROI1 = 3;
    int MULTIVIEW_CROP_ROI_INDEX_ROI1_UI = 4;
    int MULTIVIEW_CROP_ROI_INDEX_ROI2 = 5;
    int MULTIVIEW_CROP_ROI_INDEX_ROI2_UI = 6;
    int MULTIVIEW_CROP_ROI_INDEX_ROI3 = 7;
    int MULTIVIEW_CROP_ROI_INDEX_ROI3_UI = 8;

    void onMultiViewInfoChanged(Long frameNumber,
            MultiViewInfo multiViewInfo, CamDevice camDevice);

}
