package com.samsung.android.sxr;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is designed to be used from within a 
 * {@link SXRGeometryUpdateCallback} object.
 * It provides access and allows the application to update the geometry data.
 */
public class SXRGeometryUpdater {
    // Cache of mapped vertex buffers, key is vertex attribute name.
    private Map<String, BufferStorage> mCache;
    /**
     * One storage object serves the index buffer for the updater's lifetime. Its views are dropped
     * by reset() and filled again on demand.
     */
    private BufferStorage mIndexStorage;
    private SXRGeometryNative mGeometry;
    private SXRGeometryUpdateCallback mCallback;

    /**
     * The callback may be null; updateGeometry() then does nothing.
     */
    SXRGeometryUpdater(SXRGeometryNative g, SXRGeometryUpdateCallback callback) {
        mGeometry = g;
        mCallback = callback;
        mCache = new HashMap<String, BufferStorage>();
        mIndexStorage = new BufferStorage();
    }

    /**
     * Return various attributes relevant to the geometry.
     */
    public SXRGeometry.Info getInfo() {
        return mGeometry.getInfo();
    }

    /**
     * Returns information about a vertex buffer.
     * @param index Index of the buffer.
     */
    public SXRGeometry.BufferInfo getBufferInfo(int index) {
        return mGeometry.getBufferInfo(index);
    }

    /**
     * Invalidate the entire geometry.
     */
    public void invalidateGeometry() {
        mGeometry.invalidate();
    }
    
    /**
     * Invalidate the given vertex attribute.
     * @param descName The vertex attribute name to be invalidated.
     */
    public void invalidateVertexBuffer(String descName) {
        mGeometry.invalidate(descName);
    }

    /**
     * Invalidate the geometry's index buffer.
     */
    public void invalidateIndexBuffer() {
        // A null attribute name stands for the index buffer here, the same way isMappable(null)
        // asks about the index buffer.
        mGeometry.invalidate(null);
    }

    /**
     * Set the number of indices for the geometry.
     * The cached index buffers are dropped.
     * @param icount    Number of actual indices in the geometry.
     */
    public void setIndexCount(int icount) {
        mGeometry.setIndexCount(icount);
        // Dropping the cached views makes the next getIndexBufferAs* call fetch the buffer from
        // the geometry again, sized for the new count.
        mIndexStorage.reset();
    }

    /**
     * Set the number of vertices in the geometry.
     * The cached vertex buffers are dropped.
     * @param vcount    New vertex count.
     */
    public void setVertexCount(int vcount) {
       // Resetting vertex count invalidates previous cached vertex
       // buffers so clear the cache.
       mGeometry.setVertexCount(vcount);
       // This also drops interleaved entries, since both kinds share mCache.
       mCache.clear();
    }

    /**
     * Returns the {@link PartVertexBuffer} of a vertex attribute interleaved with
     * other vertex attributes.
     * @param descName Name of the attribute.
     * @return A {@link PartVertexBuffer} object or null if there is none.
     */
    public PartVertexBuffer getPartVertexBuffer(String descName) {
        // The cache is keyed by name only. If the name was first fetched through a whole-buffer
        // getter, that entry is found here and its mPartBuffer is null.
        BufferStorage storage = getPartVertexBufferStorage(descName);
        if (storage == null) {
            return null;
        }
        return storage.mPartBuffer;
    }

    /**
     * Returns a ByteBuffer of the data for the given vertex attribute data.
     * @param descName Name of the vertex attribute.
     * @return A ByteBuffer object or null if there is no vertex attribute
     *      specified by the given name.
     */
    public ByteBuffer getVertexBufferAsByte(String descName) {
        BufferStorage storage = getVertexBufferStorage(descName);
        if (storage == null) {
            return null;
        }
        return storage.mByte;
    }

