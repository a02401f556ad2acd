/*
 * TabLayout that shows a row of hashtag labels. Each tab carries a string key as its tag and a
 * label built from a string resource. updateTagItems rebuilds all tabs, then reapplies the
 * selected styling at selectedPosition, which survives the rebuild. Styling is done by hand in
 * updateSelectedState rather than through the tab's own selection. A tap reaches onTabSelected,
 * which restyles the tab and forwards its key, but only while a listener is set.
 */
package com.samsung.android.aremoji.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.HomeVideoMakerTagItemBinding;
import com.samsung.android.aremoji.home.interfaces.VideoMakerTagClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class VideoMakerAssetTagLayout extends TabLayout {
    /**
     * Pairs of tag key and string resource id for the visible label.
     */
    private final List<Pair<String, Integer>> tagItems = new ArrayList<>();
    private VideoMakerTagClickListener listener;
    /**
     * Index of the tab currently styled as selected. It changes only when a tab with a custom view
     * exists at the new position.
     */
    private int selectedPosition = 0;

    public VideoMakerAssetTagLayout(Context context) {
        super(context);
        init();
    }

    public VideoMakerAssetTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Restyles tab 0 and then selects it. If tab 0 was not already selected, this fires
     * onTabSelected and passes tab 0's key to the listener.
     */
    public void resetTagLayout() {
        updateSelectedState(0);
        selectTab(getTabAt(0));
    }

    public void setTagClickListener(VideoMakerTagClickListener listener) {
        this.listener = listener;
    }

    public void updateTagItems(List<Pair<String, Integer>> updatedTagItems) {
        tagItems.clear();
        tagItems.addAll(updatedTagItems);
        removeAllTabs();
        // Tabs are added unselected, so rebuilding the list does not notify the listener.
        tagItems.forEach(pair -> addTag(pair.first, pair.second));

        //Update selected ui for tag on current position after item changed
        updateSelectedState(selectedPosition);

        //set margin on item tag, but exclude last item
        int tabCount = getTabCount();
        float marginEndInDimens = getResources().getDimension(R.dimen.home_video_maker_tag_text_margin);
        // The first child is taken to be the strip that holds one view per tab, in tab order.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        // Stops before the last tab. With 4 tabs, tabs 0 to 2 get the end margin.
        for (int i = 0; i < tabCount - 1; i++) {
            View tabItem = tabStrip.getChildAt(i);
            if (tabItem != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabItem.getLayoutParams();
                layoutParams.setMarginEnd((int) marginEndInDimens);
                tabItem.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // In the tab layout, by default, it is always display the first tab first after loaded from first time,
        // so need to update position scroll after first loading to get the default center tab.
        if (changed) {
            setScrollPosition(selectedPosition, 0f, true);
        }
    }

    /**
     * The label is the resource string with a leading '#'. The key is kept as the tab's tag for
     * the click callback.
     */
    private void addTag(String tag, int title) {
        HomeVideoMakerTagItemBinding binding = HomeVideoMakerTagItemBinding.inflate(LayoutInflater.from(getContext()));
        binding.tagText.setText(String.format(Locale.getDefault(), "#%s", getResources().getString(title)));
        addTab(newTab().setCustomView(binding.getRoot()).setTag(tag), false);
    }

    private void init() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // With no listener set, a tap neither restyles the tab nor reports it.
                if (listener != null) {
                    updateSelectedState(tab.getPosition());
                    listener.onTagClicked((String) tab.getTag());
                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                // Not used since unselect will be handled in updateSelectedState
            }

            @Override
            public void onTabReselected(Tab tab) {
                // do nothing.
            }
        });
    }

    /**
     * Clears the old tab first and styles the new one second. If both positions are the same, the
     * tab therefore ends up selected. The custom view is cast to TextView, so each tag item's root
     * view must be a TextView.
     */
    private void updateSelectedState(int currentPosition) {
        Optional.ofNullable(getTabAt(selectedPosition)).ifPresent(tab -> {
            View customView = tab.getCustomView();
            if (customView != null) {
                customView.setSelected(false);
                TextView tv = (TextView) customView;
                tv.setTextAppearance(R.style.RobotoRegular);
                tv.setTextColor(getContext().getColorStateList(R.color.default_white_color));
            }
        });
        Optional.ofNullable(getTabAt(currentPosition)).ifPresent(tab -> {
            View customView = tab.getCustomView();
            if (customView != null) {
                customView.setSelected(true);
                TextView tv = (TextView) customView;
                tv.setTextAppearance(R.style.RobotoMedium);
                tv.setTextColor(getContext().getColorStateList(R.color.home_video_maker_tag_text_selected_color));
                selectedPosition = currentPosition;
            }
        });
    }
}
