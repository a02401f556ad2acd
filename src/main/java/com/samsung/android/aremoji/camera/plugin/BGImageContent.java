/*
 * Maps each of eight background item command ids to a scene mask color resource, and getBGColor
 * looks an id up in that table, so the map holds color ids even though it is called IMAGES.
 */
package com.samsung.android.aremoji.camera.plugin;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CommandId;

import java.util.EnumMap;

public class BGImageContent {
    /**
     * Filled once by the static block and only read afterwards.
     */
    private static final EnumMap<CommandId, Integer> IMAGES = new EnumMap<>(CommandId.class);

    static {
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_1, R.color.scene_mask_bg_color_1);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_2, R.color.scene_mask_bg_color_2);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_3, R.color.scene_mask_bg_color_3);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_4, R.color.scene_mask_bg_color_4);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_5, R.color.scene_mask_bg_color_5);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_6, R.color.scene_mask_bg_color_6);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_7, R.color.scene_mask_bg_color_7);
        IMAGES.put(CommandId.BACKGROUND_IMAGE_ITEM_8, R.color.scene_mask_bg_color_8);
    }

    public static int getBGColor (CommandId commandId) {
        // Any id that is not one of the eight entries falls back to the first color.
        return IMAGES.getOrDefault(commandId, R.color.scene_mask_bg_color_1);
    }
}
