package com.samsung.android.sxr;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The node of elements in the scene hierarchy that supports transform and attaching/detaching object in the hierarchy.
 */
public class SXRNode {
    public static final int EVENT_BEFORE_REMOVE = 1;
    public static final int EVENT_ADDED = 2;
    public static final int EVENT_SUSPEND = 3;
    public static final int EVENT_RESUME = 4;
    public static final int EVENT_ATTACHED_TO_SCENE = 5;
    public static final int EVENT_DETACHED_FROM_SCENE = 6;

    private String mName;
    private SXRNode mParent;
    private Object mTag;
    protected List<SXRNode> mChildArray;
    ArrayList<Object> mAsyncListeners;
    boolean mVisibleAsParent;
    boolean mAttachedToScene;
    PickListener mPickListener;
    SXRAnimationController mAnimationController;

    /**
     * The node starts not attached to a scene and visible as a parent; it is registered with
     * SGMemoryRegistrator under its native handle.
     */
    SXRNode(long cPtr, boolean cMemoryOwn)
    {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
        mChildArray = new ArrayList<SXRNode>();
        mAsyncListeners = new ArrayList<Object>();
        SGMemoryRegistrator.getInstance().Register(this, swigCPtr);
        mVisibleAsParent = true;
        mAttachedToScene = false;

    }

