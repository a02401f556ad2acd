/*
 * Slow-motion video maker that keeps all behaviour of SlowMotionVideoMakerBase and changes only
 * two things: it reports shooting mode 20 and logs under its own tag.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class FrcSlowMotionVideoMaker extends SlowMotionVideoMakerBase {
    private static final CLog.Tag FRC_SLOWMOTION_VIDEO_TAG = new CLog.Tag("FrcSlowMotionVideoMaker");

    public FrcSlowMotionVideoMaker(Handler handler, Context context) {
        super(handler, context);
    }

    @Override
    public int getMakerShootingMode() {
        return 20;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return FRC_SLOWMOTION_VIDEO_TAG;
    }
}
