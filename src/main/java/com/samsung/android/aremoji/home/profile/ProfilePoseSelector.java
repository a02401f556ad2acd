/*
 * Shows pose choices in a grid RecyclerView and forwards holder clicks to pose listeners held in a
 * static list that every instance shares. initialize builds the adapter over a face-tracking
 * entry, left out in the lite version, followed by one entry per ProfilePoseResource.MAP resource.
 * The adapter is attached only when refreshList or refreshLayout runs. The span count comes from
 * an integer resource that refreshLayout and the item decoration read again, and the decoration
 * spreads columns evenly across the screen width. setDynamicThumbnail passes a bitmap to one
 * adapter position as a change payload.
 */
package com.samsung.android.aremoji.home.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.profile.adapter.ProfilePoseAdapter;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseHolderClickListener;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseItemHolder;
import com.samsung.android.aremoji.home.profile.adapter.holder.ProfilePoseTrackingHolder;
import com.samsung.android.aremoji.home.profile.interfaces.ProfilePoseClickListener;
import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;
import com.samsung.android.aremoji.home.profile.resource.ProfilePoseResource;

import java.util.ArrayList;
import java.util.List;

/**
 * The pose selector that shown when selecting pose
 * if user has clicked Pose item, {@link ProfilePoseClickListener} will be invoked
 */
public class ProfilePoseSelector extends RecyclerView
        implements ProfilePoseHolderClickListener {

    /**
     * Static and shared by every selector; duplicates are kept, so a listener added twice is
     * notified twice.
     */
    private static final ArrayList<ProfilePoseClickListener> poseClickListeners = new ArrayList<>();

    private ProfilePoseAdapter poseAdapter;

    private GridLayoutManager gridLayoutManager;
    private RecyclerView.ItemDecoration itemDecoration;

    public ProfilePoseSelector(Context context) {
        super(context);
        initialize();
    }

    public ProfilePoseSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        int spanCount = getContext().getResources().getInteger(R.integer.profile_pose_selector_span_count);
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        itemDecoration = new ProfilePoseItemDecoration();
        poseAdapter = new ProfilePoseAdapter(getContext(), createPoseItems(), this);
        // Set before refreshList attaches the adapter, because RecyclerView.Adapter rejects this
        // change once it has observers.
        poseAdapter.setHasStableIds(true);

        setLayoutManager(gridLayoutManager);
        addItemDecoration(itemDecoration);
    }

    private List<ProfilePoseItem> createPoseItems() {
        List<ProfilePoseItem> items = new ArrayList<>();
        // view type 0: tracking item, 1: pose resource item
        if (!Util.isLiteVersion()) {
            items.add(new ProfilePoseItem(ProfilePoseItem.VIEW_TYPE_FACE_TRACKING));
        }
        ProfilePoseResource.MAP.forEach(resource -> addResourceItem(items, resource));
        return items;
    }

    private void notifyPoseClicked(ProfilePoseItem item) {
        for (ProfilePoseClickListener l : poseClickListeners) {
            l.onProfilePoseItemClicked(item);
        }
    }

    public void clear() {
        if (getAdapter() != null) {
            ((ProfilePoseAdapter) getAdapter()).clear();
        }
    }

    /**
     * Reads the span count from resources again, recomputes the decorations and then attaches the
     * adapter again.
     */
    protected void refreshLayout() {
        int spanCount = getContext().getResources().getInteger(R.integer.profile_pose_selector_span_count);
        gridLayoutManager.setSpanCount(spanCount);

        // refresh decoration and layout
        invalidateItemDecorations();
        refreshList();
    }

    /**
     * The adapter is built in initialize but not attached there, so the grid stays empty until
     * this runs.
     */
    protected void refreshList() {
        setAdapter(poseAdapter);
    }

    /**
     * pos is an adapter position, which counts the tracking entry when it is present; the bitmap
     * is passed as the change payload for that position.
     */
    public void setDynamicThumbnail(Bitmap bitmap, int pos) {
        poseAdapter.notifyItemChanged(pos, bitmap);
    }

    private class ProfilePoseItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int screenWidthPixels = ScreenUtil.getScreenWidthPixels(getContext());
            int poseItemSize = (int) getResources().getDimension(R.dimen.profile_pose_size);
            int spanCount = getContext().getResources().getInteger(R.integer.profile_pose_selector_span_count);
            // Spreads the width left after the items and both page margins over spanCount - 1
            // gaps. With a 1080 px screen, 200 px items, a span of 4 and a 40 px start margin,
            // (1080 - 800 - 80) / 3 = 66, so each side of an item gets 33.
            int margin = (screenWidthPixels - (poseItemSize * spanCount)
                    - ((int) getResources().getDimension(R.dimen.profile_start_margin) * 2)) / (spanCount - 1);
            // With 10 items and a span of 4, totalRow is 9 / 4 + 1 = 3, and position 8 falls in
            // row 8 / 4 + 1 = 3, the last row, which gets no bottom gap.
            int totalRow = (state.getItemCount() - 1) / spanCount + 1;
            int row = getChildAdapterPosition(view) / spanCount + 1;

            outRect.left = outRect.right = (int) (margin / 2F);
            if (row == totalRow) {
                outRect.bottom = 0;
            } else {
                outRect.bottom = margin;
            }
        }
    }

    private static void addResourceItem(List<ProfilePoseItem> items, ProfilePoseResource.Resource resource) {
        items.add(new ProfilePoseItem(ProfilePoseItem.VIEW_TYPE_NORMAL_ITEM, resource));
    }

    public static void registerPoseClickListener(ProfilePoseClickListener listener) {
        poseClickListeners.add(listener);
    }

    public static void unregisterPoseClickListener(ProfilePoseClickListener listener) {
        poseClickListeners.remove(listener);
    }

    /**
     * Both holder kinds report through the same notify path, passing their ProfilePoseItem.
     */
    @Override
    public void onProfilePoseItemHolderClick(ProfilePoseItemHolder item) {
        notifyPoseClicked(item.getItem());
    }

    @Override
    public void onProfilePoseTrackingHolderClick(ProfilePoseTrackingHolder item) {
        notifyPoseClicked(item.getItem());
    }
}
