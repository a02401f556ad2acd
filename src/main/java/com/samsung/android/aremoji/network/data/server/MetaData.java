package com.samsung.android.aremoji.network.data.server;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Base of the server metadata kinds. It parcels as the concrete class name followed by the
 * object's JSON, so a list of mixed kinds comes back as the same kinds.
 */
public class MetaData implements Parcelable {

    public static final Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel source) {
            String className = source.readString();
            String json = source.readString();
            try {
                return (MetaData) new Gson().fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Unknown meta data class : " + className, e);
            }
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(new Gson().toJson(this));
    }
}
