package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Quick take video mode, based on VideoMaker with YUV main preview callback
 * and JPEG compressed picture callbacks.
 */
class QuickTakeVideoMaker extends VideoMaker {

    private final static CLog.Tag QUICK_TAKE_VIDEO_TAG = new CLog.Tag(QuickTakeVideoMaker.class.getSimpleName());

    /**
     * Assigned after super() returns, so these replace the VideoMaker defaults. All three
     * compressed picture callbacks deliver JPEG.
     */
    protected QuickTakeVideoMaker(Handler handler, Context applicationContext) {
        super(handler, applicationContext);

        // Frame format configuration for preview, record, capture
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;

        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    public int getMakerShootingMode() {
        return 36;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return QUICK_TAKE_VIDEO_TAG;
    }
}
