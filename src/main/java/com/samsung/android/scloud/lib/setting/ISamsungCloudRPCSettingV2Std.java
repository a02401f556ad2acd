package com.samsung.android.scloud.lib.setting;

import android.app.Activity;
import android.os.Bundle;

/**
 * SamsungCloudRPCSettingV2Std provide default implementation for settings lib
 */
public interface ISamsungCloudRPCSettingV2Std {
    /**
     * Launch the Samsung Cloud Setting activity
     */
    public void showSetting();

    /**
     * Launch the Samsung Cloud Setting activity
     *
     * @param network_option Setting network option.
     */
    public void showSetting(int network_option);

    /**
     * Launch the Samsung Cloud Setting activity
     *
     * @param activity       Activity that shows the sync currently.
     * @param network_option Setting network option.
     */
    public void showSetting(Activity activity, int network_option);

    /**
     * Return client's profile data.
     *
     * @return bundle of the client's profile
     */
    public Bundle getProfile();

    /**
     * Notify the change of the auto sync setting.
     *
     * @param enabled Boolean whether auto sync is enabled.
     */
    public void notifyAutoSyncChanged(boolean enabled);

    /**
     * Notify the change of network option.
     *
     * @param network_option Setting network option.
     */
    public void notifyNetworkOptionChanged(int network_option);

    /**
     * Notify the change of support status.
     *
     * @param supported Boolean whether the settings is supported.
     */
    public void notifySupportedChanged(boolean supported);

    /**
     * Notify sync status is changed.
     *
     * @param contentId Content Id
     * @param status    status
     */
    public void notifySyncStatusChanged(String contentId, int status);
}
