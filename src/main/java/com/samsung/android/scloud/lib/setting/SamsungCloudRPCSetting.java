/*
 * Account-based setting facade: the constructor picks a back end from the service type, and every
 * other method delegates to it. Only the service type SYNC creates a SyncSetting; any other leaves
 * setting null, so later calls throw NullPointerException. start and cancel adapt the app's
 * SamsungCloudRPCCallback into an ISamsungCloudRPCCallback.Stub.
 */
package com.samsung.android.scloud.lib.setting;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.scloud.rpc.ISamsungCloudRPCCallback;
import com.samsung.android.scloud.rpc.SamsungCloudRPCCallback;
import com.samsung.android.scloud.rpc.SamsungCloudRPCProfile;
import com.samsung.android.scloud.rpc.SamsungCloudRPCStatus;

public class SamsungCloudRPCSetting {
    /**
     * Public and non-final, so reassigning it changes what the first constructor accepts but not
     * the second, which compares against the literal.
     */
    public static String SYNC = "SYNC";
    private ISetting setting;

    /**
     * Creates a new instance of SamsungCloudRPCSetting.
     *
     * @param context context
     * @param service service type
     * @see #SYNC
     */
    public SamsungCloudRPCSetting(Context context, String service) {
        // A null service counts as unsupported, because equals is called on SYNC rather than on
        // the argument.
        if (SYNC.equals(service)) {
            setting = new SyncSetting(context, "[scsetting][2.0.21.0]");
        }
    }

    /**
     * Creates a new instance of SamsungCloudRPCSetting.
     *
     * @param context context
     * @param status  SamsungCloudRPCStatus
     */
    public SamsungCloudRPCSetting(Context context, SamsungCloudRPCStatus status) {
        // A null status throws here, since getServiceType is called on it.
        if ("SYNC".equals(status.getServiceType())) {
            setting = new SyncSetting(context, "[scsetting][2.0.21.0]", status);
        }
    }

    /**
     * Cancel synchronization for the account
     *
     * @param accountName account type
     * @param callback    callback
     * @see #SYNC
     */
    public void cancel(String accountName, final SamsungCloudRPCCallback callback) {
        // The stub relays onStart, onProgress and onComplete to the app callback unchanged; a null
        // callback throws only when the first event arrives.
        this.setting.cancel(accountName, new ISamsungCloudRPCCallback.Stub() {
            @Override
            public void onComplete(String errorMessage, Bundle result) {
                callback.onComplete(errorMessage, result);
            }

            @Override
            public void onProgress(String statusMessage, int percentage) {
                callback.onProgress(statusMessage, percentage);
            }

            @Override
            public void onStart(String accountName) {
                callback.onStart(accountName);
            }
        });
    }

    public void close(Context context) {
        this.setting.close(context);
    }

    public Bundle getProfile(String accountName, SamsungCloudRPCProfile profile) {
        return this.setting.getProfile(accountName, profile);
    }

    public void showSetting(String accountName) {
        this.setting.showSetting(accountName);
    }

    public void start(String accountName, final SamsungCloudRPCCallback callback) {
        // Same relay as in cancel.
        this.setting.start(accountName, new ISamsungCloudRPCCallback.Stub() {
            @Override
            public void onComplete(String errorMessage, Bundle result) {
                callback.onComplete(errorMessage, result);
            }

            @Override
            public void onProgress(String statusMessage, int percentage) {
                callback.onProgress(statusMessage, percentage);
            }

            @Override
            public void onStart(String accountName) {
                callback.onStart(accountName);
            }
        });
    }

    public Bundle switchOnOff(String accountName, int switchStatus) {
        return this.setting.switchOnOff(accountName, switchStatus);
    }
}
