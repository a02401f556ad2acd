/*
 * Process-wide registry of character package metadata, keyed by package name and iterated in
 * insertion order. addCharacterMetaData logs an entry and stores it. getCharacterMetadataList
 * hands out the live map, and ContentsNavigatorContent sets the installed and updatable flags on
 * its entries after comparing them with the installed sticker packages.
 */
package com.samsung.android.aremoji.camera.plugin;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;

public class CharacterMetaDataStorage {
    private static final LinkedHashMap<String, CharacterData> characterMetaDataMap = new LinkedHashMap();

    public static class CharacterData {
        public final String contentUrl;
        public final String description;
        public final String packageName;
        public final List<String> sceneType;
        public final String thumbnailUrl;
        /**
         * updatable and installed start false and are the only mutable fields;
         * ContentsNavigatorContent.updateContentsList resets and recomputes them on every call.
         */
        public boolean updatable;
        public final String versionName;
        public boolean installed;

        public CharacterData(String packageName, String thumbnailUrl, String contentUrl, List<String> sceneType, String description, String versionName) {
            this.packageName = packageName;
            this.thumbnailUrl = thumbnailUrl;
            this.sceneType = sceneType;
            this.description = description;
            this.contentUrl = contentUrl;
            this.versionName = versionName;
            this.updatable = false;
            this.installed = false;
        }
    }

    public static void addCharacterMetaData(String packageName, String thumbnailUrl, String contentUrl, List<String> sceneType, String description, String versionName) {
        Log.i("CharacterMetaDataStorage", "addCharacterMetaData, packageName = "
            + packageName + ", versionName = " + versionName + ", thumbnailUrl = " + thumbnailUrl
            + ", contentUrl = " + contentUrl + ", sceneType = " + sceneType + ", description = " + description);
        // A repeated package name replaces the old entry with a fresh one whose flags are false
        // again, and LinkedHashMap keeps the key at its original position in iteration order.
        characterMetaDataMap.put(packageName, new CharacterData(packageName, thumbnailUrl, contentUrl, sceneType, description, versionName));
    }

    public static LinkedHashMap<String, CharacterData> getCharacterMetadataList() {
        return characterMetaDataMap;
    }
}
