// Stand-in for the SXR renderer's morph-target geometry: its vertex buffers by attribute name and its index buffer.
package com.samsung.android.sxr;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class SXRGeometryTarget {
    private final SXRGeometry.Info mInfo;
    private final Map<String, ByteBuffer> mVertexBuffers;
    private final ByteBuffer mIndexBuffer;

    public SXRGeometryTarget() {
        this(new SXRGeometry.Info(), new HashMap<>(), null);
    }

    SXRGeometryTarget(SXRGeometry.Info info, Map<String, ByteBuffer> vertexBuffers, ByteBuffer indexBuffer) {
        mInfo = info;
        mVertexBuffers = vertexBuffers;
        mIndexBuffer = indexBuffer;
    }

    public SXRGeometry.Info getInfo() {
        return mInfo;
    }

    /** The named attribute's bytes from the start, or null when the geometry has no such attribute. */
    public ByteBuffer getVertexBuffer(String name) {
        ByteBuffer buffer = mVertexBuffers.get(name);
        return buffer == null ? null : (ByteBuffer) buffer.duplicate().order(buffer.order()).rewind();
    }

    public ByteBuffer getIndexBuffer() {
        return mIndexBuffer == null ? null : (ByteBuffer) mIndexBuffer.duplicate().order(mIndexBuffer.order()).rewind();
    }
}
