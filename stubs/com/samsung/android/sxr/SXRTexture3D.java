// Stand-in for the SXR renderer's layered texture.
package com.samsung.android.sxr;

import android.graphics.Bitmap;

public class SXRTexture3D extends SXRTexture {
    public SXRTexture3D(Bitmap bitmap, int layers, boolean generateMipmaps) {
        this(new SXRTexture3DProperty(bitmap, layers));
    }

    SXRTexture3D(SXRTexture3DProperty property) {
        super(property);
    }
}
