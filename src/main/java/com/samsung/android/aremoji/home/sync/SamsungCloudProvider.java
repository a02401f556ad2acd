/*
 * A provider for the cloud library's sync-setting callbacks. notifyAutoSync is the one callback
 * that acts: it sends the CLOUD_PROVIDER_NOTIFY_AUTOSYNC broadcast, which SamsungAccountManager's
 * receivers turn into sync-status events. The other notify callbacks only log, and isSupported
 * always reports true.
 */
package com.samsung.android.aremoji.home.sync;

import android.content.Intent;
import android.util.Log;

import com.samsung.android.scloud.lib.setting.SyncSettingLibProviderServer;

public class SamsungCloudProvider extends SyncSettingLibProviderServer {
    /**
     * String.valueOf on a Class yields "class " plus the fully qualified name, and the suffix is
     * appended to that to form the action.
     */
    public static final String CLOUD_PROVIDER_NOTIFY_AUTOSYNC = String.valueOf(SamsungCloudProvider.class) + ".CLOUD_PROVIDER_NOTIFY_AUTOSYNC";

    @Override
    public void notifyAutoSync(boolean enabled) {
        Log.i("SamsungCloudProvider", "notifyAutoSync: " + enabled);
        // The enabled flag is not put in the intent, so receivers learn only that auto-sync
        // changed.
        getContext().sendBroadcast(new Intent(CLOUD_PROVIDER_NOTIFY_AUTOSYNC));
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public void notifyEdpStateChanged(int isEdpOn) {
        Log.i("SamsungCloudProvider", "notifyEdpStateChanged: " + isEdpOn);
    }

    @Override
    public void notifyNetworkOption(int networkOption) {
        Log.i("SamsungCloudProvider", "notifyNetworkOption: " + networkOption);
    }

    @Override
    public boolean onCreate() {
        Log.i("SamsungCloudProvider", "onCreate");
        return false;
    }
}
