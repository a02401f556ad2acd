/*
 * Builds and reuses three 1x1 background planes: one textured from an asset path, one from a
 * bitmap, and one from a surface texture whose Surface is handed out asynchronously. Each getter
 * sets a new texture on the same plane instance and returns it. The surface texture is created in
 * the constructor. Its listener completes a future with a Surface once the texture is available,
 * and getSurfaceWall waits on that future on a worker thread before passing the Surface to the
 * caller's consumer. recreateSurfaceTexture only drops the texture reference, so the next
 * getSurfaceWall call builds a new texture and a new future.
 */
package com.samsung.android.aremoji.home.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import com.samsung.android.sdk.sketchbook.rendering.SBSurfaceTexture;
import com.samsung.android.sdk.sketchbook.rendering.SBTexture;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBPlane;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class BackgroundWallFactory {
    private static final String TAG = "BackgroundWallFactory";

    private final SBPlane surfaceWall;
    private final SBPlane bitmapWall;
    private final SBPlane colorWall;
    private SBTexture surfaceTexture;
    private CompletableFuture<Surface> surfaceFuture;

    public BackgroundWallFactory() {
        this.surfaceWall = new SBPlane(1.0f, 1.0f);
        this.bitmapWall = new SBPlane(1.0f, 1.0f);
        this.colorWall = new SBPlane(1.0f, 1.0f);

        createSurfaceTexture();
        surfaceWall.setTexture(surfaceTexture);
    }

    private void createSurfaceTexture() {
        final CompletableFuture<Surface> future = new CompletableFuture<>();
        // The field is replaced on each creation, so getSurfaceWall always waits on the future
        // that belongs to the newest texture.
        surfaceFuture = future;
        surfaceTexture = SBTexture.create(new SBSurfaceTexture.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
                Log.i(TAG, "onSurfaceTextureAvailable");
                // Completes the local future captured when this texture was made, so a callback
                // from an older texture never completes a newer future.
                future.complete(new Surface(surfaceTexture));
            }

            @Override
            public void onSurfaceDestroyed() {
                Log.i(TAG, "onSurfaceDestroyed");
            }
        });
    }

    public SBPlane getBitmapWall(Context context, String path) {
        bitmapWall.setTexture(SBTexture.create(context, path, false));
        return bitmapWall;
    }

    public SBPlane getColorWall(Bitmap bitmap) {
        colorWall.setTexture(SBTexture.create(bitmap));
        return colorWall;
    }

    public SBPlane getSurfaceWall(Consumer<Surface> onSurfaceReady) {
        // Create the surface texture again if it was cleared by recreateSurfaceTexture()
        if (surfaceTexture == null) {
            createSurfaceTexture();
            surfaceWall.setTexture(surfaceTexture);
        }

        // A new single-thread executor is made for each call; the shutdown below lets the queued
        // task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        CompletableFuture.runAsync(() -> {
            // Make sure that surface is ready
            try {
                // get() blocks the worker thread until the texture is available, so the consumer
                // runs on that worker thread and not on the caller's thread. On an exception the
                // trace is printed and the consumer is not called.
                onSurfaceReady.accept(surfaceFuture.get());
                Log.i(TAG, "supply surface");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, executor);
        executor.shutdown();

        return surfaceWall;
    }

    public void removeWallsFromParent() {
        bitmapWall.removeFromParent();
        surfaceWall.removeFromParent();
        colorWall.removeFromParent();
    }

    public void recreateSurfaceTexture() {
        // The old texture stays on surfaceWall until the next getSurfaceWall call creates and sets
        // a new one.
        surfaceTexture = null;
    }
}
