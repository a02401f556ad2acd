/*
 * Holds the fixed list of preload character package names and a main ordering list built from it
 * once, when the class loads. Packages count as preload stickers only through the character check.
 */
package com.samsung.android.aremoji.provider;

import java.util.ArrayList;

public class PreloadPackageStorage {

    public static final String PRELOAD_PACKAGE_CHARACTER_AVATAR = "com.samsung.android.app.camera.sticker.facearavatar.preload";

    private static final ArrayList<String> characterPackages = new ArrayList<>();
    private static final ArrayList<ArrayList<String>> mainOrderList = new ArrayList<>();

    static {
        characterPackages.add(PRELOAD_PACKAGE_CHARACTER_AVATAR);

        // Must follow the add above, because the order list stores this same list object rather
        // than a copy.
        initMainOrderList();
    }

    public static boolean isPreloadCharacter(String packageName) {
        for (int i = 0; i < characterPackages.size(); i++) {
            if (characterPackages.get(i).equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPreloadSticker(String packageName) {
        return isPreloadCharacter(packageName);
    }

    private static void initMainOrderList() {
        mainOrderList.add(characterPackages);
    }

    /**
     * Returns the shared static list itself, so a change made by one caller is seen by every later
     * caller.
     */
    public static ArrayList<ArrayList<String>> getMainOrderList() {
        return mainOrderList;
    }
}
