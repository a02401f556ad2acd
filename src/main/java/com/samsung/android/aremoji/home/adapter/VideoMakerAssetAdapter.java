/*
 * Shows video-maker asset thumbnails in a RecyclerView, filtered by tag, with at most one
 * highlighted item. The full tag-to-items map lives in tagList. submitList(Map, Runnable) replaces
 * the map and shows the list for selectedTag, while submitListAndUpdateTag switches the list and
 * records the new tag only once the diff commits. Binding a row hides all overlays and starts a
 * Glide load, and the ready listener then draws the download state, music icon and new badge, so
 * these appear only after the image loads. Selection is compared with equals and redrawn by
 * notifying both the old and the new position.
 */
package com.samsung.android.aremoji.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.backend.BackendServiceManager;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.VideoMakerAssetItemBinding;
import com.samsung.android.aremoji.home.interfaces.VideoMakerAssetItemClickListener;
import com.samsung.android.aremoji.home.item.VideoMakerAssetItem;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VideoMakerAssetAdapter extends ListAdapter<VideoMakerAssetItem, ViewHolder> {
    private static final String TAG = VideoMakerAssetAdapter.class.getSimpleName();
    private final Context context;
    private final RequestManager requestManager;
    /**
     * Maps each tag to its item list. Methods that search every item read the "All" entry.
     */
    private final Map<String, List<VideoMakerAssetItem>> tagList = new HashMap<>();
    /**
     * Holds the tag whose list is shown. It starts at "All", and refreshList resets it to "All".
     */
    private String selectedTag = "All";
    /**
     * Null means no item is highlighted. Because items are compared with equals, an equal item in
     * a newly submitted list stays highlighted.
     */
    private VideoMakerAssetItem selectedItem;
    private VideoMakerAssetItemClickListener listener;
    /**
     * Set only while the adapter is attached, so the tag-switch callback can scroll the list.
     * After detach it is null, and that callback then does nothing.
     */
    private RecyclerView recyclerView;

    public VideoMakerAssetAdapter(Context context) {
        super(new VideoMakerAssetItemDiffCallback());
        this.context = context;
        // One request manager, tied to the given context, serves every thumbnail load and clear.
        this.requestManager = Glide.with(context);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AssetItemHolder assetItemViewHolder = (AssetItemHolder) holder;
        VideoMakerAssetItemBinding binding = assetItemViewHolder.viewBinding;
        VideoMakerAssetItem currentAssetItem = getItem(position);

        assetItemViewHolder.updateAssetThumbnail(currentAssetItem);
        // The underline and the spoken description both test equality with selectedItem, so they
        // always agree.
        binding.assetSelectedLine.setVisibility(currentAssetItem.equals(selectedItem) ? View.VISIBLE : View.INVISIBLE);
        binding.getRoot().setContentDescription(getContentDescription(currentAssetItem, currentAssetItem.equals(selectedItem)));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        VideoMakerAssetItemBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.video_maker_asset_item, parent, false);
        return new AssetItemHolder(binding);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the load on recycle keeps an earlier request from landing in the ImageView of a
        // reused holder.
        requestManager.clear(((AssetItemHolder) holder).viewBinding.assetThumbnail);
    }

    public void refreshList() {
        // Redraws the old selected row without highlight. The tag is reset but no list is
        // submitted, so the shown items change only on the next submit.
        handleSelectedItem(null);
        selectedTag = "All";
    }

    public void setRequestedAssetItem(String contentId) {
        Log.d(TAG, "setRequestedAssetItem : " + contentId);
        // Searches the "All" list, not the shown one, so a content id outside the current tag
        // still reaches the listener. Downloadable items are skipped, and each matching item fires
        // its own click.
        getItemList().stream()
                .filter(item -> item.getMetaData().contentId.equals(contentId) && !item.isDownloadable())
                .forEach(item -> {
                    if (listener != null) {
                        listener.onAssetItemClicked(item);
                    }
                });
    }

    public void setSelectedItem(String assetId) {
        // Searches only the shown list and highlights without calling the listener. If several
        // items match, the last one stays selected.
        getCurrentList().stream()
                .filter(item -> item.getMetaData().contentId.equals(assetId) && !item.isDownloadable())
                .forEach(this::handleSelectedItem);
    }

    public void setVideoMakerAssetClickListener(
            VideoMakerAssetItemClickListener videoMakerAssetClickListener) {
        listener = videoMakerAssetClickListener;
    }

    public void submitList(Map<String, List<VideoMakerAssetItem>> list, Runnable commitCallback) {
        // The old map is emptied before copying, so tags absent from the new map no longer
        // resolve.
        tagList.clear();
        tagList.putAll(list);
        // This call resolves to ListAdapter's List overload, diffing the shown rows against the
        // list for the remembered tag.
        submitList(getItemList(selectedTag), commitCallback);
    }

    public void submitListAndUpdateTag(String tag) {
        // selectedTag changes inside the commit callback, and only if a RecyclerView is attached.
        // ListAdapter diffs asynchronously, so until the commit selectedTag still names the old
        // list.
        submitList(getItemList(tag), () -> Optional.ofNullable(recyclerView).ifPresent(rv -> {
            rv.scrollToPosition(0);
            selectedTag = tag;
        }));
    }

    /**
     * Builds the accessibility label from the title, a sound note and the selection state.
     * Unselected items also get a double-tap hint, for example "title, includes-sound text,
     * not-selected text, download hint" for a downloadable item with music.
     */
    private String getContentDescription(VideoMakerAssetItem item, boolean isSelected) {
        StringBuilder result = new StringBuilder();
        result.append(item.getMetaData().title);
        result.append(", ");
        result.append(item.getMetaData().types.contains("music") ?
                context.getString(R.string.includes_sound) : context.getString(R.string.no_sound));
        if (isSelected) {
            result.append(", ");
            result.append(context.getString(R.string.tts_selected));
        } else {
            result.append(", ");
            result.append(context.getString(R.string.tts_not_selected));
            result.append(", ");
            result.append(item.isDownloadable() ? context.getString(R.string.double_tap_to_download) :
                    context.getString(R.string.double_tap_to_use_template));
        }
        return result.toString();
    }

    private List<VideoMakerAssetItem> getItemList(String tag) {
        return tagList.get(tag);
    }

    private List<VideoMakerAssetItem> getItemList() {
        return getItemList("All");
    }

    private void handleSelectedItem(VideoMakerAssetItem selected) {
        // indexOf gives -1 when the item is null or not in the shown list. The first call redraws
        // the old row and the second redraws the new one.
        notifyItemChanged(getCurrentList().indexOf(selectedItem));
        selectedItem = selected;
        notifyItemChanged(getCurrentList().indexOf(selectedItem));
    }

    private void updateMusicIcon(ImageView view, boolean withMusic) {
        view.setVisibility(withMusic ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateNewBadge(ImageView view, VideoMakerMetaData metaData) {
        // The badge shows only for an item that is not flagged latest, not downloaded, and whose
        // update date passes Util.isAfterFromNow with 30. Otherwise the badge is hidden.
        if (!metaData.isLatest
                && !metaData.isDownloaded
                && Util.isAfterFromNow(metaData.updateDate, 30)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private class AssetItemHolder extends ViewHolder implements View.OnClickListener {
        /**
         * Runs when a thumbnail load ends. Returning false in both callbacks lets Glide set the
         * image or placeholder on the view itself.
         */
        private final RequestListener<Drawable> thumbnailRequestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.w(TAG, "onLoadFailed");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                int position = getBindingAdapterPosition();
                // The holder may have been unbound since the load began. NO_POSITION means it no
                // longer stands for an item, so the overlays stay hidden.
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                // Download overlays are drawn only for downloadable items. Other items keep the
                // hidden state set in updateAssetThumbnail.
                if (getItem(position).isDownloadable()) {
                    updateDownloadingAssetItem(getItem(position));
                }
                updateMusicIcon(viewBinding.assetMusicIcon, getItem(position).getMetaData().types.contains("music"));
                updateNewBadge(viewBinding.assetNewBadge, getItem(position).getMetaData());
                return false;
            }
        };
        private final VideoMakerAssetItemBinding viewBinding;

        AssetItemHolder(VideoMakerAssetItemBinding binding) {
            super(binding.getRoot());
            viewBinding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // The position is read at click time, so a click on a row that is being removed is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                // A downloadable item reports its content id and position for download, and any
                // other item is passed whole as a normal click. The analytics log is sent only
                // when a listener is set.
                if (getItem(position).isDownloadable()) {
                    listener.onDownloadableAssetItemClicked(getItem(position).getMetaData().contentId, position);
                } else {
                    listener.onAssetItemClicked(getItem(position));
                }
                SamsungAnalyticsLogUtil.sendSALog("4103", getItem(position).getMetaData().contentId);
            }
        }

        public void updateAssetThumbnail(VideoMakerAssetItem item) {
            // Every overlay is hidden first because holders are reused. The ready listener then
            // shows only what the current item needs.
            viewBinding.assetDimBackground.setVisibility(View.INVISIBLE);
            viewBinding.assetDownloadButton.setVisibility(View.INVISIBLE);
            viewBinding.assetDownloadingProgress.setVisibility(View.INVISIBLE);
            viewBinding.assetLoadingIcon.setVisibility(View.INVISIBLE);
            viewBinding.assetMusicIcon.setVisibility(View.INVISIBLE);
            viewBinding.assetNewBadge.setVisibility(View.INVISIBLE);

            loadThumbnail(item);
        }

        private void loadThumbnail(VideoMakerAssetItem item) {
            Object thumbnailPath;
            // The source is chosen in this order: the app asset folder for preload items, the
            // local path for test items, the URL if one is present, and otherwise the local path.
            // For example, a non-preload, non-test item with a null URL loads thumbnailPath as a
            // file.
            if (item.getMetaData().isPreload) {
                thumbnailPath = Uri.parse("file:///android_asset/" + item.getMetaData().thumbnailPath);
            } else if (item.getMetaData().isTest) {
                thumbnailPath = Uri.fromFile(new File(item.getMetaData().thumbnailPath));
            } else if (item.getMetaData().thumbnailUrl != null) {
                thumbnailPath = new GlideUrl(item.getMetaData().thumbnailUrl);
            } else {
                thumbnailPath = Uri.fromFile(new File(item.getMetaData().thumbnailPath));
            }

            requestManager
                    .load(thumbnailPath)
                    .placeholder(R.drawable.home_video_maker_asset_default_image)
                    .transform(new RoundedCorners(context.getResources().getDimensionPixelSize(R.dimen.home_video_maker_asset_thumbnail_radius)))
                    .listener(thumbnailRequestListener)
                    .into(viewBinding.assetThumbnail);
        }

        private void updateDownloadingAssetItem(VideoMakerAssetItem item) {
            viewBinding.assetDimBackground.setVisibility(View.VISIBLE);
            // The overlays follow the backend state for this content id and backend type. A state
            // not handled below leaves only the dim background newly shown.
            switch (BackendServiceManager.getInstance().getState(BackendType.VIDEO_MAKER, item.getMetaData().contentId)) {
                case IDLE:
                    viewBinding.assetDownloadingProgress.setVisibility(View.INVISIBLE);
                    viewBinding.assetLoadingIcon.setVisibility(View.INVISIBLE);
                    viewBinding.assetDownloadButton.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOADING:
                    viewBinding.assetDownloadButton.setVisibility(View.INVISIBLE);
                    viewBinding.assetLoadingIcon.setVisibility(View.INVISIBLE);
                    viewBinding.assetDownloadingProgress.setVisibility(View.VISIBLE);
                    // Maps a progress of 0 to 100 onto -360 to 0. For example, 25 gives -360 + 90
                    // = -270, and 100 gives 0.
                    viewBinding.assetDownloadingProgress.setProgress((-360f) + item.getMetaData().progress * 360 / 100f);
                    break;
                case UNZIPPING:
                    viewBinding.assetDownloadButton.setVisibility(View.INVISIBLE);
                    viewBinding.assetDownloadingProgress.setVisibility(View.INVISIBLE);
                    viewBinding.assetLoadingIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
