/*
 * Routes preview frames through a BufferForwarder and hands each forwarded buffer to a
 * PreviewCallback with a DataInfo built from the frame's size, timestamp and format. Both
 * onPreviewFrame overloads only pass the Image or ImageBuffer on. The PreviewCallback is reached
 * only from the ForwardCallback that setBufferForwarder installs. Until a non-null BufferForwarder
 * is set, incoming frames are ignored.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.media.Image;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public class PreviewBufferCallbackForwarder extends BufferCallbackForwarder<PreviewCallback> {
    private static final CLog.Tag TAG = new CLog.Tag("BufferCallbackForwarder");

    public void onPreviewFrame(Image previewImage, CamDevice camDevice) {
        // Reading the field once into a local keeps the null check and the forward call on the
        // same object, even if setBufferForwarder replaces or clears the field in between.
        BufferForwarder bufferForwarder = mBufferForwarder;
        if (bufferForwarder != null) {
            bufferForwarder.forward(previewImage, null, camDevice);
        }
    }

    @Override
    public void setBufferForwarder(BufferForwarder bufferForwarder) {
        // The ForwardCallback is installed before the field is assigned, so onPreviewFrame never
        // reaches a forwarder that lacks its callback. Passing null skips this, clears the field
        // and stops forwarding.
        if (bufferForwarder != null) {
            bufferForwarder.setForwardCallback(new BufferForwarder.ForwardCallback() {
                @Override
                public void onNotify(BufferForwarder.ForwardData forwardData) {

                }

                @Override
                public void onBufferForward(BufferForwarder.ForwardData forwardData) {

                    PreviewCallback.DataInfo dataInfo = null;
                    // A frame with no format cannot become a DataInfo, so it is logged and not
                    // delivered to the target.
                    if (forwardData.format != null) {
                        dataInfo = new PreviewCallback.DataInfo(forwardData.size, forwardData.timestamp, forwardData.format);
                        mTarget.onPreviewFrame(forwardData.forwardBuffer, dataInfo, forwardData.camDevice);
                    } else {
                        CLog.e(TAG, "onBufferForward : %s", forwardData.toString());
                    }
                }
            });
        }
        mBufferForwarder = bufferForwarder;
    }

    public void onPreviewFrame(ImageBuffer previewBuffer, CamDevice camDevice) {
        BufferForwarder bufferForwarder = mBufferForwarder;
        if (bufferForwarder != null) {
            bufferForwarder.forward(previewBuffer, camDevice);
        }
    }

    private PreviewBufferCallbackForwarder(PreviewCallback forwardCallback) {
        super(forwardCallback);
    }

    static CLog.Tag getTag() {
        return TAG;
    }

    public static PreviewBufferCallbackForwarder newInstance(PreviewCallback forwardCallback) {
        if (forwardCallback == null) {
            return null;
        }
        return new PreviewBufferCallbackForwarder(forwardCallback);
    }
}
