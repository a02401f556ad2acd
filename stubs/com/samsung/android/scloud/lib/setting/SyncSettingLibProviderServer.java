// Stand-in for the Samsung Cloud setting library's provider base class. The Samsung Cloud app calls
// the app's setting provider (ContentProvider.call, method names from RPCSyncSettingContract) to
// report a changed auto-sync switch, EDP state or network option and to ask whether sync is
// supported; each call is handed to the subclass. Rows are never stored, so the table operations
// do nothing.
package com.samsung.android.scloud.lib.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public abstract class SyncSettingLibProviderServer extends ContentProvider {
    public abstract void notifyAutoSync(boolean enabled);

    public abstract boolean isSupported();

    public abstract void notifyEdpStateChanged(int isEdpOn);

    public abstract void notifyNetworkOption(int networkOption);

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle args = extras != null ? extras : new Bundle();
        Bundle result = new Bundle();
        if (RPCSyncSettingContract.Method.SET_AUTO_SYNC.equals(method)) {
            notifyAutoSync(args.getBoolean(RPCSyncSettingContract.Parameter.AUTO_SYNC));
        } else if (RPCSyncSettingContract.Method.IS_SUPPORTED.equals(method)) {
            result.putBoolean(RPCSyncSettingContract.Parameter.SUPPORTED, isSupported());
        } else if (RPCSyncSettingContract.Method.NOTIFY_EDP_STATE.equals(method)) {
            notifyEdpStateChanged(args.getInt(RPCSyncSettingContract.Parameter.EDP_STATE));
        } else if (RPCSyncSettingContract.Method.SET_NETWORK_OPTION.equals(method)) {
            notifyNetworkOption(args.getInt(RPCSyncSettingContract.Parameter.NETWORK_OPTION));
        } else {
            return super.call(method, arg, extras);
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
