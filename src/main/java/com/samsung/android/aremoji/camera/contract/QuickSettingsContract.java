/*
 * Defines the quick settings View and Presenter. The view shows timer, ratio and filter images,
 * enables or disables the filter and ratio buttons, reports sub-view visibility and handles
 * position-change animations. The presenter handles clicks by QuickSettingId, timer and ratio
 * values, and reports whether a quick setting item can be operated.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface QuickSettingsContract {
    /**
     * The four buttons handleQuickSettingButtonClicked can report.
     */
    public static enum QuickSettingId {
        SETTING,
        TIMER,
        RATIO,
        FILTER
    }

    public interface View extends BaseView<Presenter> {
        boolean isVisible();
        void setTimerImage(int timer);
        void setRatioImage(int previewRatio);
        void setFilterImage(int filterId);
        void setQuickSettingLayoutParam(boolean isSupportTableView);
        void showProcessingToast();
        void enableFilterButton();
        void disableFilterButton();
        boolean isTimerSettingViewVisible();
        void enableRatioButton();
        void disableRatioButton();
        boolean isRatioSettingViewVisible();
        void updateNewBadge();
        void hideSubView(boolean showBasicSettings);

        void cancelQuickSettingsPosChangeAnimation();

        boolean isQuickSettingPosChangeAnimationFinished();

        void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
        void handleQuickSettingButtonClicked(QuickSettingId id);
        void handleTimerButtonClicked(int value);
        void handleRatioButtonClicked(int value);
        /**
         * Reports whether quick setting items may be operated now.
         */
        boolean isQuickSettingItemOperationAvailable();
    }
}
