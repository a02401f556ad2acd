/*
 * Account-based setting back end: SamsungCloudRPCSetting holds one instance, created only for the
 * SYNC service type, and forwards each of its public calls here, wrapping app callbacks for start
 * and cancel.
 */
package com.samsung.android.scloud.lib.setting;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.scloud.rpc.ISamsungCloudRPCCallback;
import com.samsung.android.scloud.rpc.SamsungCloudRPCProfile;

interface ISetting {
    Bundle getProfile(String accountName, SamsungCloudRPCProfile profile);

    void showSetting(String accountName);

    void start(String accountName, final ISamsungCloudRPCCallback callback);

    void close(Context context);

    void cancel(String accountName, final ISamsungCloudRPCCallback callback);

    Bundle switchOnOff(String accountName, int switchStatus);

}
