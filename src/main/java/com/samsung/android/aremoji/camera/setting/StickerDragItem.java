/*
 * Describes one sticker package as a row of the drag list, with fixed title, type, package, artist
 * and image data plus a checked flag that the adapter toggles. The image comes either from stored
 * bytes or from a resource id inside the sticker package, depending on type and whether it is
 * preloaded. With no equals or hashCode, two items compare by identity.
 */
package com.samsung.android.aremoji.camera.setting;

public class StickerDragItem {
    private final String title;
    private final String packageName;
    private final String artistName;
    private final String type;
    private final byte[] stickerImageRes;
    private final int stickerImageResId;
    private final boolean preloaded;
    /**
     * Starts false and is the only field that changes after construction.
     */
    private boolean checked;

    public StickerDragItem(String type, String title, String packageName, String artistName, boolean preloaded, byte[] stickerImageRes, int stickerImageResId) {
        this.type = type;
        this.title = title;
        this.packageName = packageName;
        this.preloaded = preloaded;
        this.artistName = artistName;
        this.stickerImageRes = stickerImageRes;
        this.stickerImageResId = stickerImageResId;
    }

    public String getArtistName() {
        return this.artistName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this item.
     */
    public byte[] getStickerImageRes() {
        return this.stickerImageRes;
    }

    public int getStickerImageResId() {
        return this.stickerImageResId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isPreloaded() {
        return this.preloaded;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }
}
