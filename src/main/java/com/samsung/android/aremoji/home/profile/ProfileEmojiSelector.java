/*
 * Shows the user's emoji entries as a horizontal row of custom tabs and reports taps to listeners
 * held in static lists that every instance shares. refreshList rebuilds the row from
 * MyEmojiContent.ITEMS. loadEmojiItems copies each non-title entry into a ProfileEmojiItem,
 * addEmojiTab inflates an item or create view for it and tags the tab with that item,
 * refreshLayout sets the tab margins, and findRecentIndex picks the tab to select. Selecting an
 * item tab stores its package name in shared preferences and shows its selected marker, while
 * selecting the create tab only logs and notifies create listeners. onNewEmojiAdded must be called
 * before refreshList for the first entry to become the recent choice.
 */
package com.samsung.android.aremoji.home.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.ProfileEmojiCreateLayoutBinding;
import com.samsung.android.aremoji.databinding.ProfileEmojiItemLayoutBinding;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileEmojiCreateClickListener;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileEmojiItemClickListener;
import com.samsung.android.aremoji.home.profile.item.ProfileEmojiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The emoji selector that shown when selecting emoji
 * if user has clicked emoji item, {@link ProfileEmojiItemClickListener} will be invoked with the item
 * if user has clicked emoji create, {@link ProfileEmojiCreateClickListener} will be invoked
 */
public class ProfileEmojiSelector extends TabLayout {

    /**
     * Static, so listeners registered through any instance are shared by all selectors; ArrayList
     * keeps duplicates, so a listener registered twice is called twice and each remove drops only
     * one copy.
     */
    private static final ArrayList<ProfileEmojiItemClickListener> itemClickListeners = new ArrayList<>();
    private static final ArrayList<ProfileEmojiCreateClickListener> createClickListeners = new ArrayList<>();

    /**
     * Set by onNewEmojiAdded and cleared by the next findRecentIndex call, so it affects only one
     * refresh.
     */
    private boolean newEmojiAdded = false;

    public ProfileEmojiSelector(Context context) {
        super(context);
        // Installed in each constructor so every tab selection, including the programmatic one in
        // refreshList, goes through the same listener.
        setupTabListener();
    }

