package com.samsung.android.sxr;

import java.util.ArrayList;

/**
 * Defines the shading parameters (Material) for scene objects.
 * Applications cannot instantiate this class directly; a derived type is used.
 */
@SuppressWarnings("WeakerAccess")
public abstract class SXRMaterial {
    /**
     * Receives every property, color, blend mode and native-material change made on the material
     * it is attached to.
     */
    interface PropertyContainer {
        void add(String uniformName, SXRProperty property);
        void remove(String uniformName);
        void setColor(float r, float g, float b, float a);
        void setBlendMode(int mode);
        void add(SXRMaterialNative fragSh);
        void remove(SXRMaterialNative fragSh);
    }

    /**
     * ENUM to describe different types of materials.
     */
    public static enum Type {
        Base,
        Image,
        MetalRoughness,
        Blinn,
        Phong,
        Constant,
        Lambert,
        Custom,
        Composit
    }

    /**
     * Every property change is broadcast to each container in this list.
     */
    private ArrayList<PropertyContainer> mContainers;
    private String mName;
    private Type mType;
    private Object mTag;


    SXRMaterial(Type type) {
        mType = type;
        mContainers = new ArrayList<PropertyContainer>();
    }

    abstract SXRMaterial createMaterial();
    abstract void containerAdded(PropertyContainer container);
    abstract void containerRemoved(PropertyContainer container);

   /**
     * Assigns a name to this Material.
     * @param name  name of material to identify it later
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Gets the name of this Material.
     *
     * @return the {@link String} containing the material's name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Get an object associated with this material.
     *
     * @return the {@link Object} associated with this material
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Associate an object with this material.
     *
     * @param tag {@link Object} to associate with this material.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * Gets the material type.
     */
    public Type getType() {
        return mType;
    }

     /**
     * Create a copy of this material
     *
     * @return the {@link SXRMaterial} new copy of this material's type
     */
    @Override
    public SXRMaterial clone() {
        // Only the name and tag are copied. The copy gets its type from createMaterial() and
        // starts with no containers.
        SXRMaterial clone = createMaterial();
        clone.mName = mName;
        clone.mTag = mTag;
        return clone;
    }

    /**
     * The container is in the list before the subclass hook runs. Adding the same container twice
     * makes it receive every change twice.
     */
    final void addContainer(PropertyContainer container) {
        mContainers.add(container);
        containerAdded(container);
    }

    final void removeContainer(PropertyContainer container) {
        // Removes only the first occurrence. The hook is called even when the container was not in
        // the list.
        mContainers.remove(container);
        containerRemoved(container);
    }

    final void addProperty(String key, SXRProperty property) {
        for (PropertyContainer propertyContainer : mContainers) {
            propertyContainer.add(key, property);
        }
    }

    final void removeProperty(String key) {
        for (PropertyContainer propertyContainer : mContainers) {
            propertyContainer.remove(key);
        }
    }

    /**
     * Attaches this material's containers to the child, so the child's properties go into the same
     * containers.
     */
    final void addMaterial(SXRMaterial material) {
        for (PropertyContainer propertyContainer : mContainers) {
           material.addContainer(propertyContainer);
        }
    }

    final void removeMaterial(SXRMaterial material) {
        for (PropertyContainer propertyContainer : mContainers) {
           material.removeContainer(propertyContainer);
        }
    }

    final void addMaterialNative(SXRMaterialNative fragSh) {
        for (PropertyContainer propertyContainer : mContainers) {
            propertyContainer.add(fragSh);
        }
    }

    final void removeMaterialNative(SXRMaterialNative fragSh) {
        for (PropertyContainer propertyContainer : mContainers) {
            propertyContainer.remove(fragSh);
        }
    }

    final void setColorProperty(int color) {
        // Unpacks an ARGB int; the 0xFF mask strips sign extension from the shift. For example,
        // 0x80FF0000 gives a = 128/255 ≈ 0.502, r = 1, g = 0 and b = 0.
        final float a = ((0xFF & (color >> 24)) / 255.0f);
        final float r = ((0xFF & (color >> 16)) / 255.0f);
        final float g = ((0xFF & (color >> 8)) / 255.0f);
        final float b = ((0xFF & color) / 255.0f);
        setColorProperty(r, g, b, a);
    }

    /**
     * Values are not stored here; with no containers attached, the call has no effect.
     */
    final void setColorProperty(float r, float g, float b, float a) {
        for (PropertyContainer propertyContainer : mContainers) {
            propertyContainer.setColor(r, g, b, a);
        }
    }

    final void setBlendModeProperty(int blendMode) {
        for (PropertyContainer propertyContainer : mContainers) {
            propertyContainer.setBlendMode(blendMode);
        }
    }
}
