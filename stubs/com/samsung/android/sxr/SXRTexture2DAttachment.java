// Stand-in for the SXR renderer's texture attached to a render target.
package com.samsung.android.sxr;

public class SXRTexture2DAttachment extends SXRTexture {
    public SXRTexture2DAttachment(boolean mipmaps, InternalFormat internalFormat, DataFormat dataFormat,
            DataType dataType, FilterType minFilter, FilterType magFilter, WrapType wrapS, WrapType wrapT) {
        super(new SXRProperty());
        setMinificationFilter(minFilter);
        setMagnificationFilter(magFilter);
        setWrapType(wrapS, wrapT);
    }
}