    static long getCPtr(SXRNode obj)
    {
        // A null node maps to native handle 0.
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void finalize() {
        // The native node is deleted only when this wrapper owns it. The ownership flag and handle
        // are cleared, so a second call does nothing.
        if (swigCPtr != 0)
        {
            if (swigCMemOwn)
            {
                swigCMemOwn = false;
                SXRJNI.delete_SXRNode(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public SXRNode()
    {
        // Goes through the deprecated constructor, so the new native node is owned by this wrapper
        // and deleted in finalize.
        this(false);
    }

    /**
     * Gets the name of this scene object.
     */
    public String getName() {
        return mName;
    }

    /**
     * Gets the parent node.
     * @return Parent node or null.
     */
    public SXRNode getParent() {
        // A parent whose mVisibleAsParent is false is reported as null, which also stops pick
        // bubbling in dispatchPickEvent at that point.
        return (mParent != null && mParent.mVisibleAsParent) ? mParent : null;
    }
    /**
     * Sets the name of this scene object.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Get the animation controller for this node
     * @return assocated animation controller
     */
    public SXRAnimationController getAnimationController() {
        // Created on first request; later calls return the same controller.
        if (mAnimationController == null) {
            mAnimationController = new SXRAnimationController(this);
        }
        return mAnimationController;
    }

    public PickListener getPickListener() {
        return mPickListener;
    }
    /**
     * Set a callback for when this node is hit by a PickRay.
     * @param pickListener Pick callback.
     */
    public void setPickListener(PickListener pickListener) {
        mPickListener = pickListener;
    }

    /**
     * Throws NullPointerException on a null listener before any native work is done.
     */
    void traceRay(final SXRRay ray, final SXRScene.NodePicker listener, final SXRNode hitNode, boolean synchronous) {
        Objects.requireNonNull(listener, "Parameter listener can't be null");
        traceRayNative(ray, listener, hitNode, synchronous);
        // When synchronous is true, the listener is handed to mAsyncListeners through
        // addToContainer. Otherwise onCompleted runs as soon as the native call returns.
        if (synchronous) {
            listener.addToContainer(mAsyncListeners);
        } else {
            listener.onCompleted();
        }
    }

    /**
     * Gets user data associated with the object.
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Sets user data associated with the object.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /********************************************************************************
     * Internal functions.
     ********************************************************************************/

    /**
     * Add an animation to this node.
     *
     * @param anim animation to add
     * @param listener native listener of the animation
     * @return ID to use with removeAnimation, removeAllAnimations, suspendAnimation,
     *         suspendAllAnimations, resumeAnimation and resumeAllAnimations
     */
    int addAnimation(SXRAnimation anim, SXRAnimationNativeListener listener)
    {
        // The interpolator and timing function are always taken from the animation itself.
        return addAnimation(anim, listener, anim.mValueInterpolatorHolder, anim.mTimingFunction);
    }

    /**
     * Set quaternion rotation of the node
     * @param quaternion rotation parameters of the node.
     */
    public void setRotation(SXRQuaternion quaternion) {
        setRotation(quaternion.x, quaternion.y, quaternion.z, quaternion.w);
    }

    /**
     * Set position of the node
     * @param translation Translation parameters of the node.
     */
    public void setPosition(SXRVector3f translation) {
        setPosition(translation.x, translation.y, translation.z);
    }

    /**
     * Set scale of the node
     * @param scale Scale parameters of the node.
     */
    public void setScale(SXRVector3f scale) {
        setScale(scale.x, scale.y, scale.z);
    }

    /**
     * Set pivot of the node
     * @param pivot Pivot parameters of the node.
     */
    public void setPivot(SXRVector3f pivot) {
        setPivot(pivot.x, pivot.y, pivot.z);
    }

    /**
     * Returns this node's child list.
     *
     * The list contains the node's children in insertion order as a new ArrayList,
     * so changing it does not change the node's children.
     *
     * @return a new {@link ArrayList}{@code <}{@link SXRNode}{@code >}
     *         of the current child nodes
     */
    public List<SXRNode> getChildren() {
        return new ArrayList<>(mChildArray);
    }

    /**
     * Remove a child node from its parent node.
     */
    public void removeFromParent() {
        // Uses mParent rather than getParent, so removal still works under a parent hidden by
        // mVisibleAsParent. A node without a parent is left unchanged.
        if (mParent != null) {
            mParent.removeNode(this);
        }
    }

    public SXRNode findNode(String name) {
        // Search order is this node, then its direct children, then each child's subtree
        // depth-first. Names are compared with Objects.equals, so a null name matches a node whose
        // name is null.
        if (Objects.equals(mName, name)) {
            return this;
        }
        for(SXRNode child: mChildArray) {
            if (Objects.equals(child.mName, name)) {
                return child;
            }
        }
        for(SXRNode child: mChildArray) {
            // findChildNode tests the child's descendants, not the child itself, which the loop
            // above has already checked.
            SXRNode node = findChildNode(child, name);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /**
     * Finds this node and all its descendants that have a certain name.
     *
     * To search all nodes in a scene, specify the root node.
     *
     * @param name      name to look for.
     *
     * @return A collection of nodes with the specified name, empty if name is null.
     */
    public List<SXRNode> findAllNodes(String name) {
        ArrayList<SXRNode> modelNodes = new ArrayList<SXRNode>();
        if (name != null) {
            findAllNodes(this, name, modelNodes);
        }
        return modelNodes;
    }

    /**
     * Visits this node and all its descendants
     * @param consumer some class implementing {@link Consumer} to process
     *                 each node
     */
    public void forEach(Consumer<SXRNode> consumer) {
        // Pre-order: a parent is visited before its children. The consumer must not add or remove
        // children of visited nodes, because the live child lists are being iterated.
        consumer.accept(this);
        for(SXRNode child: mChildArray) {
            child.forEach(consumer);
        }
    }

    /**
     * Add a child to the end of the list
     * @param child node to add
     */
    public void addNode(SXRNode child) {
        addNode(child, -1);
    }

    /**
     * Add a child node at a given location
     * @param child node to add
     * @param index location in list of children to insert the node before
     */
    public void addNode(SXRNode child, int index) {
        // A negative or out-of-range index appends the child.
        Objects.requireNonNull(child, "Parameter node can't be null");
        final SXRNode oldParent = child.mParent;
        final int size = mChildArray.size();
        boolean reParent = true;

        if (oldParent == this) {
            reParent = false;
        }
        // When the child already belongs to this node, it is removed before it is reinserted, so
        // the list is one shorter at insertion time. Example: 3 children, moving one with index 3
        // clamps to 2. List.add(2) on the remaining 2 elements appends, while add(3) would throw.
        int adjustedSize = size;
        if (!reParent) {
            --adjustedSize;
        }
        if ((index < 0) || (index > adjustedSize)) {
            index = adjustedSize;
        }
        // Before-remove and scene-detach events fire before the native move. In this case the
        // later attachedToScene(false) call sees no change and fires nothing.
        if (oldParent != null && reParent) {
            child.dispatchEvent(EVENT_BEFORE_REMOVE, false);
            if (child.mAttachedToScene && !mAttachedToScene) {
                child.attachedToScene(false);
            }
        }
        // The native tree is updated before the Java child lists, and the index passed is the
        // adjusted one.
        addNodeNative(child, index);
        if (oldParent != null) {
            oldParent.mChildArray.remove(child);
            child.mParent = null;
        }
        mChildArray.add(index, child);
        child.mParent = this;
        // Moving a node within the same parent fires no events and leaves its scene state
        // unchanged.
        if (reParent) {
            child.dispatchEvent(EVENT_ADDED, false);
            child.attachedToScene(mAttachedToScene);
        }
    }

    /**
     * Remove the given child node from the hierarchy
     * @param child node to remove
     */
    public void removeNode(SXRNode child) {
        // A node that is not a child of this node is ignored.
        int index = mChildArray.indexOf(child);
        if (index >= 0) {
            // EVENT_BEFORE_REMOVE fires while the child is still listed and still has this node as
            // its parent.
            child.dispatchEvent(EVENT_BEFORE_REMOVE, false);
            mChildArray.remove(index);
            removeNodeNative(child);
            child.attachedToScene(false);
            child.mParent = null;
        }
    }

    /**
     * Remove all child nodes from this node
     */

    public void removeChildren() {
        // All before-remove events fire first, then one native call drops every child, then each
        // child is detached and unparented.
        if (!mChildArray.isEmpty()) {
            for (SXRNode child : mChildArray) {
                child.dispatchEvent(EVENT_BEFORE_REMOVE, false);
            }
            removeAllNodesNative();
            for (SXRNode child : mChildArray) {
                child.attachedToScene(false);
                child.mParent = null;
            }
            mChildArray.clear();
        }
    }

    /**
     * Tells if this node is currently added directly or indirectly to a scene.
     */
    public boolean isAttachedToScene() {
        return mAttachedToScene;
    }
    /**
     * Set attached to scene
     * @param inTheScene true if this node is attached to a scene, false otherwise
     */
    final void attachedToScene(boolean inTheScene) {
        // Events fire only when the state changes. Recursion carries the new state to the whole
        // subtree, so a subtree shares its root's attached flag.
        if (mAttachedToScene != inTheScene) {
            mAttachedToScene = inTheScene;
            onEvent(inTheScene ? EVENT_ATTACHED_TO_SCENE : EVENT_DETACHED_FROM_SCENE);
            for (SXRNode child: mChildArray) {
                child.attachedToScene(inTheScene);
            }
        }
    }

    /**
     * Gets the rendering surface that the node is associated with,
     * as given by its parent.
     *
     * @return A surface associated with this node, or null if the node has no parent
     * @see #isAttachedToScene
     */
    SXRSurface getSurface() {
        // Walks mParent directly, so a parent hidden by mVisibleAsParent still passes its surface
        // down. Returns null at a node with no parent.
        SXRNode parent = mParent;
        return (parent == null) ? null : parent.getSurface();
    }

    /**
     * Respond to an event sent to this node.
     * @param event    ID of the event, one of the EVENT_ constants
     */
    protected void onEvent(int event) {
    }

    /**
     * Generate an event. Invokes onEvent for this node and, if requested,
     * for all its descendants.
     * @param event    ID of the event, one of the EVENT_ constants
     * @param recurse  true to recuse into children and invoke onEvent for them
     * @see #onEvent(int)
     */
    final void dispatchEvent(int event, boolean recurse) {
        // This node's handler runs before any descendant's handler.
        onEvent(event);
        if (!recurse) return;
        for (SXRNode child : mChildArray) {
            child.dispatchEvent(event, true);
        }
    }

    /**
     * Respond to a pick event. The pick listener of this node gets the callback
     * first; if it does not handle the event, it is passed on to the parent.
     * @param result Context of the pick operation packaged as a result object
     * @return True if some node handled the event, false otherwise.
     */
    final boolean dispatchPickEvent(PickResult result) {
        // The event bubbles up through getParent until some listener returns true. It stops at the
        // first parent that is hidden or missing.
        if (mPickListener != null && mPickListener.onPick(this, result)) {
            return true;
        }
        SXRNode parent = getParent();
        return ((parent != null) && parent.dispatchPickEvent(result));
    }

    /**
     * Context information used by {@link PickListener}
     * @see PickListener#onPick(SXRNode, PickResult)
     */
    public static class PickResult
    {
        float mDistance;
        SXRNode mNode;
        /**
         * The getters return these instances themselves, so changes made by a caller show up in
         * this result.
         */
        SXRVector3f mLocalPoint = new SXRVector3f();
        SXRVector3f mWorldPoint = new SXRVector3f();

        PickResult() {};
        /**
         * Gets the scene object closest to the ray origin which has a collider and is facing the ray origin.
         * @return The scene object whose collider is the first to intersect with the ray.
         */
        public SXRNode getNode() {
            return mNode;
        }
        /**
         * Gets the hit point in the scene object's coordinate system which is the closest
         * to the ray origin.
         * @return The point where the pick ray and one of the scene objects collider shapes
         * first intersect. The point is in the coordinate system of the scene object closest to
         * the ray origin.
         */
        public SXRVector3f getLocalPoint() {
            return mLocalPoint;
        }

        /**
         * Gets the hit point in world coordinates
         * which is the closest to the ray origin.
         * @return The point where the pick ray and one of the scene objects collider shapes
         * first intersect.
         */
        public SXRVector3f getWorldPoint() {
            return mWorldPoint;
        }

        /**
         * Gets the hit distance of this scene object from the ray origin.
         * @return The distance from the ray origin of the point where the pick ray intersected
         * with the scene object closest to the ray origin.
         */
        public float getDistance() {
            return mDistance;
        }
    }

    /**
     * Interface called by {@link #dispatchPickEvent(PickResult)}
     * when a pick event occurs on the node the {@code PickListener} is attached to.
     */
    @FunctionalInterface
    public interface PickListener
    {
        /**
         * Callback indicating a pick ray has hit a pickable {@link SXRNode}.
         * @param hitNode Node where a particular pick ray has hit meshes.
         * @param result  Context information about the pick event.
         * @return true if the event was handled
         */
        abstract boolean onPick(SXRNode hitNode, PickResult result);
    }

    /**
     * Pre-order collection into modelNodes. A null name matches nodes whose name is null, and only
     * the public overload filters that case out.
     */
    static void findAllNodes(SXRNode node, String name, List<SXRNode> modelNodes) {
        if (Objects.equals(node.getName(), name)) {
            modelNodes.add(node);
        }
        for (SXRNode child: node.mChildArray) {
            findAllNodes(child, name, modelNodes);
        }
    }

    static SXRNode findChildNode(SXRNode root, String name) {
        for (SXRNode childNode: root.mChildArray) {
            if (Objects.equals(childNode.mName, name)) {
                return childNode;
            }

            SXRNode _node = findChildNode(childNode, name);
            if (_node != null) {
                return _node;
            }
        }
        return null;
    }


    static final class MaterialHandler implements SXRMaterial.PropertyContainer
    {
        private SXRNode mNode;

        public MaterialHandler(SXRNode node) {
            mNode = node;
        }
        @Override
        public void add(String key, SXRProperty value) {
            // Only these two keys, each with its matching property type, go to dedicated native
            // setters. A mismatched type falls through to setProperty like any other key.
            if (Objects.equals(key, "SGColor") && (value instanceof SXRVector4fProperty)) {
                final SXRVector4f color =((SXRVector4fProperty) value).get();
                setColor(color.x, color.y, color.z, color.w);
            } else if (Objects.equals(key, "SGBlendMode") && (value instanceof SXRIntProperty)) {
                setBlendMode(((SXRIntProperty) value).get());
            } else {
                mNode.setProperty(key, value);
            }
        }

        @Override
        public void remove(String key) {
            mNode.removeProperty(key);
        }

        @Override
        public void add(SXRMaterialNative ptr) {
            mNode.addMaterial(ptr);
        }

        @Override
        public void remove(SXRMaterialNative ptr) {
            mNode.removeMaterial(ptr);
        }

        @Override
        public void setColor(float r, float g, float b, float a) {
            SXRNode.setColor(mNode, r, g, b, a);
        }
        @Override
        public void setBlendMode(int mode) {
            SXRNode.setBlendMode(mNode, mode);
        }
    };

    /**
     * A null node is passed as handle 0.
     */
    static void setBlendMode(SXRNode node, int mode) {
        SXRJNI.SXRNode_setBlendMode(SXRNode.getCPtr(node), node, mode);
    }
    static void setColor(SXRNode node, float r, float g, float b, float a) {
        SXRJNI.SXRNode_setColor(SXRNode.getCPtr(node), node, r, g, b, a);
    }

    static void setRenderingOrder(SXRNode node, int renderingOrder) {
        SXRJNI.SXRNode_setRenderingOrder(SXRNode.getCPtr(node), node, renderingOrder);
    }

    static int getRenderingOrder(SXRNode node) {
        return SXRJNI.SXRNode_getRenderingOrder(SXRNode.getCPtr(node), node);
    }

    static void setLightReceiving(SXRNode node, boolean enabled) {
        SXRJNI.SXRNode_setLightReceiving(SXRNode.getCPtr(node), node, enabled);
    }

    static boolean isLightReceivingEnabled(SXRNode node) {
        return SXRJNI.SXRNode_isLightReceivingEnabled(SXRNode.getCPtr(node), node);
    }

    static void setShadowCasting(SXRNode node, boolean enabled) {
        SXRJNI.SXRNode_setShadowCasting(SXRNode.getCPtr(node), node, enabled);
    }

    static boolean isShadowCastingEnabled(SXRNode node) {
        return SXRJNI.SXRNode_isShadowCastingEnabled(SXRNode.getCPtr(node), node);
    }

    static void setShadowReceiving(SXRNode node, boolean enabled) {
        SXRJNI.SXRNode_setShadowReceiving(SXRNode.getCPtr(node), node, enabled);
    }

    static boolean isShadowReceivingEnabled(SXRNode node) {
        return SXRJNI.SXRNode_isShadowReceivingEnabled(SXRNode.getCPtr(node), node);
    }

    static void setDoubleSidedShadow(SXRNode node, boolean enabled) {
        SXRJNI.SXRNode_setDoubleSidedShadow(SXRNode.getCPtr(node), node, enabled);
    }

    static boolean isDoubleSidedShadowEnabled(SXRNode node) {
        return SXRJNI.SXRNode_isDoubleSidedShadowEnabled(SXRNode.getCPtr(node), node);
    }

    static void setShadowDepthBias(SXRNode node, float fixedBias, float normalBias) {
        SXRJNI.SXRNode_setShadowDepthBias(SXRNode.getCPtr(node), node, fixedBias, normalBias);
    }

    static float getShadowDepthFixedBias(SXRNode node) {
        return SXRJNI.SXRNode_getShadowDepthFixedBias(SXRNode.getCPtr(node), node);
    }

    static float getShadowDepthNormalBias(SXRNode node) {
        return SXRJNI.SXRNode_getShadowDepthNormalBias(SXRNode.getCPtr(node), node);
    }

    /**
     * Passes ownership of the created native node to this wrapper.
     */
    @Deprecated
    public SXRNode(boolean assignNativeHandle) {
        this(SXRJNI.new_SXRNode(assignNativeHandle), true);
    }

    public SXRVector3f getPosition() {
        return SXRJNI.SXRNode_getPosition(swigCPtr, this);
    }

    public void setRotation(float x, float y, float z) {
        SXRJNI.SXRNode_setRotation__SWIG_0(swigCPtr, this, x, y, z);
    }

    public SXRQuaternion getRotation() {
        return SXRJNI.SXRNode_getRotation(swigCPtr, this);
    }

    public SXRVector3f getScale() {
        return SXRJNI.SXRNode_getScale(swigCPtr, this);
    }

    public void setLocalTransform(SXRMatrix4f m) {
        SXRJNI.SXRNode_setLocalTransform(swigCPtr, this, m);
    }

    public SXRMatrix4f getLocalTransform() {
        return SXRJNI.SXRNode_getLocalTransform(swigCPtr, this);
    }

    public void setWorldTransform(SXRMatrix4f m) {
        SXRJNI.SXRNode_setWorldTransform(swigCPtr, this, m);
    }

    public SXRMatrix4f getWorldTransform() {
        return SXRJNI.SXRNode_getWorldTransform(swigCPtr, this);
    }

    public SXRBox3f getBoundingBox() {
        return SXRJNI.SXRNode_getBoundingBox(swigCPtr, this);
    }

    public SXRBox3f getWorldBoundingBox() {
        return SXRJNI.SXRNode_getWorldBoundingBox(swigCPtr, this);
    }

    public void setOpacity(float opacity) {
        SXRJNI.SXRNode_setOpacity(swigCPtr, this, opacity);
    }

    public float getOpacity() {
        return SXRJNI.SXRNode_getOpacity(swigCPtr, this);
    }

    public void setVisibility(boolean flag) {
        SXRJNI.SXRNode_setVisibility(swigCPtr, this, flag);
    }

    public boolean getVisibility() {
        return SXRJNI.SXRNode_getVisibility(swigCPtr, this);
    }

    void setProperty(String key, SXRProperty value) {
        SXRJNI.SXRNode_setProperty(swigCPtr, this, key, SXRProperty.getCPtr(value), value);
    }

    void removeProperty(int id) {
        SXRJNI.SXRNode_removeProperty__SWIG_0(swigCPtr, this, id);
    }

    void removeProperty(String key) {
        SXRJNI.SXRNode_removeProperty__SWIG_1(swigCPtr, this, key);
    }

    void setGeometryGenerator(SXRGeometry generator) {
        SXRJNI.SXRNode_setGeometryGenerator(swigCPtr, this, SXRGeometry.getCPtr(generator), generator);
    }

    void removeAllAnimations() {
        SXRJNI.SXRNode_removeAllAnimations(swigCPtr, this);
    }

    void removeAnimation(int id) {
        SXRJNI.SXRNode_removeAnimation(swigCPtr, this, id);
    }

    public void suspendAnimation(int id) {
        SXRJNI.SXRNode_suspendAnimation(swigCPtr, this, id);
    }

    public void suspendAllAnimations() {
        SXRJNI.SXRNode_suspendAllAnimations(swigCPtr, this);
    }

    public void resumeAnimation(int id) {
        SXRJNI.SXRNode_resumeAnimation(swigCPtr, this, id);
    }

    public void resumeAllAnimations() {
        SXRJNI.SXRNode_resumeAllAnimations(swigCPtr, this);
    }

    private void removeNodeNative(SXRNode child) {
        SXRJNI.SXRNode_removeNodeNative(swigCPtr, this, SXRNode.getCPtr(child), child);
    }

    private void removeAllNodesNative() {
        SXRJNI.SXRNode_removeAllNodesNative(swigCPtr, this);
    }

    public SXRVector3f getPivot() {
        return SXRJNI.SXRNode_getPivot(swigCPtr, this);
    }

    public void setVisibilityMask(long mask) {
        SXRJNI.SXRNode_setVisibilityMask(swigCPtr, this, mask);
    }

    public long getVisibilityMask() {
        return SXRJNI.SXRNode_getVisibilityMask(swigCPtr, this);
    }

    void addMaterial(SXRMaterialNative ptr) {
        SXRJNI.SXRNode_addMaterial(swigCPtr, this, SXRMaterialNative.getCPtr(ptr), ptr);
    }

    void removeMaterial(SXRMaterialNative ptr) {
        SXRJNI.SXRNode_removeMaterial(swigCPtr, this, SXRMaterialNative.getCPtr(ptr), ptr);
    }

    void setNonRemovable(boolean nonRemovable) {
        SXRJNI.SXRNode_setNonRemovable(swigCPtr, this, nonRemovable);
    }

    private void traceRayNative(SXRRay ray, SXRTraceRayListenerBase listener, SXRNode handlerSceneObject, boolean isSynchronized) {
        SXRJNI.SXRNode_traceRayNative(swigCPtr, this, ray, SXRTraceRayListenerBase.getCPtr(listener), listener, SXRNode.getCPtr(handlerSceneObject), handlerSceneObject, isSynchronized);
    }

    private int addAnimation(SXRAnimation animation, SXRAnimationNativeListener callback, SXRValueInterpolatorHolder
            valueInterpolator, SXRAnimationTimingFunction timingFunction) {
        return SXRJNI.SXRNode_addAnimation(swigCPtr, this, SXRAnimation.getCPtr(animation), animation, SXRAnimationNativeListener.getCPtr(callback), callback, SXRValueInterpolatorNative.getCPtr(valueInterpolator), SXRAnimationTimingFunction.getCPtr(timingFunction), timingFunction);
    }

    public void setPosition(float x, float y, float z) {
        SXRJNI.SXRNode_setPosition(swigCPtr, this, x, y, z);
    }

    public void setScale(float sx, float sy, float sz) {
        SXRJNI.SXRNode_setScale(swigCPtr, this, sx, sy, sz);
    }

    public void setPivot(float px, float py, float pz) {
        SXRJNI.SXRNode_setPivot(swigCPtr, this, px, py, pz);
    }

    public void setRotation(float x, float y, float z, float w) {
        SXRJNI.SXRNode_setRotation__SWIG_1(swigCPtr, this, x, y, z, w);
    }

    private void addNodeNative(SXRNode child, int index) {
        SXRJNI.SXRNode_addNodeNative(swigCPtr, this, SXRNode.getCPtr(child), child, index);
    }

    private boolean swigCMemOwn;
    long swigCPtr;
}
