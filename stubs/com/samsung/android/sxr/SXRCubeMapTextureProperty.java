// Stand-in for the SXR renderer's cube-map texture property: holds its face bitmaps.
package com.samsung.android.sxr;

import android.graphics.Bitmap;

class SXRCubeMapTextureProperty extends SXRProperty {
    final Bitmap[] mFaces;

    SXRCubeMapTextureProperty(Bitmap... faces) {
        mFaces = faces;
    }
}
