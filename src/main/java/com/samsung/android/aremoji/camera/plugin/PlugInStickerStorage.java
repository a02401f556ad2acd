/*
 * Holds the process-wide sticker catalogue: a static, insertion-ordered map from package name to
 * StickerPackage, each with its own insertion-ordered map of StickerItem. The loader replaces the
 * whole map through refreshAllStickers and reorders it through reorderStickers. Lookups walk every
 * package and item in order. Refreshes, reorders, lookups and item adds all lock on the outer map
 * itself. Static helpers also map numeric and string scene-type codes to mode names.
 */
package com.samsung.android.aremoji.camera.plugin;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import com.samsung.android.aremoji.common.Constants;

public class PlugInStickerStorage {
    /**
     * Its iteration order is the display order: main_order from the provider after a load, or the
     * list last given to reorderStickers.
     */
    private static final LinkedHashMap<String, StickerPackage> stickers = new LinkedHashMap<>();

    /**
     * Packages missing from the list are dropped. A listed name that isn't stored is skipped.
     */
    static void reorderStickers(List<String> orderedPackages) {
        // Rebuilds into a new map and copies it back, so the shared map object stays the same; a
        // name repeated in the list keeps its first position, because re-putting a key doesn't
        // move it.
        synchronized (stickers) {
            LinkedHashMap<String, StickerPackage> ordered = new LinkedHashMap<>();
            for (String packageName : orderedPackages) {
                if (stickers.containsKey(packageName)) {
                    ordered.put(packageName, stickers.get(packageName));
                }
            }
            stickers.clear();
            stickers.putAll(ordered);
        }
    }

    /**
     * Empties each package's item map before dropping the packages, so a StickerPackage still held
     * elsewhere also loses its items; refreshAllStickers calls this while already holding the same
     * lock.
     */
    public static void clear() {
        synchronized (stickers) {
            // clear sticker list.
            for (StickerPackage sticker : stickers.values()) {
                StickerPackage.getStickerItems(sticker).clear();
            }
            stickers.clear();
        }
    }

    /**
     * Returns the shared map itself, not a copy; the lock covers only fetching the reference, so
     * later refreshes show through the returned map.
     */
    public static LinkedHashMap<String, StickerPackage> getAllStickers() {
        LinkedHashMap<String, StickerPackage> resultStickers;
        synchronized (stickers) {
            resultStickers = stickers;
        }
        return resultStickers;
    }

    /**
     * type is the package kind and sceneType a marker string checked by substring; id is assigned
     * by the loader and is the key for getStickerItem(int).
     */
    public static class StickerItem {
        public final String packageName;
        public final String type;

        public final String stickerName;
        public final int id;
        public final String sceneType;
        public Bitmap thumbnailBitmap;
        public final boolean isPreload;
        public final String description;
        public final String versionName;
        public final int order;

        public StickerItem(String type, String packageName,
                            String stickerName, Bitmap thumbnailBitmap, int id,
                            String sceneType, String description, boolean isPreLoad,
                            int order, String versionName) {
            this.type = type;
            this.packageName = packageName;
            this.stickerName = stickerName;
            this.thumbnailBitmap = thumbnailBitmap;
            this.id = id;
            this.sceneType = sceneType;
            this.description = description;
            this.isPreload = isPreLoad;
            this.order = order;
            this.versionName = versionName;
        }

        /**
         * A null sceneType means no sound support, while for path drawing a null counts as
         * supported, since that check looks for a marker that opts out.
         */
        public boolean isMotionSoundSupported() {
            return (sceneType != null) ? sceneType.contains(STICKER_SCENE_TYPE_SOUND) : false;
        }

        public boolean isPathDrawingSupported() {
            return (sceneType != null)
                    ? !sceneType.contains(STICKER_SCENE_TYPE_UNSUPPORTED_PATH_DRAWING)
                    : true;
        }
    }

    /**
     * The item map is keyed by sticker name for characters and by package name for my-emoji items,
     * as the loader adds them.
     */
    public static class StickerPackage {
        public final String type;
        public final String packageName;
        public final boolean isPreloaded;
        public byte[] representativePressedResource;
        public int representativePressedResourceId;
        public final int version;

        public final String contentName;
        public final int order;
        public final String cpName;
        public final String mainDescription;
        private LinkedHashMap<String, StickerItem> items = new LinkedHashMap<>();

        public StickerPackage(String type, String packageName, boolean isPreloaded,
                              byte[] representativePressedResource, int representativePressedResourceId,
                              String contentName, String cpName, String mainDescription,
                              int order, int version) {
            this.type = type;
            this.packageName = packageName;
            this.isPreloaded = isPreloaded;
            this.representativePressedResource = representativePressedResource;
            this.representativePressedResourceId = representativePressedResourceId;

            this.contentName = contentName;
            this.cpName = cpName;
            this.mainDescription = mainDescription;
            this.order = order;
            this.version = version;
        }

        /**
         * Locks the global map, not this package's items, so item adds run one at a time with
         * lookups and refreshes across all packages.
         */
        public void addSticker(String key, StickerItem info) {
            synchronized(getStickerMap()) {
                items.put(key, info);
            }
        }

