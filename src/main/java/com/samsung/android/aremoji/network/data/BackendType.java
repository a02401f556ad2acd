package com.samsung.android.aremoji.network.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The content kinds the backend service downloads, one downloader each. Parcels by constant name,
 * like BackendState. The name is also the prefix of the downloaders' preference keys.
 */
public enum BackendType implements Parcelable {
    CHARACTER,
    VIDEO_MAKER,
    DISNEY;

    public static final Parcelable.Creator<BackendType> CREATOR = new Parcelable.Creator<BackendType>() {
        @Override
        public BackendType createFromParcel(Parcel source) {
            return BackendType.valueOf(source.readString());
        }

        @Override
        public BackendType[] newArray(int size) {
            return new BackendType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
    }
}
