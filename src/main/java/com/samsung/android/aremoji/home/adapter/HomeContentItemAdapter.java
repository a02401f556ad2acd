/*
 * Feeds a RecyclerView with home-screen cards from a list of HomeContentItem, choosing the layout
 * and holder by each item's category type. getItemViewType returns the category,
 * onCreateViewHolder inflates a matching layout and holder, and onBindViewHolder switches on the
 * same category to cast the holder and fill in image, title, badge and accessibility text. The
 * item list and ContentsSelectListener are shared by all inner holders. Their click handlers look
 * up the clicked item by its current adapter position and pass it to the listener.
 */
package com.samsung.android.aremoji.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.home.HomeContent;
import com.samsung.android.aremoji.home.interfaces.ContentsSelectListener;

import java.util.ArrayList;

public class HomeContentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    /**
     * Held by reference, not copied; its order and size drive getItemCount, getItemViewType and
     * click lookups, so changes to it need a matching notify call on this adapter.
     */
    private ArrayList<HomeContent.HomeContentItem> items;
    /**
     * Used in binding to resolve title and badge strings and to read the badge preference; layouts
     * are inflated from the parent's context instead.
     */
    private Context context;
    /**
     * May be null; every click handler checks it before use.
     */
    private ContentsSelectListener listener;

    public HomeContentItemAdapter(Context context, ArrayList<HomeContent.HomeContentItem> items, ContentsSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is the item's category from getItemViewType, so each case here must pair with
        // the case in onBindViewHolder that casts to the same holder class.
        switch (viewType) {
            case HomeContent.HOME_CATEGORY_TYPE_DANCE_CARDS:
                // Dance cards use a wide layout on tablet UX and a vertical one otherwise; both
                // are read through CustomizeViewHolder, so both must carry the image, title and
                // new_badge ids.
                if (ScreenUtil.isTabletUXSupported(parent.getContext())) {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_wide_card_with_title, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_vertical_card_with_title, parent, false);
                }
                return new CustomizeViewHolder(view);
            case HomeContent.HOME_CATEGORY_TYPE_WHATS_NEW:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_wide_full_card, parent, false);
                return new FullCardViewHolder(view);
            // Dress-up shares FullCardViewHolder with what's-new but inflates a vertical card
            // layout.
            case HomeContent.HOME_CATEGORY_TYPE_DRESS_UP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_vertical_card, parent, false);
                return new FullCardViewHolder(view);
            case HomeContent.HOME_CATEGORY_TYPE_EMOJI_SUGGESTION:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_vertical_card2, parent, false);
                return new ImageCardViewBinder(view);
            case HomeContent.HOME_CATEGORY_TYPE_APP_SHORTCUT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_shortcut_card, parent, false);
                return new ShortcutViewHolder(view);
        }
        // Any other category falls through to a square card; onBindViewHolder has no case for such
        // types, so the card keeps whatever the layout itself shows.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_square_card, parent, false);
        return new FullCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        HomeContent.HomeContentItem item = items.get(position);
        switch (item.getContentCategoryType()) {
            case HomeContent.HOME_CATEGORY_TYPE_DANCE_CARDS: {
                CustomizeViewHolder customizeViewHolder = (CustomizeViewHolder) holder;
                customizeViewHolder.imageView.setImageResource(item.getContentImageResId());
                // Clipping to the outline makes the view's outline also trim the image drawn
                // inside it.
                customizeViewHolder.imageView.setClipToOutline(true);
                // Builds the spoken description: the title, then ", " and the new-content string
                // when the badge shows, e.g. a title "Dance" with the badge gives "Dance, "
                // followed by the new_content_available text.
                StringBuilder description = new StringBuilder();
                // A title resource id of 0 means no title; the text view is then GONE so it takes
                // no space.
                if(item.getContentTitleResId() != 0) {
                    customizeViewHolder.textView.setText(item.getContentTitleResId());
                    customizeViewHolder.textView.setVisibility(View.VISIBLE);
                    description.append(context.getString(item.getContentTitleResId()));
                } else {
                    customizeViewHolder.textView.setVisibility(View.GONE);
                }
                // The badge appears only on the DANCE_CUSTOM card and only until the create-video
                // badge preference is true; a missing preference reads as false, so the badge
                // shows by default.
                if(item.getContentId() == Constants.DANCE_CUSTOM && !SharedPreferencesHelper.loadPreferences(context,
                        Constants.PREF_KEY_CREATE_VIDEO_NEW_BADGE_IS_CHECKED, false)) {
                    customizeViewHolder.badgeView.setVisibility(View.VISIBLE);
                    description.append(", ").append(context.getString(R.string.new_content_available));
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the card does not
                    // shift when the badge toggles.
                    customizeViewHolder.badgeView.setVisibility(View.INVISIBLE);
                }
                holder.itemView.setContentDescription(description);
                break;
            }
            case HomeContent.HOME_CATEGORY_TYPE_WHATS_NEW:
            case HomeContent.HOME_CATEGORY_TYPE_DRESS_UP: {
                FullCardViewHolder fullCardViewHolder = (FullCardViewHolder) holder;
                fullCardViewHolder.imageView.setImageResource(item.getContentImageResId());
                fullCardViewHolder.imageView.setClipToOutline(true);
                if(item.getContentTitleResId() != 0) {
                    fullCardViewHolder.textView.setText(item.getContentTitleResId());
                    fullCardViewHolder.textView.setVisibility(View.VISIBLE);
                } else {
                    fullCardViewHolder.textView.setVisibility(View.GONE);
                }
                break;
            }
            // Emoji suggestion cards carry only an image; there is no title to bind.
            case HomeContent.HOME_CATEGORY_TYPE_EMOJI_SUGGESTION: {
                ImageCardViewBinder imageCardViewBinder = (ImageCardViewBinder) holder;
                imageCardViewBinder.imageView.setImageResource(item.getContentImageResId());
                imageCardViewBinder.imageView.setClipToOutline(true);
                break;
            }
            case HomeContent.HOME_CATEGORY_TYPE_APP_SHORTCUT: {
                ShortcutViewHolder shortcutViewHolder = (ShortcutViewHolder) holder;
                shortcutViewHolder.imageView.setImageResource(item.getContentImageResId());
                shortcutViewHolder.textView.setText(item.getContentTitleResId());
                shortcutViewHolder.textView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returning the category constant makes RecyclerView pool and reuse holders per category and
     * hand the same value to onCreateViewHolder as viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getContentCategoryType();
    }

    /**
     * Inner holder for dance cards, reading the adapter's items and listener; the whole card is
     * the click target.
     */
    private class CustomizeViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final ImageView imageView;
        final TextView textView;
        final TextView badgeView;

        CustomizeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_card_image);
            textView = itemView.findViewById(R.id.textview_card_title);
            badgeView = itemView.findViewById(R.id.new_badge);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition is NO_POSITION (-1) while the item is being removed or the
            // adapter is mid-update; returning here keeps items.get(-1) from throwing. Every
            // holder below uses the same guard.
            if(getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if(listener != null) {
                // The position is read at click time, not cached at bind, so the item passed is
                // the one currently at this holder's place in the list.
                listener.onContentsSelected(items.get(getBindingAdapterPosition()));
            }
        }
    }

    /**
     * Holder for what's-new, dress-up and fallback square cards: an image plus an optional title.
     */
    private class FullCardViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
        final ImageView imageView;
        final TextView textView;

        FullCardViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_card_image);
            textView = itemView.findViewById(R.id.textview_card_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if(listener != null) {
                listener.onContentsSelected(items.get(getBindingAdapterPosition()));
            }
        }
    }

    /**
     * Image-only holder for emoji suggestion cards.
     */
    private class ImageCardViewBinder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        final ImageView imageView;

        ImageCardViewBinder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview_card_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if(listener != null) {
                listener.onContentsSelected(items.get(getBindingAdapterPosition()));
            }
        }
    }

    /**
     * Holder for app shortcut cards, using shortcut-specific image and text ids instead of the
     * card ids.
     */
    private class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        final TextView textView;

        ShortcutViewHolder(View itemView) {
            super(itemView);
            imageView =  itemView.findViewById(R.id.shortcut_image);
            textView =  itemView.findViewById(R.id.shortcut_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if(listener != null) {
                listener.onContentsSelected(items.get(getBindingAdapterPosition()));
            }
        }
    }
}
