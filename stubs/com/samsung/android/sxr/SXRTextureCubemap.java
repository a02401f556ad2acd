// Stand-in for the SXR renderer's cube-map texture: holds its face bitmaps.
package com.samsung.android.sxr;

import android.graphics.Bitmap;

public class SXRTextureCubemap extends SXRTexture {
    private boolean mMipmaps;

    public SXRTextureCubemap(Bitmap bitmap, boolean generateMipmaps) {
        this(new SXRCubeMapTextureProperty(bitmap));
        mMipmaps = generateMipmaps;
    }

    public SXRTextureCubemap(SXRTextureBitmap front, SXRTextureBitmap back, SXRTextureBitmap left,
            SXRTextureBitmap right, SXRTextureBitmap top, SXRTextureBitmap bottom) {
        this(new SXRCubeMapTextureProperty(front.getBitmap(), back.getBitmap(), left.getBitmap(),
                right.getBitmap(), top.getBitmap(), bottom.getBitmap()));
    }

    SXRTextureCubemap(SXRCubeMapTextureProperty property) {
        super(property);
    }

    public void setMipmapsEnabled(boolean enabled) {
        mMipmaps = enabled;
    }
}