    public ProfileEmojiSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabListener();
    }

    /**
     * Builds one tab for item; index is the 1-based position passed from refreshList and fills the
     * spoken description, and any view type other than item or create throws
     * IllegalArgumentException.
     */
    private void addEmojiTab(ProfileEmojiItem item, int index) {
        ViewDataBinding binding;

        // view type 1: emoji item, 2: create item
        if (item.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
            ProfileEmojiItemLayoutBinding emojiBinding =
                    ProfileEmojiItemLayoutBinding.inflate(LayoutInflater.from(getContext()));

            // The thumbnail byte array is decoded as an image and then cropped by StickerUtil
            // before it is shown.
            Bitmap source = BitmapFactory.decodeByteArray(item.getThumbnail(), 0, item.getThumbnail().length);
            emojiBinding.profileEmojiThumbnail.setImageBitmap(StickerUtil.getCroppedThumbnailBitmap(source));
            emojiBinding.profileEmojiThumbnail.setClipToOutline(true);

            ConstraintLayout.LayoutParams selectedLayoutParams =
                    (ConstraintLayout.LayoutParams) emojiBinding.profileEmojiSelectedView.getLayoutParams();
            // Inflated layout params are resized from dimension resources; getDimension returns
            // pixels as a float, which is truncated to int here.
            selectedLayoutParams.width = (int) getResources().getDimension(R.dimen.profile_emoji_selected_size);
            selectedLayoutParams.height = (int) getResources().getDimension(R.dimen.profile_emoji_selected_size);
            emojiBinding.profileEmojiSelectedView.setLayoutParams(selectedLayoutParams);

            emojiBinding.profileEmojiThumbnail.setContentDescription(
                    getContext().getString(R.string.profile_emoji_tts, index));
            binding = emojiBinding;
        } else if (item.getViewType() == MyEmojiContent.VIEW_TYPE_CREATE) {
            ProfileEmojiCreateLayoutBinding createBinding =
                    ProfileEmojiCreateLayoutBinding.inflate(LayoutInflater.from(getContext()));

            ConstraintLayout.LayoutParams createLayoutParams =
                    (ConstraintLayout.LayoutParams) createBinding.profileEmojiCreateView.getLayoutParams();
            createLayoutParams.width = (int) getResources().getDimension(R.dimen.profile_emoji_create_size);
            createLayoutParams.height = (int) getResources().getDimension(R.dimen.profile_emoji_create_size);
            createBinding.profileEmojiCreateView.setLayoutParams(createLayoutParams);
            binding = createBinding;
        } else {
            throw new IllegalArgumentException();
        }

        // Every tab root gets the same square size, whatever its type.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                (int) getResources().getDimension(R.dimen.profile_emoji_item_size),
                (int) getResources().getDimension(R.dimen.profile_emoji_item_size));
        binding.getRoot().setLayoutParams(layoutParams);
        // Passing false adds the tab without selecting it, so no listener fires while the row is
        // built; the item becomes the tag that the selection listener casts back.
        addTab(newTab().setCustomView(binding.getRoot()).setTag(item), false);
    }

    /**
     * Returns the position to select: 0 after a new emoji, otherwise the first entry whose package
     * name matches the saved one, else 0. With an empty list and no pending new emoji the loop is
     * skipped and 0 is returned.
     */
    private int findRecentIndex(List<ProfileEmojiItem> itemList) {
        // if new emoji added, set the first emoji as a recently selected emoji
        if (newEmojiAdded) {
            SharedPreferencesHelper.savePreferences(getContext(),
                    SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_EMOJI_PACKAGE_NAME,
                    itemList.get(0).getPackageName());
            newEmojiAdded = false;
            return 0;
        }

        // if user selected emoji before, find its position
        for (int i = 0; i < itemList.size(); i++) {
            // The stored value is read with the first entry's package name as default, so when
            // nothing has been saved, position 0 matches.
            String packageName = SharedPreferencesHelper.loadPreferences(getContext(),
                    SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_EMOJI_PACKAGE_NAME,
                    itemList.get(0).getPackageName());
            if (itemList.get(i).getPackageName().equals(packageName)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Keeps the order of MyEmojiContent.ITEMS and drops only title-message entries.
     */
    private List<ProfileEmojiItem> loadEmojiItems() {
        List<ProfileEmojiItem> items = new ArrayList<>();
        MyEmojiContent.ITEMS.stream()
                .filter(ProfileEmojiSelector::isLoadableItem)
                .forEach(item -> addItemToList(items, item));
        return items;
    }

    /**
     * Listeners are called in registration order on the calling thread.
     */
    private void notifyCreateClicked() {
        for (ProfileEmojiCreateClickListener l : createClickListeners) {
            l.onProfileEmojiCreateClicked();
        }
    }

    private void notifyItemClicked(ProfileEmojiItem item) {
        for (ProfileEmojiItemClickListener l : itemClickListeners) {
            l.onProfileEmojiItemClicked(item);
        }
    }

    /**
     * Check emoji is empty (only one item besides view type 0)
     *
     * @return true if emoji is empty
     */
    public boolean isEmojiEmpty() {
        // For example, content holding only the create entry besides title entries counts as
        // empty.
        return MyEmojiContent.ITEMS.stream()
                .filter(ProfileEmojiSelector::isNonDefaultItem).count() == 1;
    }

    /**
     * Sets margins on the tab views inside the TabLayout's first child strip. The first tab gets
     * the page start margin before it, the last tab gets it after, and each gap between tabs is
     * half the side margin on each side. With a 16 px side margin and a 24 px start margin, three
     * tabs get start/end margins of 24/8, 8/8 and 8/24. A single tab takes only the first branch,
     * so its end margin is 8.
     */
    protected void refreshLayout() {
        int count = getTabCount();

        float profileEmojiMargin = getResources().getDimension(R.dimen.profile_emoji_side_margin);
        float pageStartMargin = getResources().getDimension(R.dimen.profile_start_margin);

        ViewGroup childLayout = (ViewGroup) getChildAt(0);
        for (int i = 0; i < count; i++) {
            View childView = childLayout.getChildAt(i);
            if (childView != null) {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
                if (i == 0) {
                    layoutParams.setMarginStart((int) pageStartMargin);
                    layoutParams.setMarginEnd((int) (profileEmojiMargin / 2));
                } else if (i == count - 1) {
                    layoutParams.setMarginStart((int) (profileEmojiMargin / 2));
                    layoutParams.setMarginEnd((int) pageStartMargin);
                } else {
                    layoutParams.setMarginStart((int) (profileEmojiMargin / 2));
                    layoutParams.setMarginEnd((int) (profileEmojiMargin / 2));
                }
                childView.setLayoutParams(layoutParams); //causes layout update
            }
        }
    }

    /**
     * Rebuilds the tabs from the current content, discarding the previous tabs and their tags
     * first.
     */
    protected void refreshList() {
        removeAllTabs();
        List<ProfileEmojiItem> emojiItems = loadEmojiItems();
        int count = 0;
        for (ProfileEmojiItem item : emojiItems) {
            addEmojiTab(item, ++count);
        }

        // Margins are applied only after all tabs exist, because the first and last positions
        // depend on the final count.
        refreshLayout();

        int index = findRecentIndex(emojiItems);
        // A tab is selected only when the recent index points at an emoji item; if it points at
        // the create entry, nothing is selected and no listener fires. Selecting runs
        // onTabSelected, which saves the package name again and notifies item listeners.
        if (index < getTabCount() && emojiItems.get(index).getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
            Optional.ofNullable(getTabAt(index)).ifPresent(Tab::select);
        }
    }

    /**
     * Enables or disables each tab view in the strip, read through getChildAt(0) as in
     * refreshLayout.
     */
    public void setTabEnabledState(boolean enabled) {
        ViewGroup childLayout = (ViewGroup) getChildAt(0);
        for (int i = 0; i < getTabCount(); ++i) {
            View childView = childLayout.getChildAt(i);
            childView.setEnabled(enabled);
        }
    }

    /**
     * isNonDefaultItem and isLoadableItem apply the same test, which excludes only title-message
     * entries.
     */
    private static boolean isNonDefaultItem(MyEmojiContent.MyEmojiItem item) {
        return (item.getViewType() != MyEmojiContent.VIEW_TYPE_TITLE_MSG);
    }

    private static boolean isLoadableItem(MyEmojiContent.MyEmojiItem item) {
        return (item.getViewType() != MyEmojiContent.VIEW_TYPE_TITLE_MSG);
    }

    /**
     * Copies the package name, view type and thumbnail into the ProfileEmojiItem that later tags
     * the tab.
     */
    private static void addItemToList(List<ProfileEmojiItem> items, MyEmojiContent.MyEmojiItem item) {
        items.add(new ProfileEmojiItem(item.getPackageName(), item.getViewType(), item.getThumbnail()));
    }

    public static void registerEmojiCreateClickListener(ProfileEmojiCreateClickListener listener) {
        createClickListeners.add(listener);
    }

    public static void registerEmojiItemClickListener(ProfileEmojiItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public static void unregisterEmojiCreateClickListener(ProfileEmojiCreateClickListener listener) {
        createClickListeners.remove(listener);
    }

    public static void unregisterEmojiItemClickListener(ProfileEmojiItemClickListener listener) {
        itemClickListeners.remove(listener);
    }

    public void clear() {
    }

    private void setupTabListener() {
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                //ASSERT: ProfileEmojiItem is surely tagged
                ProfileEmojiItem item = (ProfileEmojiItem) tab.getTag();
                // The package name is saved before listeners are notified, so findRecentIndex in a
                // later refresh picks this emoji.
                if (item.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
                    SharedPreferencesHelper.savePreferences(getContext(),
                            SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_EMOJI_PACKAGE_NAME,
                            item.getPackageName());
                    tab.getCustomView().findViewById(R.id.profile_emoji_selected_layout).setVisibility(View.VISIBLE);
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_PROFILE_EMOJI_LIST);
                    notifyItemClicked((ProfileEmojiItem) tab.getTag());
                } else if (item.getViewType() == MyEmojiContent.VIEW_TYPE_CREATE) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_PROFILE_CREATE_NEW_EMOJI);
                    notifyCreateClicked();
                }
            }

            @Override
            public void onTabReselected(Tab tab) {
            }

            @Override
            public void onTabUnselected(Tab tab) {
                //ASSERT: ProfileEmojiItem is surely tagged
                ProfileEmojiItem item = (ProfileEmojiItem) tab.getTag();
                if (item.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
                    // Only item tabs have their marker changed here, matching onTabSelected.
                    tab.getCustomView().findViewById(R.id.profile_emoji_selected_layout).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Makes the next findRecentIndex call save and select the first entry instead of the stored
     * one.
     */
    public void onNewEmojiAdded() {
        newEmojiAdded = true;
    }
}
