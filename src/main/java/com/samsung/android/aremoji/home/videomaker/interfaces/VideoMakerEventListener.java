/*
 * Callbacks for template load, save start with recording type, and the saved Uri-string result.
 */
package com.samsung.android.aremoji.home.videomaker.interfaces;

import android.net.Uri;
import android.util.Pair;

public interface VideoMakerEventListener {
    void onTemplateLoaded();
    void onVideoSaveStarted(int recordingType);
    void onVideoSaveCompleted(Pair<Uri, String> result);
}
