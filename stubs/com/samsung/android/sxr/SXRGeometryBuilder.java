// Stand-in for the SXR renderer's geometry builder: fills vertex attribute and index buffers, then makes a geometry (with
// the x/y bounds of its positions) or a morph target from them.
package com.samsung.android.sxr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class SXRGeometryBuilder {
    private final SXRGeometry.Info mInfo = new SXRGeometry.Info();
    private final Map<String, ByteBuffer> mBuffers = new LinkedHashMap<>();
    private final ByteBuffer mIndexBuffer;

    public SXRGeometryBuilder(SXRGeometry.PrimitiveType primitiveType, int vertexCount) {
        this(primitiveType, 0, vertexCount);
    }

    public SXRGeometryBuilder(SXRGeometry.PrimitiveType primitiveType, int indexCount, int vertexCount) {
        mInfo.mPrimitiveType = primitiveType;
        mInfo.mIndexCount = indexCount;
        mInfo.mVertexCount = vertexCount;
        mIndexBuffer = ByteBuffer.allocateDirect(indexCount * Short.BYTES).order(ByteOrder.nativeOrder());
    }

    public FloatBuffer addBuffer(String name, int components) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(mInfo.mVertexCount * components * Float.BYTES).order(ByteOrder.nativeOrder());
        mBuffers.put(name, bytes);
        return bytes.asFloatBuffer();
    }

    public ShortBuffer getIndexBuffer() {
        return mIndexBuffer.asShortBuffer();
    }

    /**
     * This stub keeps only the x/y extent of "SGPositions" and drops the filled buffers. For
     * example, positions (1,2) and (3,-1) give bounds {1, 2, 3, -1}.
     */
    public SXRGeometry build() {
        float[] bounds = {0f, 0f, 0f, 0f};
        ByteBuffer positions = mBuffers.get("SGPositions");
        if (positions != null && mInfo.mVertexCount > 0) {
            FloatBuffer p = positions.asFloatBuffer();
            int stride = p.capacity() / mInfo.mVertexCount;
            bounds = new float[]{Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE};
            for (int i = 0; i < mInfo.mVertexCount; i++) {
                float x = p.get(i * stride);
                float y = stride > 1 ? p.get(i * stride + 1) : 0f;
                bounds[0] = Math.min(bounds[0], x);
                bounds[1] = Math.max(bounds[1], y);
                bounds[2] = Math.max(bounds[2], x);
                bounds[3] = Math.min(bounds[3], y);
            }
        }
        SXRGeometry geometry = new SXRGeometry(bounds);
        geometry.mInfo.mPrimitiveType = mInfo.mPrimitiveType;
        geometry.mInfo.mVertexCount = mInfo.mVertexCount;
        geometry.mInfo.mIndexCount = mInfo.mIndexCount;
        return geometry;
    }

    public SXRGeometryTarget buildTarget() {
        SXRGeometry.Info info = new SXRGeometry.Info();
        info.mPrimitiveType = mInfo.mPrimitiveType;
        info.mVertexCount = mInfo.mVertexCount;
        info.mIndexCount = mInfo.mIndexCount;
        return new SXRGeometryTarget(info, new LinkedHashMap<>(mBuffers), mIndexBuffer);
    }
}
