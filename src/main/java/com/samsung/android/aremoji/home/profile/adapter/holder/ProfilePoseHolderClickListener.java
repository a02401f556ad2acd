/*
 * Receives taps on a normal pose row or on the face tracking row, along with the tapped holder.
 */
package com.samsung.android.aremoji.home.profile.adapter.holder;

public interface ProfilePoseHolderClickListener {
    void onProfilePoseItemHolderClick(ProfilePoseItemHolder holder);
    void onProfilePoseTrackingHolderClick(ProfilePoseTrackingHolder holder);
}
