/*
 * Holds one emoji entry: package name, view type and thumbnail bytes fixed at construction, plus a
 * selected flag that starts false. getThumbnail returns the stored array itself, so writes to it
 * change this item's thumbnail.
 */
package com.samsung.android.aremoji.home.profile.item;

/**
 * While emoji is created, it is synchronized with the item.
 */

public class ProfileEmojiItem {

    private final String packageName;
    private final byte[] thumbnail;
    private final int viewType;

    private boolean selected = false;

    public ProfileEmojiItem(String packageName, int viewType, byte[] thumbnail) {
        this.packageName = packageName;
        this.viewType = viewType;
        this.thumbnail = thumbnail;
    }

    public String getPackageName() {
        return packageName;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
