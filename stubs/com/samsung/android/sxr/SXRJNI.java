// Stand-in for the SXR renderer's native bridge (SWIG SXRJNI over a native library that does not ship).
// It keeps in Java, per native handle, the state the wrappers read back: node transforms, visibility,
// opacity, masks, flags and properties; posts effects keep their viewport. Nothing is drawn here.
package com.samsung.android.sxr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class SXRJNI {
    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, NodeState> sNodes = new HashMap<>();
    private static final Map<Long, Integer> sIntProperties = new HashMap<>();
    private static final Map<Long, float[]> sViewports = new HashMap<>();

    private SXRJNI() {
    }

    static final class NodeState {
        SXRVector3f position = new SXRVector3f();
        SXRQuaternion rotation = new SXRQuaternion();
        SXRVector3f scale = new SXRVector3f(1, 1, 1);
        SXRVector3f pivot = new SXRVector3f();
        boolean visible = true;
        float opacity = 1f;
        long visibilityMask = -1L;
        int renderingOrder;
        int blendMode;
        float[] color = {1f, 1f, 1f, 1f};
        boolean lightReceiving = true;
        boolean shadowCasting;
        boolean shadowReceiving;
        boolean doubleSidedShadow;
        float fixedBias;
        float normalBias;
        boolean nonRemovable;
        final Map<String, SXRProperty> properties = new HashMap<>();
    }

    private static long newHandle() {
        return sNextHandle.getAndIncrement();
    }

    private static synchronized NodeState node(long ptr) {
        return sNodes.computeIfAbsent(ptr, k -> new NodeState());
    }

    static int CheckDepth(int layers) {
        return Math.max(1, layers);
    }

    // ---- SXRNode
    static synchronized long new_SXRNode(boolean assignNativeHandle) {
        long ptr = newHandle();
        sNodes.put(ptr, new NodeState());
        return ptr;
    }

    static synchronized void delete_SXRNode(long ptr) {
        sNodes.remove(ptr);
    }

    /**
     * Empty here, as are the other scene-graph, material, geometry-generator and post-effect
     * target calls in this class that have no body; in the library's SWIG bridge these methods are
     * declared native and the call reaches the native renderer, while here nothing is added,
     * removed or recorded.
     */
    static void SXRNode_addNodeNative(long ptr, SXRNode self, long childPtr, SXRNode child, int index) {
    }

    static void SXRNode_removeNodeNative(long ptr, SXRNode self, long childPtr, SXRNode child) {
    }

    static void SXRNode_removeAllNodesNative(long ptr, SXRNode self) {
    }

    static SXRVector3f SXRNode_getPosition(long ptr, SXRNode self) {
        return new SXRVector3f(node(ptr).position);
    }

    static void SXRNode_setPosition(long ptr, SXRNode self, float x, float y, float z) {
        node(ptr).position = new SXRVector3f(x, y, z);
    }

    static SXRQuaternion SXRNode_getRotation(long ptr, SXRNode self) {
        SXRQuaternion q = node(ptr).rotation;
        return new SXRQuaternion(q.x, q.y, q.z, q.w);
    }

    /** Euler angles in degrees, applied in Y, X, Z order. */
    static void SXRNode_setRotation__SWIG_0(long ptr, SXRNode self, float x, float y, float z) {
        node(ptr).rotation = SXRQuaternion.createRotationEuler((float) Math.toRadians(x), (float) Math.toRadians(y),
                (float) Math.toRadians(z), SXRRotationOrder.YXZ);
    }

    /** The four components in the order every caller passes them: x, y, z, w. */
    static void SXRNode_setRotation__SWIG_1(long ptr, SXRNode self, float x, float y, float z, float w) {
        node(ptr).rotation = new SXRQuaternion(x, y, z, w);
    }

    static SXRVector3f SXRNode_getScale(long ptr, SXRNode self) {
        return new SXRVector3f(node(ptr).scale);
    }

    static void SXRNode_setScale(long ptr, SXRNode self, float x, float y, float z) {
        node(ptr).scale = new SXRVector3f(x, y, z);
    }

    static SXRVector3f SXRNode_getPivot(long ptr, SXRNode self) {
        return new SXRVector3f(node(ptr).pivot);
    }

    static void SXRNode_setPivot(long ptr, SXRNode self, float x, float y, float z) {
        node(ptr).pivot = new SXRVector3f(x, y, z);
    }

    static SXRMatrix4f SXRNode_getLocalTransform(long ptr, SXRNode self) {
        NodeState s = node(ptr);
        return SXRMatrix4f.compose(s.position, s.rotation, s.scale);
    }

    static void SXRNode_setLocalTransform(long ptr, SXRNode self, SXRMatrix4f m) {
        NodeState s = node(ptr);
        s.position = m.getTranslation();
        s.scale = new SXRVector3f(
                len(m.getElement(0), m.getElement(1), m.getElement(2)),
                len(m.getElement(4), m.getElement(5), m.getElement(6)),
                len(m.getElement(8), m.getElement(9), m.getElement(10)));
        s.rotation = m.getQuaternion();
    }

    private static float len(float a, float b, float c) {
        return (float) Math.sqrt(a * a + b * b + c * c);
    }

    static SXRMatrix4f SXRNode_getWorldTransform(long ptr, SXRNode self) {
        SXRMatrix4f local = SXRNode_getLocalTransform(ptr, self);
        SXRNode parent = self == null ? null : self.getParent();
        if (parent == null) {
            return local;
        }
        return parent.getWorldTransform().multiply(local);
    }

    static void SXRNode_setWorldTransform(long ptr, SXRNode self, SXRMatrix4f m) {
        SXRNode parent = self == null ? null : self.getParent();
        SXRMatrix4f local = new SXRMatrix4f(m.toArray());
        if (parent != null) {
            local = parent.getWorldTransform().inverse().multiply(local);
        }
        SXRNode_setLocalTransform(ptr, self, local);
    }

    /**
     * Every call gives a new box with both corners at the origin, whatever geometry or properties
     * the node has, since no geometry is kept per node here.
     */
    static SXRBox3f SXRNode_getBoundingBox(long ptr, SXRNode self) {
        return new SXRBox3f();
    }

    static SXRBox3f SXRNode_getWorldBoundingBox(long ptr, SXRNode self) {
        SXRVector3f t = SXRNode_getWorldTransform(ptr, self).getTranslation();
        return new SXRBox3f(new SXRVector3f(t), new SXRVector3f(t));
    }

    static float SXRNode_getOpacity(long ptr, SXRNode self) {
        return node(ptr).opacity;
    }

    static void SXRNode_setOpacity(long ptr, SXRNode self, float opacity) {
        node(ptr).opacity = opacity;
    }

    static boolean SXRNode_getVisibility(long ptr, SXRNode self) {
        return node(ptr).visible;
    }

    static void SXRNode_setVisibility(long ptr, SXRNode self, boolean visible) {
        node(ptr).visible = visible;
    }

    static long SXRNode_getVisibilityMask(long ptr, SXRNode self) {
        return node(ptr).visibilityMask;
    }

    static void SXRNode_setVisibilityMask(long ptr, SXRNode self, long mask) {
        node(ptr).visibilityMask = mask;
    }

    static int SXRNode_getRenderingOrder(long ptr, SXRNode self) {
        return node(ptr).renderingOrder;
    }

    static void SXRNode_setRenderingOrder(long ptr, SXRNode self, int order) {
        node(ptr).renderingOrder = order;
    }

    static void SXRNode_setBlendMode(long ptr, SXRNode self, int mode) {
        node(ptr).blendMode = mode;
    }

    static void SXRNode_setColor(long ptr, SXRNode self, float r, float g, float b, float a) {
        node(ptr).color = new float[]{r, g, b, a};
    }

    static boolean SXRNode_isLightReceivingEnabled(long ptr, SXRNode self) {
        return node(ptr).lightReceiving;
    }

    static void SXRNode_setLightReceiving(long ptr, SXRNode self, boolean enabled) {
        node(ptr).lightReceiving = enabled;
    }

    static boolean SXRNode_isShadowCastingEnabled(long ptr, SXRNode self) {
        return node(ptr).shadowCasting;
    }

    static void SXRNode_setShadowCasting(long ptr, SXRNode self, boolean enabled) {
        node(ptr).shadowCasting = enabled;
    }

    static boolean SXRNode_isShadowReceivingEnabled(long ptr, SXRNode self) {
        return node(ptr).shadowReceiving;
    }

    static void SXRNode_setShadowReceiving(long ptr, SXRNode self, boolean enabled) {
        node(ptr).shadowReceiving = enabled;
    }

    static boolean SXRNode_isDoubleSidedShadowEnabled(long ptr, SXRNode self) {
        return node(ptr).doubleSidedShadow;
    }

    static void SXRNode_setDoubleSidedShadow(long ptr, SXRNode self, boolean enabled) {
        node(ptr).doubleSidedShadow = enabled;
    }

    static void SXRNode_setShadowDepthBias(long ptr, SXRNode self, float fixedBias, float normalBias) {
        NodeState s = node(ptr);
        s.fixedBias = fixedBias;
        s.normalBias = normalBias;
    }

    static float SXRNode_getShadowDepthFixedBias(long ptr, SXRNode self) {
        return node(ptr).fixedBias;
    }

    static float SXRNode_getShadowDepthNormalBias(long ptr, SXRNode self) {
        return node(ptr).normalBias;
    }

    static void SXRNode_setNonRemovable(long ptr, SXRNode self, boolean nonRemovable) {
        node(ptr).nonRemovable = nonRemovable;
    }

    static void SXRNode_setProperty(long ptr, SXRNode self, String key, long propPtr, SXRProperty value) {
        node(ptr).properties.put(key, value);
    }

    /**
     * Removing by id does nothing here, so a property set by key stays in the node's map until it
     * is removed by that key.
     */
    static void SXRNode_removeProperty__SWIG_0(long ptr, SXRNode self, int id) {
    }

    static void SXRNode_removeProperty__SWIG_1(long ptr, SXRNode self, String key) {
        node(ptr).properties.remove(key);
    }

    static void SXRNode_setGeometryGenerator(long ptr, SXRNode self, long genPtr, SXRGeometry generator) {
    }

    static void SXRNode_addMaterial(long ptr, SXRNode self, long matPtr, SXRMaterialNative material) {
    }

    static void SXRNode_removeMaterial(long ptr, SXRNode self, long matPtr, SXRMaterialNative material) {
    }

    /**
     * No animation is registered or run here: every call returns 0, and the suspend, resume and
     * remove calls below do nothing.
     */
    static int SXRNode_addAnimation(long ptr, SXRNode self, long animPtr, SXRAnimation animation, long listenerPtr,
            SXRAnimationNativeListener listener, long interpolatorPtr, long timingPtr, SXRAnimationTimingFunction timing) {
        return 0;
    }

    static void SXRNode_removeAllAnimations(long ptr, SXRNode self) {
    }

    static void SXRNode_removeAnimation(long ptr, SXRNode self, int id) {
    }

    static void SXRNode_suspendAnimation(long ptr, SXRNode self, int id) {
    }

    static void SXRNode_suspendAllAnimations(long ptr, SXRNode self) {
    }

    static void SXRNode_resumeAnimation(long ptr, SXRNode self, int id) {
    }

    static void SXRNode_resumeAllAnimations(long ptr, SXRNode self) {
    }

    /** No geometry is traced: the ray hits nothing. */
    static void SXRNode_traceRayNative(long ptr, SXRNode self, SXRRay ray, long listenerPtr,
            SXRTraceRayListenerBase listener, long handlerPtr, SXRNode handler, boolean synchronous) {
    }

    // ---- SXRProperty / SXRIntProperty
    static long new_SXRProperty() {
        return newHandle();
    }

    static void delete_SXRProperty(long ptr) {
        synchronized (SXRJNI.class) {
            sIntProperties.remove(ptr);
        }
    }

    static long SXRProperty_getHandle(long ptr, SXRProperty self) {
        return ptr;
    }

    static long new_SXRIntProperty() {
        return newHandle();
    }

    static synchronized int SXRIntProperty_get(long ptr, SXRIntProperty self) {
        Integer v = sIntProperties.get(ptr);
        return v == null ? 0 : v;
    }

    static synchronized void SXRIntProperty_set(long ptr, SXRIntProperty self, int v) {
        sIntProperties.put(ptr, v);
    }

    // ---- SXRPostEffect
    static long new_SXRPostEffect() {
        return newHandle();
    }

    static synchronized void delete_SXRPostEffect(long ptr) {
        sViewports.remove(ptr);
    }

    static long SXRPostEffect_getHandle(long ptr, SXRPostEffect self) {
        return ptr;
    }

    static void SXRPostEffect_setMaterial(long ptr, SXRPostEffect self, long matPtr, SXRMaterialNative material) {
    }

    static void SXRPostEffect_setRenderTarget(long ptr, SXRPostEffect self, long rtPtr, SXRRenderTarget target) {
    }

    static synchronized void SXRPostEffect_setViewport(long ptr, SXRPostEffect self, float x, float y, float w, float h) {
        sViewports.put(ptr, new float[]{x, y, w, h});
    }

    static synchronized void SXRPostEffect_resetViewport(long ptr, SXRPostEffect self) {
        sViewports.remove(ptr);
    }

    static synchronized SXRVector2f SXRPostEffect_getViewportPosition(long ptr, SXRPostEffect self) {
        float[] v = sViewports.get(ptr);
        return v == null ? new SXRVector2f(0, 0) : new SXRVector2f(v[0], v[1]);
    }

    static synchronized SXRVector2f SXRPostEffect_getViewportSize(long ptr, SXRPostEffect self) {
        float[] v = sViewports.get(ptr);
        return v == null ? new SXRVector2f(1, 1) : new SXRVector2f(v[2], v[3]);
    }

    // ---- SXRImageLoaderFactory: images are decoded with the platform decoder.
    static Bitmap SXRImageLoaderFactory_decodeBitmap(InputStream in, int assetType) {
        return BitmapFactory.decodeStream(in);
    }

    static boolean SXRImageLoaderFactory_decodeAndSet(InputStream in, int assetType, long propPtr,
            SXRBitmapTexture2DProperty props, int level) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        if (bitmap == null || props == null) {
            return false;
        }
        props.setBitmap(bitmap);
        return true;
    }

    static SXRBitmapTexture2DProperty SXRImageLoaderFactory_decodeTexture(InputStream in, int assetType) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return bitmap == null ? null : new SXRBitmapTexture2DProperty(bitmap);
    }

    static SXRCubeMapTextureProperty SXRImageLoaderFactory_decodeCubemap(InputStream in, int assetType) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return bitmap == null ? null : new SXRCubeMapTextureProperty(bitmap);
    }

    static SXRTexture3DProperty SXRImageLoaderFactory_decodeTexture3D(InputStream in, int layers, int assetType) {
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        return bitmap == null ? null : new SXRTexture3DProperty(bitmap, layers);
    }

    // ---- SXRIndexBuffer: keeps its index count.
    private static final Map<Long, Integer> sIndexCounts = new HashMap<>();

    static synchronized long new_SXRIndexBuffer(int bytesPerIndex, int numIndices, int numIndexSets, int setStride,
            int usage) {
        long ptr = newHandle();
        sIndexCounts.put(ptr, numIndices);
        return ptr;
    }

    static synchronized void SXRIndexBuffer_setSize(long ptr, SXRIndexBuffer self, int numIndices) {
        sIndexCounts.put(ptr, numIndices);
    }

    static synchronized int SXRIndexBuffer_getIndexCount(long ptr, SXRIndexBuffer self) {
        Integer count = sIndexCounts.get(ptr);
        return count == null ? 0 : count;
    }
}
