/*
 * Shows a still frame of a video in an image view while handing the video's URI to a video view.
 * load starts an RxJava Maybe that reads the frame on the io scheduler and delivers it on the main
 * thread to showThumbnail, keeping the subscription in loadTask so cancel can dispose it and
 * isLoading can report it. Calling load while a task is still running disposes that task first.
 */
package com.samsung.android.aremoji.camera.plugin.captureview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Size;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.camera.widget.SimpleVideoView;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;

import io.reactivex.Maybe;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

public class VideoDataLoader implements DataLoader {

    private final ImageView imageView;
    private final SimpleVideoView videoView;
    private final CaptureViewItem item;
    /**
     * Null before the first load and after cancel; isLoading also treats a disposed subscription
     * as not loading.
     */
    private Disposable loadTask = null;

    public VideoDataLoader(ImageView imageView,
                           SimpleVideoView videoView,
                           CaptureViewItem item) {
        this.imageView = imageView;
        this.videoView = videoView;
        this.item = item;
    }

    /**
     * Width is 80% of half the screen width; height follows the item's aspect ratio, or equals the
     * width when either dimension is zero.
     */
    private Size calculateViewSize(int itemWidth, int itemHeight) {
        int width = (int) ((ScreenUtil.getScreenWidthPixels(imageView.getContext()) / 2f) * 0.8f);
        int height = width;
        if (itemWidth != 0 && itemHeight != 0) {
            float aspectRatio = (float) Util.getAspectRatio(itemWidth, itemHeight);
            height = (int) (width * aspectRatio);
        }
        return new Size(width, height);
    }

    /**
     * With a frame, the target size is the frame's own pixel size; a null frame, passed when the
     * Maybe completes empty, falls back to the screen-based size, and the thumbnail request loads
     * the same frame with no size override.
     */
    private void showThumbnail(Bitmap thumbnail) {
        Size viewSize;
        if (thumbnail != null) {
            viewSize = new Size(thumbnail.getWidth(), thumbnail.getHeight());
        } else {
            viewSize = calculateViewSize(item.getWidth(), item.getHeight());
        }
        RequestBuilder<Drawable> thumbnailRequest =
                Glide.with(imageView)
                        .load(thumbnail);
        Glide.with(imageView)
                .load(thumbnail)
                .override(viewSize.getWidth(), viewSize.getHeight())
                .thumbnail(thumbnailRequest)
                .into(imageView);
    }

    @Override
    public void cancel() {
        if (loadTask != null) {
            loadTask.dispose();
            loadTask = null;
        }
    }

    @Override
    public void load() {
        if (isLoading()) {
            cancel();
        }
        loadTask = Maybe.fromCallable(this::loadThumbnail)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showThumbnail, VideoDataLoader::logLoadError,
                        () -> showThumbnail(null));
        // Set right away rather than after the frame arrives, so the video view and the frame load
        // proceed side by side.
        videoView.setVideoURI(item.getUri());
    }

    private Bitmap loadThumbnail() {
        return ImageUtils.getVideoThumbnail(imageView.getContext(), item.getUri());
    }

    private static void logLoadError(Throwable e) {
        Log.e("VideoDataLoader", "load failed. " + e.toString());
    }


    @Override
    public boolean isLoading() {
        return ((loadTask != null) && !loadTask.isDisposed());
    }
}
