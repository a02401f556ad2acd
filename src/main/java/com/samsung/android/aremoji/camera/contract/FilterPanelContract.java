/*
 * Defines the filter panel's View and Presenter. The view animates showing, hiding and recording
 * start, drives an intensity seek bar, snaps to filter positions and sets a mini shutter
 * thumbnail. The presenter handles filter snaps, intensity changes, capture and recording
 * requests, and positioning by filter id. Both sides declare isFilterPanelShown.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Bitmap;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface FilterPanelContract {
    public interface View extends BaseView<Presenter> {
        void startFilterHideAnimation();

        void setIntensitySeekBarVisibility(int visibility);

        void startFilterRecordingStartAnimation();

        void setIntensityLevelOfSeekBar(int value);

        void setContents(int position);

        boolean isFilterPanelShown();

        /**
         * The bitmap comes with an int paint type whose values the interface does not define.
         */
        void setMiniShutterThumbnail(Bitmap bitmap, int paintType);

        void setMiniShutterViewByAvatarMode(boolean isAvatarMode);

        void showRecordRestrictionDuringCallToast();

        void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
        void handleFilterSnapped(int position);
        boolean startRecording();
        boolean isFilterPanelShown();

        void handleIntensityProgressChanged(int progress);

        void filterAnimationFinished();
        void takePicture();
        void setFilterPanelPositionFromId(int filterId);
    }
}
