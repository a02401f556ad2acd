/*
 * Builds the home screen's content sections: app shortcuts, dance cards, what's-new, dress-up and
 * emoji suggestion cards. Each is a horizontal list or pager filled from HomeContent's shared item
 * lists, and the card lists share one item decoration. onAttach requires the host to implement
 * ContentsSelectListener, and every adapter and click hands selections on to it; onCreateView
 * inflates a phone or tablet layout and then runs the setup steps. onResume starts what's-new
 * auto-scroll and may fetch video-maker metadata to update new-video badge preferences. onPause
 * stops scrolling and disposes pending requests through the shared CompositeDisposable, and
 * refreshMyEmojis lets callers reshuffle my-emoji content and redraw the dress-up cards.
 */
package com.samsung.android.aremoji.home;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.adapter.HomeContentItemAdapter;
import com.samsung.android.aremoji.home.adapter.WhatsNewAdapter;
import com.samsung.android.aremoji.home.interfaces.ContentsSelectListener;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.widget.ViewPagerIndicator;
import com.samsung.android.aremoji.home.widget.WhatsNewViewPager;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.compat.SemCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.time.LocalDateTime;
import java.util.List;

public class HomeContentsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomeContentsFragment";

    /**
     * Set from the host in onAttach and cleared in onDetach; adapters take this reference when
     * they are built, and onClick checks it for null because it can be cleared.
     */
    private ContentsSelectListener selectListener;
    /**
     * Assigned only on the phone layout, since tablets use a RecyclerView for what's-new, so every
     * lifecycle method null-checks it.
     */
    private WhatsNewViewPager whatsNewViewPager;

    private HomeContentItemAdapter whatsNewAdapter;

    private HomeContentItemAdapter danceCardAdapter;
    private HomeContentItemAdapter dressUpAdapter;
    private HomeContentItemAdapter emojiSuggestionAdapter;
    private HomeContentItemAdapter appShortcutAdapter;
    /**
     * Kept so that updateAppShortcutMargin can find the shortcut row again later, including from
     * onConfigurationChanged.
     */
    private View rootView;

    /**
     * The host context stored in onAttach; it is used for layout managers, tablet checks and the
     * what's-new pager adapter.
     */
    private Context context;
    /**
     * Holds the metadata request; clear() in onPause disposes it but leaves the container usable,
     * so the next onResume can add a new one.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Chooses between two shortcut UIs: a scrolling list on phones with five or more shortcut
     * items, otherwise the fixed row of shortcut views with this fragment as their click listener.
     */
    private void setupAppShortcuts(@NonNull View rootView) {
        // Runs before the size check below, which reads APP_SHORTCUT_ITEM.
        HomeContent.initShortcutItem(this.getContext());

        // For example, a phone with 5 items gets the scrolling list, while a phone with 4 items,
        // or any tablet, gets the fixed row.
        if (!ScreenUtil.isTabletUXSupported(this.getContext()) && HomeContent.APP_SHORTCUT_ITEM.size() >= 5) {
            rootView.findViewById(R.id.home_category_apps_recyclerview_shortcut).setVisibility(View.VISIBLE);
            appShortcutAdapter = new HomeContentItemAdapter(this.getContext(), HomeContent.APP_SHORTCUT_ITEM, selectListener);
            RecyclerView appShortcutRecyclerView = rootView.findViewById(R.id.recyclerview_category_app_shortcut);
            appShortcutRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            appShortcutRecyclerView.setAdapter(appShortcutAdapter);

            int sideMargin = getResources().getDimensionPixelSize(R.dimen.home_category_recyclerview_shortcut_side_margin);
            int itemMargin = getResources().getDimensionPixelSize(R.dimen.home_category_recyclerview_shortcut_item_margin);
            // Uses its own decoration because shortcut margins come from separate dimension
            // resources, not the card margins shared by the other lists.
            appShortcutRecyclerView.addItemDecoration(new HomeContentItemDecoration(sideMargin, itemMargin));
        } else {
            if (!ScreenUtil.isTabletUXSupported(this.getContext())) {
                rootView.findViewById(R.id.home_category_apps_shortcut).setVisibility(View.VISIBLE);
            } else {
                // On tablets the fixed row's visibility is left alone and only its side margins
                // are set by item count.
                updateAppShortcutMargin();
            }

            View cameraShortcut = rootView.findViewById(R.id.camera_shortcut);
            View clothesDesignerShortcut = rootView.findViewById(R.id.clothesdesigner_shortcut);
            View stickerShortcut = rootView.findViewById(R.id.sticker_shortcut);
            View profileShortcut = rootView.findViewById(R.id.myprofile_shortcut);
            View watchFaceShortcut = rootView.findViewById(R.id.watchface_shortcut);

            // These clicks reach onClick, which hands the view id to the host as a shortcut
            // selection.
            cameraShortcut.setOnClickListener(this);
            clothesDesignerShortcut.setOnClickListener(this);
            stickerShortcut.setOnClickListener(this);
            profileShortcut.setOnClickListener(this);
            watchFaceShortcut.setOnClickListener(this);

            // Hidden shortcuts keep their listeners but cannot be tapped while GONE.
            if (Util.isLiteVersion()) {
                cameraShortcut.setVisibility(View.GONE);
            }

            if (!HomeUtil.isWatchFaceSupported(this.getContext())) {
                watchFaceShortcut.setVisibility(View.GONE);
            }

            // Unlike the other shortcuts, the cover screen one is wired and made visible only
            // inside this check.
            if (HomeUtil.isCoverScreenForWatchFaceSupported()) {
                View coverScreenShortcut = rootView.findViewById(R.id.coverscreen_shortcut);
                coverScreenShortcut.setOnClickListener(this);
                coverScreenShortcut.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tablets get their own dance card item list; both variants use the shared decoration.
     */
    private void setupDanceCards(@NonNull View rootView, HomeContentItemDecoration homeContentItemDecoration) {
        if (ScreenUtil.isTabletUXSupported(this.context)) {
            danceCardAdapter = new HomeContentItemAdapter(this.getContext(), HomeContent.DANCE_CARDS_ITEMS_FOR_TABLET, selectListener);
        } else {
            danceCardAdapter = new HomeContentItemAdapter(this.getContext(), HomeContent.DANCE_CARDS_ITEMS, selectListener);
        }

        RecyclerView danceCardRecyclerView = rootView.findViewById(R.id.recyclerview_category_dance_card);
        danceCardRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        danceCardRecyclerView.setAdapter(danceCardAdapter);
        danceCardRecyclerView.addItemDecoration(homeContentItemDecoration);
    }

    private void setupDressUpCards(@NonNull View rootView, HomeContentItemDecoration homeContentItemDecoration) {
        // The whole dress-up section title is clickable; onClick maps this id to category 2 rather
        // than to a shortcut.
        rootView.findViewById(R.id.container_category_title_dress_up).setOnClickListener(this);

        dressUpAdapter = new HomeContentItemAdapter(this.getContext(), HomeContent.DRESS_UP_ITEMS, selectListener);
        RecyclerView dressUpRecyclerView = rootView.findViewById(R.id.recyclerview_category_dress_up_card_list);
        dressUpRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        dressUpRecyclerView.setAdapter(dressUpAdapter);
        dressUpRecyclerView.addItemDecoration(homeContentItemDecoration);
    }

    /**
     * The shown items are shuffled separately by refreshEmojiSuggestions, which onCreateView calls
     * after this adapter exists.
     */
    private void setupEmojiSuggestions(@NonNull View rootView, HomeContentItemDecoration homeContentItemDecoration) {
        emojiSuggestionAdapter = new HomeContentItemAdapter(this.getContext(), HomeContent.EMOJI_SUGGESTION_ITEMS, selectListener);
        RecyclerView emojiSuggestionRecyclerView = rootView.findViewById(R.id.recyclerview_category_emoji_suggestion_list);
        emojiSuggestionRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        emojiSuggestionRecyclerView.setAdapter(emojiSuggestionAdapter);
        emojiSuggestionRecyclerView.addItemDecoration(homeContentItemDecoration);
    }

    /**
     * Tablets get a plain card list; phones get a paging view with a dot indicator whose page
     * index is reduced modulo the item count, so paging appears endless in both directions.
     */
    private void setupWhatsNew(@NonNull View rootView, HomeContentItemDecoration homeContentItemDecoration) {
        if (ScreenUtil.isTabletUXSupported(this.context)) {
            whatsNewAdapter = new HomeContentItemAdapter(this.getContext(), HomeContent.WHATS_NEW_ITEMS, selectListener);
            RecyclerView whatsNewRecyclerView = rootView.findViewById(R.id.recyclerview_category_whats_new);
            whatsNewRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            whatsNewRecyclerView.setAdapter(whatsNewAdapter);
            whatsNewRecyclerView.addItemDecoration(homeContentItemDecoration);
        } else {
            final ViewPagerIndicator viewPagerIndicator = rootView.findViewById(R.id.viewpager_whats_new_indicator);
            viewPagerIndicator.createDotPanel(HomeContent.WHATS_NEW_ITEMS.size(),
                    R.drawable.viewpager_card_default_dot, R.drawable.viewpager_card_selected_dot);

            WhatsNewAdapter whatsNewAdapter = new WhatsNewAdapter(context, selectListener);

            whatsNewViewPager = rootView.findViewById(R.id.viewpager_whats_new);
            whatsNewViewPager.setAdapter(whatsNewAdapter);
            whatsNewViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // no-op
                }

                @Override
                public void onPageSelected(int position) {
                    // For example, with 4 items page 4003 selects dot 3; the list must be
                    // non-empty, since modulo by zero throws.
                    int currentMod = position % HomeContent.WHATS_NEW_ITEMS.size();
                    viewPagerIndicator.selectDot(currentMod);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Keeps the pager's own record of the scroll state in step with each change
                    // before toggling auto-scroll.
                    whatsNewViewPager.setScrollState(state);
                    // Auto-scroll runs only while idle and stops while the user drags or the page
                    // settles.
                    if (ViewPager.SCROLL_STATE_IDLE == state) {
                        whatsNewViewPager.startAutoScroll();
                    } else {
                        whatsNewViewPager.stopAutoScroll();
                    }
                }
            });

            // Mirrors the pager horizontally for right-to-left layouts instead of reordering its
            // pages.
            if (ScreenUtil.isLayoutDirectionRtl(this.context)) {
                whatsNewViewPager.setRotationY(180);
            }

            // Starts far from page 0 so the user can also swipe backward; with 4 items it starts
            // at page 4000, a multiple of the size, so the modulo above gives dot 0.
            whatsNewViewPager.setCurrentItem(HomeContent.WHATS_NEW_ITEMS.size() * 1000);
        }
    }

    /**
     * Reshuffles the shared suggestion list that the adapter reads, then redraws; the null check
     * covers a call before the adapter exists.
     */
    private void refreshEmojiSuggestions() {
        HomeContent.updateShuffleCardContents(HomeContent.EMOJI_SUGGESTION_ITEMS);
        if (null != emojiSuggestionAdapter) {
            emojiSuggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only when HomeUtil.isAfterFromNow(checkedDate, 1) is false does it store the current time
     * and request metadata. Because the time is saved before the request, a failed request is not
     * retried until that check passes again; otherwise the dance cards are simply redrawn from the
     * stored badge state.
     */
    private void loadVideoMakerMetaData() {
        String checkedDate = SharedPreferencesHelper.loadPreferences(this.getContext(), Constants.PREF_KEY_CREATE_VIDEO_NEW_BADGE_CHECKED_DATE, SharedPreferencesHelper.DEFAULT_STANDARD_DATE);
        if (!HomeUtil.isAfterFromNow(checkedDate, 1)) {
            SharedPreferencesHelper.savePreferences(this.getContext(), Constants.PREF_KEY_CREATE_VIDEO_NEW_BADGE_CHECKED_DATE, LocalDateTime.now().toString());

            // Results come back on the main thread because the handler notifies the dance card
            // adapter; the request is disposed in onPause through clear().
            compositeDisposable.add(BackendServiceManager.getInstance()
                    .loadMetaData(BackendType.VIDEO_MAKER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            metaDataList -> updateLatestVideoDate((List<MetaData>) metaDataList),
                            HomeContentsFragment::logLoadError));
        } else {
            // danceCardAdapter is created in onCreateView, which runs before onResume calls this
            // method.
            danceCardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Errors are only logged, so the stored badge state stays as it was.
     */
    private static void logLoadError(Throwable throwable) {
        Log.e(TAG, "Unexpected error occurred", throwable);
    }

    /**
     * Walks the list keeping a running latest date: a video that passes isNewVideo and
     * compareLocalDateTime(latest, its date) becomes the new latest and marks the badge unchecked.
     * The final date is saved even when unchanged, then the dance cards redraw to reflect the
     * badge.
     */
    private void updateLatestVideoDate(final List<MetaData> metaDataList) {
        String latestVideoDate = SharedPreferencesHelper.loadPreferences(this.getContext(), Constants.PREF_KEY_CREATE_VIDEO_LATEST_VIDEO_DATE, SharedPreferencesHelper.DEFAULT_STANDARD_DATE);

        for (MetaData metaData : metaDataList) {
            // The VIDEO_MAKER request must yield only VideoMakerMetaData, since any other type
            // throws ClassCastException here.
            VideoMakerMetaData videoMakerMetaData = (VideoMakerMetaData) metaData;
            if (isNewVideo(videoMakerMetaData) && HomeUtil.compareLocalDateTime(latestVideoDate, videoMakerMetaData.updateDate)) {
                latestVideoDate = videoMakerMetaData.updateDate;
                SharedPreferencesHelper.savePreferences(this.getContext(), Constants.PREF_KEY_CREATE_VIDEO_NEW_BADGE_IS_CHECKED, false);
            }
        }

        SharedPreferencesHelper.savePreferences(this.getContext(), Constants.PREF_KEY_CREATE_VIDEO_LATEST_VIDEO_DATE, latestVideoDate);
        danceCardAdapter.notifyDataSetChanged();
    }

    private boolean isNewVideo(final VideoMakerMetaData video) {
        return !video.isLatest && !video.isDownloaded && HomeUtil.isAfterFromNow(video.updateDate, 30);
    }

    /**
     * Uses the minimum side margin when five or more shortcuts share the row, and the wider margin
     * when there are fewer; rootView must already be inflated.
     */
    private void updateAppShortcutMargin() {
        View appShortcut = rootView.findViewById(R.id.home_category_apps_shortcut);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appShortcut.getLayoutParams();
        if (HomeContent.APP_SHORTCUT_ITEM.size() >= 5) {
            layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.home_apps_shortcut_side_margin_min));
            layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.home_apps_shortcut_side_margin_min));
        } else {
            layoutParams.setMarginStart((int) getResources().getDimension(R.dimen.home_apps_shortcut_side_margin));
            layoutParams.setMarginEnd((int) getResources().getDimension(R.dimen.home_apps_shortcut_side_margin));
        }
        appShortcut.setLayoutParams(layoutParams);
        appShortcut.requestLayout();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        if (context instanceof ContentsSelectListener) {
            selectListener = (ContentsSelectListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ContentsSelectListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (selectListener == null) {
            Log.e(TAG, "ContentsSelectListener is null");
            return;
        }

        int viewId = v.getId();
        if (viewId != R.id.container_category_title_dress_up) {
            selectListener.onAppsShortcutSelected(v.getId());
        } else {
            selectListener.onCategorySelected(2);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (ScreenUtil.isTabletUXSupported(this.context)) {
            updateAppShortcutMargin();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ScreenUtil.isTabletUXSupported(this.context)) {
            rootView = inflater.inflate(R.layout.home_category_root_layout_tablet, container, false);
        } else {
            rootView = inflater.inflate(R.layout.home_category_root_layout, container, false);
        }

        View myemojiContentAreaView = rootView.findViewById(R.id.category_myemoji_content_layout);
        SemCompat.semSetRoundedCornerColor(myemojiContentAreaView, 12, getResources().getColor(R.color.default_bg_color, null));
        SemCompat.semSetRoundedCorners(myemojiContentAreaView, 12);

        int sideMargin = getResources().getDimensionPixelSize(R.dimen.home_category_side_margin);
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.home_contents_card_default_margin);
        // One decoration is shared by the card lists; it holds only the two margins and no
        // per-list state.
        HomeContentItemDecoration homeContentItemDecoration = new HomeContentItemDecoration(sideMargin, itemMargin);

        View dressUpTitle = rootView.findViewById(R.id.container_category_title_dress_up);
        final int touchGap = getResources().getDimensionPixelSize(R.dimen.home_category_title_expand_top_touch_area);
        final int horizontalTouchGap = getResources().getDimensionPixelSize(R.dimen.home_category_title_expand_side_touch_area);
        // Enlarges the dress-up title's touch area by the vertical and horizontal gaps read above.
        HomeUtil.increaseTouchArea(dressUpTitle, touchGap, horizontalTouchGap);

        setupAppShortcuts(rootView);
        setupDanceCards(rootView, homeContentItemDecoration);
        setupWhatsNew(rootView, homeContentItemDecoration);
        setupDressUpCards(rootView, homeContentItemDecoration);
        setupEmojiSuggestions(rootView, homeContentItemDecoration);
        refreshEmojiSuggestions();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The pager exists only on phones, so its clear() runs only there.
        super.onDestroy();
        if (null != whatsNewViewPager) {
            whatsNewViewPager.clear();
        }
    }

    @Override
    public void onDetach() {
        // After this, onClick logs and returns instead of calling a detached host.
        super.onDetach();
        this.selectListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != whatsNewViewPager) {
            whatsNewViewPager.stopAutoScroll();
        }

        compositeDisposable.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != whatsNewViewPager) {
            whatsNewViewPager.startAutoScroll();
        }

        loadVideoMakerMetaData();
    }

    /**
     * Passes the removed emoji id to HomeContent's my-emoji shuffle, then redraws the dress-up
     * cards; before onCreateView the adapter is null and only the data is updated.
     */
    void refreshMyEmojis(final String removeEmojiID) {
        HomeContent.updateShuffleMyEmojiContents(removeEmojiID);
        if (null != dressUpAdapter) {
            dressUpAdapter.notifyDataSetChanged();
        }
    }
}
