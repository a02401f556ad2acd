package com.samsung.android.aremoji.home.profile.interfaces;

/**
 * Interface definition for a callback to be invoked when the emoji selection container is clicked.
 */

@FunctionalInterface
public interface ProfileEmojiCreateClickListener {

    /**
     * Called when the emoji selection container is clicked
     */
    void onProfileEmojiCreateClicked();
}
