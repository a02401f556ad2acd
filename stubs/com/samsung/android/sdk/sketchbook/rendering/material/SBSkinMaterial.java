// Stand-in for the sketchbook renderer's skin shader material: keeps the skin parameters and the
// lighting inputs its callers set on a custom material (no shading is computed).
package com.samsung.android.sdk.sketchbook.rendering.material;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.rendering.multipass.SBSkinPreRenderingPass;
import com.samsung.android.sdk.sketchbook.util.loader.dto.SkinParameters;
import com.samsung.android.sxr.SXRMaterialCustom;

/**
 * The custom material takes the skin parameters' node name, or null without parameters; the light
 * setters write named values on it.
 */
public class SBSkinMaterial implements SBMaterial {
    private final SXRMaterialCustom nativeMaterial = new SXRMaterialCustom();
    private final SkinParameters skinParameters;
    private final boolean isAsset;
    private SBSkinPreRenderingPass skinPreRenderingPass;

    public SBSkinMaterial(Context context, SkinParameters skinParameters, boolean isAsset) {
        this.skinParameters = skinParameters;
        this.isAsset = isAsset;
        nativeMaterial.setName(skinParameters == null ? null : skinParameters.nodeName);
    }

    @Override
    public SXRMaterialCustom getNativeMaterial() {
        return nativeMaterial;
    }

    public void setIsPointLightEnabled(boolean enabled) {
        nativeMaterial.setBool("SGPointLightEnabled", enabled);
    }

    public void setMaxLightContribution(double contribution) {
        nativeMaterial.setFloat("SGMaxLightContribution", (float) contribution);
    }

    public void setSkinPreRenderingPass(SBSkinPreRenderingPass pass) {
        skinPreRenderingPass = pass;
    }
}
