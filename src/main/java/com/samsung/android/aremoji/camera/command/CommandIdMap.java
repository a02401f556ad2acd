/*
 * Static lookup tables filled once in the class initializer. Each setting command maps to a pair
 * of a CameraSettings key and an int value, and a reverse map takes that pair back to the command.
 * A third map lists the child commands that each menu command opens. The timer and preview-ratio
 * menu commands carry value -1 and their options count up from 0. No method here writes to the
 * maps after the initializer.
 */
package com.samsung.android.aremoji.camera.command;

import android.util.Log;
import android.util.Pair;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.CommandId;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import static com.samsung.android.aremoji.camera.interfaces.CommandId.*;

public class CommandIdMap {
    /**
     * Filled only through add, so menu roots such as QUICK_SETTING_MENU, AR_EMOJI_MODE_MENU and
     * BACKGROUND_IMAGE have no entry here.
     */
    private static final EnumMap<CommandId, Pair<CameraSettings.Key, Integer>> mCommandIdKeyMap;
    /**
     * Lookups depend on Pair comparing both key and boxed value by content, and on every pair
     * being registered once; a repeated pair would overwrite the earlier command.
     */
    private static final Map<Pair<CameraSettings.Key, Integer>, CommandId> mKeyCommandIdMap;
    private static final EnumMap<CommandId, ArrayList<CommandId>> mSubCommandIdMap;

