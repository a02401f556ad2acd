/*
 * Public entry point for status queries, delegating every call to a
 * SettingSuggestionProviderClient that asks the status provider.
 */
package com.samsung.android.scloud.lib.setting;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public class SamsungCloudRPCSettingSuggestion {
    private ISettingSuggestion suggestion;

    public SamsungCloudRPCSettingSuggestion(Context context) {
        // The tag becomes the client's log tag, which is stored statically and so shared by all
        // instances.
        suggestion = new SettingSuggestionProviderClient(context, "[scsettingv2suggestion][2.0.21.0]");
    }

    public int getStatus(String contentId) {
        return suggestion.getStatus(contentId);
    }

    public int getStatusByTag(String tag) {
        return suggestion.getStatusByTag(tag);
    }

    public Uri getStatusChangedUri(String tag) {
        return suggestion.getStatusChangedUri(tag);
    }

    public ArrayList<String> getStatusIds(String tag) {
        return suggestion.getStatusIds(tag);
    }
}
