/*
 * Holds the capture modes offered to the user, each with a setting value from 1 to 4, a name
 * resource and a default camera facing. The static initializer takes each facing from
 * CameraSettings.getDefaultFacing. updateModeContentList rebuilds the same list in place with
 * fixed facings and can leave out the play mode.
 */
package com.samsung.android.aremoji.camera.plugin;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;

public class ModeContent {
    public static class ModeItem {
        private final int defaultFacing;
        private final int modeNameResId;
        private final int settingValue;

        ModeItem(int settingValue, int modeNameResId, int defaultFacing) {
            this.settingValue = settingValue;
            this.modeNameResId = modeNameResId;
            this.defaultFacing = defaultFacing;
        }

        public int getDefaultFacing() {
            return this.defaultFacing;
        }

        public int getModeNameResId() {
            return this.modeNameResId;
        }

        public int getSettingValue() {
            return this.settingValue;
        }
    }

    /**
     * The reference is final but the contents are cleared and refilled, so code that holds this
     * list sees each rebuild.
     */
    public static final ArrayList<ModeItem> ITEMS = new ArrayList();

    static {
        ITEMS.add(new ModeItem(1, R.string.sticker_tracking_mode_scene, CameraSettings.getDefaultFacing(1)));
        ITEMS.add(new ModeItem(2, R.string.sticker_tracking_mode_mask, CameraSettings.getDefaultFacing(2)));
        if (Feature.SUPPORT_MODE_MIRROR) {
            ITEMS.add(new ModeItem(3, R.string.sticker_tracking_mode_mirror, CameraSettings.getDefaultFacing(3)));
        }
        if (Feature.SUPPORT_MODE_PLAY) {
            ITEMS.add(new ModeItem(4, R.string.sticker_tracking_mode_play, CameraSettings.getDefaultFacing(4)));
        }
    }

    /**
     * The mirror and play entries still depend on feature flags. The facings here are fixed: 0 for
     * scene and mask, and 1 for mirror and play.
     */
    public static void updateModeContentList(boolean hidePlayItem) {
        ITEMS.clear();
        ITEMS.add(new ModeItem(1, R.string.sticker_tracking_mode_scene, 0));
        ITEMS.add(new ModeItem(2, R.string.sticker_tracking_mode_mask, 0));
        if (Feature.SUPPORT_MODE_MIRROR) {
            ITEMS.add(new ModeItem(3, R.string.sticker_tracking_mode_mirror, 1));
        }
        if (Feature.SUPPORT_MODE_PLAY && !hidePlayItem) {
            ITEMS.add(new ModeItem(4, R.string.sticker_tracking_mode_play, 1));
        }
    }
}
