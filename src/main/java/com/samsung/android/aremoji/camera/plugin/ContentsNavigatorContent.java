/*
 * Builds the contents navigator list from installed sticker packages and downloadable character
 * metadata, and picks sticker ids from the same data. updateContentsList must run first: it copies
 * every package from PlugInStickerStorage into the private stickerPackages list, which
 * getNextStickerId and getRandomStickerIdList then walk, and it rebuilds the public ITEMS list. It
 * also writes the installed and updatable flags into the shared CharacterMetaDataStorage entries.
 */
package com.samsung.android.aremoji.camera.plugin;

import android.graphics.Bitmap;
import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentsNavigatorContent {
    /**
     * One navigator entry. The bitmap constructors serve the create entry and the stickers from
     * packages, and the URL constructor serves metadata-only characters, which have no bitmap.
     */
    public static class ContentsNavigatorItem {
        private final int id;
        private final int itemViewType;
        private final String packageName;
        private String description;
        private Bitmap thumbnail;
        private String thumbnailUri;

        ContentsNavigatorItem(int id, int itemViewType, String pkgName, Bitmap thumbnail) {
            this.id = id;
            this.itemViewType = itemViewType;
            this.packageName = pkgName;
            this.thumbnail = thumbnail;
        }

        ContentsNavigatorItem(int id, int itemViewType, String pkgName, Bitmap thumbnail, String description) {
            this.id = id;
            this.itemViewType = itemViewType;
            this.packageName = pkgName;
            this.thumbnail = thumbnail;
            this.description = description;
        }

        ContentsNavigatorItem(int id, int itemViewType, String pkgName, String description, String thumbnailUrl) {
            this.id = id;
            this.itemViewType = itemViewType;
            this.packageName = pkgName;
            this.description = description;
            this.thumbnailUri = thumbnailUrl;
        }

        public String getContentsNavigatorDescription() {
            return this.description;
        }

        public int getContentsNavigatorId() {
            return this.id;
        }

        public String getContentsNavigatorPackageName() {
            return this.packageName;
        }

        public Bitmap getContentsNavigatorThumbnail() {
            return this.thumbnail;
        }

        public String getContentsNavigatorThumbnailUri() {
            return this.thumbnailUri;
        }

        public int getItemViewType() {
            return this.itemViewType;
        }
    }

    /**
     * View type codes: 0 is the create entry, 1 a sticker from a my-emoji package, 2 a sticker
     * from a character package, and 3 a character known only from CharacterMetaDataStorage.
     */
    public static final int CONTENT_NAVIGATOR_TYPE_AR_EMOJI = 1;
    public static final int CONTENT_NAVIGATOR_TYPE_CHARACTER = 2;
    public static final int CONTENT_NAVIGATOR_TYPE_CHARACTER_METADATA_FROM_STUB = 3;
    public static final int CONTENT_NAVIGATOR_TYPE_CREATE = 0;
    public static ArrayList<ContentsNavigatorItem> ITEMS = null;
    /**
     * Both code paths that fill ITEMS put the create entry at index 0, so sticker entries begin at
     * index 1.
     */
    public static final int START_EMOJI_POSITION = 1;
    private static final List<PlugInStickerStorage.StickerPackage> stickerPackages = new ArrayList<>();

    static {
        ITEMS = new ArrayList<>();
        ContentsNavigatorItem create_emoji_item = new ContentsNavigatorItem(1, CONTENT_NAVIGATOR_TYPE_CREATE, null, null);
        ITEMS.add(create_emoji_item);
        for (PlugInStickerStorage.StickerPackage s : stickerPackages) {
            if (s.type.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                for (PlugInStickerStorage.StickerItem item : new ArrayList<>(s.getStickerList().values())) {
                    ITEMS.add(new ContentsNavigatorItem(item.id, CONTENT_NAVIGATOR_TYPE_AR_EMOJI, item.packageName, item.thumbnailBitmap));
                }
            } else if (s.type.equals(Constants.STICKER_TYPE_CHARACTER)) {
                for (PlugInStickerStorage.StickerItem item : new ArrayList<>(s.getStickerList().values())) {
                    ITEMS.add(new ContentsNavigatorItem(item.id, CONTENT_NAVIGATOR_TYPE_CHARACTER, item.packageName, item.thumbnailBitmap, item.description));
                }
            }
        }
    }

    private synchronized static void clearContents() {
        stickerPackages.clear();
        ITEMS.clear();
    }

    /**
     * Compares dot-separated numeric parts from left to right, over the length of newVersion, and
     * decides at the first part that differs. Example: current 1.2.9 and new 1.3.0 give true at
     * the second part. Equal versions, or null on either side, give false. Each part goes through
     * Integer.parseInt, so it must be a decimal integer.
     */
    private static boolean isNewerVersion(String curVersion, String newVersion) {
        if (!(curVersion == null || newVersion == null)) {
            String[] curVersionSplit = curVersion.split("\\.");
            String[] newVersionSplit = newVersion.split("\\.");
            for (int i = 0; i < newVersionSplit.length; i++) {
                int curVersionValue = Integer.parseInt(curVersionSplit[i]);
                int newVersionValue = Integer.parseInt(newVersionSplit[i]);
                if (newVersionValue > curVersionValue) {
                    return true;
                }
                if (newVersionValue < curVersionValue) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Walks every package in stickerPackages order and returns the id of the sticker right after
     * the one found for packageName and charName, so the step can cross into the next package.
     * Example: stickers 5 and 6 in one package and 9 in the next, with target 6, give 9. The
     * wrap-around needs at least one package that holds a sticker.
     */
    public static int getNextStickerId(String packageName, String charName) {
        boolean find = false;
        PlugInStickerStorage.StickerItem targetItem = PlugInStickerStorage.getStickerItem(packageName, charName);
        if (targetItem != null) {
            for (PlugInStickerStorage.StickerPackage stickerPackage : stickerPackages) {
                for (PlugInStickerStorage.StickerItem item : new ArrayList<>(stickerPackage.getStickerList().values())) {
                    if (find) {
                        return item.id;
                    }
                    if (item.id == targetItem.id) {
                        find = true;
                    }
                }
            }
        }
        // Wraps around to the first sticker when there is no next one
        return new ArrayList<>(stickerPackages.get(0).getStickerList().values()).get(0).id;
    }

    /**
     * Starts with initialId, then keeps drawing a random package and a random sticker in it, and
     * adds the sticker's id only if it is not already in the list, until the list holds total ids.
     * A total of 1 or less returns just initialId. An empty package yields index -1, and the draw
     * is repeated.
     */
    public static List<Integer> getRandomStickerIdList(int initialId, int total) {
        List<Integer> randomStickerIds = new ArrayList<>();
        randomStickerIds.add(Integer.valueOf(initialId));
        while (randomStickerIds.size() < total) {
            if (stickerPackages.size() > 0) {
                int stickerIndex;
                PlugInStickerStorage.StickerPackage stickerPackage = stickerPackages.get(RandomUtil.nextInt(stickerPackages.size()));
                List<PlugInStickerStorage.StickerItem> stickers = new ArrayList<>(stickerPackage.getStickerList().values());
                if (stickers.size() > 0) {
                    stickerIndex = RandomUtil.nextInt(stickers.size());
                } else {
                    stickerIndex = -1;
                }
                if (!(stickerIndex == -1 || randomStickerIds.contains(Integer.valueOf(stickers.get(stickerIndex).id)))) {
                    randomStickerIds.add(Integer.valueOf(stickers.get(stickerIndex).id));
                }
            } else {
                Log.w("ContentsNavigatorContent", "getRandomStickerIdList : stickerPackage size is 0");
            }
        }
        return randomStickerIds;
    }

    /**
     * The steps run in order: clear both lists, refill stickerPackages, reset every metadata flag
     * so that a character removed since the last call is no longer marked installed, then rebuild
     * ITEMS. ITEMS ends up as the create entry, then sticker entries in package order, then
     * uninstalled metadata entries in map order.
     */
    public static void updateContentsList(String currentSceneType) {
        clearContents();
        stickerPackages.addAll(PlugInStickerStorage.getAllStickers().values());
        for (CharacterMetaDataStorage.CharacterData characterData : CharacterMetaDataStorage.getCharacterMetadataList().values()) {
            characterData.installed = false;
            characterData.updatable = false;
        }
        ITEMS.add(new ContentsNavigatorItem(1, CONTENT_NAVIGATOR_TYPE_CREATE, null, null));
        // Metadata entries take their ids from this counter, incremented before each use, so the
        // first such entry gets 2 and the next 3, whatever the sticker ids are.
        int order = 1;
        for (PlugInStickerStorage.StickerPackage stickerPackage : stickerPackages) {
            if (stickerPackage.type.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                for (PlugInStickerStorage.StickerItem item : new ArrayList<>(stickerPackage.getStickerList().values())) {
                    // Sticker sceneType lists are matched against the raw scene type, while
                    // metadata sceneType lists are matched against
                    // PlugInStickerStorage.getSceneTypeString of it.
                    if (item.sceneType.contains(currentSceneType)) {
                        ITEMS.add(new ContentsNavigatorItem(item.id, CONTENT_NAVIGATOR_TYPE_AR_EMOJI, item.packageName, item.thumbnailBitmap));
                    }
                }
            } else if (stickerPackage.type.equals(Constants.STICKER_TYPE_CHARACTER)) {
                for (PlugInStickerStorage.StickerItem stickerItem : new ArrayList<>(stickerPackage.getStickerList().values())) {
                    // A character sticker that has metadata marks that metadata installed. If the
                    // metadata version is newer than the sticker's versionName, the metadata is
                    // also marked updatable and listed in place of the sticker, provided its scene
                    // type matches.
                    if (CharacterMetaDataStorage.getCharacterMetadataList().containsKey(stickerItem.packageName)) {
                        CharacterMetaDataStorage.CharacterData characterData = CharacterMetaDataStorage.getCharacterMetadataList().get(stickerItem.packageName);
                        if (characterData != null) {
                            characterData.installed = true;
                            if (isNewerVersion(stickerItem.versionName, characterData.versionName)) {
                                characterData.updatable = true;
                                if (characterData.sceneType.contains(PlugInStickerStorage.getSceneTypeString(currentSceneType))) {
                                    order++;
                                    ITEMS.add(new ContentsNavigatorItem(order, CONTENT_NAVIGATOR_TYPE_CHARACTER_METADATA_FROM_STUB, characterData.packageName, characterData.description, characterData.thumbnailUrl));
                                }
                                // An updatable character is shown as a download item instead of the installed one
                                continue;
                            }
                        }
                    }
                    if (stickerItem.sceneType.contains(currentSceneType)) {
                        ITEMS.add(new ContentsNavigatorItem(stickerItem.id, CONTENT_NAVIGATOR_TYPE_CHARACTER, stickerItem.packageName, stickerItem.thumbnailBitmap, stickerItem.description));
                    }
                }
            }
        }
        // The last pass lists characters in the current scene that have metadata but no installed
        // sticker. Entries flagged above are skipped, so no character appears twice.
        for (CharacterMetaDataStorage.CharacterData characterData : CharacterMetaDataStorage.getCharacterMetadataList().values()) {
            if (characterData.sceneType.contains(PlugInStickerStorage.getSceneTypeString(currentSceneType)) && !characterData.updatable && !characterData.installed) {
                order++;
                ITEMS.add(new ContentsNavigatorItem(order, CONTENT_NAVIGATOR_TYPE_CHARACTER_METADATA_FROM_STUB, characterData.packageName, characterData.description, characterData.thumbnailUrl));
            }
        }
    }
}
