/*
 * Implements the V2 sync setting API by forwarding each call to a SyncSettingProviderClient built
 * in the constructor. The public constructor always targets the default sync RPC URI; the
 * package-private one receives the URI chosen by SamsungCloudRPCSettingBuilder. Void methods skip
 * the call when syncSetting is null, while the getters call it directly and return its result.
 */
package com.samsung.android.scloud.lib.setting;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.scloud.rpc.SamsungCloudRPCStatusObserver;

import java.util.ArrayList;

/**
 * SamsungCloudRPCSettingV2 provide 2.0 interface of RPC framework
 * <p>
 * It provides interface to check the status of sync and settings
 */
public class SamsungCloudRPCSettingV2 implements ISamsungCloudRPCSettingV2 {
    /**
     * Assigned once in either constructor and never reassigned.
     */
    private ISyncSetting syncSetting;

    /**
     * Constructor add own content provider name
     *
     * @param context          context which cannot be null.
     * @param contentAuthority content authority which is added in AndroidManifest.
     * @param settingAuthority setting authority
     */
    public SamsungCloudRPCSettingV2(Context context, String contentAuthority, String settingAuthority) {
        // Fixed to RPCSyncSettingContract.Method.CONTENT_URI, so callers of this constructor
        // cannot reach the public provider.
        syncSetting = new SyncSettingProviderClient(context, RPCSyncSettingContract.Method.CONTENT_URI, contentAuthority, settingAuthority, "[scsettingv2][2.0.21.0]");
    }

    SamsungCloudRPCSettingV2(Context context, Uri uri, String contentAuthority, String settingAuthority) {
        // Used by SamsungCloudRPCSettingBuilder.buildV2, which passes the public URI when the
        // interface type is "public" and the default one otherwise.
        syncSetting = new SyncSettingProviderClient(context, uri, contentAuthority, settingAuthority, "[scsettingv2][2.0.21.0]");
    }

    /**
     * @see ISamsungCloudRPCSettingV2#addSyncStatusObserver
     */
    public void addSyncStatusObserver(SamsungCloudRPCStatusObserver statusObserver) {
        // The account name argument is the literal scloud_setting_lib_provider_authority, equal to
        // RPCSyncSettingContract.MetaData.SETTING_LIB_PROVIDER, not a caller-supplied value.
        if (syncSetting != null)
            syncSetting.addSyncStatusObserver(statusObserver, "scloud_setting_lib_provider_authority");
    }

    /**
     * @see ISamsungCloudRPCSettingV2#cancelSync
     */
    public void cancelSync() {
        if (syncSetting != null)
            syncSetting.cancelSync();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#getAutoSync
     */
    public boolean getAutoSync() {
        // No null check, unlike the void methods; the value comes straight from the provider
        // client.
        return syncSetting.getAutoSync();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#getNetworkOption
     */
    public int getNetworkOption() {
        return syncSetting.getNetworkOption();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#getProfile
     */
    public Bundle getProfile() {
        return syncSetting.getProfile();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#isSyncActive
     */
    public boolean isSyncActive() {
        return syncSetting.isSyncActive();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#notifySupportedChanged
     */
    public void notifySupportedChanged(boolean supported) {
        if (syncSetting != null)
            syncSetting.notifySupportedChanged(supported);
    }

    /**
     * @see ISamsungCloudRPCSettingV2#removeSyncStatusObserver
     */
    public void removeSyncStatusObserver() {
        if (syncSetting != null)
            syncSetting.removeSyncStatusObserver();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#requestFastSync
     */
    public void requestFastSync(ArrayList<String> contentIds) {
        // The list is handed over as given; this class neither copies nor checks it.
        if (syncSetting != null)
            syncSetting.requestFastSync(contentIds);
    }

    /**
     * @see ISamsungCloudRPCSettingV2#requestSync
     */
    public void requestSync() {
        if (syncSetting != null)
            syncSetting.requestSync();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#setAutoSync
     */
    public void setAutoSync(boolean enabled) {
        if (syncSetting != null)
            syncSetting.setAutoSync(enabled);
    }

    /**
     * @see ISamsungCloudRPCSettingV2#setNetworkOption
     */
    public void setNetworkOption(int option) {
        // The option is not range-checked here; RPCSyncSettingContract.NetworkOption defines 0 and
        // 1.
        if (syncSetting != null)
            syncSetting.setNetworkOption(option);
    }

    /**
     * @see ISamsungCloudRPCSettingV2#showSetting
     */
    public void showSetting() {
        if (syncSetting != null)
            syncSetting.showSetting();
    }

    /**
     * @see ISamsungCloudRPCSettingV2#showSetting
     */
    public void showSetting(int network_option) {
        if (syncSetting != null)
            syncSetting.showSetting(network_option);
    }

    /**
     * @see ISamsungCloudRPCSettingV2#showSetting
     */
    public void showSetting(Activity activity, int network_option) {
        if (syncSetting != null)
            syncSetting.showSetting(activity, network_option);
    }
}
