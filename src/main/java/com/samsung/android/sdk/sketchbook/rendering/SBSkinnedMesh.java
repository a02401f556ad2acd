/*
 * Collects the mesh nodes under a root by name, so a material or visibility can be set on all of
 * them or on chosen names. A later mesh with the same name replaces an earlier one in the map and
 * is the only one these calls reach.
 */
package com.samsung.android.sdk.sketchbook.rendering;

import com.samsung.android.sdk.sketchbook.rendering.material.SBMaterial;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeMesh;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SBSkinnedMesh {

    private final Map<String, SXRNodeMesh> meshes = new HashMap<>();

    public SBSkinnedMesh(SXRNode root) {
        Objects.requireNonNull(root, "root is null");
        root.forEach(v -> {
            if (v instanceof SXRNodeMesh) {
                meshes.put(v.getName(), (SXRNodeMesh) v);
            }
        });
    }

    public void setMaterial(SBMaterial material) {
        meshes.values().forEach(v -> v.setMaterial(material.getNativeMaterial()));
    }

    public void setMaterial(SBMaterial material, String... names) {
        // Names with no matching mesh are skipped.
        for (String name : names) {
            SXRNodeMesh mesh = meshes.get(name);

            if (mesh != null) {
                mesh.setMaterial(material.getNativeMaterial());
            }
        }
    }

    public void setVisibility(boolean isVisible) {
        for (SXRNodeMesh mesh : this.meshes.values()) {
            mesh.setVisibility(isVisible);
        }
    }
}
