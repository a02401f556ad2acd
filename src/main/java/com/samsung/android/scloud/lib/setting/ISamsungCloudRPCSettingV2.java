package com.samsung.android.scloud.lib.setting;

import android.app.Activity;
import android.os.Bundle;

import com.samsung.android.scloud.rpc.SamsungCloudRPCStatusObserver;

import java.util.ArrayList;

/**
 * SamsungCloudRPCSettingV2 provide 2.0 interface of RPC framework
 * <p>
 * It provides interface to check the status of sync and settings
 */
public interface ISamsungCloudRPCSettingV2 {
    /**
     * Launch the Samsung Cloud Setting activity
     */
    public void showSetting();

    /**
     * Launch the Samsung Cloud Setting activity
     *
     * @param network_option setting network option
     */
    public void showSetting(int network_option);

    /**
     * Launch the Samsung Cloud Setting activity
     *
     * @param activity       activity to start with
     * @param network_option setting network option
     */
    public void showSetting(Activity activity, int network_option);

    /**
     * Register a callback to be invoked when the sync state change to the contentIds.
     *
     * @param observer observer to subscribe event of sync status
     */
    public void addSyncStatusObserver(SamsungCloudRPCStatusObserver observer);

    /**
     * Cancel the sync.
     */
    public void cancelSync();

    /**
     * Return the current auto sync setting value
     *
     * @return the current auto sync setting
     */
    public boolean getAutoSync();

    /**
     * Return the current network option value
     *
     * @return the current network option value
     */
    public int getNetworkOption();

    /**
     * Return client's profile data
     *
     * @return bundle of the client
     */
    public Bundle getProfile();

    /**
     * It retrieves whether have-to-sync items are exist or not.
     *
     * @return true if the have-to-sync is exists
     */
    public boolean isSyncActive();

    /**
     * Notify the change of support status.
     *
     * @param supported support of the sync
     */
    public void notifySupportedChanged(boolean supported);

    /**
     * Remove a pre-registered callback.
     */
    public void removeSyncStatusObserver();

    /**
     * Start synchronization with fast mode.
     *
     * @param contentIds contextIds
     */
    public void requestFastSync(ArrayList<String> contentIds);

    /**
     * Start the synchronization.
     */
    public void requestSync();

    /**
     * Set or Reset auto-synchronization
     *
     * @param enabled auto-sync option to update
     */
    public void setAutoSync(boolean enabled);

    /**
     * Set network option value
     *
     * @param network_option network option value
     */
    public void setNetworkOption(int network_option);

}
