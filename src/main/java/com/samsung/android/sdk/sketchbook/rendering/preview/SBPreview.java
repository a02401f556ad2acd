/*
 * Shows a camera feed or an external GL texture as the background of an SXRView's 3D scene and
 * lets that background be rotated. Either init method creates the texture, attaches a state
 * listener that passes the ready texture to the caller's callback, and then installs a fresh
 * custom material holding the texture as the scene background. rotatePreview writes a transform
 * into that same material, so it does nothing until one of the init methods has run. Each init
 * call replaces both mTexture and mMaterial.
 */
package com.samsung.android.sdk.sketchbook.rendering.preview;

import android.graphics.SurfaceTexture;
import android.util.Log;

import com.samsung.android.sxr.SXRExternalTexture;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRSurfaceTexture;
import com.samsung.android.sxr.SXRTexture;
import com.samsung.android.sxr.SXRView;

public class SBPreview {

    private static final String TAG = "SBPreview";

    private final SXRView mView;
    private SXRTexture mTexture;
    private SXRMaterialCustom mMaterial;

    public SBPreview(SXRView view) {
        mView = view;
    }

    /**
     * The width and height are captured by the listener and only applied once the native side
     * reports the SurfaceTexture as available.
     */
    public void initCameraTexture(int width, int height, onAvailableSurfaceTexture cb) {
        mTexture = new SXRSurfaceTexture();
        ((SXRSurfaceTexture) mTexture).setStateListener(new SXRSurfaceTexture.StateListener() {
            @Override
            public void onAvailable(SurfaceTexture surfaceTexture) {
                Log.i(TAG, "onAvailable " + width + "x" + height);
                // The buffer size is set before the callback runs, so the caller receives a
                // surface already sized to width x height.
                surfaceTexture.setDefaultBufferSize(width, height);
                cb.onAvailable(surfaceTexture);
            }

            @Override
            public void onDestroy() {

            }
        });
        setTexture(mTexture);
    }

    public void initARCoreTexture(onAvailableExternalTexture cb) {
        mTexture = new SXRExternalTexture();
        // Continuous rendering stays off from here until onCreate fires and the callback has
        // received the texture ID, so frames are not drawn continuously before the external
        // texture exists.
        mView.setContinuousRendering(false);
        ((SXRExternalTexture) mTexture).setStateListener(new SXRExternalTexture.StateListener() {
            @Override
            public void onCreate(int textureID) {
                Log.d(TAG, "onAvailable SXRExternalTexture and it is created by ID :" + textureID);
                cb.onAvailable(textureID);
                mView.setContinuousRendering(true);
            }

            @Override
            public void onUpdate(int textureID) { }

            @Override
            public void onDestroy() {

            }
        });
        setTexture(mTexture);
    }

    /**
     * Each call builds a new material bound to the "SGTexture" slot, so an earlier background
     * material and any rotation stored in it are dropped.
     */
    private void setTexture(SXRTexture texture) {
        mMaterial = new SXRMaterialCustom();
        mMaterial.setTexture("SGTexture", texture);
        mView.get3DScene().setBackgroundMaterial(mMaterial);
    }

    /**
     * Does nothing when neither init method has run, because there is no material to write to.
     */
    public void rotatePreview(double degrees) {
        if (mMaterial != null) {
            SXRMatrix4f transform = createTransformFromDegree(degrees);
            mMaterial.setMatrix4f("SGTextureTransform", transform);
        }
    }

    /**
     * Rotates about the texture centre (0.5, 0.5) by moving the centre to the origin, rotating
     * around Z and moving it back. At 0 degrees the two translations cancel and the result is the
     * identity. At any angle the point (0.5, 0.5) maps to itself. The product is transposed before
     * it is returned.
     */
    private SXRMatrix4f createTransformFromDegree(double degrees) {
        SXRMatrix4f transform = SXRMatrix4f.getIdentity();

        transform.multiply(SXRMatrix4f.createTranslation(0.5f, 0.5f, 0));
        transform.multiply(SXRMatrix4f.createRotationZ((float) Math.toRadians(degrees)));
        transform.multiply(SXRMatrix4f.createTranslation(-0.5f, -0.5f, 0));
        transform.transpose();
        return transform;
    }

    @FunctionalInterface
    public interface onAvailableSurfaceTexture {
        void onAvailable(SurfaceTexture surfaceTexture);
    }

    @FunctionalInterface
    public interface onAvailableExternalTexture {
        void onAvailable(int TextureID);
    }
}
