/*
 * Holds one pose list entry: a fixed view type, an optional pose resource and a selected flag that
 * starts false.
 */
package com.samsung.android.aremoji.home.profile.item;

import com.samsung.android.aremoji.home.profile.resource.ProfilePoseResource;

public class ProfilePoseItem {

    public static final int VIEW_TYPE_NORMAL_ITEM = 1;
    /**
     * View type 0 marks the face-tracking entry and 1 a normal pose entry.
     */
    public static final int VIEW_TYPE_FACE_TRACKING = 0;
    private final int viewType;
    private ProfilePoseResource.Resource resource;

    private boolean selected = false;

    public ProfilePoseItem(int viewType, ProfilePoseResource.Resource poseInfo) {
        this.viewType = viewType;
        this.resource = poseInfo;
    }

    /**
     * Leaves resource null, so getResource returns null for items built this way, such as the
     * face-tracking entry.
     */
    public ProfilePoseItem(int viewType) {
        this.viewType = viewType;
    }

    public ProfilePoseResource.Resource getResource() {
        return resource;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
