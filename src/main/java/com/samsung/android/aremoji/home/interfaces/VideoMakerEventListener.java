/*
 * Callbacks for template loading and for video saving, which reports the frame count when it
 * starts and a Uri and path pair when it finishes.
 */
package com.samsung.android.aremoji.home.interfaces;

import android.net.Uri;
import android.util.Pair;

public interface VideoMakerEventListener {
  void onTemplateLoaded();

  void onVideoSaveCompleted(Pair<Uri, String> uriPathPair);
  void onVideoSaveStarted(int frameCount);
}
