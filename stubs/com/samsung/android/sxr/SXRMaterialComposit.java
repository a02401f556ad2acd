// Stand-in for the SXR renderer's composite material (several materials on one node).
package com.samsung.android.sxr;

import java.util.ArrayList;
import java.util.List;

public class SXRMaterialComposit extends SXRMaterial {
    private final List<SXRMaterial> mMaterials = new ArrayList<>();

    public SXRMaterialComposit() {
        super(Type.Composit);
    }

    public void add(SXRMaterial material) {
        mMaterials.add(material);
        addMaterial(material);
    }

    @Override
    SXRMaterial createMaterial() {
        SXRMaterialComposit clone = new SXRMaterialComposit();
        for (SXRMaterial m : mMaterials) {
            clone.add(m.clone());
        }
        return clone;
    }

    @Override
    void containerAdded(PropertyContainer container) {
        for (SXRMaterial m : mMaterials) {
            m.addContainer(container);
        }
    }

    @Override
    void containerRemoved(PropertyContainer container) {
        for (SXRMaterial m : mMaterials) {
            m.removeContainer(container);
        }
    }
}
