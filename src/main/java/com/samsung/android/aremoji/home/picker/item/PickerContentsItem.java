/*
 * Describes one media entry shown in the picker: its type, media id, URI, path, size, rotation and
 * MIME type, none of which change after construction. Equality uses the media id and the URI, and
 * hashing uses only the media id, so equal items always hash alike.
 */
package com.samsung.android.aremoji.home.picker.item;

import android.net.Uri;

import java.util.Objects;

public class PickerContentsItem {
    private final FileType fileType;
    private final long mediaId;
    private final Uri uri;
    private final String filePath;
    private final int width;
    private final int height;
    private final int orientation;
    private final String mimeType;


    public PickerContentsItem(FileType fileType, long mediaId, Uri uri, String filePath, int width, int height, int orientation, String mimeType) {
        this.fileType = fileType;
        this.mediaId = mediaId;
        this.uri = uri;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PickerContentsItem) {
            PickerContentsItem item = (PickerContentsItem)obj;
            boolean ret = this.mediaId == item.getMediaId();
            ret &= Objects.equals(this.uri, item.getUri());

            return ret;
        }
        return false;
    }

    /**
     * Reports size after rotation: any orientation other than 0 or 180 swaps the stored sides, so
     * a 1920 by 1080 item at 90 gives width 1080 and height 1920.
     */
    public int getHeight() {
        return orientation == 0 || orientation == 180 ? height : width;
    }

    public int getWidth() {
        return orientation == 0 || orientation == 180 ? width : height;
    }

    public String getFilePath() {
        return filePath;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getMediaId() {
        return mediaId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getOrientation() {
        return orientation;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId);
    }

    /**
     * Kind of media: GIF counts as an image, and only VIDEO counts as video, which is what the
     * adapter's view type checks.
     */
    public enum FileType{
        IMAGE(true, false),
        VIDEO(false, true),
        GIF(true, false);

        private final boolean image;
        private final boolean video;

        FileType(boolean image, boolean video) {
            this.image = image;
            this.video = video;
        }

        public final boolean isImage() {
            return this.image;
        }

        public final boolean isVideo() {
            return this.video;
        }
    }
}
