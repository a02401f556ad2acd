package com.samsung.android.aremoji.home.profile.interfaces;

import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;

/**
 * Interface definition for a callback to be invoked when a pose selection recycler view item is clicked.
 */

@FunctionalInterface
public interface ProfilePoseClickListener {

    /**
     * Called when the pose item to load its AR item.
     */
    void onProfilePoseItemClicked(ProfilePoseItem poseItem);
}
