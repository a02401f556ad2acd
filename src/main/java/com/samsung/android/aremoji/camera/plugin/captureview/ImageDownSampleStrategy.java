/*
 * Tells Glide how much to shrink decoded images by source pixel count: 30 million or more scales
 * to 0.3, 20 to 30 million to 0.5, and smaller images keep full size, with rounding favoring
 * quality; the requested size plays no part.
 */
package com.samsung.android.aremoji.camera.plugin.captureview;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class ImageDownSampleStrategy extends DownsampleStrategy {

    @Override
    public float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
        int imageSize = sourceWidth * sourceHeight;
        if (imageSize >= 30000000) {
            return 0.3f;
        } else if (imageSize >= 20000000) {
            return 0.5f;
        } else {
            return 1.f;
        }
    }

    @Override
    public SampleSizeRounding getSampleSizeRounding(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
        return SampleSizeRounding.QUALITY;
    }

}