    static {
        mCommandIdKeyMap = new EnumMap(CommandId.class);
        mKeyCommandIdMap = new HashMap();
        mSubCommandIdMap = new EnumMap(CommandId.class);

        ArrayList<CommandId> subCommandIdList = initSubCommandIdList(new CommandId[]{LAUNCH_SETTING_ACTIVITY, BACK_TIMER_MENU, FRONT_TIMER_MENU, BACK_PREVIEW_RATIO_MENU, FRONT_PREVIEW_RATIO_MENU});
        mSubCommandIdMap.put(QUICK_SETTING_MENU, subCommandIdList);

        subCommandIdList = initSubCommandIdList(new CommandId[]{BACK_TIMER_OFF, BACK_TIMER_2S, BACK_TIMER_5S, BACK_TIMER_10S});
        mSubCommandIdMap.put(BACK_TIMER_MENU, subCommandIdList);
        // Registering the menu under -1 makes getCommandId(BACK_TIMER, -1) return BACK_TIMER_MENU.
        // The options take 0 to 3 in child-list order, so (BACK_TIMER, 2) maps to BACK_TIMER_5S.
        add(BACK_TIMER_MENU, CameraSettings.Key.BACK_TIMER, -1);
        add(BACK_TIMER_OFF, CameraSettings.Key.BACK_TIMER, 0);
        add(BACK_TIMER_2S, CameraSettings.Key.BACK_TIMER, 1);
        add(BACK_TIMER_5S, CameraSettings.Key.BACK_TIMER, 2);
        add(BACK_TIMER_10S, CameraSettings.Key.BACK_TIMER, 3);

        subCommandIdList = initSubCommandIdList(new CommandId[]{FRONT_TIMER_OFF, FRONT_TIMER_2S, FRONT_TIMER_5S, FRONT_TIMER_10S});
        mSubCommandIdMap.put(FRONT_TIMER_MENU, subCommandIdList);
        add(FRONT_TIMER_MENU, CameraSettings.Key.FRONT_TIMER, -1);
        add(FRONT_TIMER_OFF, CameraSettings.Key.FRONT_TIMER, 0);
        add(FRONT_TIMER_2S, CameraSettings.Key.FRONT_TIMER, 1);
        add(FRONT_TIMER_5S, CameraSettings.Key.FRONT_TIMER, 2);
        add(FRONT_TIMER_10S, CameraSettings.Key.FRONT_TIMER, 3);

        add(LOCATION_TAG_OFF, CameraSettings.Key.LOCATION_TAG, 0);
        add(LOCATION_TAG_ON, CameraSettings.Key.LOCATION_TAG, 1);


        subCommandIdList = initSubCommandIdList(new CommandId[]{BACK_PREVIEW_RATIO_NORMAL, BACK_PREVIEW_RATIO_WIDE, BACK_PREVIEW_RATIO_SQUARE, BACK_PREVIEW_RATIO_FULL});
        mSubCommandIdMap.put(BACK_PREVIEW_RATIO_MENU, subCommandIdList);
        add(BACK_PREVIEW_RATIO_MENU, CameraSettings.Key.BACK_PREVIEW_RATIO, -1);
        add(BACK_PREVIEW_RATIO_NORMAL, CameraSettings.Key.BACK_PREVIEW_RATIO, 0);
        add(BACK_PREVIEW_RATIO_WIDE, CameraSettings.Key.BACK_PREVIEW_RATIO, 1);
        add(BACK_PREVIEW_RATIO_SQUARE, CameraSettings.Key.BACK_PREVIEW_RATIO, 2);
        add(BACK_PREVIEW_RATIO_FULL, CameraSettings.Key.BACK_PREVIEW_RATIO, 3);

        subCommandIdList = initSubCommandIdList(new CommandId[]{FRONT_PREVIEW_RATIO_NORMAL, FRONT_PREVIEW_RATIO_WIDE, FRONT_PREVIEW_RATIO_SQUARE, FRONT_PREVIEW_RATIO_FULL});
        mSubCommandIdMap.put(FRONT_PREVIEW_RATIO_MENU, subCommandIdList);
        add(FRONT_PREVIEW_RATIO_MENU, CameraSettings.Key.FRONT_PREVIEW_RATIO, -1);
        add(FRONT_PREVIEW_RATIO_NORMAL, CameraSettings.Key.FRONT_PREVIEW_RATIO, 0);
        add(FRONT_PREVIEW_RATIO_WIDE, CameraSettings.Key.FRONT_PREVIEW_RATIO, 1);
        add(FRONT_PREVIEW_RATIO_SQUARE, CameraSettings.Key.FRONT_PREVIEW_RATIO, 2);
        add(FRONT_PREVIEW_RATIO_FULL, CameraSettings.Key.FRONT_PREVIEW_RATIO, 3);

        add(STORAGE_PHONE, CameraSettings.Key.STORAGE, 0);
        add(STORAGE_MMC, CameraSettings.Key.STORAGE, 1);

        add(VOICE_COMMAND_OFF, CameraSettings.Key.VOICE_CONTROL, 0);
        add(VOICE_COMMAND_ON, CameraSettings.Key.VOICE_CONTROL, 1);

        // Unsupported modes are passed as null and dropped, so the menu lists only supported ones.
        // The list order differs from the setting values below: MASK is second in the list but has
        // value 2, and SCENE is third but has value 1.
        subCommandIdList = initSubCommandIdList(new CommandId[]{MODE_FACE, MODE_MASK, MODE_SCENE, (Feature.SUPPORT_MODE_MIRROR ? MODE_MIRROR : null), (Feature.SUPPORT_MODE_PLAY ? MODE_PLAY : null)});
        mSubCommandIdMap.put(AR_EMOJI_MODE_MENU, subCommandIdList);
        add(MODE_FACE, CameraSettings.Key.AR_EMOJI_MODE, 0);
        add(MODE_SCENE, CameraSettings.Key.AR_EMOJI_MODE, 1);
        add(MODE_MASK, CameraSettings.Key.AR_EMOJI_MODE, 2);
        add(MODE_MIRROR, CameraSettings.Key.AR_EMOJI_MODE, 3);
        // Without play support, MODE_PLAY has no mapping: getSettingKey returns null for it, and
        // value 4 maps back to no command.
        if (Feature.SUPPORT_MODE_PLAY) {
            add(MODE_PLAY, CameraSettings.Key.AR_EMOJI_MODE, 4);
        }

        CommandId commandId = BACKGROUND_IMAGE;
        // Items map to 0 through 8 in list order, with ITEM_NONE at 0.
        subCommandIdList = initSubCommandIdList(new CommandId[]{BACKGROUND_IMAGE_ITEM_NONE, BACKGROUND_IMAGE_ITEM_1, BACKGROUND_IMAGE_ITEM_2, BACKGROUND_IMAGE_ITEM_3, BACKGROUND_IMAGE_ITEM_4, BACKGROUND_IMAGE_ITEM_5, BACKGROUND_IMAGE_ITEM_6, BACKGROUND_IMAGE_ITEM_7, BACKGROUND_IMAGE_ITEM_8});
        mSubCommandIdMap.put(commandId, subCommandIdList);
        add(BACKGROUND_IMAGE_ITEM_NONE, CameraSettings.Key.BACKGROUND_IMAGE, 0);
        add(BACKGROUND_IMAGE_ITEM_1, CameraSettings.Key.BACKGROUND_IMAGE, 1);
        add(BACKGROUND_IMAGE_ITEM_2, CameraSettings.Key.BACKGROUND_IMAGE, 2);
        add(BACKGROUND_IMAGE_ITEM_3, CameraSettings.Key.BACKGROUND_IMAGE, 3);
        add(BACKGROUND_IMAGE_ITEM_4, CameraSettings.Key.BACKGROUND_IMAGE, 4);
        add(BACKGROUND_IMAGE_ITEM_5, CameraSettings.Key.BACKGROUND_IMAGE, 5);
        add(BACKGROUND_IMAGE_ITEM_6, CameraSettings.Key.BACKGROUND_IMAGE, 6);
        add(BACKGROUND_IMAGE_ITEM_7, CameraSettings.Key.BACKGROUND_IMAGE, 7);
        add(BACKGROUND_IMAGE_ITEM_8, CameraSettings.Key.BACKGROUND_IMAGE, 8);
    }

