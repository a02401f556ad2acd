/*
 * Connects the engine's maker holder to two receivers: preview state events go to the engine's
 * request event manager, and human tracking events go to an inner callback. That callback passes
 * each batch to the engine's UI thread and forwards only the raw byte array, dropping the face and
 * body rectangles and the device. No data arrives until registerCallbacks runs, and setListener
 * works before or after it because the listener is read only when each posted task runs.
 */
package com.samsung.android.aremoji.home.profile.camera;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.samsung.android.aremoji.home.profile.camera.interfaces.HumanTrackingListener;
import com.samsung.android.aremoji.home.profile.camera.request.MakerHolder;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HumanTrackingEventCallback;

class CallbackManagerImpl {
    private final CameraEngine engine;
    private final MakerHolder makerHolder;
    private final HumanTrackingCallbackManager humanTrackingCallbackManager;

    CallbackManagerImpl(@NonNull CameraEngine engine) {
        this.engine = engine;
        // The maker holder is fetched once here, so registerCallbacks wires this same instance.
        this.makerHolder = engine.getMakerHolder();
        this.humanTrackingCallbackManager = new HumanTrackingCallbackManager();
    }

    void registerCallbacks() {
        makerHolder.setPreviewStateCallback(engine.getRequestEventManager());
        makerHolder.setHumanTrackingEventCallback(humanTrackingCallbackManager);
    }

    public void setListener(HumanTrackingListener listener) {
        humanTrackingCallbackManager.setListener(listener);
    }

    // Receives human tracking data from the camera and forwards it
    // to the HumanTrackingListener on the UI thread.
    private class HumanTrackingCallbackManager implements HumanTrackingEventCallback {
        /**
         * When null, tracking data is dropped.
         */
        private HumanTrackingListener listener;

        private void dispatchData(byte[] data) {
            if (listener != null) {
                listener.onHumanTrackingData(data);
            }
        }

        void setListener(HumanTrackingListener listener) {
            this.listener = listener;
        }

        @Override
        public void onHumanTrackingData(final byte[] humanInfo,
                                        Rect[] normalizedFaces,
                                        Rect[] normalizedBodies,
                                        CamDevice camDevice) {
            // The listener is read when the posted task runs, not now: data posted just before
            // setListener(null) is dropped, and data already posted reaches a listener set in
            // between.
            engine.postToUiThread(() -> dispatchData(humanInfo));
        }
    }
}
