/*
 * Exports the owner scene object's native node tree to a glTF file inside exportPath. It makes
 * sure the directory exists, builds the head-node extension JSON, and writes skin rendering files
 * from the skin materials of the SBSkinRenderer and SBHeadSkinRenderer components. It then builds
 * the export node through a GltfNodeFilter, using a keep list made of the caller's names plus the
 * collider node names. Before saving it attaches the extension string and the root's local
 * transform, and can optionally rebuild the meshes.
 */
package com.samsung.android.sdk.sketchbook.rendering.component;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.sketchbook.rendering.component.exporter.GltfNodeFilter;
import com.samsung.android.sdk.sketchbook.rendering.component.exporter.HeadNodeNameExtension;
import com.samsung.android.sdk.sketchbook.rendering.component.exporter.MeshRebuilder;
import com.samsung.android.sdk.sketchbook.rendering.component.exporter.SkinExtension;
import com.samsung.android.sdk.sketchbook.rendering.material.SBSkinMaterial;
import com.samsung.android.sxr.SXRGlTFExporter;
import com.samsung.android.sxr.SXRNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SBGltfExporter extends SBComponent {
    private static final String TAG = "SBGltfExporter";

    public static final String TAXONOMY_PREFIX = "taxonomy_";

    /**
     * Export the owner object as a gltf model.
     */
    public boolean export(final Context context, final String exportPath,
            final boolean isNeedToRebuildMesh, final String[] keepHeirarchyNodeArray) {
        // File.mkdir creates only the last path level. Its result is only logged, and the export
        // goes on either way.
        final File exportDir = new File(exportPath);
        if (!exportDir.exists()) {
            boolean mkDirSuccess = exportDir.mkdir();
            Log.i(TAG, "create " + exportPath + " directory" + mkDirSuccess);
        }

        // Build HeadNodeNameExtension JSONObject
        final JSONObject headNodeJsonObject;

        // Apply to getOwnerObject() all not only Avatar.
        headNodeJsonObject = HeadNodeNameExtension.makeJsonObject(this.getOwnerObject());

        // The materials come from both skin renderer components; the callback passed here only
        // logs.
        SkinExtension.saveSkinRenderingFiles(this.getAllOfSBSkinMaterials(), exportPath,
                () -> Log.i(TAG, "save SkinConfig file"));

        // A new ArrayList is needed because Arrays.asList returns a fixed-size list, and the
        // addAll below would then throw UnsupportedOperationException.
        final List<String> keepHeirarchyNodeList = keepHeirarchyNodeArray == null ?
                new ArrayList<>() : new ArrayList<>(Arrays.asList(keepHeirarchyNodeArray));

        // Names are appended without removing duplicates, so a collider name the caller already
        // gave appears twice.
        keepHeirarchyNodeList.addAll(getColliderNodeNameList());

        final SXRNode root = getOwnerObject().findNativeObjectByName(getOwnerObject().getName());
        final SXRGlTFExporter.Node nativeExportNode =
                SXRGlTFExporter.build(root, new GltfNodeFilter(context, exportPath, keepHeirarchyNodeList));
        final SXRGlTFExporter.Options options = new SXRGlTFExporter.Options();
        options.mExtensions = headNodeJsonObject.toString();
        // Copying the root's local transform onto the exported node keeps the owner's placement in
        // the file.
        nativeExportNode.mMatrix = root.getLocalTransform();

        // The rebuild changes nativeExportNode in place, so it must run after build and before
        // save.
        if (isNeedToRebuildMesh) {
            final MeshRebuilder meshRebuilder = new MeshRebuilder();
            meshRebuilder.rebuild(nativeExportNode);
        }
        // The path is built by plain concatenation, so exportPath needs a trailing separator:
        // "exports/" gives "exports/test.gltf", but "exports" gives "exportstest.gltf".
        SXRGlTFExporter.save(nativeExportNode, exportPath + "test.gltf", options);

        return true;
    }

    /**
     * With no SBAvatar collider component, this returns an empty list, so only the caller's names
     * are kept.
     */
    private List<String> getColliderNodeNameList() {
        final SBAvatarCollider sbAvatarCollider = getOwnerObject().getComponent(SBAvatarCollider.class);
        if (sbAvatarCollider == null) {
            return new ArrayList<>();
        } else {
            return sbAvatarCollider.getNodeNameList();
        }
    }

    /**
     * Each source is tried on its own. A missing component, or any NullPointerException in its
     * calls, only leaves that source out, so the result can be empty.
     */
    private List<SBSkinMaterial> getAllOfSBSkinMaterials() {
        List<SBSkinMaterial> sbSkinMaterials = new ArrayList<>();

        try {
            final SBSkinRenderer sbSkinRenderer = getOwnerObject().getComponent(SBSkinRenderer.class);
            sbSkinMaterials.addAll(sbSkinRenderer.getSBSkinMaterialList());
        } catch (final NullPointerException e) {
            // DO NOTHING
        }

        try {
            final SBHeadSkinRenderer sbHeadSkinRenderer = getOwnerObject().getComponent(SBHeadSkinRenderer.class);
            sbHeadSkinRenderer.getSBSkinMaterial().ifPresent(sbSkinMaterials::add);
        } catch (final NullPointerException e) {
            // DO NOTHING
        }

        return sbSkinMaterials;
    }
}
