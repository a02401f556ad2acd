/*
 * Carries a service's profile (display names, a precondition value, account details, counts, size,
 * a timestamp and on/network settings) across ISamsungCloudRPC.getProfile. writeToParcel and
 * readFromParcel handle the ten fields in one fixed order, and CREATOR and the Parcel constructor
 * both go through readFromParcel, so adding or reordering a field means changing both methods
 * together.
 */
package com.samsung.android.scloud.rpc;

import android.os.Parcel;
import android.os.Parcelable;

public class SamsungCloudRPCProfile implements Parcelable {
  public String cloudDisplayName;
  public String serviceDiaplayName;
  public int preCondition;
  public String accountName;
  public String authorityName;
  public long recordCount;
  public long sizeInByte;
  public long lastUpdatedTime;
  public int isOn;
  public int usingNetworkOption;



  /**
   * Public so that Proxy.getProfile can refill an existing instance from a reply; it reads no null
   * marker, because the caller reads that first.
   */
  public void readFromParcel(Parcel dest) {
    cloudDisplayName = dest.readString();
    serviceDiaplayName = dest.readString();
    preCondition = dest.readInt();
    accountName = dest.readString();
    authorityName = dest.readString();
    recordCount = dest.readLong();
    sizeInByte = dest.readLong();
    lastUpdatedTime = dest.readLong();
    isOn = dest.readInt();
    usingNetworkOption = dest.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(cloudDisplayName);
    dest.writeString(serviceDiaplayName);
    dest.writeInt(preCondition);
    dest.writeString(accountName);
    dest.writeString(authorityName);
    dest.writeLong(recordCount);
    dest.writeLong(sizeInByte);
    dest.writeLong(lastUpdatedTime);
    dest.writeInt(isOn);
    dest.writeInt(usingNetworkOption);
  }

  public static final Parcelable.Creator<SamsungCloudRPCProfile> CREATOR = new Creator<SamsungCloudRPCProfile>() {

    @Override
    public SamsungCloudRPCProfile[] newArray(int size) {
      return new SamsungCloudRPCProfile[size];
    }

    @Override
    public SamsungCloudRPCProfile createFromParcel(Parcel source) {
      return new SamsungCloudRPCProfile(source);
    }
  };

  /**
   * Leaves strings null and numbers zero until the fields are set or read from a Parcel.
   */
  public SamsungCloudRPCProfile() {
  }

  public SamsungCloudRPCProfile(Parcel in) {
    readFromParcel(in);
  }

}
