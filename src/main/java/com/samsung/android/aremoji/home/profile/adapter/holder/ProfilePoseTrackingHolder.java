/*
 * Holder for the face tracking row: taps are reported as tracking clicks, and selecting or
 * unselecting also swaps the camera icon between its selected and plain drawables.
 */
package com.samsung.android.aremoji.home.profile.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.samsung.android.aremoji.R;

public class ProfilePoseTrackingHolder extends ProfilePoseHolder {
    /**
     * Looked up once in the constructor and updated each time the row is selected or unselected.
     */
    private ImageView trackingCamera;

    public ProfilePoseTrackingHolder(@NonNull View itemView, ProfilePoseHolderClickListener clickListener) {
        super(itemView, clickListener);
        trackingCamera = itemView.findViewById(R.id.profile_pose_tracking_camera);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onProfilePoseTrackingHolderClick(this);
        }
    }

    @Override
    public void select() {
        // The shared selection state changes first, then the icon switches to its selected
        // drawable.
        super.select();
        trackingCamera.setImageDrawable(itemView.getContext().getDrawable(R.drawable.profile_camera_selected));
    }

    @Override
    public void unselect() {
        super.unselect();
        // Restores the plain camera drawable after the base class resets the background and
        // outline.
        trackingCamera.setImageDrawable(itemView.getContext().getDrawable(R.drawable.profile_camera));
    }
}
