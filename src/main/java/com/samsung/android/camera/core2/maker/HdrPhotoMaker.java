/*
 * Photo maker that behaves as AutoPhotoMaker except that it reports shooting mode 7 and logs under
 * its own tag.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.util.CLog;

class HdrPhotoMaker extends AutoPhotoMaker {
    private static final CLog.Tag HDR_PHOTO_TAG = new CLog.Tag("HdrPhotoMaker");

    public HdrPhotoMaker(Handler handler, Context context) {
        super(handler, context);
    }

    @Override
    public int getMakerShootingMode() {
        return 7;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return HDR_PHOTO_TAG;
    }
}
