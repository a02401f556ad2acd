// Stand-in for the SXR renderer's geometry: keeps name, tag, primitive type and the shape's outline parameters.
package com.samsung.android.sxr;

public class SXRGeometry {
    public enum PrimitiveType { Points, Lines, LineStrip, Triangles, TriangleStrip, TriangleFan }

    public enum MemoryUsage { Static, Dynamic }

    public static class BufferInfo {
        public final String mName;
        public final int mStride;

        public BufferInfo(String name, int stride) {
            mName = name;
            mStride = stride;
        }
    }

    public static class Info {
        public int mVertexCount;
        public int mIndexCount;
        public PrimitiveType mPrimitiveType = PrimitiveType.Triangles;
    }

    private String mName;
    private Object mTag;
    final Info mInfo = new Info();
    /** Bounds of the shape in its own plane: left, top, right, bottom. */
    final float[] mBounds;

    public SXRGeometry() {
        this(new float[]{0f, 0f, 0f, 0f});
    }

    SXRGeometry(float[] bounds) {
        mBounds = bounds;
    }

    static long getCPtr(SXRGeometry obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Info getInfo() {
        return mInfo;
    }

    public float[] getBounds() {
        return mBounds.clone();
    }
}
