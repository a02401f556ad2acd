// Stand-in for the sketchbook renderer's material interface: a wrapper of one SXR material.
package com.samsung.android.sdk.sketchbook.rendering.material;

import com.samsung.android.sxr.SXRMaterial;

public interface SBMaterial {
    SXRMaterial getNativeMaterial();
}
