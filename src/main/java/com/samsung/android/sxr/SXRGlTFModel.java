package com.samsung.android.sxr;

import java.util.Objects;

/**
 * Native GlTF model builder used for exporting nodes
 * and their component parts such as meshes, cameras, materials and animations.
 */
final class SXRGlTFModel {

  /**
   * Native object address; 0 once finalize() has run.
   */
  long swigCPtr;
  private boolean swigCMemOwn;

  /**
   * cMemoryOwn decides whether finalize() deletes the native object.
   */
  @SuppressWarnings({"LeakingThisInConstructor", "OverridableMethodCallInConstructor"})
  SXRGlTFModel(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null model maps to a 0 pointer.
   */
  static long getCPtr(SXRGlTFModel obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * The owner flag is cleared before deleting and the pointer is zeroed, so a repeated call cannot
   * delete twice.
   */
  @SuppressWarnings({"deprecation", "removal"})
  @Override
  public void finalize() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SXRJNI.delete_SXRGlTFModel(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SXRGlTFModel(String first, String second, String third, String fourth, boolean firstFlag, boolean secondFlag) {
    // Objects built this way own their native model and free it on finalization.
    this(SXRJNI.new_SXRGlTFModel(first, second, third, fourth, firstFlag, secondFlag), true);
  }

  public int addNode(String name, SXRMatrix4f mtx, int materialId, int meshId, int cameraId, long flags, String cid, String labels) {
    // Passing this keeps the Java object reachable during the native call, so finalization cannot
    // free the pointer mid-call.
    return SXRJNI.SXRGlTFModel_addNode(swigCPtr, this, name, mtx, materialId, meshId, cameraId, flags, cid, labels);
  }

  public void addChildNode(int parentId, int childId) {
    SXRJNI.SXRGlTFModel_addChildNode(swigCPtr, this, parentId, childId);
  }

  public void addScene(int nodeId) {
    SXRJNI.SXRGlTFModel_addScene(swigCPtr, this, nodeId);
  }

  public int addExternalTexture(String textureName, String uriFile, int w, int h, int minFilt, int texFilt, String wrapS, String wrapT) {
    return SXRJNI.SXRGlTFModel_addExternalTexture__SWIG_0(swigCPtr, this, textureName, uriFile, w, h, minFilt, texFilt, wrapS, wrapT);
  }

  public int addExternalTexture(String textureName, String uriFile, SXRTexture tex, String wrapS, String wrapT) {
    // tex.mImpl is read here, so a null tex throws NullPointerException before any native work.
    return SXRJNI.SXRGlTFModel_addExternalTexture__SWIG_1(swigCPtr, this, textureName, uriFile, SXRProperty.getCPtr(tex.mImpl), tex.mImpl, wrapS, wrapT);
  }

  /**
   * Add an {@link SXRGeometry} mesh to the model.
   *
   * @param meshName name used to identify the mesh within the model
   * @param mesh     reference to the {@link SXRGeometry} being converted
   * @param materialId  Index value to link this mesh to a material id
   * @param cid       id of the group of meshes to which this mesh belongs
   * @param labels    labels for this mesh
   */
  public int addMesh(String meshName, SXRGeometry mesh, int materialId, String cid, String labels) {
    return SXRJNI.SXRGlTFModel_addMesh(swigCPtr, this, meshName,
                                       SXRGeometry.getCPtr(mesh), mesh, materialId, cid, labels);
  }

  /**
   * Add an {@link SXRGeometry} mesh morphed on the CPU to the model.
   *
   * @param meshName name used to identify the mesh within the model
   * @param mesh     reference to the {@link SXRGeometry} being converted
   * @param mtx      float array passed to the native exporter; must not be null
   */
  public int addCPUMorpher(String meshName, SXRGeometry mesh, float[] mtx, String[] labels, int materialId, boolean incrementMatl, String cid, String glabels) {
    // Fails with NullPointerException on the Java side before the array crosses into native code.
    Objects.requireNonNull(mtx);
    return SXRJNI.SXRGlTFModel_addCPUMorpher(swigCPtr, this, meshName,
                                             SXRGeometry.getCPtr(mesh), mesh, mtx, labels, materialId, incrementMatl, cid, glabels);
  }

  /**
   * Add an {@link SXRGeometryNative} mesh and its morph targets to the model.
   *
   * @param meshName name used to identify the mesh within the model
   * @param mesh     reference to the base mesh being converted
   * @param tex      morph target meshes
   * @param weights  Array of floats containing the morph weights; must not be null
   */
  public int addMorpher(String meshName, SXRGeometryNative mesh, SXRGeometryNative[] tex, float[] weights, String[] tmap, int materialId, boolean incrementMatl, String cid, String glabels) {
    // Fails with NullPointerException on the Java side before the weights reach native code.
    Objects.requireNonNull(weights);
    return SXRJNI.SXRGlTFModel_addMorpher(swigCPtr, this, meshName,
                                          SXRGeometryNative.getCPtr(mesh), mesh, tex, weights, tmap, materialId, incrementMatl, cid, glabels);
  }

  public int addCamera(String name, SXRMatrix4f mtx, String projection, String camType) {
    return SXRJNI.SXRGlTFModel_addCamera(swigCPtr, this, name, mtx, projection, camType);
  }

  public int addSkin(String skinName, SXRSkin skin) {
    return SXRJNI.SXRGlTFModel_addSkin(swigCPtr, this, skinName, SXRSkin.getCPtr(skin), skin);
  }

  public void addJoints(int skinIndex, int[] joints) {
    // Fails with NullPointerException on the Java side before the array reaches native code.
    Objects.requireNonNull(joints);
    SXRJNI.SXRGlTFModel_addJoints(swigCPtr, this, skinIndex, joints);
  }

  public void save(String dir, int binaryType) {
    SXRJNI.SXRGlTFModel_save(swigCPtr, this, dir, binaryType);
  }

  public int addMaterial(String matlName, SXRGlTFExporter.MaterialMetallicRoughness matl, String alphaMode, String alphaCutoff) {
    return SXRJNI.SXRGlTFModel_addMaterial__SWIG_0(swigCPtr, this, matlName, matl, alphaMode, alphaCutoff);
  }

  public int addMaterial(String matlName, SXRGlTFExporter.MaterialUnlit matl, String alphaMode, String alphaCutoff) {
    return SXRJNI.SXRGlTFModel_addMaterial__SWIG_1(swigCPtr, this, matlName, matl, alphaMode, alphaCutoff);
  }

  public int addAnimation(String name) {
    return SXRJNI.SXRGlTFModel_addAnimation(swigCPtr, this, name);
  }

  public void addChannel(int animId, int channel, SXRVector2fAnimation anim) {
    SXRJNI.SXRGlTFModel_addChannel__SWIG_0(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addChannel(int animId, int channel, SXRVector3fAnimation anim) {
    SXRJNI.SXRGlTFModel_addChannel__SWIG_1(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addChannel(int animId, int channel, SXRVector4fAnimation anim) {
    SXRJNI.SXRGlTFModel_addChannel__SWIG_2(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addChannel(int animId, int channel, SXRQuaternionAnimation anim) {
    SXRJNI.SXRGlTFModel_addChannel__SWIG_3(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addChannel(int animId, int channel, SXRFloatArrayAnimation anim) {
    SXRJNI.SXRGlTFModel_addChannel__SWIG_4(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addChannel(int animId, int channel, SXRFloatAnimation anim) {
    SXRJNI.SXRGlTFModel_addChannel__SWIG_5(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addMaterialAnimationChannel(int animId, int channel, SXRVector2fAnimation anim) {
    SXRJNI.SXRGlTFModel_addMaterialAnimationChannel__SWIG_0(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addMaterialAnimationChannel(int animId, int channel, SXRVector3fAnimation anim) {
    SXRJNI.SXRGlTFModel_addMaterialAnimationChannel__SWIG_1(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addMaterialAnimationChannel(int animId, int channel, SXRVector4fAnimation anim) {
    SXRJNI.SXRGlTFModel_addMaterialAnimationChannel__SWIG_2(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addMaterialAnimationChannel(int animId, int channel, SXRQuaternionAnimation anim) {
    SXRJNI.SXRGlTFModel_addMaterialAnimationChannel__SWIG_3(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addMaterialAnimationChannel(int animId, int channel, SXRFloatArrayAnimation anim) {
    SXRJNI.SXRGlTFModel_addMaterialAnimationChannel__SWIG_4(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  public void addMaterialAnimationChannel(int animId, int channel, SXRFloatAnimation anim) {
    SXRJNI.SXRGlTFModel_addMaterialAnimationChannel__SWIG_5(swigCPtr, this, animId, channel, SXRAnimation.getCPtr(anim), anim);
  }

  /**
   * Constant values are read from native code when the enum class initializes, so the native
   * library must be loaded before first use.
   */
  enum NodeFlags {
    LIGHT_RECEIVER(SXRJNI.SXRGlTFModel_LIGHT_RECEIVER_get()),
    SHADOW_RECEIVER(SXRJNI.SXRGlTFModel_SHADOW_RECEIVER_get()),
    SHADOW_CASTER(SXRJNI.SXRGlTFModel_SHADOW_CASTER_get()),
    DEFAULT_NODE_FLAGS(SXRJNI.SXRGlTFModel_DEFAULT_NODE_FLAGS_get());

    public final int swigValue() {
      return swigValue;
    }

    /**
     * Tries the value as an array index first and falls back to a linear scan. Throws
     * IllegalArgumentException when no constant carries the value.
     */
    public static NodeFlags swigToEnum(int swigValue) {
      NodeFlags[] swigValues = NodeFlags.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
        return swigValues[swigValue];
      }
      for (NodeFlags swigEnum : swigValues) {
        if (swigEnum.swigValue == swigValue) {
          return swigEnum;
        }
      }
      throw new IllegalArgumentException("No enum " + NodeFlags.class + " with value " + swigValue);
    }

    @SuppressWarnings("LeakingThisInConstructor")
    NodeFlags() {
      // The next implicit value is one past the previous constant's value.
      this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("LeakingThisInConstructor")
    NodeFlags(int swigValue) {
      this.swigValue = swigValue;
      // The following implicitly numbered constant gets this value plus one.
      SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("LeakingThisInConstructor")
    NodeFlags(NodeFlags swigEnum) {
      this.swigValue = swigEnum.swigValue;
      SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested class because enum constructors may not read the enum's own
     * non-constant static fields.
     */
    private static class SwigNext {
      private static int next;
    }
  }
}