    /**
     * Returns a FloatBuffer of the data for the given vertex attribute data.
     * @param descName Name of the vertex attribute.
     * @return A FloatBuffer object or null if there is no vertex attribute
     *       specified by the given name.
     */
    public FloatBuffer getVertexBufferAsFloat(String descName) {
        return getStorageFloatBuffer(getVertexBufferStorage(descName));
    }

    /**
     * Returns an IntBuffer of the data for the given vertex attribute data.
     * @param descName Name of the vertex attribute.
     * @return An IntBuffer object or null if there is no vertex attribute
     *         specified by the given name.
     */
    public IntBuffer getVertexBufferAsInt(String descName) {
        return getStorageIntBuffer(getVertexBufferStorage(descName));
    }

    /**
     * Returns a ByteBuffer of the geometry's index buffer data.
     * @return A ByteBuffer object or null if the geometry does not
     *         have an index buffer.
     */
    public ByteBuffer getIndexBufferAsByte() {
        // Only a non-null buffer is cached, so a geometry without an index buffer is asked again
        // on every call.
        if (mIndexStorage.mByte != null) {
            return mIndexStorage.mByte;
        }
        mIndexStorage.mByte = mGeometry.getIndexBuffer();
        if (mIndexStorage.mByte != null) {
            // Mutability is recorded only when a buffer exists; flush() uses it to decide whether
            // to drop or rewind the views.
            mIndexStorage.mMutable = mGeometry.isMappable(null);
        }
        return mIndexStorage.mByte;
    }

    /**
     * Returns a IntBuffer of the geometry's index buffer data.
     * @return An IntBuffer object or null if the geometry does not
     *         have an index buffer.
     */
    public IntBuffer getIndexBufferAsInt() {
        if (mIndexStorage.mInt != null) {
            return mIndexStorage.mInt;
        }
        ByteBuffer bb = getIndexBufferAsByte();
        if (bb != null) {
            // The view shares content with bb and starts at bb's current position. For example, 12
            // remaining bytes give 3 ints.
            mIndexStorage.mInt = bb.asIntBuffer();
        }
        return mIndexStorage.mInt;
    }

    /**
     * Returns a ShortBuffer of the geometry's index buffer data.
     * @return A ShortBuffer object or null if the geometry does not
     *         have an index buffer.
     */
    public ShortBuffer getIndexBufferAsShort() {
        if (mIndexStorage.mShort != null) {
            return mIndexStorage.mShort;
        }
        ByteBuffer bb = getIndexBufferAsByte();
        if (bb != null) {
            // Two bytes per index, so 12 remaining bytes give 6 shorts.
            mIndexStorage.mShort = bb.asShortBuffer();
        }
        return mIndexStorage.mShort;
    }

    /** Get the bounding box for the geometry's vertices.
     * @return An {@link SXRBox3f} object.
     */
    public SXRBox3f getBoundingBox() {
        return mGeometry.getBoundingBox();
    }

    /**
     * Set the bounding box for the geometry's vertices.
     * @param b The geometry's bounding box.
     */
    public void setBoundingBox(SXRBox3f b) {
        mGeometry.setBoundingBox(b);
    }

    SXRGeometryNative getGeometry() {
        return mGeometry;
    }

    /* Calls the geometry update callback function specified in
     * {@link SXRGeometryUpdateCallback#updateGeometry(SXRGeometryUpdater)} */
    void updateGeometry() {
        // The callback is optional; with none set, nothing runs.
        if (mCallback != null) {
            mCallback.updateGeometry(this);
        }
    }

