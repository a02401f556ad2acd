// Stand-in for the SXR renderer's render buffer: keeps its format.
package com.samsung.android.sxr;

public class SXRRenderBuffer {
    final SXRTexture.InternalFormat mFormat;

    public SXRRenderBuffer(SXRTexture.InternalFormat format) {
        mFormat = format;
    }
}
