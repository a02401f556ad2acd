/*
 * Feeds a RecyclerView with pose rows, each either a normal pose with a thumbnail or the face
 * tracking row, and saves the selected row's position in shared preferences. Holder clicks come
 * back to this adapter, which passes them through selectHolder and forwards only real selection
 * changes to the outer listener. A full bind sets the holder's item, and if the row sits at the
 * saved position it simulates a click, so restoring a selection takes the same path and also
 * notifies the outer listener. Binds that carry a payload only load a new thumbnail bitmap through
 * Glide, and recycling cancels those loads.
 */
package com.samsung.android.aremoji.home.profile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseHolder;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseHolderClickListener;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseItemHolder;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseTrackingHolder;
import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;


public class ProfilePoseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ProfilePoseHolderClickListener {
    private final Context context;
    /**
     * Held by reference and not copied, so any outside change to this list has to be followed by
     * the matching RecyclerView notify call.
     */
    private final List<ProfilePoseItem> items;
    private final ProfilePoseHolderClickListener listener;
    /**
     * One Glide request manager bound to the context, reused for every thumbnail load and clear.
     */
    private final RequestManager requestManager;
    /**
     * Null until the first selection; it can point to a holder that has since been rebound to
     * another row.
     */
    private ProfilePoseHolder selectedHolder;

    public ProfilePoseAdapter(Context context,
                              List<ProfilePoseItem> items,
                              ProfilePoseHolderClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.requestManager = Glide.with(context);
    }

    /**
     * Returns false when the same holder is clicked again at the saved position, so the outer
     * listener is notified only when the selection actually changes; a reused holder now showing
     * another row counts as a change. The previous holder is unselected before the new one is
     * selected, and the position is saved so a later bind can restore it.
     */
    private boolean selectHolder(ProfilePoseHolder holder) {
        // The saved position defaults to 0, so with nothing saved the first row counts as saved.
        // Example: the holder at position 2 is selected with 2 saved and gets rebound at 2, so
        // this returns false and no second notification goes out.
        if (selectedHolder != null && selectedHolder.equals(holder)
                && SharedPreferencesHelper.loadPreferences(context,
                SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_POSE_POSITION, 0)
                == holder.getBindingAdapterPosition()) {
            Log.d("ProfilePoseAdapter", "Already selected item. Return.");
            return false;
        }

        // Clearing the old holder first resets its item flag and visuals; when the same holder is
        // picked again at a new position, it is unselected and then selected again.
        if (selectedHolder != null) {
            selectedHolder.unselect();
        }

        selectedHolder = holder;
        holder.select();

        SharedPreferencesHelper.savePreferences(context,
                SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_POSE_POSITION,
                holder.getBindingAdapterPosition());
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which the base class routes to the
        // two-argument onBindViewHolder below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read; it must be a Bitmap, and the holder must be a normal
            // item holder, because the tracking row has no thumbnail.
            Bitmap thumbnailBitmap = (Bitmap) payloads.get(0);
            // Skipping the memory cache loads each payload bitmap fresh; the placeholder shows
            // until it is ready, and the corners are rounded using the background radius
            // dimension.
            requestManager.load(thumbnailBitmap)
                    .placeholder(R.drawable.profile_pose_default_image)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .skipMemoryCache(true)
                    .transform(new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.profile_pose_background_radius)))
                    .into(((ProfilePoseItemHolder)holder).getThumbnail());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 1 is a normal pose item, 0 is the face tracking item
        if (viewType == ProfilePoseItem.VIEW_TYPE_NORMAL_ITEM) {
            // Each holder gets this adapter as its click listener, so clicks reach selectHolder
            // before the outer listener.
            return new ProfilePoseItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_pose_normal_item_layout, parent, false), this);
        } else if (viewType == ProfilePoseItem.VIEW_TYPE_FACE_TRACKING) {
            return new ProfilePoseTrackingHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_pose_face_tracking_layout, parent, false), this);
        } else {
            // An item reporting any view type other than the two handled ones fails here, when its
            // holder is created.
            throw new IllegalArgumentException("Not supported view type : " + viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The item decides the view type, so it must be one of the two types onCreateViewHolder
        // handles.
        return items.get(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode widened to long, so items with equal hash codes share an
        // id.
        return items.get(position).hashCode();
    }

    @Override
    public void onProfilePoseItemHolderClick(ProfilePoseItemHolder holder) {
        // The outer listener hears only about clicks that change the selection.
        if (selectHolder(holder)) {
            listener.onProfilePoseItemHolderClick(holder);
        }
    }

    @Override
    public void onProfilePoseTrackingHolderClick(ProfilePoseTrackingHolder holder) {
        if (selectHolder(holder)) {
            listener.onProfilePoseTrackingHolderClick(holder);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only normal rows have a Glide target; clearing it cancels any pending load so a late
        // image can't land after the view shows another row.
        if (holder.getItemViewType() == ProfilePoseItem.VIEW_TYPE_NORMAL_ITEM) {
            requestManager.clear(((ProfilePoseItemHolder)holder).getThumbnail());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProfilePoseItem item = items.get(position);
        ProfilePoseHolder itemHolder;

        // The item's view type chooses the cast, so it must match the type the holder was created
        // for.
        if (item.getViewType() == ProfilePoseItem.VIEW_TYPE_FACE_TRACKING) {
            itemHolder = (ProfilePoseTrackingHolder) holder;
            itemHolder.setItem(item);
        } else {
            itemHolder = (ProfilePoseItemHolder) holder;
            itemHolder.setItem(item);

            ((ProfilePoseItemHolder)holder).getThumbnail().setContentDescription(
                    context.getString(item.getResource().ttsResId));
        }

        // When this is the saved position, a click is simulated with a null view so the usual
        // click path selects the row and notifies the outer listener; setItem above must run first
        // because select() writes to the item.
        if (SharedPreferencesHelper.loadPreferences(context,
                SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_POSE_POSITION, 0) == position) {
            itemHolder.onClick(null);
        }
    }

    /**
     * Resets the saved position to 0 so the first row is selected on its next full bind; holders
     * already on screen keep their current look.
     */
    public void clear() {
        SharedPreferencesHelper.savePreferences(context,
                SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_POSE_POSITION, 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
