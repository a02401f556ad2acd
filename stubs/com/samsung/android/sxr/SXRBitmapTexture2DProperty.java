// Stand-in for the SXR renderer's 2D texture property: holds the bitmap and its mip levels.
package com.samsung.android.sxr;

import android.graphics.Bitmap;

class SXRBitmapTexture2DProperty extends SXRProperty {
    private Bitmap mBitmap;
    private int mNumMipmaps = 1;

    SXRBitmapTexture2DProperty() {
    }

    SXRBitmapTexture2DProperty(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    Bitmap getBitmap() {
        return mBitmap;
    }

    void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    void setBitmap(Bitmap bitmap, int level) {
        if (level == 0) {
            mBitmap = bitmap;
        }
        mNumMipmaps = Math.max(mNumMipmaps, level + 1);
    }

    int getNumMipmaps() {
        return mNumMipmaps;
    }
}
