/*
 * Standalone variant of the sync setting API that reports state changes through a
 * SyncSettingProviderClient built in the constructor. notifyAutoSyncChanged and
 * notifyNetworkOptionChanged reuse setAutoSync and setNetworkOption, while the other methods
 * forward to same-named calls; the builder reaches the package-private constructor with its chosen
 * URI.
 */
package com.samsung.android.scloud.lib.setting;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class SamsungCloudRPCSettingV2Std implements ISamsungCloudRPCSettingV2Std {
    private ISyncSetting syncSetting;

    /**
     * Constructor add own content provider name
     *
     * @param context          context which cannot be null.
     * @param contentAuthority content authority which is added in AndroidManifest.
     * @param settingAuthority setting authority
     */
    public SamsungCloudRPCSettingV2Std(Context context, String contentAuthority, String settingAuthority) {
        // Always the default sync RPC URI; only the builder path can select the public one.
        syncSetting = new SyncSettingProviderClient(context, RPCSyncSettingContract.Method.CONTENT_URI, contentAuthority, settingAuthority, "[scsettingv2std][2.0.21.0]");
    }

    SamsungCloudRPCSettingV2Std(Context context, Uri uri, String contentAuthority, String settingAuthority) {
        syncSetting = new SyncSettingProviderClient(context, uri, contentAuthority, settingAuthority, "[scsettingv2std][2.0.21.0]");
    }

    public Bundle getProfile() {
        // Unlike the other methods, this one has no null check.
        return syncSetting.getProfile();
    }

    public void notifyAutoSyncChanged(boolean enabled) {
        // The notification goes out as a setAutoSync call on the provider client, as the network
        // option one goes out as setNetworkOption.
        if (syncSetting != null)
            syncSetting.setAutoSync(enabled);
    }

    public void notifyNetworkOptionChanged(int network_option) {
        if (syncSetting != null)
            syncSetting.setNetworkOption(network_option);
    }

    public void notifySupportedChanged(boolean supported) {
        if (syncSetting != null)
            syncSetting.notifySupportedChanged(supported);
    }

    public void notifySyncStatusChanged(String contentId, int status) {
        // Content id and status are forwarded unchanged; their values are not checked here.
        if (syncSetting != null)
            syncSetting.notifySyncStatusChanged(contentId, status);
    }

    public void showSetting() {
        if (syncSetting != null)
            syncSetting.showSetting();
    }

    public void showSetting(int network_option) {
        if (syncSetting != null)
            syncSetting.showSetting(network_option);
    }

    public void showSetting(Activity activity, int network_option) {
        if (syncSetting != null)
            syncSetting.showSetting(activity, network_option);
    }
}
