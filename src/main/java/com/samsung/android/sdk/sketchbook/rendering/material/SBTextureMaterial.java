package com.samsung.android.sdk.sketchbook.rendering.material;

import com.samsung.android.sdk.sketchbook.rendering.SBSurfaceTexture;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCustom;
import com.samsung.android.sxr.SXRTexture;

/**
 * Creates custom materials which can have texture<br><br>
 */
public class SBTextureMaterial implements SBMaterial {
    /**
     * Created when the object is built; each instance owns exactly one native material.
     */
    private final SXRMaterialCustom material= new SXRMaterialCustom();

    /**
     * Set plain texture to material's against<br>
     * @param texture texture
     */
    public void setTexture(SXRTexture texture) {
        // Both setters write the same "SGTexture" slot, so whichever call comes last wins.
        material.setTexture("SGTexture", texture);
    }

    /**
     * Set surface texture to material's against<br>
     * @param texture surface texture
     */
    public void setSurfaceTexture(SBSurfaceTexture texture) {
        // This replaces any texture set through setTexture, because both use the same slot.
        material.setTexture("SGTexture", texture.getNativeSurfaceTexture());
    }

    /**
     * Returns the material that viewer is exposing to developer
     * @return the native material
     */
    @Override
    public SXRMaterial getNativeMaterial() {
        return this.material;
    }
}