    /**
     * Hash and equality both go by the wrapped geometry, so two updaters on the same geometry are
     * equal and hash alike.
     */
    @Override
    public int hashCode() {
        return mGeometry.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SXRGeometryUpdater)) {
            return false;
        }
        return mGeometry.equals(((SXRGeometryUpdater)obj).mGeometry);
    }

    /**
     * Holds one mapped byte buffer, or one interleaved part, for a single attribute, plus typed
     * views created lazily from mByte.
     */
    private static class BufferStorage {
        /**
         * True when the geometry reports the buffer as mappable; flush() then discards the views
         * instead of rewinding them.
         */
        public boolean mMutable = false;
        public ByteBuffer mByte;
        public FloatBuffer mFloat;
        public IntBuffer mInt;
        public ShortBuffer mShort;
        public PartVertexBuffer mPartBuffer;
        public BufferStorage() {
        }

        public void reset() {
            mByte = null;
            mFloat = null;
            mInt = null;
            mShort = null;
            mPartBuffer = null;
        }

        /**
         * Mutable storage is reset so the next access maps the buffer again. Otherwise each view's
         * position and limit are rewound and its contents are kept. mPartBuffer is left as is in
         * that branch.
         */
        public void flush() {
            if (mMutable) {
                reset();
            } else {
                if (mByte != null) {
                    ((Buffer) mByte).clear();
                }
                if (mFloat != null) {
                    ((Buffer) mFloat).clear();
                }
                if (mInt != null) {
                    ((Buffer) mInt).clear();
                }
                if (mShort != null) {
                    ((Buffer) mShort).clear();
                }
            }
        }
    }

    /**
     * Returns null for missing storage and for interleaved entries, which have no mByte. Otherwise
     * the int view is created once and reused.
     */
    private IntBuffer getStorageIntBuffer(BufferStorage storage) {
        if (storage != null && storage.mByte != null) {
            if (storage.mInt == null) {
                storage.mInt = storage.mByte.asIntBuffer();
            }
            return storage.mInt;
        }
        return null;
    }

    private FloatBuffer getStorageFloatBuffer(BufferStorage storage) {
        if (storage != null && storage.mByte != null) {
            if (storage.mFloat == null) {
                storage.mFloat = storage.mByte.asFloatBuffer();
            }
            return storage.mFloat;
        }
        return null;
    }

    /**
     * A name the geometry has no buffer for is not cached, so it is looked up again on every call.
     */
    private BufferStorage getVertexBufferStorage(String descName) {
        BufferStorage storage = mCache.get(descName);
        if (storage == null) {
            ByteBuffer bb = mGeometry.getVertexBuffer(descName);
            if (bb != null) {
                storage = new BufferStorage();
                storage.mByte = bb;
                storage.mMutable = mGeometry.isMappable(descName);
                mCache.put(descName, storage);
            }
        }
        return storage;
    }

    /**
     * Returns null when the geometry has no interleaved data for the name; only a found part is
     * cached.
     */
    private BufferStorage getPartVertexBufferStorage(String descName) {
        BufferStorage storage = mCache.get(descName);
        if (storage == null) {
            PartVertexBuffer pb = mGeometry.getPartVertexBuffer(descName);
            if (pb == null) {
                return null;
            }
            storage = new BufferStorage();
            storage.mPartBuffer = pb;
            storage.mMutable = mGeometry.isMappable(descName);
            mCache.put(descName, storage);
        }
        return storage;
    }

    /**
     * Rewinds or drops every cached view: the index buffer first, then each attribute.
     */
    void flush() {
        mIndexStorage.flush();
        for (BufferStorage storage : mCache.values()) {
            storage.flush();
        }
    }

    /**
     * A vertex attribute stored interleaved with other vertex attributes
     * in a shared buffer.
     */
    public static class PartVertexBuffer {
        private ByteBuffer mCompositBuffer;
        private int mOffset;
        private int mStride;

        private PartVertexBuffer(ByteBuffer compositBuffer, int offset, int stride) {
            mCompositBuffer = compositBuffer;
            mOffset = offset;
            mStride = stride;
        }

        /** ByteBuffer containing all the interleaved vertex attribute data */
        public ByteBuffer getCompositBuffer() {
        	return mCompositBuffer;
        }
        
        /** The byte distance between consecutive instances of this vertex attribute */
        public int getStride() {
        	return mStride;
        }
        
        /** The byte offset within the given ByteBuffer to the portion of this interleaved data */
        public int getOffset() {
        	return mOffset;
        }
    }
}
