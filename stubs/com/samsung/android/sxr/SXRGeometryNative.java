// Stand-in for the SXR renderer's native geometry: keeps its vertex buffers by attribute name, its index buffer, counts and
// bounding box in Java (direct byte buffers, native order).
package com.samsung.android.sxr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

class SXRGeometryNative {
    private final SXRGeometry.Info mInfo = new SXRGeometry.Info();
    private final Map<String, ByteBuffer> mVertexBuffers = new HashMap<>();
    private final Map<String, SXRGeometry.BufferInfo> mBufferInfos = new HashMap<>();
    private ByteBuffer mIndexBuffer;
    private int mBytesPerIndex = 2;
    private SXRBox3f mBoundingBox = new SXRBox3f();
    private int mInvalidations;

    /**
     * SWIG wrappers return the wrapped native pointer here; this gives the object's identity hash
     * instead, so two live objects can get the same value and a value says nothing about any
     * native memory.
     */
    static long getCPtr(SXRGeometryNative obj) {
        return obj == null ? 0 : System.identityHashCode(obj);
    }

    private static ByteBuffer allocate(int bytes) {
        return ByteBuffer.allocateDirect(Math.max(0, bytes)).order(ByteOrder.nativeOrder());
    }

    SXRGeometry.Info getInfo() {
        return mInfo;
    }

    SXRGeometry.BufferInfo getBufferInfo(int index) {
        return mBufferInfos.values().stream().skip(index).findFirst().orElse(null);
    }

    void setVertexCount(int count) {
        mInfo.mVertexCount = count;
        for (Map.Entry<String, SXRGeometry.BufferInfo> e : mBufferInfos.entrySet()) {
            mVertexBuffers.put(e.getKey(), allocate(count * e.getValue().mStride));
        }
    }

    void setIndexCount(int count) {
        mInfo.mIndexCount = count;
        mIndexBuffer = allocate(count * mBytesPerIndex);
    }

    ByteBuffer getVertexBuffer(String name) {
        return mVertexBuffers.get(name);
    }

    SXRGeometryUpdater.PartVertexBuffer getPartVertexBuffer(String name) {
        // Attributes are kept in separate buffers, never interleaved.
        return null;
    }

    ByteBuffer getIndexBuffer() {
        return mIndexBuffer;
    }

    boolean isMappable(String name) {
        return false;
    }

    void invalidate() {
        mInvalidations++;
    }

    void invalidate(String name) {
        mInvalidations++;
    }

    SXRBox3f getBoundingBox() {
        return mBoundingBox;
    }

    void setBoundingBox(SXRBox3f box) {
        mBoundingBox = box;
    }
}
