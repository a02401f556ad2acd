/*
 * Holds one emoji picker entry: package and sticker names, the encoded thumbnail bytes, and the
 * view type the adapter uses to choose the item or create layout.
 */
package com.samsung.android.aremoji.home.picker.item;

public class PickerEmojiItem {
    private final String packageName;
    private final String stickerName;
    private final byte[] thumbnail;
    private final int viewType;

    public PickerEmojiItem(String packageName, String stickerName, int viewType, byte[] thumbnail) {
        this.packageName = packageName;
        this.stickerName = stickerName;
        this.viewType = viewType;
        this.thumbnail = thumbnail;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStickerName() {
        return stickerName;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    public int getViewType() {
        return viewType;
    }
}
