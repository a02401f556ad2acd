package com.samsung.android.aremoji.home.profile.interfaces;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Interface definition for a callback to be invoked when a static/dynamic thumbnail create it.
 *
 */

public interface ProfileResultListener {

    /**
     * Called when ProfileSBFragment registers a callback
     */
    void onProfilePreviewAttachedToWindowDone();

    /**
     * Called when the new dynamic renderer is ready for rendering.
     */
    void onDynamicThumbnailChanged(Bitmap bitmap, int poseIndex);

    /**
     * Called when the static thumbnail creation is started.
     */
    void onThumbnailLoadStarted();

    /**
     * Called when the retry button is shown in bubble area.
     */
    void onRetryButtonShown();

    /**
     * Called when the static thumbnail creation is finished.
     */
    void onThumbnailLoadFinished();

    /**
     * Called when the retry button is clicked.
     */
    void onRetryButtonClicked();

    /**
     * Called when the profile picture saving to external file is finished.
     */
    void onProfileResultDone(Uri originUri);
}
