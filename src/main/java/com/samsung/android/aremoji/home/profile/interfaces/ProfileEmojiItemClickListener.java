package com.samsung.android.aremoji.home.profile.interfaces;

import com.samsung.android.aremoji.home.profile.item.ProfileEmojiItem;

/**
 * Interface definition for a callback to be invoked when a emoji selection recycler view item is clicked.
 */

@FunctionalInterface
public interface ProfileEmojiItemClickListener {

    /**
     * Called when the emoji packageName of the selected item to be selected.
     */
    void onProfileEmojiItemClicked(ProfileEmojiItem emojiItem);
}
