/*
 * Queries the status provider at RPCSettingStatusContract.Method.CONTENT_URI through
 * ContentResolver.call, one call per method, each sending the tag id in an extras Bundle. Any
 * exception, including a missing provider or a null result Bundle, is caught and logged, and the
 * method returns its fallback: an empty list, a null Uri, or NOT_SUPPORT.
 */
package com.samsung.android.scloud.lib.setting;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

class SettingSuggestionProviderClient implements ISettingSuggestion {
    /**
     * Static, so each new instance replaces the log tag used by all instances.
     */
    private static String tag;
    private Context context;

    SettingSuggestionProviderClient(Context context, String tag) {
        this.tag = tag;
        this.context = context;
    }

    private String parseTagId(String contentId) {
        // Returns the second underscore-separated segment, e.g. "a_backup_1" gives "backup"; an id
        // without an underscore throws ArrayIndexOutOfBoundsException, which getStatus catches.
        return contentId.split("_")[1];
    }

    public ArrayList<String> getStatusIds(String tagId) {
        ArrayList<String> status = new ArrayList<String>();
        try {
            Log.i(tag, "getStatusIds");

            Bundle extra = new Bundle();
            extra.putString(RPCSettingStatusContract.Parameter.TAG_ID, tagId);
            Bundle result = context.getContentResolver().call(RPCSettingStatusContract.Method.CONTENT_URI, RPCSettingStatusContract.Method.GET_STATUS_IDS, null, extra);
            // If the result lacks the key, getStringArrayList returns null and that null replaces
            // the empty list.
            status = result.getStringArrayList(RPCSettingStatusContract.Parameter.STATUS_IDS);
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }

        return status;
    }

    public Uri getStatusChangedUri(String tagId) {
        Uri statusChangedUri = null;
        try {
            Log.i(tag, "getStatusChangedUri");

            Bundle extra = new Bundle();
            extra.putString(RPCSettingStatusContract.Parameter.TAG_ID, tagId);
            Bundle result = context.getContentResolver().call(RPCSettingStatusContract.Method.CONTENT_URI, RPCSettingStatusContract.Method.GET_STATUS_CHANGED_URI, null, extra);
            // A missing key yields null, so the method returns null without parsing.
            String uri = result.getString(RPCSettingStatusContract.Parameter.STATUS_CHANGED_URI, null);

            if (uri != null) {
                statusChangedUri = Uri.parse(uri);
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }

        return statusChangedUri;
    }

    public int getStatusByTag(String tagId) {
        int status = RPCSettingStatusContract.Value.NOT_SUPPORT;
        try {
            Log.i(tag, "getStatusByTag");

            Bundle extra = new Bundle();
            extra.putString(RPCSettingStatusContract.Parameter.TAG_ID, tagId);
            Bundle result = context.getContentResolver().call(RPCSettingStatusContract.Method.CONTENT_URI, RPCSettingStatusContract.Method.GET_STATUS_BY_TAG, null, extra);
            // A result without the key also yields NOT_SUPPORT.
            status = result.getInt(RPCSettingStatusContract.Parameter.STATUS_BY_TAG, RPCSettingStatusContract.Value.NOT_SUPPORT);
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }

        return status;
    }

    public int getStatus(String contentId) {
        int status = RPCSettingStatusContract.Value.NOT_SUPPORT;
        try {
            Log.i(tag, "getStatus");

            // The tag id is derived from the content id, so the id must follow the underscore
            // format for the lookup to run.
            String tagId = parseTagId(contentId);

            Bundle extra = new Bundle();
            extra.putString(RPCSettingStatusContract.Parameter.TAG_ID, tagId);
            // The full content id travels as STATUS_ID next to its derived tag.
            extra.putString(RPCSettingStatusContract.Parameter.STATUS_ID, contentId);
            Bundle result = context.getContentResolver().call(RPCSettingStatusContract.Method.CONTENT_URI, RPCSettingStatusContract.Method.GET_STATUS_BY_ID, null, extra);

            status = result.getInt(RPCSettingStatusContract.Parameter.STATUS_BY_ID, RPCSettingStatusContract.Value.NOT_SUPPORT);
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }

        return status;
    }
}