        /**
         * Gives direct item-map access, without taking a lock, to code in this class that already
         * holds the global lock.
         */
        static LinkedHashMap getStickerItems(StickerPackage sticker) {
            return sticker.items;
        }

        /**
         * Returns the live item map, not a copy.
         */
        public LinkedHashMap<String, StickerItem> getStickerList() {
            LinkedHashMap<String, StickerItem> resultItems;
            synchronized(getStickerMap()) {
                resultItems = items;
            }
            return resultItems;
        }
    }

    /**
     * My-emoji items match on package name alone and ignore stickerName, in line with there being
     * one such item per package; other items need both names to match. Returns the first match in
     * package order, then item order, or null.
     */
    public static StickerItem getStickerItem(String packageName, String stickerName) {
        synchronized(getStickerMap()) {
            for(StickerPackage pluginSticker : stickers.values()) {
                for (StickerItem item : (Collection<StickerItem>) StickerPackage.getStickerItems(pluginSticker).values()) {
                    if (item.type.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                        if (item.packageName.equals(packageName)) {
                            return item;
                        }
                    } else {
                        if (item.packageName.equals(packageName) && item.stickerName.equals(stickerName)) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unlike the name lookup, a miss here throws a RuntimeException instead of returning null, and
     * a NullPointerException during the walk is rethrown with a fixed message.
     */
    public static StickerItem getStickerItem(int id) {
        try {
            synchronized (getStickerMap()) {
                for (StickerPackage pluginSticker : stickers.values()) {
                    for (StickerItem item : (Collection<StickerItem>) StickerPackage.getStickerItems(pluginSticker).values()) {
                        if (item.id == id) {
                            return item;
                        }
                    }
                }
            }
        } catch (NullPointerException e) {
            throw new NullPointerException("PlugInStickerStorage getStickerItem NPE");
        }
        throw new RuntimeException("Not found sticker item of " + id);
    }

    /**
     * Any lookup failure, including an unknown id, gives false, not the true an item with no
     * sceneType would report.
     */
    public static boolean isPathDrawingSupported(int id) {
        StickerItem sticker = null;
        try {
            sticker = getStickerItem(id);
        } catch (RuntimeException e) {
            Log.e("PlugInStickerStorage", "Exception : " + e);
            return false;
        }
        return sticker.isPathDrawingSupported();
    }

    static LinkedHashMap getStickerMap() {
        return stickers;
    }

    /**
     * Clearing and filling happen under one lock, so a lookup never sees the empty state in
     * between; the given map's order becomes the storage order.
     */
    public static void refreshAllStickers(LinkedHashMap<String, StickerPackage> newStickerItem) {
        synchronized(getStickerMap()) {
            clear();
            stickers.putAll(newStickerItem);
        }
    }

    public static final String STICKER_SCENE_TYPE_SOUND = "sound";
    public static final String STICKER_SCENE_TYPE_UNSUPPORTED_PATH_DRAWING = "unsupported_path_drawing";
    public static final String STICKER_SCENE_TYPE_AVATAR = "avatar";

    public static final String STICKER_SCENE_TYPE_MODE_SCENE = "supported_basic";
    public static final String STICKER_SCENE_TYPE_MODE_MASK = "supported_mask";
    public static final String STICKER_SCENE_TYPE_MODE_MIRROR = "supported_bodytracking";
    public static final String STICKER_SCENE_TYPE_MODE_FACE = "supported_face";
    public static final String STICKER_SCENE_TYPE_MODE_PLAY = "supported_motionfigure";

    /**
     * 1 to 4 give basic, mask, body-tracking and motion-figure; every other value, including 0 and
     * negatives, falls back to face.
     */
    public static String getSceneType(int sceneType) {
        switch (sceneType) {
            case 1:
                return STICKER_SCENE_TYPE_MODE_SCENE;
            case 2:
                return STICKER_SCENE_TYPE_MODE_MASK;
            case 3:
                return STICKER_SCENE_TYPE_MODE_MIRROR;
            case 4:
                return STICKER_SCENE_TYPE_MODE_PLAY;
        }
        return STICKER_SCENE_TYPE_MODE_FACE;
    }

    /**
     * Unknown markers fall back to "face", and a null argument throws, because switching on a null
     * string throws.
     */
    public static String getSceneTypeString(String sceneType) {
        switch (sceneType) {
            case STICKER_SCENE_TYPE_MODE_SCENE:
                return "scene";
            case STICKER_SCENE_TYPE_MODE_FACE:
                return "face";
            case STICKER_SCENE_TYPE_MODE_MASK:
                return "mask";
            case STICKER_SCENE_TYPE_MODE_MIRROR:
                return "mirror";
            case STICKER_SCENE_TYPE_MODE_PLAY:
                return "play";
        }
        return "face";
    }

    /**
     * A prefix check on the package name, which throws if the name is null.
     */
    public static boolean isMyEmojiPackage(String packageName) {
        return packageName.startsWith("avatarsticker.d2");
    }
}
