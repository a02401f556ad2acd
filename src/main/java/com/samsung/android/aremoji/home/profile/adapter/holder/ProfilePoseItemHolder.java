/*
 * Holder for a normal pose row that exposes its thumbnail view for image loading and reports taps
 * as item clicks.
 */
package com.samsung.android.aremoji.home.profile.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.samsung.android.aremoji.R;

public class ProfilePoseItemHolder extends ProfilePoseHolder {
    private final ImageView thumbnail;

    public ProfilePoseItemHolder(@NonNull View itemView, ProfilePoseHolderClickListener clickListener) {
        super(itemView, clickListener);
        thumbnail = itemView.findViewById(R.id.profile_pose_thumbnail);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onProfilePoseItemHolderClick(this);
        }
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }
}
