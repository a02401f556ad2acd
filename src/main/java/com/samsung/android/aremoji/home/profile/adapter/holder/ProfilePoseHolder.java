/*
 * Base for pose row holders: it looks up the row's background and selected outline, makes the
 * whole row clickable with itself as the handler, and on select or unselect switches both views
 * along with the item's selected flag. Subclasses decide which listener method a click calls.
 */
package com.samsung.android.aremoji.home.profile.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;

public abstract class ProfilePoseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * May be null; subclasses check for null before forwarding a click.
     */
    protected final ProfilePoseHolderClickListener clickListener;
    private final View background;
    private final ImageView selectedBound;
    protected ProfilePoseItem item;

    public ProfilePoseHolder(@NonNull View itemView, ProfilePoseHolderClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        this.background = itemView.findViewById(R.id.profile_pose_background);
        this.selectedBound = itemView.findViewById(R.id.profile_pose_selected_bound);
        itemView.setOnClickListener(this);
    }

    /**
     * Requires setItem to have run, since the item's flag is written first; resource 0 removes the
     * background drawable so only the outline shows.
     */
    public void select() {
        item.setSelected(true);
        background.setBackgroundResource(0);
        selectedBound.setVisibility(View.VISIBLE);
    }

    public void unselect() {
        item.setSelected(false);
        // INVISIBLE hides the outline but keeps its space, so the row's layout stays the same.
        background.setBackgroundResource(R.drawable.profile_pose_not_selected_layout);
        selectedBound.setVisibility(View.INVISIBLE);
    }

    public ProfilePoseItem getItem() {
        return item;
    }

    public void setItem(ProfilePoseItem item) {
        this.item = item;
    }
}
