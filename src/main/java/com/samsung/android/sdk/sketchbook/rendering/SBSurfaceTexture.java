/*
 * Wraps a native SXRSurfaceTexture so it can serve as an SBTexture. generateMaterial builds a
 * texture material bound to this wrapper. The deprecated create factory makes the native texture
 * and relays its availability and destruction events to a caller-supplied SurfaceTextureListener.
 */
package com.samsung.android.sdk.sketchbook.rendering;

import android.graphics.SurfaceTexture;

import com.samsung.android.sdk.sketchbook.rendering.material.SBMaterial;
import com.samsung.android.sdk.sketchbook.rendering.material.SBTextureMaterial;
import com.samsung.android.sxr.SXRSurfaceTexture;

public class SBSurfaceTexture extends SBTexture {

    private SXRSurfaceTexture surfaceTexture;

    /**
     * Package-private, so code outside this package can only obtain instances through create.
     */
    SBSurfaceTexture(SXRSurfaceTexture nativeSurfaceTexture) {
        surfaceTexture = nativeSurfaceTexture;
    }

    public SXRSurfaceTexture getNativeSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public SBMaterial generateMaterial() {
        // Each call makes a new material, so two calls give two materials that share this one
        // surface texture.
        SBTextureMaterial material = new SBTextureMaterial();

        material.setSurfaceTexture(this);

        return material;
    }

    /**
     * @deprecated Factory method is deprecated.
     */
    @Deprecated
    public static SBSurfaceTexture create(final SurfaceTextureListener surfaceTextureListener) {
        SXRSurfaceTexture nativeSurfaceTexture = new SXRSurfaceTexture();
        // The listener is only captured here and is first called when the native texture fires an
        // event, so a null listener goes unnoticed until that moment.
        nativeSurfaceTexture.setStateListener(new SXRSurfaceTexture.StateListener() {
            @Override
            public void onAvailable(SurfaceTexture surfaceTexture) {
                surfaceTextureListener.onSurfaceTextureAvailable(surfaceTexture);
            }

            @Override
            public void onDestroy() {
                // The destroy event carries no SurfaceTexture, so the listener is called with no
                // arguments.
                surfaceTextureListener.onSurfaceDestroyed();
            }
        });

        return new SBSurfaceTexture(nativeSurfaceTexture);
    }

    /**
     * A listener for the events of a {@link SBSurfaceTexture}.
     */
    public interface SurfaceTextureListener {
        /**
         * Fired when {@link SBSurfaceTexture} is available.
         *
         * @param surfaceTexture The created {@link SurfaceTexture}.
         */
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);

        /**
         * Fired when {@link SBSurfaceTexture} is destroyed.
         */
        void onSurfaceDestroyed();
    }
}
