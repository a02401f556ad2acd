/*
 * Builds, once per process, one semicolon-separated string of key:value pairs about the device and
 * app: build model and versions, the app's version name, a random identifier, and the MCC and MNC
 * from telephony. All the work happens in the private constructor through collectDeviceInfo, and
 * getDeviceLog only returns the cached text.
 */
package com.samsung.android.aremoji.network.downloader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public class DeviceLog {
    private static volatile DeviceLog sInstance;
    private final StringBuilder sbDeviceInfo;

    private DeviceLog(Context context) {
        sbDeviceInfo = new StringBuilder();

        collectDeviceInfo(context);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; only the Context
     * passed on the first call is used, and later contexts are ignored.
     */
    public static DeviceLog getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceLog.class) {
                if (sInstance == null) {
                    sInstance = new DeviceLog(context);
                }
            }
        }
        return sInstance;
    }

    private void collectDeviceInfo(Context context) {
        sbDeviceInfo.append("model_name").append(":").append(Build.MODEL).append(";");
        sbDeviceInfo.append("release_version").append(":").append(Build.VERSION.RELEASE).append(";");
        sbDeviceInfo.append("incremental_version").append(":").append(Build.VERSION.INCREMENTAL).append(";");
        sbDeviceInfo.append("device_name").append(":").append(Build.DEVICE).append(";");

        // If the package lookup fails, the app_version pair is left out and the rest of the string
        // is still built.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(0));
            String clientVersion = packageInfo.versionName;
            sbDeviceInfo.append("app_version").append(":").append(clientVersion).append(";");
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("DeviceLog", "init : fail to find package(" +  context.getPackageName() + ") info = ", e);
        }

        // A new random UUID fills this slot, so the value stays the same only for the lifetime of
        // the singleton.
        sbDeviceInfo.append("android_id_md5").append(":").append(UUID.randomUUID().toString()).append(";");
        sbDeviceInfo.append("mcc").append(":").append(Util.getMcc(context)).append(";");
        // The last pair has no trailing semicolon; a null MCC or MNC is appended as the text null.
        sbDeviceInfo.append("mnc").append(":").append(Util.getMnc(context));

    }


    public String getDeviceLog() {
        return sbDeviceInfo.toString();
    }


}
