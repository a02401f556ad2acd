/*
 * Shows a one-time tip popup near the bottom edge of a parent view, pointing the user toward cloud
 * sync. It returns early if the tip was already recorded as shown or if sync is already on. The
 * shown flag is saved only after the popup appears.
 */
package com.samsung.android.aremoji.home.util;

import android.content.Context;
import android.view.View;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.home.sync.SamsungCloudSettingManager;
import com.samsung.android.widget.SemTipPopup;

/**
 * Tips util class to show tips
 */
public class TipsUtil {
    private TipsUtil() {
    }

    /**
     * Set Samsung Cloud Synchronization smart tips
     *
     * @param context The context
     * @param parent The parent view
     */
    public static void setSamsungCloudSyncSmartTips(Context context, View parent) {
        // If Samsung Cloud Smart Tips already has been checked, don't go further
        if (SharedPreferencesHelper.loadPreferences(context, Constants.PREF_KEY_SAMSUNG_CLOUD_SMART_TIPS_CHECKED, false)) {
            return;
        }

        SamsungCloudSettingManager samsungCloudSettingManager = SamsungCloudSettingManager.getInstance();
        // Returning here leaves the flag unsaved, so the tip can still appear on a later call if
        // sync is turned off.
        if (samsungCloudSettingManager.isCloudSyncOn(context)) {
            return;
        }

        int[] location = new int[2];
        parent.getLocationInWindow(location);

        int marginRight = (int) (context.getResources().getDimension(R.dimen.home_studio_smart_tips_margin_right) +
                context.getResources().getDimension(R.dimen.sesl_action_bar_overflow_padding_end));
        int marginBottom = (int) (context.getResources().getDimension(R.dimen.home_studio_smart_tips_margin_bottom));

        // In RTL the target sits marginRight from the left edge, otherwise from the right. For
        // example, a width of 1080 with a margin of 60 gives x = 1020.
        int positionX = ScreenUtil.isLayoutDirectionRtl(context) ? marginRight : parent.getWidth() - marginRight;
        // The parent's top in window coordinates plus its height is its bottom edge, raised by
        // marginBottom.
        int positionY = location[1] + parent.getHeight() - marginBottom;

        SemTipPopup fragmentTipPopup = new SemTipPopup(parent);
        fragmentTipPopup.setMessage(context.getResources().getString(R.string.home_smart_tips_text,
                context.getResources().getString(HomeUtil.getSamsungCloudStringId())));
        fragmentTipPopup.setTargetPosition(positionX, positionY);
        fragmentTipPopup.show(ScreenUtil.isLayoutDirectionRtl(context) ? 3 : 2);

        // The smart tip is only shown one time
        SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_SAMSUNG_CLOUD_SMART_TIPS_CHECKED, true);
    }
}
