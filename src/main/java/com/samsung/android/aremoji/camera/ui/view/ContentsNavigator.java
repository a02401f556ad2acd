/*
 * Turns a RecyclerView into a snapping carousel that tracks which item sits at the snap point,
 * restyles that item's views as focused and reports where scrolling settles. While scrolling,
 * onScrolled in the scroll listener looks up the snap view, moves the focused styling from the old
 * item's views to the new one's and tells the ShutterStrokeChangeListener. When scrolling settles,
 * onScrollStateChanged records the new snapPosition, sends an analytics event and tells the
 * SnapListener. A jump from changeToScrolledPosition is reported after the next layout, and
 * setSnap starts a smooth scroll. Both listeners are called without null checks, so they need to
 * be set before the first scroll or layout.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;

public class ContentsNavigator extends RecyclerView {
    private static final String TAG = "ContentsNavigator";

    private LinearLayoutManager layoutManager;
    private SnapHelper snapHelper;
    private SnapListener snapListener;
    /**
     * -1 means no item has settled at the snap point yet, or the last settle found no snap view.
     */
    private int snapPosition = -1;
    private int focusedPosition = -1;
    /**
     * Together with focusedPosition, this says which item the focused styling was last applied to.
     * Both start at -1 so the first onScrolled always applies styling.
     */
    private int focusedItemViewType = -1;
    /**
     * The three image views below are taken from the currently focused item and are kept so their
     * focused styling can be undone when focus moves elsewhere.
     */
    private ImageView thumbnailView;
    private ImageView addButton;
    private ImageView downloadButton;
    private Context context;
    /**
     * Set by changeToScrolledPosition so that the next onLayout replays onScrolled once.
     */
    private boolean scrollPending = false;
    private ShutterStrokeChangeListener shutterStrokeChangeListener;
    /**
     * While true, the next focus change gives no haptic feedback. The first focused view sets it
     * false, so only later focus changes vibrate.
     */
    private boolean hapticEnabled = true;
    private SmoothScroller smoothScroller;
    /**
     * Set by setSnap and cleared by the next settled snap change, which then logs "1" instead of
     * "0".
     */
    private boolean movingByClicked = false;


    public ContentsNavigator(Context context) {
        super(context);
        initialize(context, ScreenUtil.isTabletUXSupported(getContext()));
    }

    public ContentsNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, ScreenUtil.isTabletUXSupported(getContext()));
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only horizontal fling speed is halved, for example 4000 px/s becomes 2000. Vertical
        // speed in the tablet layout passes through unchanged.
        return super.fling((int) (velocityX * 0.5f), velocityY);
    }

    private OnScrollListener mScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged : " + newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View snapView = snapHelper.findSnapView(getLayoutManager());
                int snappedPosition;
                if (snapView != null) {
                    snappedPosition = layoutManager.getPosition(snapView);
                } else {
                    snappedPosition = -1;
                }
                // This method is also called from onScrolled whenever the delta is zero. The
                // comparison stops repeated idle calls from logging or notifying twice for the
                // same position.
                if (snapPosition != snappedPosition) {
                    snapPosition = snappedPosition;

                    if (movingByClicked) {
                        movingByClicked = false;
                        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NAVIGATE_CONTENTS, "1");
                    } else{
                        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NAVIGATE_CONTENTS, "0");
                    }
                    snapListener.onContentsSnapped(snapPosition);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            View snapView = snapHelper.findSnapView(getLayoutManager());
            int snappedPosition = -1;
            int snappedViewType = -1;
            if (snapView != null) {
                snappedPosition = layoutManager.getPosition(snapView);
                snappedViewType = layoutManager.getItemViewType(snapView);
            }
            // Position and view type are both compared, so an item of a different type at the same
            // position still gets restyled.
            if (snappedPosition != focusedPosition || snappedViewType != focusedItemViewType) {
                Log.d(TAG, "FocusChanged, position : " + snappedPosition + ", itemViewType : " + snappedViewType);
                focusedPosition = snappedPosition;
                focusedItemViewType = snappedViewType;

                // The old focused views are reset before the new ones are looked up. Otherwise two
                // items would stay styled as focused.
                if (thumbnailView != null) {
                    thumbnailView.setBackground(getResources().getDrawable(R.drawable.emoji_item_background_unfocused,null));
                    thumbnailView.setForeground(null);
                    thumbnailView.setSoundEffectsEnabled(true);
                    applySelectionDescription(thumbnailView, 0);
                }
                if (addButton != null) {
                    addButton.setImageResource(R.drawable.contents_add_bt);
                }
                if (downloadButton != null) {
                    downloadButton.setBackground(getResources().getDrawable(R.drawable.emoji_item_background_unfocused,null));
                    downloadButton.setForeground(null);
                    downloadButton.setSoundEffectsEnabled(true);
                    applySelectionDescription(downloadButton, 0);

                }
                // A snap view may hold any mix of these three ids. Each one found calls the stroke
                // listener: true for a thumbnail, false for add or download. If more than one is
                // found, the last call wins.
                if(snapView != null) {
                    thumbnailView = snapView.findViewById(R.id.ar_emoji_thumbnail);
                    if (thumbnailView != null) {
                        if (!hapticEnabled) {
                            HapticUtil.performHaptic(context, thumbnailView, 49);
                        }
                        hapticEnabled = false;
                        thumbnailView.setBackground(getResources().getDrawable(R.drawable.emoji_item_background_focused,null));
                        thumbnailView.setForeground(getResources().getDrawable(R.drawable.ripple_circle_gray_background,null));
                        thumbnailView.setSoundEffectsEnabled(false);
                        applySelectionDescription(thumbnailView, 1);
                        shutterStrokeChangeListener.onShutterStrokeChanged(true);
                    }
                    addButton = snapView.findViewById(R.id.ar_emoji_create);
                    if(addButton != null) {
                        if (!hapticEnabled) {
                            HapticUtil.performHaptic(context, addButton, 49);
                        }
                        hapticEnabled = false;
                        addButton.setImageResource(R.drawable.add_main_shutter);
                        shutterStrokeChangeListener.onShutterStrokeChanged(false);
                    }
                    downloadButton = (ImageView) snapView.findViewById(R.id.ar_emoji_thumbnail_download);
                    if(downloadButton != null) {
                        if (!hapticEnabled) {
                            HapticUtil.performHaptic(context, downloadButton, 49);
                        }
                        hapticEnabled = false;
                        downloadButton.setBackground(getResources().getDrawable(R.drawable.emoji_item_background_focused,null));
                        downloadButton.setForeground(getResources().getDrawable(R.drawable.ripple_circle_gray_background,null));
                        downloadButton.setSoundEffectsEnabled(false);
                        applySelectionDescription(downloadButton, 1);
                        shutterStrokeChangeListener.onShutterStrokeChanged(false);
                    }
                }

            } else {
                // Focus unchanged: keep the focused items described as selected
                if (thumbnailView != null) {
                    applySelectionDescription(thumbnailView, 1);
                }
                if (downloadButton != null) {
                    applySelectionDescription(downloadButton, 1);
                }
            }
            boolean isScrollStopped = false;
            // Reverse layout is only turned on together with vertical orientation, so dy is
            // checked there and dx otherwise. A zero delta, as in the (0, 0) replay from onLayout,
            // is treated as settled and runs the idle handling straight away.
            if(layoutManager.getReverseLayout()){
                if(dy == 0){
                    isScrollStopped = true;
                }
            }else {
                if(dx == 0){
                    isScrollStopped = true;
                }
            }
            if(isScrollStopped){
                onScrollStateChanged(recyclerView, SCROLL_STATE_IDLE);
            }
        }
    };

    /**
     * A selected value of 1 marks the view selected; any other value marks it not selected. A view with
     * no content description is only logged.
     */
    private void applySelectionDescription(ImageView view, int selected){
        // The text is swapped in place inside the existing description, so the rest of the
        // description is kept.
        if(view != null && view.getContentDescription() !=  null) {
            String content = view.getContentDescription().toString();
            if (selected == 1) {
                content = content.replace(context.getResources().getString(R.string.tts_not_selected), context.getResources().getString(R.string.tts_selected));
            } else{
                // A description that already holds the not-selected text is left alone, so it is
                // never changed a second time.
                if(!content.contains(context.getResources().getString(R.string.tts_not_selected))) {
                    content = content.replace(context.getResources().getString(R.string.tts_selected), context.getResources().getString(R.string.tts_not_selected));
                }
            }
            view.setContentDescription(content);
        } else {
            Log.d(TAG,"Empty ContentDescription");
        }
    }

    private void initialize(Context context, boolean isTablet) {
        this.context = context;

        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);

        // Tablets scroll vertically and phones horizontally. updateLinearLayoutManager can switch
        // this later.
        layoutManager = new CarouselLayoutManager(context, isTablet ? VERTICAL : HORIZONTAL, isTablet);
        setLayoutManager(layoutManager);

        addItemDecoration(new ContentsItemDecoration());

        addOnScrollListener(mScrollListener);

        smoothScroller = new LinearSmoothScroller(context) {

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This gives milliseconds per pixel. At 480 dpi that is about 0.21 ms per pixel,
                // so 1000 px takes about 208 ms.
                return 100f / displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // -1 is LinearSmoothScroller's snap-to-start. It lines the target's start up with
                // the start after padding, and updatePadding sizes that padding so the item ends
                // up centred.
                return -1;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }
        };

        updatePadding(isTablet, false);
    }

    private void updatePadding(boolean isTablet, boolean isFlex) {
        int side_margin;
        if(isTablet){
            // This is half the panel, minus half an item, minus the decoration margin, plus the
            // scroll offset. With a 1000 panel, a 200 item, a 10 margin and a 0 offset:
            // 500-100-10+0 = 390. The item then starts at 400 and ends at 600, which is centred.
            side_margin = (getResources().getDimensionPixelSize(R.dimen.emoji_panel_area_width) / 2)
                    - (getResources().getDimensionPixelSize(R.dimen.emoji_item_width) / 2)
                    - getResources().getDimensionPixelSize(R.dimen.emoji_item_side_margin)
                    + getResources().getDimensionPixelSize(R.dimen.emoji_item_scroll_offset);
        }else if(isFlex) {
            // In flex mode the panel is half the screen width, minus a right margin in landscape,
            // and then the same centring formula is used.
            int flexModeDisplayWidth = ScreenUtil.getScreenWidthPixels(getContext()) / 2;
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                flexModeDisplayWidth -= getResources().getDimensionPixelSize(R.dimen.flex_mode_landscape_base_ui_right_margin);
            }
            side_margin = (flexModeDisplayWidth / 2)
                    - (getResources().getDimensionPixelSize(R.dimen.emoji_item_width) / 2)
                    - getResources().getDimensionPixelSize(R.dimen.emoji_item_side_margin)
                    + getResources().getDimensionPixelSize(R.dimen.emoji_item_scroll_offset);
        } else {
            side_margin = (getResources().getDimensionPixelSize(R.dimen.emoji_panel_area_width) / 2)
                    - (getResources().getDimensionPixelSize(R.dimen.emoji_item_width) / 2)
                    - getResources().getDimensionPixelSize(R.dimen.emoji_item_side_margin)
                    + getResources().getDimensionPixelSize(R.dimen.emoji_item_scroll_offset);
        }
        // Padding goes on the scroll axis only: top and bottom for vertical tablets, left and
        // right otherwise.
        if (isTablet) {
            setPadding(0, side_margin, 0, side_margin);
        } else {
            setPadding(side_margin, 0, side_margin, 0);
        }
    }

    private class ContentsItemDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // The same margin is subtracted in updatePadding, so the decoration and the padding
            // must use the same dimension to keep the item centred.
            final int offset = getResources().getDimensionPixelSize(R.dimen.emoji_item_side_margin);

            // The orientation is read each time offsets are requested, which is why
            // updateLinearLayoutManager invalidates the decorations after switching.
            if (layoutManager.getOrientation() == VERTICAL) {
                outRect.set(0, offset, 0, offset);
            } else {
                outRect.set(offset, 0, offset, 0);
            }
        }
    }

    public interface SnapListener {
        void onContentsSnapped(int position);
    }

    public interface ShutterStrokeChangeListener {
        void onShutterStrokeChanged(boolean isOnContents);
    }

    public void setSnapListener(SnapListener listener) {
        this.snapListener = listener;
    }

    public void setShutterStrokeChangeListener(ShutterStrokeChangeListener listener) {
        this.shutterStrokeChangeListener = listener;
    }

    @Override
    protected int getBottomPaddingOffset() {
        return getPaddingBottom();
    }

    @Override
    protected int getTopPaddingOffset() {
        // Together with the two overrides around it, this makes View stretch its fading-edge
        // drawing area up into the top padding and down into the bottom padding.
        return -getPaddingTop();
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    public void changeToScrolledPosition(int position) {
        Log.d(TAG, "changeToScrolledPosition : " + position);

        // The negative scroll offset cancels the offset that updatePadding added, so the item
        // lands on the snap point.
        layoutManager.scrollToPositionWithOffset(position, -getResources().getDimensionPixelSize(R.dimen.emoji_item_scroll_offset));

        // Notify the value to mScrollListener when the onLayout is finished.
        scrollPending = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A jump from scrollToPositionWithOffset may give no onScrolled call. The replay with (0,
        // 0) restyles focus and, because the delta is zero, also settles snapPosition and notifies
        // the SnapListener.
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            mScrollListener.onScrolled(this, 0, 0);
            scrollPending = false;
        }
    }

    public int getSnapPosition() {
        return snapPosition;
    }

    public void setSnap(int position, boolean byUser) {
        // -1 and the position already settled are ignored. byUser is only logged: any accepted
        // call marks the move as clicked for analytics.
        if (position != -1 && position != snapPosition) {
            Log.d(TAG, "setSnap : " + position + ", isUserClick = " + byUser);
            movingByClicked = true;
            // One scroller instance is reused, and its target is reset on every call.
            smoothScroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    public void updateLinearLayoutManager(boolean isTablet, boolean isFlex) {
        layoutManager.setOrientation(isTablet ? VERTICAL : HORIZONTAL);
        layoutManager.setReverseLayout(isTablet);
        setLayoutManager(layoutManager);

        // The padding is recalculated because the tablet and flex formulas differ, and the
        // decorations are refreshed so they pick up the new orientation.
        updatePadding(isTablet, isFlex);
        invalidateItemDecorations();
    }

    /**
     * This returns true from an accepted setSnap call until the resulting settle has been logged.
     */
    public boolean isMovingByClicked(){
        return movingByClicked;
    }
}
