// Stand-in for the SXR renderer's camera/video surface texture: announces a SurfaceTexture through its state listener.
package com.samsung.android.sxr;

import android.graphics.SurfaceTexture;

public class SXRSurfaceTexture extends SXRTexture {
    public interface StateListener {
        void onAvailable(SurfaceTexture surfaceTexture);

        void onDestroy();
    }

    private StateListener mListener;
    private SurfaceTexture mSurfaceTexture;

    public SXRSurfaceTexture() {
        super(new SXRProperty());
    }

    public void setStateListener(StateListener listener) {
        mListener = listener;
        if (listener != null) {
            if (mSurfaceTexture == null) {
                mSurfaceTexture = new SurfaceTexture(false);
            }
            listener.onAvailable(mSurfaceTexture);
        }
    }

    public void release() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
            if (mListener != null) {
                mListener.onDestroy();
            }
        }
    }
}
