// Stand-in for the sketchbook renderer's scene object: a node of the scene tree over one SXR node.
// It keeps its name, extensions, child objects and components; transforms and visibility live on
// the SXR node (read back through SBTransform).
package com.samsung.android.sdk.sketchbook.rendering.sceneobject;

import com.samsung.android.sdk.sketchbook.rendering.component.SBComponent;
import com.samsung.android.sdk.sketchbook.rendering.component.SBTransform;
import com.samsung.android.sxr.SXRNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public class SBSceneObject {
    private final SXRNode nativeObject;
    private final SBTransform transform;
    private final List<SBSceneObject> children = new ArrayList<>();
    private final List<SBComponent> components = new ArrayList<>();
    private SBSceneObject parent;
    private String extensions;

    public SBSceneObject() {
        this(new SXRNode());
    }

    public SBSceneObject(SXRNode nativeObject) {
        this.nativeObject = Objects.requireNonNull(nativeObject, "nativeObject is null");
        this.transform = new SBTransform(nativeObject);
        transform.onAttach(this);
    }

    public SXRNode getNativeObject() {
        return nativeObject;
    }

    public String getName() {
        return nativeObject.getName();
    }

    public void setName(String name) {
        nativeObject.setName(name);
    }

    public String getExtensions() {
        return extensions;
    }

    public void setExtensions(String extensions) {
        this.extensions = extensions;
    }

    public SBTransform getTransform() {
        return transform;
    }

    public SBSceneObject getParent() {
        return parent;
    }

    public List<SBSceneObject> getChildObjects() {
        return new ArrayList<>(children);
    }

    public void addChildObject(SBSceneObject child) {
        Objects.requireNonNull(child, "child is null");
        if (child.parent != null) {
            child.removeFromParent();
        }
        children.add(child);
        child.parent = this;
        nativeObject.addNode(child.nativeObject);
        TreeChangeListenerContainer.getInstance().onSceneObjectAdded(this, child);
    }

    public void removeChildObject(SBSceneObject child) {
        if (child == null || !children.remove(child)) {
            return;
        }
        child.parent = null;
        nativeObject.removeNode(child.nativeObject);
        TreeChangeListenerContainer.getInstance().onSceneObjectRemoved(this, child);
    }

    public void removeFromParent() {
        if (parent != null) {
            parent.removeChildObject(this);
        } else {
            nativeObject.removeFromParent();
        }
    }

    public void addComponent(SBComponent component) {
        components.add(component);
        component.onAttach(this);
    }

    public <T> T getComponent(Class<T> type) {
        if (type.isInstance(transform)) {
            return type.cast(transform);
        }
        for (SBComponent component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }

    public List<SBComponent> getComponents() {
        return new ArrayList<>(components);
    }

    public SXRNode findNativeObjectByName(String name) {
        return nativeObject.findNode(name);
    }

    public SBSceneObject findSceneObjectByName(String name) {
        if (Objects.equals(getName(), name)) {
            return this;
        }
        for (SBSceneObject child : children) {
            SBSceneObject found = child.findSceneObjectByName(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void callOnNativeHierarchy(Consumer<SXRNode> consumer) {
        nativeObject.forEach(consumer);
    }

    public void forEachSceneObject(Consumer<SBSceneObject> consumer) {
        consumer.accept(this);
        for (SBSceneObject child : new ArrayList<>(children)) {
            child.forEachSceneObject(consumer);
        }
    }

    public void setVisibility(boolean visible) {
        nativeObject.setVisibility(visible);
    }

    public boolean getVisibility() {
        return nativeObject.getVisibility();
    }

    public void setVisibilityMask(long mask) {
        nativeObject.setVisibilityMask(mask);
    }

    public long getVisibilityMask() {
        return nativeObject.getVisibilityMask();
    }

    public void cleanUp() {
        for (SBComponent component : new ArrayList<>(components)) {
            component.cleanUp();
        }
        components.clear();
        for (SBSceneObject child : new ArrayList<>(children)) {
            child.cleanUp();
        }
    }
}