    private CommandIdMap() {
    }

    /**
     * Scans every CommandId in declaration order and returns the first one whose command string
     * equals the tag.
     */
    public static CommandId getCommandId(String commandTag) {
        CommandId[] ids = CommandId.values();
        int length = ids.length;
        for (int i = 0; i < length; i++) {
            CommandId commandId = ids[i];
            if (commandId.getCommandString().equals(commandTag)) {
                return commandId;
            }
        }
        // A tag that matches no command ends in an exception rather than a null return.
        throw new IllegalArgumentException();
    }

    /**
     * A fresh Pair finds the entry because Pair compares by content. An unregistered pair such as
     * (LOCATION_TAG, 2) yields null.
     */
    public static CommandId getCommandId(CameraSettings.Key key, int value) {
        return mKeyCommandIdMap.get(Pair.create(key, Integer.valueOf(value)));
    }

    /**
     * Returns null and logs a warning for any command that was never passed to add, for example
     * QUICK_SETTING_MENU.
     */
    public static CameraSettings.Key getSettingKey(CommandId commandId) {
        if (mCommandIdKeyMap.get(commandId) == null) {
            Log.w("CommandIdMap", "getSettingKey : Can't find " + commandId.name() + " at depot");
            return null;
        }
        return mCommandIdKeyMap.get(commandId).first;
    }

    /**
     * The not-found result is -1, which is also the value stored for menu commands.
     * BACK_TIMER_MENU and an unmapped command therefore both give -1; use getSettingKey to tell
     * them apart.
     */
    public static int getSettingValue(CommandId commandId) {
        if (mCommandIdKeyMap.get(commandId) == null) {
            Log.w("CommandIdMap", "getSettingValue : Can't find " + commandId.name() + " at depot");
            return -1;
        }
        return mCommandIdKeyMap.get(commandId).second;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by later calls. Commands
     * without children throw here, so check isSubCommandIdExist first.
     */
    public static ArrayList<CommandId> getSubCommandIdList(CommandId commandId) {
        ArrayList<CommandId> arrayList = mSubCommandIdMap.get(commandId);
        if (arrayList != null) {
            return arrayList;
        }
        throw new IllegalArgumentException(commandId.name() + " don't have sub option list");
    }

    public static boolean isSubCommandIdExist(CommandId commandId) {
        return mSubCommandIdMap.containsKey(commandId);
    }

    /**
     * Writes both directions together so that the forward and reverse maps stay inverse to each
     * other.
     */
    private static void add(CommandId commandId, CameraSettings.Key key, int value) {
        mCommandIdKeyMap.put(commandId, Pair.create(key, Integer.valueOf(value)));
        mKeyCommandIdMap.put(Pair.create(key, Integer.valueOf(value)), commandId);
    }

    /**
     * Skips null elements, which lets callers write "feature ? id : null" to include an entry only
     * when the feature is supported. An input of only nulls gives an empty list.
     */
    private static ArrayList<CommandId> initSubCommandIdList(CommandId... commandIdList) {
        ArrayList<CommandId> subCommandIdList = new ArrayList();
        CommandId[] ids = commandIdList;
        int length = commandIdList.length;
        for (int i = 0; i < length; i++) {
            CommandId commandId = ids[i];
            if (commandId != null) {
                subCommandIdList.add(commandId);
            }
        }
        return subCommandIdList;
    }
}
