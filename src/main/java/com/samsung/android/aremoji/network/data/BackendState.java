/*
 * Enumerates the states a download backend reports for each content id and makes them Parcelable
 * by writing the constant's name as a string.
 */
package com.samsung.android.aremoji.network.data;

import android.os.Parcel;
import android.os.Parcelable;

public enum BackendState implements Parcelable {
    IDLE,
    DOWNLOADING,
    PAUSED,
    UNZIPPING,
    FOLLOW_UP,
    NONE;

    public static final Parcelable.Creator<BackendState> CREATOR = new Parcelable.Creator<BackendState>() {
        @Override
        public BackendState createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name that no constant has, so both
            // sides of the parcel need the same constant names.
            return BackendState.valueOf(source.readString());
        }

        @Override
        public BackendState[] newArray(int size) {
            return new BackendState[size];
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
