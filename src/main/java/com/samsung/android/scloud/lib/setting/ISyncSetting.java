/*
 * Sync operations behind SamsungCloudRPCSettingV2 and SamsungCloudRPCSettingV2Std, each of which
 * forwards to a SyncSettingProviderClient built in its constructor; V2Std reuses setAutoSync and
 * setNetworkOption for its notify calls.
 */
package com.samsung.android.scloud.lib.setting;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.scloud.rpc.SamsungCloudRPCStatusObserver;

import java.util.ArrayList;

interface ISyncSetting {
    public Bundle getProfile();
    public void showSetting();
    public void showSetting(int network_option);
    public void showSetting(Activity activity, int network_option);
    /**
     * SamsungCloudRPCSettingV2 passes the literal scloud_setting_lib_provider_authority here, the
     * same string as RPCSyncSettingContract.MetaData.SETTING_LIB_PROVIDER.
     */
    public void addSyncStatusObserver(SamsungCloudRPCStatusObserver statusObserver, String accountName);
    public void requestFastSync(ArrayList<String> contentIds);
    public void requestSync();
    public void cancelSync();
    public boolean getAutoSync();
    public void setAutoSync(boolean enabled);
    public void removeSyncStatusObserver();
    public void setNetworkOption(int network);
    public int getNetworkOption();
    public boolean isSyncActive();
    public void notifySupportedChanged(boolean supported);
    public void notifySyncStatusChanged(String contentId, int status);
}
