// Stand-in for the SXR renderer's external (OES) texture: announces its texture id through its state listener.
package com.samsung.android.sxr;

import java.util.concurrent.atomic.AtomicInteger;

public class SXRExternalTexture extends SXRTexture {
    public interface StateListener {
        void onCreate(int textureID);

        void onUpdate(int textureID);

        void onDestroy();
    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private final int mTextureId = sNextId.getAndIncrement();

    public SXRExternalTexture() {
        super(new SXRProperty());
    }

    public void setStateListener(StateListener listener) {
        if (listener != null) {
            listener.onCreate(mTextureId);
        }
    }
}
