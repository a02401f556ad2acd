/*
 * Horizontal, snapping list of camera modes that keeps the item at the centre highlighted and
 * reports to a SnapListener each time a scroll settles on a different mode. A scroll listener does
 * both jobs: each scroll frame restyles the centred item's name, and each return to idle records
 * the snapped position, sends a navigation analytics event marked as tap or fling, and updates the
 * accessibility description. Side padding is worked out from the measured widths of the first and
 * last mode names so the end items can reach the centre. setSnapListener must be called before any
 * snap happens, and setSnap, accessibility actions and touch all lead back into the same listener.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.ModeContent;
import com.samsung.android.aremoji.camera.widget.CenterFocusRecyclerView;
import com.samsung.android.aremoji.camera.widget.SeekBarAccessibilityDelegate;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Optional;

public class ModeSelector extends CenterFocusRecyclerView {
    private static final String TAG = "ModeSelector";
    /**
     * Used by the custom smooth scroller as milliseconds per inch of travel; larger is slower.
     */
    private static final float DIRECTION_SPEED_DPI = 100.0F;
    /**
     * Horizontal fling speed is cut to 30 percent so a fling covers fewer modes.
     */
    private static final float SCROLL_SPEED_FACTOR = 0.3F;

    /**
     * Position last reported through onSnapped by the idle handler; -1 means none yet, so the
     * first settled scroll always reports.
     */
    private int snappedPosition = -1;
    /**
     * Position of the centred item as seen on the latest scroll frame; accessibility steps count
     * from this, not from snappedPosition.
     */
    private int focusedPosition = -1;
    private SnapHelper snapHelper;
    private RecyclerView.OnScrollListener scrollListener;
    private boolean scrollEnabled;
    private LinearLayoutManager layoutManager;
    private RecyclerView.SmoothScroller smoothScroller;
    //to retain positions of view when orientation is changed
    private Parcelable layoutInstanceState = null;
    /**
     * Name view of the currently centred item, kept so its style can be reverted when focus moves;
     * null until the first focus change.
     */
    private TextView focusedModeName;
    private SnapListener snapListener;
    /**
     * Set by setSnap and consumed once by the next idle settle on a new position to choose the
     * analytics value.
     */
    private boolean userClick;
    /**
     * Used as a drawable resource id, not a packed colour, when building the focused name
     * background.
     */
    private int focusedModeBgColor;

    public ModeSelector(Context context) {
        super(context);
        userClick = false;
        // Focus styling runs on every scroll frame while snap reporting waits for idle, so the
        // highlight follows a fling live but the mode change is announced once.
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d(TAG, "onScrollStateChanged : " + newState);
                // At idle the snap helper has finished aligning, so the view nearest the centre is
                // the chosen mode.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(getLayoutManager());

                    int snappedPosition = -1;
                    if (snapView != null) {
                        snappedPosition = layoutManager.getPosition(snapView);
                    }

                    // Repeated idle events on the same position do nothing, which keeps analytics
                    // and listener calls to one per change.
                    if (ModeSelector.this.snappedPosition != snappedPosition) {
                        ModeSelector.this.snappedPosition = snappedPosition;
                        if (userClick) {
                            userClick = false;
                            // Mode changed by tapping mode selector item
                            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NAVIGATE_MODE, "1");
                        } else {
                            // Mode changed by fling gesture
                            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NAVIGATE_MODE, "0");
                        }
                        // Only reached for a changed position, and the listener is called before
                        // the description is refreshed.
                        snapListener.onSnapped(snappedPosition);
                        setListContentDescription(getContext().getResources().getString(
                                ModeContent.ITEMS.get(snappedPosition).getModeNameResId()));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View centerView = snapHelper.findSnapView(getLayoutManager());

                int focusedPosition = -1;
                if (centerView != null) {
                    focusedPosition = layoutManager.getPosition(centerView);
                }

                // Old name goes back to the unfocused style first, then the new centred name gets
                // the focused style; on tablets the background follows the same swap.
                if (ModeSelector.this.focusedPosition != focusedPosition) {
                    Log.d(TAG, "FocusChanged : " + focusedPosition);
                    ModeSelector.this.focusedPosition = focusedPosition;
                    if (focusedModeName != null) {
                        focusedModeName.setTextAppearance(R.style.mode_selector_unfocused);
                        if (ScreenUtil.isTabletUXSupported(getContext()) && Feature.DEVICE_TABLET) {
                            focusedModeName.setBackground(null);
                        }
                    }
                    if (centerView != null) {
                        focusedModeName = centerView.findViewById(R.id.aremoji_mode_name);
                        focusedModeName.setTextAppearance(R.style.mode_selector_focused);
                        if (ScreenUtil.isTabletUXSupported(getContext()) && Feature.DEVICE_TABLET) {
                            focusedModeName.setBackground(
                                    getResources().getDrawable(focusedModeBgColor, null));
                        }
                    }
                }
            }
        };
        // Enables touch interception by default; init must come after the listener exists because
        // it registers it.
        setScrollEnabled(true);
        init(context);
    }

    public ModeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        userClick = false;
        // Behaves the same as the listener built in the single-argument constructor.
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.d(TAG, "onScrollStateChanged : " + newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(getLayoutManager());

                    int snappedPosition = -1;
                    if (snapView != null) {
                        snappedPosition = layoutManager.getPosition(snapView);
                    }

                    if (ModeSelector.this.snappedPosition != snappedPosition) {
                        ModeSelector.this.snappedPosition = snappedPosition;
                        if (userClick) {
                            userClick = false;
                            // Mode changed by tapping mode selector item
                            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NAVIGATE_MODE, "1");
                        } else {
                            // Mode changed by fling gesture
                            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NAVIGATE_MODE, "0");
                        }
                        snapListener.onSnapped(snappedPosition);
                        setListContentDescription(getContext().getResources().getString(
                                ModeContent.ITEMS.get(snappedPosition).getModeNameResId()));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View centerView = snapHelper.findSnapView(getLayoutManager());

                int focusedPosition = -1;
                if (centerView != null) {
                    focusedPosition = layoutManager.getPosition(centerView);
                }

                if (ModeSelector.this.focusedPosition != focusedPosition) {
                    Log.d(TAG, "FocusChanged : " + focusedPosition);
                    ModeSelector.this.focusedPosition = focusedPosition;
                    if (focusedModeName != null) {
                        focusedModeName.setTextAppearance(R.style.mode_selector_unfocused);
                        if (ScreenUtil.isTabletUXSupported(getContext()) && Feature.DEVICE_TABLET) {
                            focusedModeName.setBackground(null);
                        }
                    }
                    if (centerView != null) {
                        focusedModeName = centerView.findViewById(R.id.aremoji_mode_name);
                        focusedModeName.setTextAppearance(R.style.mode_selector_focused);
                        if (ScreenUtil.isTabletUXSupported(getContext()) && Feature.DEVICE_TABLET) {
                            focusedModeName.setBackground(
                                    getResources().getDrawable(focusedModeBgColor, null));
                        }
                    }
                }
            }
        };
        setScrollEnabled(true);
        init(context);
    }

    /**
     * Measures the uppercase form of a name in the focused font size and typeface, so padding is
     * sized for the widest way the label is drawn.
     */
    private float measureTextWidth(String text) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(getResources().getDimension(
                R.dimen.camera_mode_selector_focused_font_size));
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(getRobotoMedium());
        return textPaint.measureText(text.toUpperCase());
    }

    /**
     * Order matters: the layout manager must exist before updatePadding, which scrolls it, and
     * before the listener runs.
     */
    private void init(Context context) {
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);

        layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, /* rev*/ false);
        setLayoutManager(layoutManager);
        addOnScrollListener(scrollListener);
        setHasFixedSize(true);

        // Reused for every setSnap call; with SNAP_TO_START the target's start edge is aligned to
        // the padded start, where the padding already places a name at the centre.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this gives 100 / 480 ≈ 0.21 ms per pixel, so a 1000 px scroll takes
                // about 208 ms.
                return DIRECTION_SPEED_DPI / (float) displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }

        };

        // Snap is true here, so the list opens with item 1 in the focus spot.
        updatePadding(getContext().getResources().getDimension(
                R.dimen.camera_mode_selector_width), /* snap */true);
        setupAccessibility();
    }

    /**
     * Guards only the upper bound; the backward path checks zero before calling.
     */
    private void scrollIfWithinAdapter(int position, RecyclerView.Adapter adapter) {
        if (position < adapter.getItemCount()) {
            snapToPosition(position);
        }
    }

    private void snapToAdapterPosition(int position, RecyclerView.Adapter adapter) {
        snapToPosition(position);
    }

    /**
     * onSnapped is called at once when the target differs from the last settled position, before
     * the smooth scroll finishes.
     */
    private void snapToPosition(int position) {
        smoothScrollToPosition(position);
        if (snappedPosition != position) {
            snapListener.onSnapped(position);
        }
    }

    /**
     * Accessibility scroll actions step one mode at a time from the focused position.
     */
    private void setupAccessibility() {


        setAccessibilityScrollActionListener(
                new SeekBarAccessibilityDelegate.AccessibilityScrollActionListener() {
                    @Override
                    public void onScrollBackward() {
                        handleAccessibilityScroll(3);
                    }

                    @Override
                    public void onScrollForward() {
                        handleAccessibilityScroll(4);
                    }
                });

        // Item 1 matches the position updatePadding scrolls to at start-up.
        setListContentDescription(getContext().getResources().getString(
                ModeContent.ITEMS.get(1).getModeNameResId()));
    }

    /**
     * Padding lets the first and last items scroll until their names sit at the centre of a view
     * parentWidth wide.
     */
    private void updatePadding(float parentWidth, boolean isSnap) {
        ArrayList<ModeContent.ModeItem> modeNameList = ModeContent.ITEMS;
        int firstModeResId = modeNameList.get(0).getModeNameResId();
        int lastModeResId = modeNameList.get(modeNameList.size() - 1).getModeNameResId();

        float firstModeNameLength = measureTextWidth(getResources().getString(firstModeResId));
        float lastModeNameLength = measureTextWidth(getResources().getString(lastModeResId));

        // Example: width 400, first name 100, side margin 10 and background padding 8 give (400 -
        // 100) / 2 - 10 - 8 = 132 px.
        int leftPadding = (int) ((parentWidth - firstModeNameLength) / 2.0f
                - getResources().getDimension(R.dimen.camera_mode_selector_side_margin)
                - getResources().getDimension(R.dimen.camera_mode_selector_font_bg_side_padding));
        int rightPadding = (int) ((parentWidth - lastModeNameLength) / 2.0f
                - getResources().getDimension(R.dimen.camera_mode_selector_side_margin)
                - getResources().getDimension(R.dimen.camera_mode_selector_font_bg_side_padding));

        boolean isRtlMode = ScreenUtil.isLayoutDirectionRtl(getContext());

        // In right-to-left layouts the last item sits at the left, so the two paddings swap sides.
        setPadding(isRtlMode ? rightPadding : leftPadding, 0,
                isRtlMode ? leftPadding : rightPadding, 0);

        if (isSnap) {
            int secondModeResId = modeNameList.get(1).getModeNameResId();
            float secondModeNameLength =
                    measureTextWidth(getResources().getString(secondModeResId));
            // Shifts item 1 by half the width difference from the first name, e.g. names of 100
            // and 60 give an offset of 20 px, so its centre lands where the first name's centre
            // would.
            int scrollOffset = (int)
                    ((firstModeNameLength - secondModeNameLength) / 2);
            layoutManager.scrollToPositionWithOffset(1, scrollOffset);
        }
    }

    /**
     * Recomputes padding for the current layout width without moving the list.
     */
    public void updateLinearLayoutManager() {
        updatePadding(getLayoutParams().width, false /* snap */);
    }

    /**
     * With scrolling disabled touches are never intercepted, so the list does not start a drag
     * from this path and children still receive them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (isScrollEnabled()) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * The int is multiplied as a float and truncated, e.g. 2000 becomes 600.
     */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX *= SCROLL_SPEED_FACTOR;
        return super.fling(velocityX, velocityY);
    }

    /**
     * Together with isPaddingOffsetRequired, these widen the fading-edge drawing region out over
     * the padding on both sides.
     */
    @Override
    protected int getLeftPaddingOffset() {
        return -getPaddingLeft();
    }

    @Override
    protected int getRightPaddingOffset() {
        return getPaddingRight();
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    private boolean isScrollEnabled() {
        return this.scrollEnabled;
    }

    /**
     * Creates the "sec-medium" family in normal style for each measurement.
     */
    private static Typeface getRobotoMedium() {
        return Typeface.create("sec-medium", Typeface.NORMAL);
    }

    // 3: scroll backward, 4: scroll forward
    private void handleAccessibilityScroll(int actionId) {
        // Backward stops at position 0; forward stops at the adapter's last item, and both do
        // nothing without an adapter.
        if (actionId == 3) {
            int newPos = focusedPosition - 1;
            if (newPos >= 0) {
                Optional.ofNullable(getAdapter())
                        .ifPresent(adapter -> snapToAdapterPosition(newPos, adapter));
            }
        } else if (actionId == 4) {
            int newPos = focusedPosition + 1;
            Optional.ofNullable(getAdapter())
                    .ifPresent(adapter -> scrollIfWithinAdapter(newPos, adapter));
        }
    }

    /**
     * Sets the description and announces it at once, e.g. a name followed by the mode string.
     */
    private void setListContentDescription(String modeName) {
        if (modeName == null) {
            return;
        }
        StringBuilder announcement = new StringBuilder();
        announcement.append(modeName);
        announcement.append(" ");
        announcement.append(getContext().getResources().getString(
                R.string.mode));
        setContentDescription(announcement);
        announceForAccessibility(announcement);
    }

    /**
     * The new background is applied to the current name right away, not only on the next focus
     * change.
     */
    public void setCurrentFocusedModeBgColor(int color) {
        focusedModeBgColor = color;
        if (focusedModeName != null) {
            focusedModeName.setBackground(
                    getResources().getDrawable(focusedModeBgColor, null));
        }
    }

    public interface SnapListener {
        void onSnapped(int position);
    }

    public void setSnapListener(SnapListener snapListener) {
        this.snapListener = snapListener;
    }

    /**
     * Save before a configuration change and restore afterwards so the scroll position survives;
     * restore uses whatever was last saved.
     */
    public void saveLayoutInstanceState() {
        if (layoutManager != null) {
            layoutInstanceState = layoutManager.onSaveInstanceState();
        }
    }

    public void restoreLayoutInstanceState() {
        if (layoutManager != null) {
            layoutManager.onRestoreInstanceState(layoutInstanceState);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Returns the centred name view, which can be null before any scroll frame has run.
     */
    public View getFocusedModeView() {
        return focusedModeName;
    }

    /**
     * Ignores -1 and the already settled position, so no scroll or analytics flag is set for them.
     */
    public void setSnap(int targetPosition, boolean isUserClick) {
        if (targetPosition != -1 && targetPosition != snappedPosition) {
            Log.d(TAG, "setSnap : " + targetPosition + ", isUserClick = " + isUserClick);
            // Must be set before the scroll starts so the idle handler sees it when this scroll
            // settles.
            userClick = isUserClick;
            smoothScroller.setTargetPosition(targetPosition);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }
}
