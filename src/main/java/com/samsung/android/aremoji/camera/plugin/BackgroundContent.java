/*
 * Static tables of background choices, each pairing a type code with a color resource and a
 * description string resource. Both public lists are filled once in the static initializer from a
 * shared preset list of colored entries. BACKGROUND puts a none entry and a gallery entry in front
 * of the presets, and BACKGROUND_SCENE puts only the gallery entry in front.
 */
package com.samsung.android.aremoji.camera.plugin;

import com.samsung.android.aremoji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BackgroundContent {
    public static class BackgroundItem {
        private final int backgroundType;
        private final int bgColor;
        private final int backgroundDescription;

        public BackgroundItem(int type, int backgroundColor, int description) {
            this.backgroundType = type;
            this.bgColor = backgroundColor;
            this.backgroundDescription = description;
        }

        public int getBGColor() {
            return this.bgColor;
        }

        public int getBackgroundDescription() {
            return this.backgroundDescription;
        }

        public int getBackgroundType() {
            return this.backgroundType;
        }
    }

    /**
     * Eight colored presets, all of type 2. Arrays.asList gives a fixed-size list, and the same
     * item objects end up in both public lists.
     */
    private static final List<BackgroundItem> backgroundPresets = Arrays.asList(
        new BackgroundItem[]{new BackgroundItem(2, R.color.scene_mask_bg_color_pink, R.string.background_pink), new BackgroundItem(2, R.color.scene_mask_bg_color_orange, R.string.background_orange), new BackgroundItem(2, R.color.scene_mask_bg_color_light_orange, R.string.background_light_orange), new BackgroundItem(2, R.color.scene_mask_bg_color_green, R.string.background_green), new BackgroundItem(2, R.color.scene_mask_bg_color_cyan, R.string.background_cyan), new BackgroundItem(2, R.color.scene_mask_bg_color_light_blue, R.string.background_light_blue), new BackgroundItem(2, R.color.scene_mask_bg_color_purple, R.string.background_purple), new BackgroundItem(2, R.color.scene_mask_bg_color_black, R.string.background_black)}
    );
    public static ArrayList<BackgroundItem> BACKGROUND = new ArrayList<>();
    public static ArrayList<BackgroundItem> BACKGROUND_SCENE = new ArrayList<>();

    static {
        // Resulting sizes: BACKGROUND has 10 entries (none at index 0, gallery at 1, presets from
        // 2 on) and BACKGROUND_SCENE has 9 (gallery at 0, presets from 1 on). Entries without a
        // color use 0.
        BACKGROUND.add(new BackgroundItem(0, 0, R.string.background_none));
        BACKGROUND.add(new BackgroundItem(1, 0, R.string.gallery));
        BACKGROUND.addAll(backgroundPresets);
        BACKGROUND_SCENE.add(new BackgroundItem(1, 0, R.string.gallery));
        BACKGROUND_SCENE.addAll(backgroundPresets);
    }
}
