// Stand-in for the Samsung Cloud app's sync RPC provider (content://com.samsung.android.scloud.sync.rpc),
// which is another app. It answers the setting library's calls (method names and extras of the
// library's RPCSyncSettingContract): it keeps the auto-sync switch per content authority and, when
// it changes, calls the app's setting provider (the extra scloud_setting_lib_provider_authority)
// back with set_auto_sync, as SyncSettingLibProviderServer expects. Its profile reports the
// no-account precondition (1) while AccountManager holds no com.osp.app.signin account, else none
// (the signed-in user has accepted the cloud's terms on this device). Other methods change
// nothing and answer an empty bundle, so the library reads its defaults.
package com.samsung.android.scloud.sync.rpc;

import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.msc.sa.service.RequestService;

import java.util.HashMap;
import java.util.Map;

public class SyncRpcProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.scloud.sync.rpc";

    private final Map<String, Boolean> autoSync = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        String authority = extras.getString("authority");
        Bundle result = new Bundle();
        switch (method) {
            case "get_profile":
                boolean signedIn = AccountManager.get(getContext()).getAccountsByType(RequestService.ACCOUNT_TYPE).length > 0;
                result.putInt("precondition", signedIn ? 0 : 1);
                break;
            case "get_auto_sync":
                result.putBoolean("auto_sync", autoSync.getOrDefault(authority, false));
                break;
            case "set_auto_sync":
                boolean enabled = extras.getBoolean("auto_sync");
                autoSync.put(authority, enabled);
                Bundle notify = new Bundle();
                notify.putBoolean("auto_sync", enabled);
                getContext().getContentResolver().call(
                        Uri.parse("content://" + extras.getString("scloud_setting_lib_provider_authority")),
                        "set_auto_sync", null, notify);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
