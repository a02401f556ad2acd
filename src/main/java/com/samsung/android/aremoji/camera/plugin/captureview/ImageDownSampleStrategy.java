package com.samsung.android.aremoji.camera.plugin.captureview;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class ImageDownSampleStrategy extends DownsampleStrategy {

    @Override
    public float getScaleFactor(int i, int i2, int i3, int i4) {
        int imageSize = i * i2;
        if (imageSize >= 30000000) {
            return 0.3f;
        } else if (imageSize >= 20000000) {
            return 0.5f;
        } else {
            return 1.f;
        }
    }

    @Override
    public SampleSizeRounding getSampleSizeRounding(int arg1, int arg2, int arg3, int arg4) {
        return SampleSizeRounding.QUALITY;
    }

}
