/*
 * Gathers the morph-target geometries found under a scene object and pushes face morph weights to
 * them. The constructor walks the native hierarchy once and keeps each SXRGeometryMorpher that has
 * at least one target, keyed by its name and set to GPU or CPU morphing. applyFaceMorphWeight
 * later hands the same FaceMorph and index to every kept morpher.
 */
package com.samsung.android.sdk.sketchbook.rendering;

import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.SBLog;
import com.samsung.android.sdk.sketchbook.util.SXRGeometryMorphers;
import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRGeometryMorpher;
import com.samsung.android.sxr.SXRNodeMesh;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class SBFaceMesh {

    private final Map<String, SXRGeometryMorpher> morphMeshMap = new HashMap<>();

    public SBFaceMesh(SBSceneObject root) {
        // Passes false, so this constructor sets every morpher to CPU morphing.
        this(root, false);
    }

    public SBFaceMesh(SBSceneObject root, Boolean useGPU) {
        Objects.requireNonNull(root, "root is null");
        SBLog.d("SBFaceMesh", "face mesh");
        root.callOnNativeHierarchy(v -> {
            if (v instanceof SXRNodeMesh) {
                SXRGeometry geo = ((SXRNodeMesh) v).getGeometry();
                if (geo instanceof SXRGeometryMorpher) {
                    SXRGeometryMorpher morpher = (SXRGeometryMorpher) geo;
                    if (morpher.getTargetsCount() > 0) {
                        SBLog.d("SBFaceMesh", "morpher : " + morpher.getName());
                        morpher.setUseGPU(useGPU);
                        // Morphers are keyed by name, so when two meshes share a name only the
                        // last one visited stays in the map and receives weights.
                        morphMeshMap.put(morpher.getName(), morpher);
                    }
                }
            }
        });
    }

    public void applyFaceMorphWeight(FaceMorph morph, int index) {
        // A null morph leaves all weights as they are.
        if (morph == null) {
            return;
        }
        morphMeshMap.values().forEach(morpher -> {
            SXRGeometryMorphers.setWeights(morpher, morph, index);
        });
    }
}
