package com.samsung.android.sdk.sketchbook.util.loader;

import com.samsung.android.sdk.sketchbook.util.loader.dto.MaterialExtension;
import com.samsung.android.sxr.SXRMaterial;

/**
 * Applies one kind of material extension to a loaded material.
 */
public interface IMaterialExtensionHandler {
    void handle(SXRMaterial material, MaterialExtension materialExtension);
}
