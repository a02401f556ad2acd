/*
 * Shows the user's emoji stickers in a RecyclerView, plus a create entry, choosing a layout for
 * each item from the view type the item carries. Each emoji cell gets a thumbnail decoded from
 * bytes and cropped, over a background picked by position from a shuffled resource list. Clicks
 * reach the listener through the two inner holders. They read the adapter's current items and
 * listener at click time, so the listener may be set or replaced after holders exist.
 */
package com.samsung.android.aremoji.home.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.databinding.PickerEmojiCreateItemBinding;
import com.samsung.android.aremoji.databinding.PickerEmojiItemBinding;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent;
import com.samsung.android.aremoji.home.picker.interfaces.PickerEmojiItemClickListener;
import com.samsung.android.aremoji.home.picker.item.PickerEmojiItem;
import com.samsung.android.aremoji.home.util.HomeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PickerEmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<PickerEmojiItem> items = new ArrayList<>();
    private final Context context;
    /**
     * Drawable resource ids read from the background array and shuffled once in the constructor,
     * so the order is fixed for this adapter but may differ between instances. The list must not
     * be empty, because positions are taken modulo its size.
     */
    private final ArrayList<Integer> backgroundIds;

    private PickerEmojiItemClickListener clickListener;

    public PickerEmojiAdapter(Context context) {
        this.context = context;
        this.backgroundIds = HomeUtil.convertTypedArrayToIntegerArrayList(context, R.array.myemoji_list_background_drawable);
        Collections.shuffle(this.backgroundIds);
    }

    /**
     * Builds a new two-state drawable on each bind, and positions wrap around the list: with 5
     * backgrounds, position 7 gets index 2. The pressed-and-not-selected state is added first
     * because StateListDrawable uses the first state set that matches, and the empty set added
     * last matches every state.
     */
    private StateListDrawable createItemBackground(int position) {
        int backgroundIndex = position % backgroundIds.size();
        StateListDrawable myEmojiStateDrawable = new StateListDrawable();
        myEmojiStateDrawable.addState(
                new int[] {android.R.attr.state_pressed, - android.R.attr.state_selected},
                context.getDrawable(R.drawable.home_myemoji_item_background_pressed));
        myEmojiStateDrawable.addState(
                new int[0],
                context.getDrawable(backgroundIds.get(backgroundIndex)));
        return myEmojiStateDrawable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PickerEmojiItem pickerEmojiItem = items.get(position);
        // view type 1 is an emoji item, anything else the create item
        if (getItemViewType(position) == MyEmojiContent.VIEW_TYPE_ITEM) {
            PickerEmojiItemBinding binding = ((EmojiItemHolder)holder).binding;
            binding.pickerEmojiThumbnail.setBackground(createItemBackground(position));
            // Decodes the whole stored byte array on every bind, with no caching in this adapter,
            // then passes the bitmap to StickerUtil for cropping.
            Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(pickerEmojiItem.getThumbnail(), 0, pickerEmojiItem.getThumbnail().length);
            binding.pickerEmojiThumbnail.setImageBitmap(StickerUtil.getCroppedThumbnailBitmap(thumbnailBitmap));
            // Clipping to the outline lets the view's outline shape trim both the background and
            // the image.
            binding.pickerEmojiThumbnail.setClipToOutline(true);
        } else {
            PickerEmojiCreateItemBinding binding = ((CreateItemHolder)holder).binding;
            binding.pickerEmojiCreateItem.setClipToOutline(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1: emoji item, 2: create item
        if (viewType == MyEmojiContent.VIEW_TYPE_ITEM) {
            return new EmojiItemHolder(DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.picker_emoji_item, parent, false));
        } else if (viewType == MyEmojiContent.VIEW_TYPE_CREATE) {
            return new CreateItemHolder(DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.picker_emoji_create_item, parent, false));
        }

        // Any view type other than the two known constants is rejected, so each item's view type
        // must be one of them.
        throw new IllegalArgumentException("Not supported view type : " + viewType);
    }

    public void updateItems(List<PickerEmojiItem> newItems) {
        items.clear();
        items.addAll(newItems);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the hash of the package name, so items that share a package name share an
        // id.
        return items.get(position).getPackageName().hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public void setPickerEmojiItemClickListener(PickerEmojiItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class EmojiItemHolder extends RecyclerView.ViewHolder {
        final PickerEmojiItemBinding binding;

        EmojiItemHolder(PickerEmojiItemBinding b) {
            super(b.getRoot());
            binding = b;
            binding.getRoot().setOnClickListener(this::onEmojiClick);
        }

        private void onEmojiClick(View v) {
            // The position is NO_POSITION while the holder is detached or the adapter data is
            // changing; such clicks are dropped, as are clicks made while no listener is set.
            int position = getBindingAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onEmojiItemClicked(items.get(position));
            }
        }
    }

    private class CreateItemHolder extends RecyclerView.ViewHolder {
        final PickerEmojiCreateItemBinding binding;

        CreateItemHolder(PickerEmojiCreateItemBinding b) {
            super(b.getRoot());
            binding = b;
            binding.getRoot().setOnClickListener(this::onCreateClick);
        }

        private void onCreateClick(View v) {
            if (clickListener != null) {
                clickListener.onCreateItemClick();
            }
        }
    }
}
