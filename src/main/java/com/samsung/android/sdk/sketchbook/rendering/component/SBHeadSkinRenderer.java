/*
 * Sets up the head skin material and the cornea material on an avatar's native nodes when
 * constructed, then keeps the head skin material in step with scene lighting. The constructor
 * needs a non-null context and root, and it builds a face mesh and a skin pre-rendering pass
 * before assigning materials. On each scene update it first advances the pass, then pushes the
 * scene's maximum light contribution, a point-light flag and the pass into the head material.
 * SBGltfExporter reads the material through getSBSkinMaterial.
 */
package com.samsung.android.sdk.sketchbook.rendering.component;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.SBFaceMesh;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;
import com.samsung.android.sdk.sketchbook.rendering.SceneUpdateListener;
import com.samsung.android.sdk.sketchbook.rendering.light.SBPointLight;
import com.samsung.android.sdk.sketchbook.rendering.material.SBSkinMaterial;
import com.samsung.android.sdk.sketchbook.rendering.multipass.SBSkinPreRenderingPass;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.MaterialFactory;
import com.samsung.android.sdk.sketchbook.util.SBLog;
import com.samsung.android.sdk.sketchbook.util.loader.dto.SkinConfig;
import com.samsung.android.sxr.SXRMaterialMetalRoughness;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeMesh;

import java.util.Objects;
import java.util.Optional;

public class SBHeadSkinRenderer extends SBComponent implements SceneUpdateListener {

    /**
     * Must be assigned before initCustomMaterials runs, because the fallback skin material is
     * built from this field.
     */
    private Context context;
    private SBFaceMesh faceMesh;

    /**
     * Stays null when no head node is found or the node is not a mesh. In that case scene updates
     * and getSBSkinMaterial skip it.
     */
    private SBSkinMaterial headSkinMaterial;
    private SBSkinPreRenderingPass skinPreRenderingPass;

    public SBHeadSkinRenderer(final Context context, final SBSceneObject root) {
        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(root, "root is null");

        this.context = context;
        this.faceMesh = new SBFaceMesh(root);
        this.skinPreRenderingPass = new SBSkinPreRenderingPass(context);

        initCustomMaterials(root);
        initCorneaMaterial(root);
    }

    /**
     * The material in the mesh's tag is reused when it is an SBSkinMaterial. Otherwise a new one
     * is built from a fixed skin config asset. Either way its native material replaces the mesh's
     * current material.
     */
    private void initCustomMaterials(final SBSceneObject root) {
        final Optional<SXRNode> headOptional =
                Optional.ofNullable(root.findNativeObjectByName(SBConstants.HEAD_GEO_NAME));
        headOptional.ifPresent(head -> {
            if (head instanceof SXRNodeMesh) {
                final SXRNodeMesh headGEO = (SXRNodeMesh) head;
                headGEO.setRenderingOrder(SBConstants.RENDERING_ORDER_HEAD);

                final Object tag = headGEO.getMaterial().getTag();
                if (tag instanceof SBSkinMaterial) {
                    headSkinMaterial = (SBSkinMaterial) tag;
                } else {
                    headSkinMaterial = new SBSkinMaterial(context,
                            SkinConfig.getSkinConfig(context,
                                    "baseHead/Head_Female_Asian_Adult.json"
                            ).getSkinParameter(),
                            true);
                }
                headGEO.setMaterial(headSkinMaterial.getNativeMaterial());
            }
        });
    }

    /**
     * One cornea material instance is shared by every cornea node found. Names with no node are
     * skipped, and a found node that is not a mesh makes the cast throw ClassCastException.
     */
    private void initCorneaMaterial(final SBSceneObject root) {
        // Cornea material
        final SXRMaterialMetalRoughness corneaMaterial =
                MaterialFactory.generateDefaultCorneaMaterial();
        for (final String corneaGeo : SBConstants.CORNEA_GEO_NAMES) {
            final SXRNodeMesh corneaNode =
                    (SXRNodeMesh) root.findNativeObjectByName(corneaGeo);
            if (corneaNode != null) {
                corneaNode.setMaterial(corneaMaterial);
                corneaNode.setRenderingOrder(SBConstants.RENDERING_ORDER_EYE);
                // Shadow casting and receiving are both turned off for each cornea.
                corneaNode.setShadowCasting(false);
                corneaNode.setShadowReceiving(false);
            }
        }
    }

    /**
     * Get SBSkinMaterial which contains parameters of current skin.
     *
     * @return SBSkinMaterial which contains parameters of current skin.
     */
    Optional<SBSkinMaterial> getSBSkinMaterial() {
        // The Optional is empty when the constructor found no head mesh.
        return Optional.ofNullable(headSkinMaterial);
    }

    @Override
    public void onSceneUpdated(final SBScene sbScene) {
        SBLog.d("SBHeadSkinRenderer", "onSceneUpdated");
        // The pass is updated before the material receives it, so the material gets the pass
        // already updated for this scene.
        skinPreRenderingPass.onSceneUpdated(sbScene);

        // The flag is true when any scene light is an SBPointLight or a subclass of it, for
        // example one point light among several directional ones.
        final boolean pointLightEnabled = sbScene.getLights().stream().anyMatch(
                SBPointLight.class::isInstance);

        if (headSkinMaterial != null) {
            SBLog.d("SBHeadSkinRenderer", "headSkinMaterial");
            headSkinMaterial.setMaxLightContribution(sbScene.getMaxLightContribution());
            headSkinMaterial.setIsPointLightEnabled(pointLightEnabled);

            if (headSkinMaterial != null) {
                headSkinMaterial.setSkinPreRenderingPass(skinPreRenderingPass);
            }
        }
    }

    @Override
    public void cleanUp() {
        // Base cleanup runs first here, and the pre-rendering pass is released after it.
        super.cleanUp();
        skinPreRenderingPass.cleanUp();
    }

    public SBFaceMesh getFaceMesh() {
        return faceMesh;
    }

    /**
     * Always returns null. The skeleton is held by SBSkinnedMeshRenderer, not by this component.
     */
    public SBSkeleton getSkeleton() {
        return null;
    }
}
