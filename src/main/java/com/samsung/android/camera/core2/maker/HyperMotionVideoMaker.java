/*
 * Video maker for the hyper motion shooting mode. It sets YUV_420_888 for the main preview
 * callback and JPEG for the first picture callback, and reports its own log tag and shooting mode.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class HyperMotionVideoMaker extends VideoMakerBase {

    private static final CLog.Tag HYPER_MOTION_VIDEO_TAG = new CLog.Tag("HyperMotionVideoMaker");

    public HyperMotionVideoMaker(Handler handler, Context context) {
        super(handler, context);
        // Set after super(), so these override any formats the base constructor chose.
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return HYPER_MOTION_VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 16;
    }
}
