// Stand-in for the SXR renderer's external (OES) texture: announces a SurfaceTexture through its state listener.
package com.samsung.android.sxr;

import android.graphics.SurfaceTexture;

public class SXRExternalTexture extends SXRTexture {
    public interface StateListener {
        void onAvailable(SurfaceTexture surfaceTexture);

        void onDestroy();
    }

    private SurfaceTexture mSurfaceTexture;

    public SXRExternalTexture() {
        super(new SXRProperty());
    }

    public void setStateListener(StateListener listener) {
        if (listener != null) {
            if (mSurfaceTexture == null) {
                mSurfaceTexture = new SurfaceTexture(0);
            }
            listener.onAvailable(mSurfaceTexture);
        }
    }
}
