/*
 * Finds the skin-material meshes in an avatar's native hierarchy when constructed and keeps their
 * materials tied to scene lighting. A mesh qualifies when its material tag is an SBSkinMaterial;
 * that material's native material is installed, and head and body meshes get their rendering
 * order. Each scene update advances the shared pre-rendering pass and pushes the light settings to
 * every collected material. onAttach rejects owners that are not SBAvatar. cleanUp releases the
 * pass and detaches the materials from the meshes.
 */
package com.samsung.android.sdk.sketchbook.rendering.component;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.SceneUpdateListener;
import com.samsung.android.sdk.sketchbook.rendering.light.SBPointLight;
import com.samsung.android.sdk.sketchbook.rendering.material.SBSkinMaterial;
import com.samsung.android.sdk.sketchbook.rendering.multipass.SBSkinPreRenderingPass;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeMesh;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * This class is responsible for the Avatar's skin rendering.
 * All materials based on {@link SBSkinMaterial} in the scene tree
 * of the object will be searched and picked up by this class.
 *
 * This class can only support {@link SBAvatar} object.
 */
public class SBSkinRenderer extends SBComponent implements SceneUpdateListener {

    /**
     * A Set, so that a material shared by several meshes is updated only once per scene update.
     * HashSet gives no defined iteration order.
     */
    private Set<SBSkinMaterial> skinMaterialSet = new HashSet<>();
    /**
     * Remembered so cleanUp can clear the material of exactly the meshes this class changed.
     */
    private Set<SXRNodeMesh> skinRenderingMeshSet = new HashSet<>();
    private SBSkinPreRenderingPass skinPreRenderingPass;

    /**
     * @hide
     */
    public SBSkinRenderer(final Context context, final SBSceneObject root) {

        this.skinPreRenderingPass = new SBSkinPreRenderingPass(context);
        initCustomMaterials(root);
    }

    private void initCustomMaterials(final SBSceneObject root) {
        root.callOnNativeHierarchy((final SXRNode sxrNode) -> {
            if (!(sxrNode instanceof SXRNodeMesh)) {
                return;
            }
            // A mesh whose material has a null tag gives an empty Optional and is left untouched.
            final Optional<Object> skinMaterialTag = Optional
                    .ofNullable(((SXRNodeMesh) sxrNode).getMaterial().getTag());

            skinMaterialTag.ifPresent((Object skinMaterialT) -> {
                if (!(skinMaterialT instanceof SBSkinMaterial)) {
                    return;
                }
                final SXRNodeMesh sxrNodeMesh = (SXRNodeMesh) sxrNode;
                // Only the head and body meshes get a rendering order. Other skin meshes keep
                // their own order but are still collected.
                if (SBConstants.HEAD_GEO_NAME.equals(sxrNodeMesh.getName())) {
                    sxrNodeMesh.setRenderingOrder(SBConstants.RENDERING_ORDER_HEAD);
                } else if (SBConstants.BODY_GEO_NAME.equals(sxrNodeMesh.getName())) {
                    sxrNodeMesh.setRenderingOrder(SBConstants.RENDERING_ORDER_BODY);
                }

                final SBSkinMaterial sbSkinMaterial = (SBSkinMaterial) skinMaterialT;

                skinMaterialSet.add(sbSkinMaterial);
                // The mesh's material is replaced by the native material that the tagged
                // SBSkinMaterial wraps.
                sxrNodeMesh.setMaterial(sbSkinMaterial.getNativeMaterial());
                skinRenderingMeshSet.add(sxrNodeMesh);
            });
        });
    }

    @Override
    public void onAttach(final SBSceneObject sbSceneObject) {
        super.onAttach(sbSceneObject);

        // isAssignableFrom also accepts subclasses of SBAvatar. The base onAttach has already run
        // by the time the exception is thrown.
        if (!SBAvatar.class.isAssignableFrom(sbSceneObject.getClass())) {
            final String errorMessage = String.format("%s can only support %s",
                    SBSkinRenderer.class.getSimpleName(), SBAvatar.class.getSimpleName());
            throw new UnsupportedOperationException(errorMessage);
        }
    }

    @Override
    public void cleanUp() {
        skinPreRenderingPass.cleanUp();
        skinMaterialSet.clear();

        // Each collected mesh's material is set to null before the set is cleared. After this the
        // meshes render with no material from this class.
        skinRenderingMeshSet.forEach(sxrNodeMesh -> sxrNodeMesh.setMaterial(null));
        skinRenderingMeshSet.clear();
        super.cleanUp();

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onSceneUpdated(final SBScene sbScene) {
        skinPreRenderingPass.onSceneUpdated(sbScene);

        final boolean pointLightEnabled = sbScene.getLights().stream().anyMatch(
                SBPointLight.class::isInstance);

        // Every collected material gets the same maximum contribution, point-light flag and pass.
        skinMaterialSet.forEach((final SBSkinMaterial sbSkinMaterial) -> {
            sbSkinMaterial.setMaxLightContribution(sbScene.getMaxLightContribution());
            sbSkinMaterial.setIsPointLightEnabled(pointLightEnabled);
            sbSkinMaterial.setSkinPreRenderingPass(skinPreRenderingPass);
        });
    }

    /**
     * @hide
     * Get  List of SBSkinMaterial which contains parameters of current skin.
     *
     * @return List of SBSkinMaterial which contains parameters of current skin.
     */
    List<SBSkinMaterial> getSBSkinMaterialList() {
        // A copy, so callers cannot change the internal set. Its order follows the HashSet and is
        // not defined.
        return new ArrayList<>(skinMaterialSet);
    }
}
