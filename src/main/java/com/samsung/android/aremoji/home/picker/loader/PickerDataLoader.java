/*
 * Loads the thumbnail for one picker item into its ImageView. For video items, load() runs
 * loadVideoThumbnail on the IO scheduler through an RxJava Single. That step grabs a frame and
 * crops it to the square item size. The result is then rounded and handed to Glide on the main
 * thread, and failures are only logged. Other items go straight to Glide, which downsamples,
 * center-crops and rounds them. loadTask tracks only the video subscription: cancel() disposes it,
 * and load() cancels a pending one before starting again.
 */
package com.samsung.android.aremoji.home.picker.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.captureview.ImageDownSampleStrategy;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

public class PickerDataLoader {
    private static final String TAG = "PickerDataLoader";

    private final PickerContentsItem contentsItem;
    private final ImageView imageView;
    /**
     * Set only on the video path; null or disposed means no video load is pending, which is what
     * isLoading() checks.
     */
    private Disposable loadTask = null;

    public PickerDataLoader(ImageView imageView, PickerContentsItem contentsItem) {
        this.imageView = imageView;
        this.contentsItem = contentsItem;
    }

    /**
     * Runs on the IO scheduler via loadVideoThumbnail. A null return makes the Single fail, so
     * logLoadError runs instead of showThumbnail.
     */
    private Bitmap createVideoThumbnail(Context context, Uri uri) {
        Bitmap thumbnail = ImageUtils.getVideoThumbnail(context, uri);
        if (thumbnail == null) {
            Log.e(TAG, "thumbnail bitmap is invalid");
            return null;
        }
        int targetSize = (int) imageView.getResources().getDimension(R.dimen.picker_contents_item_size);
        // Scales and center-crops to a targetSize square. For example, a 1920x1080 frame with a
        // 200-pixel dimension becomes a 200x200 cut from its middle.
        return ThumbnailUtils.extractThumbnail(thumbnail, targetSize, targetSize);
    }

    /**
     * Runs on the main thread; corners are rounded on the bitmap itself, so Glide gets a finished
     * drawable with no transforms of its own.
     */
    private void showThumbnail(Bitmap bitmap) {
        Drawable drawable = ImageUtils.getRoundedBitmapDrawable(imageView.getResources(), bitmap,
                imageView.getResources().getDimensionPixelSize(R.dimen.picker_contents_item_radius));
        Glide.with(imageView)
                .load(drawable)
                .into(imageView);
    }

    public void cancel() {
        if (loadTask != null) {
            loadTask.dispose();
            // Nulling the field lets isLoading() return false without asking the disposed task.
            loadTask = null;
        }
    }

    public void load() {
        // Only a pending video subscription can be cancelled here; Glide requests into the same
        // view are not tracked by loadTask.
        if (isLoading()) {
            cancel();
        }

        if (contentsItem.getFileType().isVideo()) {
            loadTask = Single.fromCallable(this::loadVideoThumbnail)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showThumbnail, PickerDataLoader::logLoadError);
        } else {
            Object thumbnailSource = contentsItem.getUri();
            // A non-empty file path wins over the URI; a null or empty path falls back to the URI.
            if (contentsItem.getFilePath() != null && !contentsItem.getFilePath().isEmpty()) {
                thumbnailSource = contentsItem.getFilePath();
            }
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(imageView)
                    .load(thumbnailSource)
                    .downsample(new ImageDownSampleStrategy())
                    .override(imageView.getWidth(), imageView.getHeight());
            // CenterCrop runs before RoundedCorners, so the corners are rounded on the cropped
            // image.
            thumbnailRequest.transform(new CenterCrop(), new RoundedCorners(imageView.getResources().getDimensionPixelSize(R.dimen.picker_contents_item_radius))).into(imageView);
        }
    }

    private Bitmap loadVideoThumbnail() {
        return createVideoThumbnail(imageView.getContext(), contentsItem.getUri());
    }

    private static void logLoadError(Throwable thrown) {
        Log.e(TAG, "load failed. " + thrown.toString());
    }

    public boolean isLoading() {
        // True only while a video subscription exists and has not been disposed.
        return loadTask != null && !loadTask.isDisposed();
    }
}
