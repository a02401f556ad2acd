// Stand-in for the sketchbook renderer's texture: made from a bitmap, an image asset or file, or a
// surface texture; it keeps its bitmap so the placeholder renderer can draw it as a background.
package com.samsung.android.sdk.sketchbook.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.samsung.android.sdk.sketchbook.rendering.material.SBMaterial;
import com.samsung.android.sdk.sketchbook.rendering.material.SBTextureMaterial;
import com.samsung.android.sxr.SXRTextureBitmap;

import java.io.IOException;
import java.io.InputStream;

public abstract class SBTexture {
    SBTexture() {
    }

    public abstract SBMaterial generateMaterial();

    /** The picture this texture shows, or null when it has none (a surface texture). */
    public Bitmap getBitmap() {
        return null;
    }

    public static SBTexture create(Bitmap bitmap) {
        return new BitmapTexture(bitmap);
    }

    /** Reads the image at path from the assets when isAsset, otherwise from the file system. */
    public static SBTexture create(Context context, String path, boolean isAsset) {
        Bitmap bitmap = null;
        if (isAsset) {
            try (InputStream in = context.getAssets().open(path)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                bitmap = null;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return new BitmapTexture(bitmap);
    }

    @SuppressWarnings("deprecation")
    public static SBTexture create(SBSurfaceTexture.SurfaceTextureListener listener) {
        return SBSurfaceTexture.create(listener);
    }

    private static final class BitmapTexture extends SBTexture {
        private final Bitmap bitmap;

        BitmapTexture(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public SBMaterial generateMaterial() {
            final SBTextureMaterial material = new SBTextureMaterial();
            if (bitmap != null) {
                material.setTexture(new SXRTextureBitmap(bitmap, false));
            }
            return material;
        }
    }
}
