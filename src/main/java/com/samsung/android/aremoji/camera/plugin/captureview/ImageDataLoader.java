/*
 * Loads a captured image into a zoomable view through Glide, pairing a small preview request with
 * a main request sized from the screen. load works out a display size from half the screen width
 * and the item's aspect ratio, plus a fixed 512-pixel-wide preview size, then gives Glide the file
 * path when one is set and otherwise the URI.
 */
package com.samsung.android.aremoji.camera.plugin.captureview;

import android.graphics.drawable.Drawable;
import android.util.Size;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.widget.ZoomImageView;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;

public class ImageDataLoader implements DataLoader {

    private final ZoomImageView imageView;
    private final CaptureViewItem item;

    public ImageDataLoader(ZoomImageView imageView,
                           CaptureViewItem item) {
        this.imageView = imageView;
        this.item = item;
    }

    /**
     * Width is 80% of half the screen width, so a 1080-pixel screen gives 432; height follows the
     * ratio from Util.getAspectRatio, or equals the width when either item dimension is zero.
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
     * Width is fixed at 512 and height scales by short side over long side, so 4000x3000 gives
     * 512*3000/4000 = 384; an odd height is lowered by one to keep it even, and a zero dimension
     * falls back to 512x384.
     */
    private Size calculateLoadSize(int itemWidth, int itemHeight) {
        if (itemWidth == 0 || itemHeight == 0) {
            return new Size(512, 384);
        }
        int width = 512;
        int height = width * Math.min(itemWidth, itemHeight) / Math.max(itemWidth, itemHeight);
        if (height % 2 != 0) {
            height -= 1;
        }
        return new Size(width, height);
    }

    @Override
    public void load() {
        final Size viewSize = calculateViewSize(item.getWidth(), item.getHeight());
        Object targetObject = item.getUri();
        if (item.getFilePath() != null && !item.getFilePath().isEmpty()) {
            targetObject = item.getFilePath();
        }
        // The preview request always loads the URI, even when the main request uses the file path,
        // and Glide shows it until the main request finishes.
        Size loadSize = calculateLoadSize(item.getWidth(), item.getHeight());
        RequestBuilder<Drawable> thumbnailRequest =
                Glide.with(imageView)
                        .load(item.getUri())
                        .override(loadSize.getWidth(), loadSize.getHeight());

        Glide.with(imageView)
                .load(targetObject)
                .downsample(new ImageDownSampleStrategy())
                .override(viewSize.getWidth(), viewSize.getHeight())
                .thumbnail(thumbnailRequest)
                .into(imageView);
    }
}
