/*
 * Status lookups by tag or content id; SamsungCloudRPCSettingSuggestion forwards each call to
 * SettingSuggestionProviderClient, which implements them.
 */
package com.samsung.android.scloud.lib.setting;

import android.net.Uri;

import java.util.ArrayList;

interface ISettingSuggestion {
    ArrayList<String> getStatusIds(String tag);

    Uri getStatusChangedUri(String tag);

    int getStatusByTag(String tag);

    int getStatus(String contentId);
}
