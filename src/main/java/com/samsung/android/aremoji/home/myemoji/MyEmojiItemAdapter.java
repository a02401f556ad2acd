/*
 * Shows the user's own emoji as a RecyclerView list built from three row kinds (a title message, a
 * "create" entry and emoji thumbnails), all read from the shared static list MyEmojiContent.ITEMS.
 * Two selection models share that list: a single highlighted row tracked by selectedPosition, and
 * a multi-select mode in which checkboxes are shown and check state is kept per package name. Row
 * taps, long presses, checkbox changes and "more" clicks run through the inner view holders, which
 * update this state and report to the fragment and adapter listeners. Partial rebinds driven by
 * payload constants switch rows between the two modes without rebuilding thumbnails, and removals
 * delete the sticker download through AREmojiProviderService and store the remaining count in
 * shared preferences.
 */
package com.samsung.android.aremoji.home.myemoji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.interfaces.ItemCheckableInterface;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent.MyEmojiItem;
import com.samsung.android.aremoji.home.myemoji.MyEmojiItemFragment.OnListFragmentInteractionListener;
import com.samsung.android.aremoji.home.util.HighContrastTextView;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.provider.AREmojiProviderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MyEmojiItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemCheckableInterface {
    private final Context context;
    private final OnListFragmentInteractionListener fragmentListener;
    private final OnListAdapterInteractionListener adapterListener;
    /**
     * True while checkboxes are shown; every bind path reads it to decide between checkbox and
     * "more" button visibility.
     */
    private boolean multiSelectMode;
    /**
     * Adapter position of the single highlighted row; NO_POSITION until something selects a row.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Check state keyed by package name rather than position, so it stays with an item when
     * removals shift positions.
     */
    private final HashMap<String, Boolean> checkedItems = new HashMap<>();
    /**
     * Background drawable resource ids, one of which is chosen per row by
     * createBackgroundDrawable.
     */
    private final ArrayList<Integer> backgroundIndices;


    MyEmojiItemAdapter(Context context, OnListFragmentInteractionListener fragmentListener,
                       OnListAdapterInteractionListener adapterListener) {
        this.context = context;
        this.fragmentListener = fragmentListener;
        this.adapterListener = adapterListener;
        multiSelectMode = false;

        backgroundIndices = HomeUtil.convertTypedArrayToIntegerArrayList(context,
                R.array.myemoji_list_background_drawable);
        // The shuffle gives each adapter instance its own random order, while within that instance
        // a given position always gets the same background.
        Collections.shuffle(backgroundIndices);
    }

    /**
     * Callbacks from this adapter to its host; adapterListener may be null, and every call site
     * checks for that first.
     */
    public interface OnListAdapterInteractionListener {
        void onItemLongClick();

        void onMoreClick(MyEmojiItem item);

        void onCreateItemClick();

        void onCheckChange(int checkedItemCount);

        void onItemRemove();

        void onItemsRemove();

        void onItemMultiSelected();
    }

    /**
     * Run through a posted Handler message, so the checkbox is hidden after the current bind has
     * returned rather than inside it.
     */
    private static void hideCheckBox(CheckBox checkBox) {
        checkBox.setVisibility(View.GONE);
    }

    /**
     * Same work as hideCheckBox; the payload bind path posts this one.
     */
    private static void hideCheckBoxAfterPost(CheckBox checkBox) {
        checkBox.setVisibility(View.GONE);
    }

    /**
     * Partial rebind. An empty payload list falls back to super, which RecyclerView routes to the
     * full two-argument bind below. A CHECKBOX payload switches a row into or out of multi-select;
     * a SELECTED payload only moves the highlight and the "more" button.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        MyEmojiItem item = MyEmojiContent.ITEMS.get(position);
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads);
            return;
        }

        if(!(viewHolder instanceof ItemViewHolder)) {
            super.onBindViewHolder(viewHolder, position, payloads);
        }
        else {
            // CHECKBOX is tested first, so when both payloads were merged into one bind the
            // SELECTED branch is skipped; the CHECKBOX branch sets the same selection state in
            // single mode anyway.
            if (payloads.contains(Constants.RECYCLER_VIEW_PAYLOAD_CHECKBOX)) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                CheckBox checkBox = holder.checkBox;
                if (multiSelectMode) {
                    checkBox.setChecked(isItemChecked(item.getPackageName()));
                    checkBox.setVisibility(View.VISIBLE);
                    holder.moreButton.setVisibility(View.INVISIBLE);
                } else {
                    // Unchecking first fires the checkbox listener, which records false for this
                    // package and hides the dim overlay before the box itself is hidden.
                    checkBox.setChecked(false);
                    new Handler().post(() -> MyEmojiItemAdapter.hideCheckBoxAfterPost(checkBox));
                    holder.moreButton.setVisibility(position == selectedPosition
                            ? View.VISIBLE : View.INVISIBLE);
                    holder.itemView.setSelected(position == selectedPosition);

                    // The highlighted row gets fresh state-list drawables so its selected look is
                    // drawn again after leaving multi-select.
                    if(position == selectedPosition) {
                        holder.thumbnailView.setBackground(createBackgroundDrawable(position));
                        holder.thumbnailView.setForeground(createForegroundDrawable());
                    }
                }
            }
            else if(payloads.contains(Constants.RECYCLER_VIEW_PAYLOAD_SELECTED)) {
                ItemViewHolder holder = (ItemViewHolder) viewHolder;
                holder.itemView.setSelected(position == selectedPosition);
                holder.moreButton.setVisibility(position == selectedPosition
                        ? View.VISIBLE : View.INVISIBLE);
            }

            // Runs after either payload branch: when the "more" button is invisible its enlarged
            // touch area is shrunk back, otherwise it is widened by the dimension resource value.
            View targetView = ((ItemViewHolder) viewHolder).moreButton;
            if (targetView.getVisibility() == View.INVISIBLE) {
                HomeUtil.decreaseTouchArea(targetView, context.getResources()
                        .getDimensionPixelSize(R.dimen.home_list_more_button_expand_touch_area));
            } else {
                HomeUtil.increaseTouchArea(targetView, context.getResources()
                        .getDimensionPixelSize(R.dimen.home_list_more_button_expand_touch_area));
            }
        }
    }

    /**
     * Full bind that dispatches on the row's view type; the thumbnail branch also stores the item
     * in the holder so its click handlers can report it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MyEmojiItem item = MyEmojiContent.ITEMS.get(position);
        if(getItemViewType(position) == MyEmojiContent.VIEW_TYPE_ITEM) {
            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder thumbnailViewHolder = (ItemViewHolder) viewHolder;
                thumbnailViewHolder.item = item;
                // Background and foreground are rebuilt on each full bind; they are
                // StateListDrawables, so the selected and pressed looks follow the view's state
                // without another bind.
                thumbnailViewHolder.thumbnailView.setBackground(createBackgroundDrawable(position));
                thumbnailViewHolder.thumbnailView.setForeground(createForegroundDrawable());

                // The thumbnail bytes are decoded into a bitmap, cropped by StickerUtil and
                // clipped to the view's outline.
                Bitmap originalBitmap = BitmapFactory.decodeByteArray(
                        item.getThumbnail(), 0, item.getThumbnail().length);
                thumbnailViewHolder.thumbnailView.setImageBitmap(
                        StickerUtil.getCroppedThumbnailBitmap(originalBitmap));
                thumbnailViewHolder.thumbnailView.setClipToOutline(true);
                thumbnailViewHolder.thumbnailView.setContentDescription(item.getStickerName());

                // Only the row equal to selectedPosition shows the "more" button, and never while
                // multi-select is active.
                thumbnailViewHolder.itemView.setSelected(position == selectedPosition);
                if (multiSelectMode) {
                    thumbnailViewHolder.moreButton.setVisibility(View.INVISIBLE);
                } else {
                    thumbnailViewHolder.moreButton.setVisibility(position == selectedPosition
                            ? View.VISIBLE : View.INVISIBLE);
                }

                // The touch area of the "more" button tracks its visibility, matching the payload
                // path.
                View targetView = thumbnailViewHolder.moreButton;
                if (targetView.getVisibility() == View.INVISIBLE) {
                    HomeUtil.decreaseTouchArea(targetView, context.getResources()
                            .getDimensionPixelSize(R.dimen.home_list_more_button_expand_touch_area));
                } else {
                    HomeUtil.increaseTouchArea(targetView, context.getResources()
                            .getDimensionPixelSize(R.dimen.home_list_more_button_expand_touch_area));
                }

                // In multi-select the checkbox shows the stored state for this package; otherwise
                // it is cleared and hidden on a posted message.
                CheckBox checkBox = thumbnailViewHolder.checkBox;
                if (multiSelectMode) {
                    checkBox.setChecked(isItemChecked(item.getPackageName()));
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setChecked(false);
                    new Handler().post(() -> MyEmojiItemAdapter.hideCheckBox(checkBox));
                }
            }
        } else if (getItemViewType(position) == MyEmojiContent.VIEW_TYPE_TITLE_MSG){
            // The title row is hidden during multi-select and otherwise shown with a fade-in
            // animation given 200 as its duration argument.
            if(multiSelectMode) {
                ((TitleMsgViewHolder) viewHolder).titleView.setVisibility(View.GONE);
            }else {
                TitleMsgViewHolder titleMsgViewHolder = (TitleMsgViewHolder) viewHolder;
                titleMsgViewHolder.titleView.setVisibility(View.VISIBLE);
                titleMsgViewHolder.titleView.startAnimation(AnimationUtil
                        .getAlphaOnAnimation(200));
            }
        } else if (getItemViewType(position) == MyEmojiContent.VIEW_TYPE_CREATE){
            // The create row is hidden during multi-select so only emoji rows can be checked.
            CreateItemHolder createItemHolder = (CreateItemHolder) viewHolder;
            createItemHolder.addItemView.setVisibility(multiSelectMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Inflates one of three layouts by view type; any type other than the title or create type
     * gets the emoji item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == MyEmojiContent.VIEW_TYPE_TITLE_MSG) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_myemoji_list_title_msg, parent, false);
            return new TitleMsgViewHolder(rootView);
        }else if(viewType == MyEmojiContent.VIEW_TYPE_CREATE){
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_myemoji_create_item, parent, false);
            return new CreateItemHolder(rootView);
        } else {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_myemoji_item, parent, false);
            return new ItemViewHolder(rootView);
        }
    }

    /**
     * The id is the package name's hashCode, so it follows the item rather than its position when
     * rows shift.
     */
    @Override
    public long getItemId(int position) {
        String packageName = MyEmojiContent.ITEMS.get(position).getPackageName();
        return packageName.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return MyEmojiContent.ITEMS.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return MyEmojiContent.ITEMS.size();
    }

    /**
     * Asks AREmojiProviderService, through startService, to delete the downloaded sticker for one
     * my-emoji package.
     */
    private void deleteStickerDownload(String packageName) {
        Intent intent = new Intent(context, AREmojiProviderService.class);
        intent.setAction(AREmojiProviderService.ACTION_DELETE_DOWNLOAD_STICKER);
        intent.putExtra(AREmojiProviderService.KEY_STICKER_TYPE, Constants.STICKER_TYPE_MY_EMOJI);
        intent.putExtra(AREmojiProviderService.KEY_STICKER_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    /**
     * Removes the currently highlighted item. selectedPosition must be a valid index into ITEMS
     * when this is called.
     */
    public void removeItem() {
        MyEmojiItem targetItem = MyEmojiContent.ITEMS.get(selectedPosition);
        deleteStickerDownload(targetItem.getPackageName());

        // The index is looked up again and removal is skipped when it is -1, so notifyItemRemoved
        // is only sent for a row that was actually in the list.
        int index = MyEmojiContent.ITEMS.indexOf(targetItem);
        if (index != -1) {
            MyEmojiContent.ITEMS.remove(index);
            notifyItemRemoved(index);
        }

        // While any items remain, the highlight moves to position 1 and the fragment is told about
        // that item with false as its flag.
        if (MyEmojiContent.getTotalItemCount() > 0) {
            setSelectedPosition(1);
            fragmentListener.onListFragmentInteraction(
                    MyEmojiContent.ITEMS.get(1), false);
        }

        if (adapterListener != null) {
            adapterListener.onItemRemove();
        }

        // The stored emoji count is written after the listener call, using the count that remains
        // after removal.
        SharedPreferencesHelper.savePreferences(context,
                Constants.PREF_KEY_MY_EMOJI_COUNT, MyEmojiContent.getTotalItemCount());
    }

    /**
     * Deletes every checked row in one pass, then leaves multi-select mode.
     */
    public void removeItems() {
        MyEmojiItem selectedItem = MyEmojiContent.ITEMS.get(selectedPosition);
        String selectedPackageName = selectedItem.getPackageName();
        // Recorded before the loop because the highlighted item may be one of those about to be
        // removed.
        boolean isSelectedItemChecked = isItemChecked(selectedPackageName);

        Iterator<MyEmojiItem> iterator = MyEmojiContent.ITEMS.iterator();
        while (iterator.hasNext()) {
            MyEmojiItem item = iterator.next();
            // Null entries are skipped. Only emoji rows get a download deletion, but any checked
            // row is removed from the list.
            if(item != null && isItemChecked(item.getPackageName())) {
                if(item.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
                    deleteStickerDownload(item.getPackageName());
                }

                // The index is taken before iterator.remove(), so notifyItemRemoved gets the
                // position the row held just before it left. Example: checked rows at 2 and 4
                // produce notifications for 2 and then 3.
                int index = MyEmojiContent.ITEMS.indexOf(item);
                if (index != -1) {
                    iterator.remove();
                    notifyItemRemoved(index);
                }
            }
        }

        if (MyEmojiContent.getTotalItemCount() > 0) {
            // If the old highlight was removed, position 1 is highlighted; otherwise its new index
            // is found by package name.
            setSelectedPosition(isSelectedItemChecked ? 1 : getSelectedItemPosition(selectedPackageName));
            fragmentListener.onListFragmentInteraction(
                    MyEmojiContent.ITEMS.get(selectedPosition), false);
        }
        // The flag is cleared here, but rows are not rebound; the onItemsRemove listener receives
        // no mode data.
        multiSelectMode = false;
        if (adapterListener != null) {
            adapterListener.onItemsRemove();
        }

        SharedPreferencesHelper.savePreferences(context, Constants.PREF_KEY_MY_EMOJI_COUNT,
                MyEmojiContent.getTotalItemCount());
    }

    /**
     * Adds a single selected-state overlay; in any other state the foreground is empty.
     */
    private StateListDrawable createForegroundDrawable() {
        StateListDrawable foregroundDrawable = new StateListDrawable();
        foregroundDrawable.addState(new int[] {android.R.attr.state_selected},
                context.getDrawable(R.drawable.home_myemoji_item_foreground_selected));
        return foregroundDrawable;
    }

    /**
     * State order matters because a StateListDrawable uses the first matching entry:
     * pressed-but-not-selected, then selected, then the shuffled default.
     */
    private StateListDrawable createBackgroundDrawable(int position) {
        int count = backgroundIndices.size();
        // Rows from position 1 on take backgrounds in the shuffled order. Example: with 5
        // backgrounds, position 1 uses index 0 and position 7 uses index 1.
        int index = (position - 1) % count;

        StateListDrawable backgroundDrawable = new StateListDrawable();
        backgroundDrawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_selected},
                context.getDrawable(R.drawable.home_myemoji_item_background_pressed));
        backgroundDrawable.addState(new int[]{android.R.attr.state_selected},
                context.getDrawable(R.drawable.home_myemoji_item_background_selected));
        backgroundDrawable.addState(new int[]{},
                context.getDrawable(backgroundIndices.get(index)));
        return backgroundDrawable;
    }

    /**
     * Only the new position is notified with the SELECTED payload; the row that held the old
     * position is not rebound here.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition, Constants.RECYCLER_VIEW_PAYLOAD_SELECTED);
    }

    /**
     * Linear search by package name; a null name or no match returns 1.
     */
    public int getSelectedItemPosition(String packageName) {
        if(packageName != null) {
            for(int i = 0; i < MyEmojiContent.ITEMS.size(); i++) {
                if(packageName.equals(MyEmojiContent.ITEMS.get(i).getPackageName())) {
                    return i;
                }
            }
        }
        return 1;
    }

    @Override
    public boolean isItemChecked(int position) {
        String packageName = MyEmojiContent.ITEMS.get(position).getPackageName();
        return isItemChecked(packageName);
    }

    /**
     * An absent key counts as unchecked; containsKey is tested first so get never returns null
     * into the boolean unboxing.
     */
    @Override
    public boolean isItemChecked(String packageName) {
        return checkedItems.containsKey(packageName) && checkedItems.get(packageName);
    }

    /**
     * Stores the flag, recounts across the whole list and reports the new count to the adapter
     * listener.
     */
    @Override
    public void setItemChecked(int position, boolean checked) {
        String packageName = MyEmojiContent.ITEMS.get(position).getPackageName();
        checkedItems.put(packageName, checked);

        int checkedItemCount = getCheckedItemCount();
        if (adapterListener != null) {
            adapterListener.onCheckChange(checkedItemCount);
        }
    }

    /**
     * Counts only emoji rows, so check flags on title or create rows never add to the total.
     */
    @Override
    public int getCheckedItemCount() {
        int count = 0;
        for(MyEmojiItem selectedItem : MyEmojiContent.ITEMS) {
            if(selectedItem.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM
                    && isItemChecked(selectedItem.getPackageName())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void setItemMultiSelected() {
        if (adapterListener != null) {
            adapterListener.onItemMultiSelected();
        }
    }

    /**
     * The mode is set before the range notification so every rebound row reads the new value.
     */
    public void notifyAllItemChanged(String payload, boolean multiSelectMode) {
        this.multiSelectMode = multiSelectMode;
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    /**
     * Checking all marks every emoji row and returns how many were marked. Unchecking clears the
     * whole map and returns 0. Neither path calls onCheckChange.
     */
    @Override
    public int checkAllItems(boolean allItemsChecked) {
        int checkedItemCount = 0;
        if(allItemsChecked) {
            for(MyEmojiItem selectedItem : MyEmojiContent.ITEMS) {
                if(selectedItem.getViewType() == MyEmojiContent.VIEW_TYPE_ITEM) {
                    checkedItems.put(selectedItem.getPackageName(), true);
                    checkedItemCount++;
                }
            }
        } else {
            checkedItems.clear();
        }
        return checkedItemCount;
    }

    /**
     * Holds the title text view and sets its normal and high-contrast text colors once, at
     * creation.
     */
    private static class TitleMsgViewHolder extends RecyclerView.ViewHolder {
        final HighContrastTextView titleView;

        TitleMsgViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.myemoji_list_title_msg);
            titleView.setTextColors(R.color.home_list_sub_title_text_color,
                    R.color.home_list_sub_title_text_color_contrast);
        }
    }

    /**
     * Holds one emoji row; as an inner class it reads and writes the adapter's selection fields
     * directly.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumbnailView;
        final CheckBox checkBox;
        final RelativeLayout dimView;
        final ImageView moreButton;
        MyEmojiItem item;

        ItemViewHolder(View view) {
            super(view);
            this.thumbnailView = view.findViewById(R.id.myemoji_item_thumbnail);
            this.checkBox = view.findViewById(R.id.myemoji_item_checkbox);
            this.dimView = view.findViewById(R.id.myemoji_item_dim);
            this.moreButton = view.findViewById(R.id.myemoji_more);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            checkBox.setOnCheckedChangeListener((v, isChecked) -> onCheckedChanged(v, isChecked));
            moreButton.setOnClickListener((v) -> onMoreClicked(v));
        }

        /**
         * Every checkbox change, whether from a tap, a long press or a bind, goes through here to
         * update checkedItems and show or hide the dim overlay.
         */
        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = getBindingAdapterPosition();
            setItemChecked(position, isChecked);
            dimView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        }

        private void onMoreClicked(View v) {
            if (adapterListener != null) {
                adapterListener.onMoreClick(item);
            }
        }

        /**
         * Clicks do nothing when fragmentListener is null. In multi-select a click toggles the
         * checkbox, which then runs onCheckedChanged.
         */
        @Override
        public void onClick(View view) {
            if (fragmentListener != null) {
                if (multiSelectMode) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_SELECT_MYEMOJI);
                    // The old row and the new row are both notified so the highlight and the
                    // "more" button move. Example: going from 3 to 5 rebinds 3, then 5.
                    int previousPos = selectedPosition;
                    notifyItemChanged(selectedPosition, Constants.RECYCLER_VIEW_PAYLOAD_SELECTED);
                    selectedPosition = getBindingAdapterPosition();
                    notifyItemChanged(selectedPosition, Constants.RECYCLER_VIEW_PAYLOAD_SELECTED);

                    // The second argument is true only when the user tapped the row that was
                    // already highlighted.
                    fragmentListener.onListFragmentInteraction(item, previousPos == selectedPosition);
                }
            }
        }

        /**
         * Turns on multi-select, notifies the adapter listener and checks this row. Returning true
         * consumes the long press; with a null fragmentListener it returns false and nothing
         * changes.
         */
        @Override
        public boolean onLongClick(View view) {
            if (fragmentListener != null) {
                if (!multiSelectMode) {
                    multiSelectMode = true;
                }

                if (adapterListener != null) {
                    adapterListener.onItemLongClick();
                }

                // Checking the box here records this row through onCheckedChanged, so the
                // long-pressed item starts out checked.
                checkBox.setChecked(true);
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the create row and forwards clicks on its add view to onCreateItemClick.
     */
    private class CreateItemHolder extends RecyclerView.ViewHolder {
        final View addItemView;

        CreateItemHolder(View createItemView) {
            super(createItemView);
            this.addItemView = createItemView.findViewById(R.id.add_item);
            addItemView.setOnClickListener((v) -> onAddItemClicked(v));
        }

        private void onAddItemClicked(View v) {
            if (adapterListener != null) {
                adapterListener.onCreateItemClick();
            }
        }
    }
}
