/*
 * Holds a scene graph under a hidden SceneRoot that owns the surface and has two children, the
 * user root node mRoot and the camera, and adds suspend and resume, picking and screenshots on top
 * of it. The public node methods all forward to mRoot, so they never reach the camera. Suspend and
 * resume keep a flag and send one event down mRoot's subtree only when the flag changes. Picking
 * gets a ray from a camera, applies the mask options, and traces it through the whole SceneRoot
 * with a pooled NodePicker. Screenshots are handed to the scene camera.
 */
package com.samsung.android.sxr;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Subclasses provide destroy and the default viewport handling that updateViewport runs before
 * calling the listener.
 */
abstract public class SXRScene {
    SXRNodeCamera mCamera;
    protected SXRNode mScene;
    protected SXRNode mRoot;
    /**
     * Starts true, so a suspend() before the first resume() does nothing, and the first resume()
     * sends EVENT_RESUME.
     */
    private boolean mIsSuspended = true;
    private SXRViewportUpdateListener mViewUpdateListener;

    abstract void destroy();

    public static class PickingOptions {
        /**
         * All 64 bits are set, so by default the ray accepts every visibility mask, the same as
         * pickNode with a null config.
         */
        public long mMask = 0xffffffffffffffffL;
        public boolean mIntersectGeometry = true;
        public PickingOptions() {
        }
        public PickingOptions(long mask, boolean intersect) {
            mMask = mask;
            mIntersectGeometry = intersect;
        }
    }

    SXRScene(SXRNodeCamera camera, SXRSurface surface) {
        mCamera = camera;
        mRoot = new SXRNode();
        mRoot.mVisibleAsParent = false;
        mScene = new SceneRoot(surface);
        // The camera is added to the SceneRoot and not to mRoot, so it is a sibling of the user
        // content.
        mScene.addNode(mRoot);
        mScene.addNode(mCamera);
    }

    public SXRNodeCamera getCamera() {
        return mCamera;
    }

    public void setViewportUpdateListener(SXRViewportUpdateListener listener) {
        mViewUpdateListener = listener;
    }

    public SXRViewportUpdateListener getViewportUpdateListener() {
        return mViewUpdateListener;
    }

    void updateViewport(float width, float height) {
        // The default handling runs before the listener, so the listener sees the viewport after
        // the defaults are applied.
        updateViewportDefault(width, height);
        if (mViewUpdateListener != null) {
            mViewUpdateListener.onViewportUpdate(width, height);
        }
    }

    abstract void updateViewportDefault(float width, float height);

    void configCamera(boolean colorClear, boolean depthClear,
            boolean stencilClear) {
        // The camera's current clear color and stencil value are passed back unchanged, so only
        // the enable flags change.
        mCamera.setClearColor(colorClear, mCamera.getClearColor());
        mCamera.setClearDepth(depthClear);
        mCamera.setClearStencil(stencilClear, mCamera.getClearStencil());
    }

    public void suspend() {
        if (!mIsSuspended) {
            mIsSuspended = true;
            mRoot.dispatchEvent(SXRNode.EVENT_SUSPEND, true);
        }
    }

    public void resume() {
        if (mIsSuspended) {
            mIsSuspended = false;
            mRoot.dispatchEvent(SXRNode.EVENT_RESUME, true);
        }
    }

    public boolean isSuspended() {
        return mIsSuspended;
    }

    public void addNode(SXRNode node) {
        // Forwards -1 as the index and leaves its meaning to mRoot.addNode.
        addNode(node, -1);
    }

    public void addNode(SXRNode node, int index) {
        mRoot.addNode(node, index);
    }

    public void removeNode(SXRNode node) {
        mRoot.removeNode(node);
    }

    public void removeChildren() {
        mRoot.removeChildren();
    }

    public List<SXRNode> getChildren() {
        return mRoot.getChildren();
    }

    public SXRNode findNode(String nodeName) {
        return mRoot.findNode(nodeName);
    }

    public List<SXRNode> findAllNodes(String nodeName) {
        return mRoot.findAllNodes(nodeName);
    }

    public void forEach(Consumer<SXRNode> consumer) {
        mRoot.forEach(consumer);
    }

    static class SceneRoot extends SXRNode {
        protected SXRSurface mSurface;

        SceneRoot(SXRSurface surface) {
            super(true);
            mSurface = surface;
            mVisibleAsParent = false;
        }

        @Override
        SXRSurface getSurface() {
            return mSurface;
        }

        void setRenderingOrder(int order)
        {
            SXRNode.setRenderingOrder(this, order);
        }
    }

