/*
 * Feeds a RecyclerView carousel with three kinds of items: a create entry, emoji items and
 * downloadable stubs, each with its own layout and view holder picked from the item's view type.
 * Full binds set thumbnails and spoken descriptions. Partial binds carry one of the three payload
 * strings and only switch a stub's download indicators, so progress updates never reload the
 * thumbnail. On a tap the holder's position is compared with snappedPosition: the snapped item
 * acts (capture, create or download), and any other item asks the listener to select it.
 * rotateDegree and downloadProgress are shared state read when views attach or rebind, so each
 * setter has to run before the attach or notify that relies on it.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.ui.view.widget.ProgressView;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.view.animation.SineOut60;

import com.bumptech.glide.load.model.GlideUrl;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

public class ContentsNavigatorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ContentsNavigatorAdapter";
    // 0. For recycler view payload
    public static final String RECYCLER_VIEW_PAYLOAD_PREPARE_CIRCLE = "prepare_progress";
    /**
     * Each payload makes a partial rebind that touches only the stub's download image, progress
     * view and progress circle, never its thumbnail.
     */
    public static final String RECYCLER_VIEW_PAYLOAD_DOWNLOAD_PROGRESS = "download_progress";
    public static final String RECYCLER_VIEW_PAYLOAD_PROGRESS_CIRCLE = "progress_circle";
    // 1. For UI & event
    private Context context;
    private NavigatorEventListener listener;
    /**
     * Ratio of the inner item width to the full item width, passed to the shutter capture
     * animation; for example widths of 48 and 60 give 0.8.
     */
    private final float innerRatio;
    /**
     * The last shutter animation started; it is kept so that a new tap can stop a running one
     * before another starts.
     */
    private AnimatorSet shutterAnimator;
    /**
     * Only the item at this position acts on a tap; a tap on any other item only asks for it to be
     * selected.
     */
    private int snappedPosition = 0;
    /**
     * Applied to every item view when it attaches, so recycled views match the current
     * orientation.
     */
    private int rotateDegree = 0;
    // 2. For data updating in contents navigator list
    private ArrayList<ContentsNavigatorContent.ContentsNavigatorItem> items;
    // 3. For show download progress when selected download  character emoji stub
    private int downloadProgress = 0;
    /**
     * Created once from the constructor's context and reused for every stub thumbnail load.
     */
    private final RequestManager glideRequestManager;

    /**
     * The list is held by reference, so callers that change it must also call the matching notify
     * method.
     */
    public ContentsNavigatorAdapter(Context context, ArrayList<ContentsNavigatorContent.ContentsNavigatorItem> items) {
        this.context = context;
        this.glideRequestManager = Glide.with(context);
        this.items = items;
        final float widthMain = context.getResources().getDimension(R.dimen.emoji_item_width);
        final float widthInner = context.getResources().getDimension(R.dimen.emoji_item_width_inner);
        innerRatio = widthInner/widthMain;
    }

    /**
     * Casts the holder to StubItemViewHolder, so it must only be called with stub holders; the
     * thumbnail is fetched from the URI through Glide with rounded corners.
     */
    private void loadThumbnail(String thumbnailUri, RecyclerView.ViewHolder holder) {
        Log.i(TAG, "loadMetaDataThumbnail");
        final GlideUrl glideUrl = new GlideUrl(thumbnailUri);

        final int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.home_video_maker_asset_thumbnail_radius);
        final RoundedCorners transformation = new RoundedCorners(cornerRadius);
        glideRequestManager
                .load(glideUrl)
                .transform(transformation)
                .into(((StubItemViewHolder) holder).thumbnailView);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getContentsNavigatorId();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        // An empty payload list means a full rebind, which super forwards to the two-argument
        // onBindViewHolder; payloads are acted on only for stub holders.
        if (!payloads.isEmpty()) {
            if (holder instanceof StubItemViewHolder) {
                final StubItemViewHolder followHolder = (StubItemViewHolder) holder;
                // If several payloads were merged into one rebind, the prepare payload wins, then
                // download progress, then the circle.
                if (payloads.contains(RECYCLER_VIEW_PAYLOAD_PREPARE_CIRCLE)) {
                    // Fades the download icon out and sets it invisible once the fade ends, while
                    // the progress ring animates in.
                    followHolder.downloadImageView
                            .animate()
                            .alpha(0.0f)
                            .setDuration(context.getResources().getInteger(R.integer.animation_duration_download_image_alpha))
                            .withEndAction(() -> hideDownloadImage(followHolder));

                    animateProgressIn(followHolder.progressView, context.getResources().getInteger(R.integer.animation_duration_download_progress));
                } else if (payloads.contains(RECYCLER_VIEW_PAYLOAD_DOWNLOAD_PROGRESS)) {
                    followHolder.progressCircle.setVisibility(View.INVISIBLE);
                    followHolder.progressView.setVisibility(View.VISIBLE);
                    // Maps a percentage to a sweep from -360 to 0; for example 25 gives -360 + 90
                    // = -270. A value of 100 never reaches here, because setDownloadProgress sends
                    // the circle payload instead.
                    followHolder.progressView.setProgress(-360 +  ((float) downloadProgress * 360/100));
                } else if(payloads.contains(RECYCLER_VIEW_PAYLOAD_PROGRESS_CIRCLE)){
                    // Swaps the determinate ring for the progress circle.
                    followHolder.progressView.setVisibility(View.INVISIBLE);
                    followHolder.progressCircle.setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than create or stub gets the emoji layout and holder.
        if (viewType == ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_CREATE) { // create item
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contents_navigator_create_item, parent, false);
            return new CreateItemViewHolder(view);
        } else if (viewType == ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_CHARACTER_METADATA_FROM_STUB) { // downloadable character emoji stub
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contents_navigator_download_character_emoji_item, parent, false);
            return new StubItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contents_navigator_ar_emoji_item, parent, false);
            return new EmojiItemViewHolder(view);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.itemView.setRotation(rotateDegree);
    }

    /**
     * Stores the value for the next partial bind to read, then picks the payload; for example 40
     * sends the download-progress payload and 100 sends the progress-circle payload.
     */
    public void setDownloadProgress(int downloadProgress, int positionOfDownloadItem) {
        Log.i(TAG, "setDownloadProgress, progress = " + downloadProgress + ", position = " + positionOfDownloadItem);
        this.downloadProgress = downloadProgress;
        if (downloadProgress == 100) {
            notifyItemChanged(positionOfDownloadItem, RECYCLER_VIEW_PAYLOAD_PROGRESS_CIRCLE);
        } else {
            notifyItemChanged(positionOfDownloadItem, RECYCLER_VIEW_PAYLOAD_DOWNLOAD_PROGRESS);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Base spoken text; each item type below appends its own details before setting it as the
        // thumbnail's content description.
        String ttsMessage = context.getResources().getString(R.string.tts_not_selected)+", "
                +context.getResources().getString(R.string.tts_ar_emoji_item);
        if (holder instanceof EmojiItemViewHolder) {
            // Only the character and sticker view types fill an emoji holder; for any other type
            // that uses this holder the thumbnail is not set here.
            int viewType = getItemViewType(position);
            if (viewType == ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_CHARACTER) { // AR emoji
                EmojiItemViewHolder emojiHolder = (EmojiItemViewHolder) holder;
                emojiHolder.thumbnailView.setImageBitmap(items.get(position).getContentsNavigatorThumbnail());
                emojiHolder.thumbnailView.setClipToOutline(true); // Set oval image (Circle Image)
                ttsMessage = ttsMessage+", "+items.get(position).getContentsNavigatorDescription()+", "
                        +context.getResources().getString(R.string.tts_ar_emoji_list_order, position, items.size()-1);
                emojiHolder.thumbnailView.setContentDescription(ttsMessage);
            } else if (viewType == ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_AR_EMOJI) { // sticker
                EmojiItemViewHolder emojiHolder = (EmojiItemViewHolder) holder;
                // Sticker thumbnails are cropped by StickerUtil before display; character
                // thumbnails are shown as they are.
                emojiHolder.thumbnailView.setImageBitmap(StickerUtil.getCroppedThumbnailBitmap(items.get(position).getContentsNavigatorThumbnail()));
                emojiHolder.thumbnailView.setClipToOutline(true); // Set oval image (Circle Image)
                ttsMessage = ttsMessage+" "
                        +context.getResources().getString(R.string.tts_ar_emoji_list_order, position, items.size()-1);
                emojiHolder.thumbnailView.setContentDescription(ttsMessage);
            }
        } else if (holder instanceof StubItemViewHolder) {
            final String thumbnailUri = items.get(position).getContentsNavigatorThumbnailUri();
            StubItemViewHolder followHolder = (StubItemViewHolder) holder;
            followHolder.thumbnailView.setClipToOutline(true); // Set oval image (Circle Image)
            ttsMessage = ttsMessage+", "+items.get(position).getContentsNavigatorDescription()+", "
                    +context.getResources().getString(R.string.tts_ar_emoji_list_order, position, items.size()-1);
            followHolder.thumbnailView.setContentDescription(ttsMessage);
            // A recycled stub holder may still be showing progress from another item, so every
            // indicator is reset to the download-icon state before the thumbnail loads.
            followHolder.progressView.setVisibility(View.INVISIBLE);
            followHolder.progressCircle.setVisibility(View.INVISIBLE);
            followHolder.downloadImageView.setAlpha(1.0f);
            followHolder.downloadImageView.setVisibility(View.VISIBLE);
            loadThumbnail(thumbnailUri, holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    public void setNavigatorEventListener(NavigatorEventListener itemClickListener) {
        listener = itemClickListener;
    }

    public void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    public void setSnappedPosition(int position) {
        snappedPosition = position;
    }

    public void startRotateAnimation(int orientation, RecyclerView.ViewHolder holder) {
        AnimationUtil.rotationAnimation(holder.itemView, orientation);
    }

    /**
     * The create item asks to create an emoji only when it is the snapped item; otherwise the tap
     * selects it.
     */
    private class CreateItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView createView;
        CreateItemViewHolder(View itemView) {
            super(itemView);
            createView = (ImageView) itemView.findViewById(R.id.ar_emoji_create);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (getBindingAdapterPosition() == snappedPosition)
                    listener.onCreateMyEmojiItemSelected();
                else
                    listener.onNavigatorItemSelected(getBindingAdapterPosition());
            }
        }
    }

    /**
     * Handles taps and long presses on emoji items; both act only when the item is the snapped
     * one.
     */
    private class EmojiItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView thumbnailView;
        EmojiItemViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.ar_emoji_thumbnail);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (getBindingAdapterPosition() == snappedPosition) {
                    HapticUtil.performHaptic(context, view, 37);
                    // A running animation is stopped before a new one starts; its listeners are
                    // removed first, so ending it does not run their end callbacks.
                    if (shutterAnimator != null && shutterAnimator.isRunning()) {
                        shutterAnimator.removeAllListeners();
                        shutterAnimator.end();
                        shutterAnimator.cancel();
                    }
                    shutterAnimator = AnimationUtil.startShutterButtonCaptureAnimation(context, view, innerRatio);
                    listener.onNavigatorItemClicked();
                } else
                    listener.onNavigatorItemSelected(getBindingAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns true whenever a listener is set, even if the item is not snapped, so the
            // long press is consumed and no click follows it.
            if (listener != null) {
                if (getBindingAdapterPosition() == snappedPosition) {
                    HapticUtil.performHaptic(context, view, 38);
                    listener.onNavigatorItemLongPressed(view);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the thumbnail plus three indicators: the download icon, a progress circle and a
     * determinate progress ring. The payload binds above switch between them.
     */
    private class StubItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView thumbnailView;
        final ImageView downloadImageView;
        final ProgressBar progressCircle;
        final ProgressView progressView;

        StubItemViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.ar_emoji_thumbnail_download);
            downloadImageView = itemView.findViewById(R.id.ar_emoji_download_img);
            progressCircle = itemView.findViewById(R.id.ar_emoji_progress_circle);
            progressView = itemView.findViewById(R.id.ar_emoji_download_progress_view);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (getBindingAdapterPosition() == snappedPosition) {
                    listener.onDownloadCharacterItemSelected(getBindingAdapterPosition());
                } else {
                    listener.onNavigatorItemSelected(getBindingAdapterPosition());
                }
            }
        }
    }

    private static void hideDownloadImage(final StubItemViewHolder followHolder) {
        followHolder.downloadImageView.setVisibility(View.INVISIBLE);
    }

    private static void showProgressView(final ProgressView progressView) {
        progressView.setVisibility(View.VISIBLE);
    }

    private static void applyAnimatedProgress(final ProgressView progressView, final ValueAnimator animation) {
        progressView.setProgress((Integer) animation.getAnimatedValue());
    }
    /**
     * Starts the ring from fully transparent and makes it visible when the fade starts, fading it
     * to 0.6 alpha. Over the same duration the ring's progress runs from 0 to -360 with a
     * SineOut60 curve.
     */
    private void animateProgressIn(final ProgressView progressView, final int duration) {
        progressView.setAlpha(0.0f);

        progressView.animate()
                .alpha(0.6f)
                .setDuration(duration)
                .withStartAction(() -> showProgressView(progressView));

        final ValueAnimator animator = ValueAnimator.ofInt(0, -360).setDuration(duration);
        animator.setInterpolator(new SineOut60());
        animator.addUpdateListener(animation -> applyAnimatedProgress(progressView, animation));
        animator.start();
    }
}
