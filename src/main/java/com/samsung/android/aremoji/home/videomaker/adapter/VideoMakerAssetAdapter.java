/*
 * Feeds a RecyclerView of video-maker template tiles from a map of item lists keyed by tag, and
 * shows the list for the current tag through ListAdapter diffing. submitList(map, ...) replaces
 * the map and shows currentTag's list. submitListAndUpdateTag switches lists, and only records the
 * new tag and scrolls to the top once the diff commits while attached. Each holder loads a
 * thumbnail with Glide and, when it arrives, fills in the download overlay, music icon and new
 * badge. Selection is held in selectedItem and drawn as a line, and clicks go to the listener,
 * split by whether the item is downloadable.
 */
package com.samsung.android.aremoji.home.videomaker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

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
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.VideoMakerAssetItemBinding;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerAssetItemClickListener;
import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetItem;
import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetTags;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VideoMakerAssetAdapter extends ListAdapter<VideoMakerAssetItem, RecyclerView.ViewHolder> {

    private static final String TAG = "VideoMakerAssetAdapter";

    /**
     * Item lists keyed by tag; the TAG_ALL entry is the one setRequestedAssetItem searches. A tag
     * with no entry yields null, and that null is what gets submitted.
     */
    private final Map<String, List<VideoMakerAssetItem>> assetsByTag = new HashMap<>();
    /**
     * Compared with equals against each bound item; null means no tile shows the selected line.
     */
    private VideoMakerAssetItem selectedItem = null;
    private final Context context;
    private VideoMakerAssetItemClickListener clickListener;
    /**
     * Tag whose list submitList(map, ...) shows; it changes only after a tag switch commits while
     * attached, or on refreshList.
     */
    private String currentTag = VideoMakerAssetTags.TAG_ALL;
    private final RequestManager requestManager;
    /**
     * Held only while attached, so the post-commit scroll is skipped when the adapter is detached.
     */
    private RecyclerView recyclerView;

    public VideoMakerAssetAdapter(Context context) {
        super(new VideoMakerAssetItemDiffCallback());
        this.context = context;
        // One Glide request manager serves every holder, so onViewRecycled can cancel a tile's
        // load through it.
        requestManager = Glide.with(context);
    }

    public void setVideoMakerAssetClickListener(VideoMakerAssetItemClickListener videoMakerAssetItemClickListener) {
        this.clickListener = videoMakerAssetItemClickListener;
    }

    public void submitListAndUpdateTag(String tag) {
        // The callback runs after the diff is applied, so the scroll to position 0 lands on the
        // new list; if the adapter is detached at that moment, currentTag stays as it was.
        super.submitList(getItemsForTag(tag), () -> updateTagAndScroll(tag));
    }

    public void refreshList() {
        // Clears the selection and resets the tag without resubmitting; the next submitList(map,
        // ...) then shows the TAG_ALL list.
        updateSelectedItem(null);
        currentTag = VideoMakerAssetTags.TAG_ALL;
    }

    public void setSelectedItem(String contentId) {
        // Searches only the list now shown, so an item under another tag is not selected;
        // downloadable items never match.
        getCurrentList().stream()
                .filter(item -> matchesSelectedAsset(contentId, item))
                .forEach(this::updateSelectedItem);
    }

    public void setRequestedAssetItem(String contentId) {
        Log.d(TAG, "setRequestedAssetItem : " + contentId);
        // Searches the TAG_ALL list, so a match is found whatever tag is shown, and hands it to
        // the listener as if it were tapped; downloadable items are skipped.
        getAllAssetItems().stream()
                .filter(item -> matchesRequestedAsset(contentId, item))
                .forEach(this::dispatchAssetItemClicked);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoMakerAssetItemBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()),
                R.layout.video_maker_asset_item, parent, false);
        return new AssetItemHolder(binding);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssetItemHolder itemHolder = (AssetItemHolder) holder;
        VideoMakerAssetItemBinding binding = itemHolder.binding;
        VideoMakerAssetItem item = getItem(position);

        itemHolder.bind(item);
        // Selection is tested with equals, so an equal item in a resubmitted list stays marked.
        binding.assetSelectedLine.setVisibility(item.equals(selectedItem) ? View.VISIBLE : View.INVISIBLE);
        binding.getRoot().setContentDescription(buildContentDescription(item, item.equals(selectedItem)));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels any pending thumbnail load so it cannot land on this view after the view is
        // rebound to another item.
        requestManager.clear(((AssetItemHolder) holder).binding.assetThumbnail);
    }

    public void submitList(Map<String, List<VideoMakerAssetItem>> map, final Runnable commitCallback) {
        // The map is replaced wholesale, so tags missing from the new map are dropped.
        assetsByTag.clear();
        assetsByTag.putAll(map);
        super.submitList(getItemsForTag(currentTag), commitCallback);
    }

    private List<VideoMakerAssetItem> getAllAssetItems() {
        return getItemsForTag(VideoMakerAssetTags.TAG_ALL);
    }

    private List<VideoMakerAssetItem> getItemsForTag(String tag) {
        return assetsByTag.get(tag);
    }

    private void updateSelectedItem(VideoMakerAssetItem newSelectedItem) {
        // Rebinds both the old and the new position so the line moves; indexOf finds them in the
        // list now shown.
        notifyItemChanged(getCurrentList().indexOf(selectedItem));
        selectedItem = newSelectedItem;
        notifyItemChanged(getCurrentList().indexOf(selectedItem));
    }

    private static boolean matchesRequestedAsset(String contentId, VideoMakerAssetItem item) {
        // Only items that are not downloadable can be requested, since the match is handed on as a
        // plain asset click.
        return item.getMetaData().contentId.equals(contentId) && !item.isDownloadable();
    }

    private static boolean matchesSelectedAsset(String contentId, VideoMakerAssetItem item) {
        return item.getMetaData().contentId.equals(contentId) && !item.isDownloadable();
    }

    private void dispatchAssetItemClicked(VideoMakerAssetItem item) {
        if (null != clickListener) {
            clickListener.onAssetItemClicked(item);
        }
    }

    private void updateTagAndScroll(String tag) {
        Optional.ofNullable(recyclerView)
                .ifPresent(rv -> setTagAndScrollToTop(tag, rv));
    }

    private void setTagAndScrollToTop(String tag, RecyclerView rv) {
        rv.scrollToPosition(0);
        currentTag = tag;
    }

    private void setViewVisible(ImageView view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateNewBadge(ImageView newBadge, VideoMakerMetaData metaData) {
        // Latest or already downloaded templates never get the badge; otherwise it shows only
        // while HomeUtil.isAfterFromNow is true for updateDate with 30.
        if (metaData.isLatest || metaData.isDownloaded) {
            setViewVisible(newBadge, false);
            return;
        }

        if (HomeUtil.isAfterFromNow(metaData.updateDate, 30)) {
            setViewVisible(newBadge, true);
        } else {
            setViewVisible(newBadge, false);
        }
    }

    private String buildContentDescription(VideoMakerAssetItem item, boolean isSelected) {
        // Order is title, sound string, then selected or not selected; unselected tiles add a
        // double-tap hint chosen by whether the item is downloadable.
        StringBuilder contentDescription = new StringBuilder();
        contentDescription.append(item.getMetaData().title).append(", ");
        // Sound is judged by a "music" entry in the metadata types, the same test that shows the
        // music icon.
        contentDescription.append(item.getMetaData().types.contains("music") ? context.getString(R.string.includes_sound) : context.getString(R.string.no_sound));
        if (isSelected) {
            contentDescription.append(", ").append(context.getString(R.string.tts_selected));
        } else {
            contentDescription.append(", ").append(context.getString(R.string.tts_not_selected));
            contentDescription.append(", ").append(context.getString(item.isDownloadable() ? R.string.double_tap_to_download : R.string.double_tap_to_use_template));
        }
        return contentDescription.toString();
    }

    private class AssetItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final VideoMakerAssetItemBinding binding;
        /**
         * Runs once Glide has the thumbnail, so the overlays only appear after it loads; returning
         * false in both callbacks lets Glide handle the result itself.
         */
        private final RequestListener<Drawable> thumbnailLoadListener = new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The holder may have been recycled or its item removed while loading; NO_POSITION
                // then means there is no item to decorate.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                if (getItem(position).isDownloadable()) {
                    updateDownloadState(getAdapter().getItem(position));
                }

                setViewVisible(binding.assetMusicIcon, getAdapter().getItem(position).getMetaData().types.contains("music"));
                updateNewBadge(binding.assetNewBadge, getAdapter().getItem(position).getMetaData());

                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Log.w(TAG, "onLoadFailed");
                return false;
            }
        };

        AssetItemHolder(VideoMakerAssetItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps that arrive while the holder has no adapter position.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (null != clickListener) {
                // Downloadable items report only contentId and position, while items that are not
                // downloadable pass the whole item.
                if (getItem(position).isDownloadable()) {
                    clickListener.onDownloadableAssetItemClicked(getItem(position).getMetaData().contentId, position);
                } else {
                    clickListener.onAssetItemClicked(getItem(position));
                }

                // Analytics is sent for both branches, but only when a listener is set.
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKE_VIDEO_SELECT_TEMPLATE,
                        getItem(position).getMetaData().contentId);
            }
        }

        public void bind(VideoMakerAssetItem item) {
            // Resets every overlay because holders are reused; the thumbnail listener turns the
            // relevant ones back on after the load.
            binding.assetDimBackground.setVisibility(View.INVISIBLE);
            binding.assetDownloadButton.setVisibility(View.INVISIBLE);
            binding.assetDownloadingProgress.setVisibility(View.INVISIBLE);
            binding.assetLoadingIcon.setVisibility(View.INVISIBLE);
            setViewVisible(binding.assetMusicIcon, false);
            setViewVisible(binding.assetNewBadge, false);
            loadThumbnail(item);
        }

        private void loadThumbnail(VideoMakerAssetItem item) {
            // Preloaded templates load from the app assets folder and test ones from the local
            // thumbnailPath; the rest load from thumbnailUrl, falling back to thumbnailPath when
            // no URL is set.
            Object thumbnailModel = item.getMetaData().isPreload ?
                    Uri.parse("file:///android_asset/" + item.getMetaData().thumbnailPath) :
                    item.getMetaData().isTest ?
                        Uri.fromFile(new File(item.getMetaData().thumbnailPath)) :
                        item.getMetaData().thumbnailUrl == null ?
                            Uri.fromFile(new File(item.getMetaData().thumbnailPath)) : new GlideUrl(item.getMetaData().thumbnailUrl);

            requestManager
                    .load(thumbnailModel)
                    .placeholder(R.drawable.home_video_maker_asset_default_image)
                    .transform(new RoundedCorners(context.getResources()
                            .getDimensionPixelSize(R.dimen.home_video_maker_asset_thumbnail_radius)))
                    .listener(thumbnailLoadListener)
                    .into(binding.assetThumbnail);
        }

        private void updateDownloadState(VideoMakerAssetItem item) {
            // The dim background shows for every downloadable item whatever its backend state; the
            // state then picks which one of the button, progress ring or loading icon is visible.
            binding.assetDimBackground.setVisibility(View.VISIBLE);
            switch (BackendServiceManager.getInstance().getState(BackendType.VIDEO_MAKER, item.getMetaData().contentId)) {
                case IDLE:
                    binding.assetDownloadingProgress.setVisibility(View.INVISIBLE);
                    binding.assetLoadingIcon.setVisibility(View.INVISIBLE);
                    binding.assetDownloadButton.setVisibility(View.VISIBLE);
                    break;
                // For example, progress 25 gives 25*360/100 - 360 = -270, and progress 100 gives
                // 0.
                case DOWNLOADING:
                    // Maps a 0-100 percentage to a sweep value from -360 to 0
                    float progress = item.getMetaData().progress * 360 / 100.0F - 360.0F;

                    Log.i(TAG, "updateDownloadingAssetItem : downloading State"
                            + "  progress: " + progress);

                    binding.assetDownloadButton.setVisibility(View.INVISIBLE);
                    binding.assetLoadingIcon.setVisibility(View.INVISIBLE);
                    binding.assetDownloadingProgress.setVisibility(View.VISIBLE);
                    binding.assetDownloadingProgress.setProgress(progress);
                    break;
                case UNZIPPING:
                    binding.assetDownloadButton.setVisibility(View.INVISIBLE);
                    binding.assetDownloadingProgress.setVisibility(View.INVISIBLE);
                    binding.assetLoadingIcon.setVisibility(View.VISIBLE);
                    break;
                // Any other state leaves the overlays as bind reset them, apart from the dim
                // background.
                default:
                    break;
            }
        }

        /**
         * Lets the anonymous listener reach the enclosing adapter's getItem.
         */
        final VideoMakerAssetAdapter getAdapter() {
            return VideoMakerAssetAdapter.this;
        }
    }
}
