/*
 * Adds to VideoMakerBase only a YUV preview format, a JPEG first compressed picture format,
 * shooting mode 28 and its own log tag. All other behaviour comes from the base class.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Bokeh video maker.
 */
class BokehVideoMaker extends VideoMakerBase {
    private final static CLog.Tag BOKEH_VIDEO_TAG = new CLog.Tag("BokehVideoMaker");


    public BokehVideoMaker(Handler makerHandler, Context context) {
        super(makerHandler, context);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }


    @Override
    public int getMakerShootingMode() {
        // Fixed shooting-mode number that identifies this maker.
        return 28;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return BOKEH_VIDEO_TAG;
    }
}
