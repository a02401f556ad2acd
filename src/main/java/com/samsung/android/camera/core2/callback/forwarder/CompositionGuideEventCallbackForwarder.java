/*
 * Delivers composition guide events to a wrapped CompositionGuideEventCallback by posting them to
 * a Handler. Each event is a CompositionGuideInfo plus the reporting device, and unlike the
 * timestamped info forwarder, it carries no timestamp.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.CompositionGuideEventCallback;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

/**
 * Callback forwarder for {@link CompositionGuideEventCallback}.
 */
public class CompositionGuideEventCallbackForwarder
        extends CallbackForwarder<CompositionGuideEventCallback> implements CompositionGuideEventCallback {
    private CompositionGuideEventCallbackForwarder(CompositionGuideEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link CompositionGuideEventCallbackForwarder}.
     */
    public static CompositionGuideEventCallbackForwarder newInstance(
            CompositionGuideEventCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }

        return new CompositionGuideEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onCompositionGuideEvent(CompositionGuideInfo info, CamDevice camDevice) {
        // The target receives this same info object, not a copy, once the handler runs the posted
        // task.
        mHandler.post(() -> mTarget.onCompositionGuideEvent(info, camDevice));
    }
}