    /**
     * Captures the scene through the scene camera into the given bitmap.
     *
     * @param bitmap  the target bitmap
     * @param options the screenshot options
     */
    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options) {
        mCamera.makeScreenShot(bitmap, options);
    }

    /**
     * Similar to {@link SXRScene#makeScreenShot(Bitmap, SXRScreenshotOptions)}
     * but the result is reported to the {@code listener}.
     *
     * @param bitmap
     * @param options
     * @param listener
     */
    public void makeScreenShot(Bitmap bitmap, SXRScreenshotOptions options,
            SXRBitmapScreenshotListener listener) {
        mCamera.makeScreenShot(bitmap, options, listener);
    }

    /**
     * Captures the scene through the scene camera into a texture.
     * @param options the screenshot options
     * @return {@link SXRTextureBitmap} holding the screenshot
     */
    public SXRTextureBitmap makeScreenShot(SXRScreenshotOptions options) {
        return mCamera.makeScreenShot(options);
    }

    /**
     * Similar to {@link SXRScene#makeScreenShot(SXRScreenshotOptions)}
     * but the result texture is reported to the {@code listener}.
     *
     * @param options
     * @param listener the listener receiving the result texture
     */
    public void makeScreenShot(SXRScreenshotOptions options,
            SXRTextureScreenshotListener listener) {
        mCamera.makeScreenShot(options, listener);
    }

    public boolean pickNode(float x, float y, SXRPickCompletedCallback callback) {
        return pickNode(x, y, null, callback);
    }

    public boolean pickNode(float x, float y, PickingOptions options, SXRPickCompletedCallback callback) {
        return pickNode(mCamera, x, y, options, callback);
    }

    public boolean pickNode(SXRNodeCamera camera, float x, float y, PickingOptions options, SXRPickCompletedCallback callback) {
        // Traces from mScene rather than mRoot, so the ray runs over the whole graph under the
        // SceneRoot.
        return  pickNode(camera, mScene, x, y, options, callback);
    }

    static boolean pickNode(SXRNodeCamera camera, SXRNode scene, float x, float y,
                     PickingOptions config, SXRPickCompletedCallback callback) {
        SXRRay ray = camera.getRay(x, y);
        // A null config acts like a default PickingOptions, with the full mask and geometry
        // intersection turned on.
        if (config == null) {
            ray.setObjectVisibilityMask(0xffffffffffffffffL);
            ray.setIntersectGeometryEnabled(true);
        } else {
            ray.setObjectVisibilityMask(config.mMask);
            ray.setIntersectGeometryEnabled(config.mIntersectGeometry);
        }
        NodePicker picker = NodePicker.create(callback);
        // With no callback, the trace is run with false and mEventProcessed is read right after
        // it, so the picker can go back to the pool here.
        if (callback == null) {
            scene.traceRay(ray, picker, camera, false);
            boolean ret = picker.mEventProcessed;
            picker.recycle();
            return ret;
        } else {
            // With a callback, the picker is not recycled here and the result is not known yet, so
            // false is always returned. onCompleted reports the result and recycles the picker.
            scene.traceRay(ray, picker, camera, true);
            return false;
        }
    }

    /**
     * Pooled ray-trace listener that dispatches pick events to the hit nodes.
     */
    static class NodePicker extends SXRTraceRayListenerBase {
        private SXRNode.PickResult mPickResult = new SXRNode.PickResult();
        public boolean mEventProcessed = false;

        /**
         * A stack of up to four idle pickers, where mPoolIndex points at the top entry and is -1
         * when the stack is empty.
         */
        private static NodePicker[] mObjectPool = new NodePicker[4];
        private static int POOL_SIZE = 4;
        private static int mPoolIndex = -1;
        private ArrayList<Object> mContainer;
        private SXRPickCompletedCallback mCallback;

        private NodePicker() {
        }
        public static NodePicker create(SXRPickCompletedCallback callback) {
            NodePicker picker;
            // For example, after two recycles mPoolIndex is 1, so create takes slot 1 and lowers
            // the index to 0. On an empty pool it builds a new picker.
            if (mPoolIndex == -1) {
                picker = new NodePicker();
            } else {
                picker = mObjectPool[mPoolIndex];
                --mPoolIndex;
            }
            // The flag and callback are reset because a pooled picker still holds the values from
            // its last pick.
            picker.mEventProcessed = false;
            picker.mCallback = callback;
            return picker;
        }

        /**
         * The container is remembered so that onCompleted can take the picker out of it again.
         */
        public void addToContainer(ArrayList<Object> container){
            container.add(this);
            mContainer = container;
        }

        public void recycle()
        {
            mCallback = null;
            mContainer = null;
            // The node reference is cleared so that a picker in the pool does not keep the last
            // hit node alive.
            mPickResult.mNode = null;
            // When the pool is full (mPoolIndex is 3), the picker is not stored and is simply
            // dropped.
            if (mPoolIndex < POOL_SIZE - 1) {
                ++mPoolIndex;
                mObjectPool[mPoolIndex] = this;
            }
        }

        @Override
        public boolean onNode(long nativePointer,
                              float localX, float localY, float localZ,
                              float worldX, float worldY, float worldZ, float distance) {
            // Reuses one PickResult for every hit, filling in the local and world points and the
            // distance before dispatching.
            try {
                mPickResult.mLocalPoint.x = localX;
                mPickResult.mLocalPoint.y = localY;
                mPickResult.mLocalPoint.z = localZ;
                mPickResult.mWorldPoint.x = worldX;
                mPickResult.mWorldPoint.y = worldY;
                mPickResult.mWorldPoint.z = worldZ;
                // The lookup can yield null when no Java node is registered for the pointer. In
                // that case no event is sent and true is returned.
                mPickResult.mNode = (SXRNode)SGMemoryRegistrator.getInstance().GetObjectByPointer(nativePointer);
                mPickResult.mDistance = distance;
                if (mPickResult.mNode != null) {
                    // Returns false as soon as a node reports that it handled the pick.
                    // mEventProcessed is set first so the caller or callback can read it.
                    if (mPickResult.mNode.dispatchPickEvent(mPickResult)) {
                        mEventProcessed = true;
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                SXRException.handle(e, "NodePicker::onNode error: uncaught exception");
                // Any exception is reported through SXRException.handle, and the method then
                // returns false.
                return false;
            }
        }

        @Override
        public void onCompleted() {
            // The picker is removed from the container before the callback, so it is no longer
            // listed when the callback runs.
            if (mContainer != null) {
                mContainer.remove(this);
            }
            try {
                if (mCallback != null) {
                    mCallback.onPickCompleted(mEventProcessed);
                    // The picker is recycled only on the callback path, because the no-callback
                    // path in pickNode recycles it itself.
                    recycle();
                }
            } catch (Exception e) {
                SXRException.handle(e, "NodePicker::onCompleted error: uncaught exception");
            }
        }
    }

}
