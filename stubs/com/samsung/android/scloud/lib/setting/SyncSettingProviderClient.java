// Stand-in for the Samsung Cloud setting library's sync-setting client. It asks the Samsung Cloud
// app's RPC provider (ContentResolver.call on the given uri, method names from
// RPCSyncSettingContract) for the app's sync settings, and watches <uri>/<content authority>/<state>
// change notifications for the sync status. Where the Samsung Cloud app is absent every call fails,
// is logged, and the getters return their defaults.
package com.samsung.android.scloud.lib.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.scloud.rpc.SamsungCloudRPCStatusObserver;

import java.util.ArrayList;

class SyncSettingProviderClient implements ISyncSetting {
    private final Context context;
    private final Uri uri;
    private final String contentAuthority;
    private final String settingAuthority;
    private final String tag;
    private ContentObserver statusObserver;

    SyncSettingProviderClient(Context context, Uri uri, String contentAuthority, String settingAuthority, String tag) {
        this.context = context;
        this.uri = uri;
        this.contentAuthority = contentAuthority;
        this.settingAuthority = settingAuthority;
        this.tag = tag;
    }

    private Bundle call(String method, Bundle extras) {
        try {
            Log.i(tag, method);
            Bundle args = extras != null ? extras : new Bundle();
            args.putString(RPCSyncSettingContract.Parameter.AUTHORITY, contentAuthority);
            args.putString(RPCSyncSettingContract.MetaData.SETTING_LIB_PROVIDER, settingAuthority);
            return context.getContentResolver().call(uri, method, contentAuthority, args);
        } catch (Exception ex) {
            Log.e(tag, method + " : " + ex);
            return null;
        }
    }

    public Bundle getProfile() {
        return call(RPCSyncSettingContract.Method.GET_PROFILE, null);
    }

    public void showSetting() {
        call(RPCSyncSettingContract.Method.SHOW_SETTING, null);
    }

    public void showSetting(int network_option) {
        Bundle extras = new Bundle();
        extras.putInt(RPCSyncSettingContract.Parameter.NETWORK_OPTION, network_option);
        call(RPCSyncSettingContract.Method.SHOW_SETTING, extras);
    }

    public void showSetting(Activity activity, int network_option) {
        try {
            Intent intent = new Intent(RPCSyncSettingContract.Action.SHOW_SETTING);
            intent.putExtra(RPCSyncSettingContract.Parameter.AUTHORITY, contentAuthority);
            intent.putExtra(RPCSyncSettingContract.Parameter.NETWORK_OPTION, network_option);
            activity.startActivity(intent);
        } catch (Exception ex) {
            Log.e(tag, "showSetting : " + ex);
        }
    }

    public void addSyncStatusObserver(SamsungCloudRPCStatusObserver observer, String accountName) {
        removeSyncStatusObserver();
        statusObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                if (changed == null) {
                    return;
                }
                String state = changed.getLastPathSegment();
                if (RPCSyncSettingContract.State.START.equals(state)) {
                    observer.onStart();
                } else if (RPCSyncSettingContract.State.PROGRESS.equals(state)) {
                    observer.onProgress();
                } else if (RPCSyncSettingContract.State.COMPLETE.equals(state)) {
                    Bundle result = new Bundle();
                    for (String name : changed.getQueryParameterNames()) {
                        result.putString(name, changed.getQueryParameter(name));
                    }
                    observer.onComplete(result);
                } else if (RPCSyncSettingContract.State.CANCEL.equals(state)) {
                    observer.onCancel();
                }
            }
        };
        try {
            context.getContentResolver().registerContentObserver(
                    Uri.withAppendedPath(uri, contentAuthority), true, statusObserver);
        } catch (Exception ex) {
            Log.e(tag, "addSyncStatusObserver : " + ex);
            statusObserver = null;
        }
    }

    public void requestFastSync(ArrayList<String> contentIds) {
        Bundle extras = new Bundle();
        extras.putStringArrayList(RPCSyncSettingContract.Parameter.CONTENT_IDS, contentIds);
        call(RPCSyncSettingContract.Method.REQUEST_FAST_SYNC, extras);
    }

    public void requestSync() {
        call(RPCSyncSettingContract.Method.REQUEST_SYNC, null);
    }

    public void cancelSync() {
        call(RPCSyncSettingContract.Method.CANCEL_SYNC, null);
    }

    public boolean getAutoSync() {
        Bundle result = call(RPCSyncSettingContract.Method.GET_AUTO_SYNC, null);
        return result != null && result.getBoolean(RPCSyncSettingContract.Parameter.AUTO_SYNC, false);
    }

    public void setAutoSync(boolean enabled) {
        Bundle extras = new Bundle();
        extras.putBoolean(RPCSyncSettingContract.Parameter.AUTO_SYNC, enabled);
        call(RPCSyncSettingContract.Method.SET_AUTO_SYNC, extras);
    }

    public void removeSyncStatusObserver() {
        if (statusObserver != null) {
            context.getContentResolver().unregisterContentObserver(statusObserver);
            statusObserver = null;
        }
    }

    public void setNetworkOption(int network) {
        Bundle extras = new Bundle();
        extras.putInt(RPCSyncSettingContract.Parameter.NETWORK_OPTION, network);
        call(RPCSyncSettingContract.Method.SET_NETWORK_OPTION, extras);
    }

    public int getNetworkOption() {
        Bundle result = call(RPCSyncSettingContract.Method.GET_NETWORK_OPTION, null);
        return result != null
                ? result.getInt(RPCSyncSettingContract.Parameter.NETWORK_OPTION, RPCSyncSettingContract.NetworkOption.MOBILE_OR_WIFI)
                : RPCSyncSettingContract.NetworkOption.MOBILE_OR_WIFI;
    }

    public boolean isSyncActive() {
        Bundle result = call(RPCSyncSettingContract.Method.IS_SYNC_ACTIVE, null);
        return result != null && result.getBoolean(RPCSyncSettingContract.Parameter.IS_SYNC_ACTIVE, false);
    }

    public void notifySupportedChanged(boolean supported) {
        Bundle extras = new Bundle();
        extras.putBoolean(RPCSyncSettingContract.Parameter.SUPPORTED, supported);
        call(RPCSyncSettingContract.Method.SET_SUPPORTED, extras);
    }

    public void notifySyncStatusChanged(String contentId, int status) {
        Bundle extras = new Bundle();
        extras.putString(RPCSyncSettingContract.Parameter.CONTENT_ID, contentId);
        extras.putInt(RPCSyncSettingContract.Parameter.STATUS_ID, status);
        call(RPCSyncSettingContract.Method.REQUEST_SYNC_BY_CONTENT_ID, extras);
    }
}
