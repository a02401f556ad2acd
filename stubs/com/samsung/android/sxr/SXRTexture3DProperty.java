// Stand-in for the SXR renderer's layered (3D) texture property: holds the bitmap.
package com.samsung.android.sxr;

import android.graphics.Bitmap;

class SXRTexture3DProperty extends SXRProperty {
    final Bitmap mBitmap;

    SXRTexture3DProperty(Bitmap bitmap, int layers) {
        mBitmap = bitmap;
    }
}
