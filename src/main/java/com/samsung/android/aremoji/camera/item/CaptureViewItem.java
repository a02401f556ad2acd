/*
 * Immutable record of one captured photo or video that can move between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the eleven fields in exactly the
 * same order and with the same types, because a Parcel carries no field names. equals and hashCode
 * depend only on the media id and the main URI. The width and height getters swap axes for rotated
 * captures and fall back to fixed thumbnail sizes when no size was stored.
 */
package com.samsung.android.aremoji.camera.item;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CaptureViewItem implements Parcelable {
    public enum FileType {IMAGE, VIDEO}
    public static final int THUMBNAIL_HEIGHT = 384;
    public static final int THUMBNAIL_LONG_AXIS = 512;
    public static final int THUMBNAIL_WIDTH = 512;
    /**
     * The Android Parcel machinery looks up CREATOR by name to rebuild instances, and it hands
     * each Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<CaptureViewItem> CREATOR = new Parcelable.Creator<CaptureViewItem>() {
        @Override
        public CaptureViewItem createFromParcel(Parcel in) {
            return new CaptureViewItem(in);
        }

        @Override
        public CaptureViewItem[] newArray(int size) {
            return new CaptureViewItem[size];
        }
    };
    private final long dateTime;
    private final int duration;
    private final FileType fileType;
    private final String filePath;
    private final int height;
    private final long mediaId;
    private final String mimeType;
    private final int orientation;
    private final Uri secMpUri;
    /**
     * uri takes part in equals, while secMpUri does not.
     */
    private final Uri uri;
    private final int width;

    public CaptureViewItem(FileType fileType, long mediaId, Uri uri, Uri secMpUri, String filePath, int width, int height, int orientation, String mimeType, long dateTime, int duration) {
        this.fileType = fileType;
        this.mediaId = mediaId;
        this.uri = uri;
        this.secMpUri = secMpUri;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.mimeType = mimeType;
        this.dateTime = dateTime;
        this.duration = duration;
    }

    /**
     * Two items are equal only when both the media id and the main URI match; path, size, secMpUri
     * and the other fields are ignored. Objects.equals makes two null URIs compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CaptureViewItem) {
            CaptureViewItem other = (CaptureViewItem) o;
            boolean sameMediaId = this.mediaId == other.getMediaId();
            boolean sameUri = Objects.equals(this.uri, other.getUri());
            if (!sameMediaId || !sameUri) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * For orientation 0 or 180 the stored height is returned, otherwise the stored width, so 90
     * and 270 swap the axes. Example: width 1920, height 1080, orientation 90 gives height 1920. A
     * non-positive stored value falls back to 384 (upright) or 512 (rotated), THUMBNAIL_HEIGHT
     * and THUMBNAIL_WIDTH.
     */
    public int getHeight() {
        if (this.orientation == 0 || this.orientation == 180) {
            if (this.height > 0) {
                return this.height;
            }
            return THUMBNAIL_HEIGHT;
        } else {
            if (this.width > 0) {
                return this.width;
            }
            return THUMBNAIL_WIDTH;
        }
    }

    /**
     * Mirror of getHeight: orientations 0 and 180 return the stored width, and any other
     * orientation returns the stored height. Example: width 1920, height 1080, orientation 90
     * gives 1080. A non-positive stored value falls back to 512 when upright and 384 when rotated.
     */
    public int getWidth() {
        if (this.orientation == 0 || this.orientation == 180) {
            if (this.width > 0) {
                return this.width;
            }
            return THUMBNAIL_WIDTH;
        } else {
            if (this.height > 0) {
                return this.height;
            }
            return THUMBNAIL_HEIGHT;
        }
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, so adding or reordering a
     * field needs the same change in both places. The enum is written by name, so fileType must be
     * non-null here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileType.name());
        dest.writeLong(this.mediaId);
        dest.writeParcelable(this.uri, 0);
        dest.writeParcelable(this.secMpUri, 0);
        dest.writeString(this.filePath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.orientation);
        dest.writeString(this.mimeType);
        dest.writeLong(this.dateTime);
        dest.writeInt(this.duration);
    }

    /**
     * FileType.valueOf throws IllegalArgumentException for a string that is not a constant name,
     * so the parcel must have been written by writeToParcel. Uri's class loader is passed so that
     * the framework can instantiate the Uri subclass.
     */
    protected CaptureViewItem(Parcel in) {
        this.fileType = FileType.valueOf(in.readString());
        this.mediaId = in.readLong();
        this.uri = (Uri) in.readParcelable(Uri.class.getClassLoader());
        this.secMpUri = (Uri) in.readParcelable(Uri.class.getClassLoader());
        this.filePath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.orientation = in.readInt();
        this.mimeType = in.readString();
        this.dateTime = in.readLong();
        this.duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDateTime() {
        return this.dateTime;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public FileType getFileType() {
        return this.fileType;
    }

    public long getMediaId() {
        return this.mediaId;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public Uri getSecMpUri() {
        return this.secMpUri;
    }

    public Uri getUri() {
        return this.uri;
    }

    /**
     * Hashes only the media id. Items that are equal under equals share a media id, so they get
     * the same hash; items that differ only by URI simply collide.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.mediaId);
    }

    public boolean isImage() {
        return fileType == FileType.IMAGE;
    }

    public boolean isVideo() {
        return fileType == FileType.VIDEO;
    }
}
