/*
 * Slow-motion video maker that sets YUV as the main preview callback format and builds the preview
 * callback configuration from the main preview callback settings alone.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.util.CLog;

class ProSlowMotionVideoMaker extends SlowMotionVideoMakerBase {
    private static final CLog.Tag PRO_SLOW_MOTION_VIDEO_TAG = new CLog.Tag("ProSlowMotionVideoMaker");

    public ProSlowMotionVideoMaker(Handler cameraSessionHandler, Context context) {
        super(cameraSessionHandler, context);

        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
    }

    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig() {
        // Only the main preview callback is configured; the second argument is null, so no other
        // preview callback is set up here.
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption),
                null);
    }

    @Override
    public int getMakerShootingMode() {
        return 35;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return PRO_SLOW_MOTION_VIDEO_TAG;
    }
}
