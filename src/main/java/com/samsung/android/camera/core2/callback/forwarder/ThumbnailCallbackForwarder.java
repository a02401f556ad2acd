/*
 * Hands draft and final thumbnails to a wrapped callback through Handler posts. Both methods
 * follow the same pattern, each queuing one runnable per call.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;

import java.nio.ByteBuffer;

public class ThumbnailCallbackForwarder extends CallbackForwarder<ThumbnailCallback> implements ThumbnailCallback {

    private ThumbnailCallbackForwarder(ThumbnailCallback target, Handler handler) {
        super(target, handler);
    }

    public static ThumbnailCallbackForwarder newInstance(ThumbnailCallback target, Handler handler) {
        if (target == null) {
            return null;
        }

        return new ThumbnailCallbackForwarder(target, handler);
    }

    @Override
    public void onDraftThumbnailTaken(ByteBuffer draftThumbnail, DataInfo dataInfo, CamDevice device) {
        mHandler.post(() -> mTarget.onDraftThumbnailTaken(draftThumbnail, dataInfo, device));
    }

    @Override
    public void onThumbnailTaken(ByteBuffer thumbnail, DataInfo dataInfo, CamDevice device) {
        mHandler.post(() -> mTarget.onThumbnailTaken(thumbnail, dataInfo, device));
    }
}
