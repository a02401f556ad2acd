// Stand-in for the SXR renderer's Blinn material: keeps its diffuse texture.
package com.samsung.android.sxr;

public class SXRMaterialBlinn extends SXRMaterialCommon {
    public SXRMaterialBlinn() {
        super(Type.Blinn);
    }

    @Override
    SXRMaterial createMaterial() {
        return copyValuesTo(new SXRMaterialBlinn());
    }

    public void setDiffuse(SXRTexture texture) {
        put("diffuse", texture);
    }
}
