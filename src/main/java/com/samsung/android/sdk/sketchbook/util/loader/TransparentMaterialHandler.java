/*
 * Uses nothing from the extension itself; only the material's runtime type decides whether
 * blending is switched on.
 */
package com.samsung.android.sdk.sketchbook.util.loader;

import com.samsung.android.sdk.sketchbook.util.loader.dto.MaterialExtension;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialCommon;

/**
 * "transparent" materials: alpha blending is turned on.
 */
public class TransparentMaterialHandler implements IMaterialExtensionHandler {
    @Override
    public void handle(SXRMaterial material, MaterialExtension materialExtension) {
        // Materials of any other type are left as they are, without error.
        if (material instanceof SXRMaterialCommon) {
            ((SXRMaterialCommon) material).setAlphaBlendParams(new SXRMaterialCommon.AlphaBlendParams(true));
        }
    }
}
