// Stand-in for the SXR renderer's bitmap texture: holds the bitmap it was made from.
package com.samsung.android.sxr;

import android.graphics.Bitmap;

public class SXRTextureBitmap extends SXRTexture {
    public SXRTextureBitmap(Bitmap bitmap, boolean generateMipmaps) {
        this(new SXRBitmapTexture2DProperty(bitmap));
    }

    public SXRTextureBitmap(Bitmap bitmap) {
        this(bitmap, false);
    }

    SXRTextureBitmap(SXRBitmapTexture2DProperty property) {
        super(property);
    }

    SXRBitmapTexture2DProperty tx2d() {
        return (SXRBitmapTexture2DProperty) mImpl;
    }

    public Bitmap getBitmap() {
        return tx2d().getBitmap();
    }

    public void setBitmap(Bitmap bitmap, boolean generateMipmaps, int level) {
        tx2d().setBitmap(bitmap, level);
    }

    public int getWidth() {
        Bitmap b = getBitmap();
        return b == null ? 0 : b.getWidth();
    }

    public int getHeight() {
        Bitmap b = getBitmap();
        return b == null ? 0 : b.getHeight();
    }

    public int getNumMipmaps() {
        return tx2d().getNumMipmaps();
    }
}
