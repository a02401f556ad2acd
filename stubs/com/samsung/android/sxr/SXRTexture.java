// Stand-in for the SXR renderer's texture base: keeps its tag; filters and wrap modes are ignored.
package com.samsung.android.sxr;

public abstract class SXRTexture {
    public enum FilterType { Nearest, Linear, NearestMipmapNearest, LinearMipmapNearest, NearestMipmapLinear, LinearMipmapLinear }
    public enum WrapType { Repeat, MirroredRepeat, ClampToEdge }
    public enum InternalFormat { RGB, RGBA, Depth, Depth24Stencil8, R8 }
    public enum DataFormat { RGB, RGBA, Depth, Red }
    public enum DataType { UnsignedByte, Float, UnsignedInt }

    SXRProperty mImpl;
    private Object mTag;

    SXRTexture(SXRProperty impl) {
        mImpl = impl;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setMinificationFilter(FilterType filter) {
    }

    public void setMagnificationFilter(FilterType filter) {
    }

    public void setWrapType(WrapType s, WrapType t) {
    }
}
