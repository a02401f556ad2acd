/*
 * A TabLayout that shows tag entries as "#label" tabs and reports the tapped tag's id to a
 * VideoMakerTagClickListener. updateTagItems rebuilds every tab from (id, string resource) pairs,
 * restyles the remembered index and adds end margins between tabs. Selection styling is applied by
 * hand: updateSelectedTab unstyles the tab at selectedTabIndex and styles the new one.
 * styleSelectedTab is the only place that changes selectedTabIndex. onLayout scrolls the strip
 * back to that index whenever the view's bounds change.
 */
package com.samsung.android.aremoji.home.videomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.HomeVideoMakerTagItemBinding;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerTagClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class VideoMakerAssetTagLayout extends TabLayout {
    /**
     * Copy of the last list passed to updateTagItems; first is the tab id stored as the tab's tag,
     * second is the string resource for its label.
     */
    private final List<Pair<String, Integer>> tagItems = new ArrayList<>();
    /**
     * Index of the tab styled as selected; starts at 0 and changes only when a tab that has a
     * custom view gets styled.
     */
    private int selectedTabIndex = 0;
    /**
     * While this is null, taps neither restyle tabs nor report anything.
     */
    private VideoMakerTagClickListener tagClickListener;

    public VideoMakerAssetTagLayout(final Context context) {
        super(context);

        setupTabListener();
    }

    public VideoMakerAssetTagLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setupTabListener();
    }

    private void addTagTab(final String tabId, final @StringRes int stringResId) {
        final HomeVideoMakerTagItemBinding binding = HomeVideoMakerTagItemBinding.inflate(
                LayoutInflater.from(getContext()));
        // The label is the resource text prefixed with '#'; a resource reading "Happy" becomes
        // "#Happy".
        binding.tagText.setText(String.format(Locale.getDefault(),"#%s",
                getResources().getString(stringResId)));
        // Passing false adds the tab without selecting it here; the tag carries the id that
        // onTabSelected later reports.
        addTab(newTab().setCustomView(binding.getRoot()).setTag(tabId),false);
    }

    private void setupTabListener() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {

            }

            @Override
            public void onTabSelected(Tab tab) {
                // Restyling and the callback are both gated on the listener, so with no listener a
                // tap leaves the old tab styled as selected.
                if (tagClickListener != null) {
                    updateSelectedTab(tab.getPosition());
                    // The tag is a String because addTagTab stores the id there.
                    tagClickListener.onTagClicked((String) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {

            }
        });
    }

    private void styleSelectedTab(final int index, final Tab tab) {
        final View tabView = tab.getCustomView();

        if (tabView != null) {
            tabView.setSelected(true);
            // The cast requires the root of the tag item layout to be a TextView.
            final TextView selectedTabTextView = (TextView) tabView;
            selectedTabTextView.setTextAppearance(R.style.RobotoMedium);
            selectedTabTextView.setTextColor(getContext().getColorStateList(
                    R.color.home_video_maker_tag_text_selected_color));
            selectedTabIndex = index;
        }
    }

    private void styleUnselectedTab(final Tab tab) {
        final View tabView = tab.getCustomView();

        if (tabView != null) {
            tabView.setSelected(false);
            final TextView textView = (TextView) tabView;
            textView.setTextAppearance(R.style.RobotoRegular);
            textView.setTextColor(getContext().getColorStateList(
                    R.color.default_white_color));
        }
    }

    private void updateSelectedTab(final int position) {
        // getTabAt returns null for an index outside the current tabs, so Optional skips styling
        // in that case, for example a stale index after a shorter tag list is loaded.
        Optional.ofNullable(getTabAt(selectedTabIndex))
                .ifPresent(this::styleUnselectedTab);
        Optional.ofNullable(getTabAt(position))
                .ifPresent(t -> styleSelectedTab(position, t));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only when the bounds changed, the strip scrolls back to the selected tab with zero
        // offset, so a resize keeps it in view.
        if (changed) {
            setScrollPosition(selectedTabIndex, 0.0f, true);
        }
    }

    private void addTag(final Pair<String, Integer> tagItem) {
        addTagTab(tagItem.first, tagItem.second);
    }

    /**
     * Styles tab 0 directly, then selects it. If tab 0 is not the current TabLayout selection,
     * onTabSelected restyles it and reports its id when a listener is set. If it already is,
     * TabLayout fires the empty onTabReselected, so nothing is reported.
     */
    public void resetTagLayout() {
        updateSelectedTab(0);
        selectTab(getTabAt(0));
    }

    public void updateTagItems(final List<Pair<String, Integer>> tagItems) {
        // Copies the items, so later changes to the caller's list do not reach the tabs.
        this.tagItems.clear();
        this.tagItems.addAll(tagItems);

        // All old tabs are removed before the new ones are added, so a rebuild never duplicates
        // tabs.
        removeAllTabs();

        this.tagItems.forEach(this::addTag);
        // Reapplies the previous selection index to the new tabs; if that index is beyond the new
        // count, no tab gets the selected style.
        updateSelectedTab(selectedTabIndex);

        final int tabCount = getTabCount();
        final float tabMargin =
                getResources().getDimension(R.dimen.home_video_maker_tag_text_margin);
        // Child 0 of a TabLayout is the strip that holds the tab views, which is where the margins
        // are set.
        final ViewGroup tabCanvas = (ViewGroup) getChildAt(0);
        // Stops before the last tab so it gets no end margin. With 4 tabs, indices 0 to 2 get the
        // margin; with 0 or 1 tab the loop does not run.
        for (int tabIndex = 0; tabIndex < tabCount - 1; tabIndex++) {
            final View tabView = tabCanvas.getChildAt(tabIndex);

            if (tabView != null) {
                final ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                layoutParams.setMarginEnd((int) tabMargin);
                tabView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Affects only later taps; existing tabs are not restyled when the listener is set.
     */
    public void setTagClickListener(
            final VideoMakerTagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }
}
