/*
 * Collects the glTF extension and extra JSON strings that the SXR scene loader reports through the
 * SXRSceneExtensionListener from getSXRListener, and applies the parts it understands during
 * loading. The node, material, geometry and texture callbacks each store the raw strings in a tag
 * object on the loaded item, and the scene-level pair goes into sceneInfo. Node callbacks also set
 * shadow flags, geometry callbacks name morph targets, and material callbacks adjust
 * metal-roughness factors and then call an optional MaterialExtensionListener. Setters such as
 * setMaterialListener and switchSkinMaterialWhileLoading only affect callbacks that run after
 * them, so call them before loading starts.
 */
package com.samsung.android.sdk.sketchbook.util.loader;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.util.SBLog;
import com.samsung.android.sdk.sketchbook.util.loader.dto.ExtensionExtra;
import com.samsung.android.sdk.sketchbook.util.loader.dto.TextureInfo;
import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRGeometryMorpher;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialMetalRoughness;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeCamera;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRSceneExtensionListener;
import com.samsung.android.sxr.SXRTexture;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneExtensionListener {
    /**
     * Directory prefix of the constructor's asset path, including its trailing slash. It stays
     * empty when that path is null or has no slash, and onTexture prepends it to texture URIs.
     */
    private String assetsPath = "";
    /**
     * Passed unchanged to the material listener on each onMaterial call; null until
     * switchSkinMaterialWhileLoading sets it.
     */
    private String bodySkinMaterialPath = null;

    private static final String TAG = SceneExtensionListener.class.getSimpleName();

    private ExtensionExtra sceneInfo;
    private boolean isEditorMode = false;
    private MaterialExtensionListener materialListener;

    public void switchSkinMaterialWhileLoading(String bodySkinPath) {
        this.bodySkinMaterialPath = bodySkinPath;
    }

    public void setMaterialListener(MaterialExtensionListener listener) {
        materialListener = listener;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public ExtensionExtra getSceneInfo() {
        return sceneInfo;
    }

    /**
     * Called from onMaterial after the material has been tagged and its factors adjusted;
     * extraInfo is the same ExtensionExtra instance that was set as the material's tag.
     */
    public interface MaterialExtensionListener {
        void onMaterialExtension(SXRMaterial material, ExtensionExtra extraInfo, String skinMaterialPath);
    }

    public SceneExtensionListener(String assetPath) {
        if (assetPath != null) {
            // Keeps everything up to and including the last slash, so "models/avatar/body.gltf"
            // gives "models/avatar/", while a bare "body.gltf" leaves assetsPath empty.
            int idx = assetPath.lastIndexOf("/");
            if (idx != -1) {
                this.assetsPath = assetPath.substring(0, idx + 1);
            }
        }
        sceneInfo = new ExtensionExtra();
        // The anonymous listener reads assetsPath, bodySkinMaterialPath and materialListener from
        // this instance when each callback runs, so setter calls made after construction are seen
        // by later callbacks.
        assetListener = new SXRSceneExtensionListener() {
            @Override
            public void onScene(String extension, String extra) {
                if (sceneInfo != null) {
                    sceneInfo.extensions = extension;
                    sceneInfo.extras = extra;
                }
            }

            @Override
            public void onNode(SXRNode sxrNode, String extension, String extra) {
                // Shadow flags are applied before tagging. A missing or malformed extension only
                // logs, and the node is still tagged with the raw strings.
                applyNodeExtensions(sxrNode, extension);
                ExtensionExtra extensionExtra = new ExtensionExtra();
                extensionExtra.extensions = extension;
                extensionExtra.extras = extra;
                sxrNode.setTag(extensionExtra);
            }

            private void applyNodeExtensions(SXRNode node, String extension) {
                if (extension == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(extension);
                    // The JSONObject constructor throws JSONException on unparsable text, and
                    // getJSONObject throws it when the key is absent or not an object, so all
                    // three cases end in the debug log below.
                    applyShadowExtension(node, jsonObject.getJSONObject(SBConstants.SHADOWS_EXTENSION_NAME));
                } catch (JSONException e) {
                    SBLog.d(TAG, "gltf does not contain extension : shadows");
                }
            }

            private void applyShadowExtension(SXRNode node, JSONObject extension) {
                if (extension == null) {
                    return;
                }
                // Shadow flags exist only on mesh nodes; a null node and other node types are
                // ignored.
                if (node == null || !(node instanceof SXRNodeMesh)) {
                    return;
                }
                SXRNodeMesh nodeMesh = (SXRNodeMesh) node;
                // Casting and receiving are read in separate try blocks, so a missing casting flag
                // does not stop the receiving flag from being applied.
                try {
                    nodeMesh.setShadowCasting(extension.getBoolean(SBConstants.SHADOW_CASTING_EXTENSION));
                } catch (JSONException e) {
                    SBLog.d(TAG, "gltf does not contain extension : shadow_casting");
                }
                try {
                    nodeMesh.setShadowReceiving(extension.getBoolean(SBConstants.SHADOW_RECEIVING_EXTENSION));
                } catch (JSONException e) {
                    SBLog.d(TAG, "gltf does not contain extension : shadow_receiving");
                }
            }

            @Override
            public void onCamera(SXRNodeCamera sxrCamera, String extension, String extra) {

            }

            @Override
            public void onTexture(SXRTexture sxrTexture, String uri, String extension, String extra) {
                // Builds the tagged URI: assetsPath "models/avatar/" and uri "tex/skin.png" give
                // "models/avatar/tex/skin.png". A slash is inserted only when assetsPath is
                // non-empty and lacks one, and a null uri leaves the tag with assetsPath alone.
                TextureInfo info = new TextureInfo();
                info.uri = assetsPath;
                if (uri != null) {
                    if (!info.uri.isEmpty() && !info.uri.endsWith("/")) {
                        info.uri += "/";
                    }
                    info.uri += uri;
                }
                info.extensions = extension;
                info.extras = extra;
                sxrTexture.setTag(info);
            }

            @Override
            public void onMaterial(SXRMaterial material, String extension, String extra) {
                ExtensionExtra extensionExtra = new ExtensionExtra();
                extensionExtra.extensions = extension;
                extensionExtra.extras = extra;
                material.setTag(extensionExtra);
                // A metal-roughness material that has a metallic-roughness texture gets its
                // roughness, metallic and occlusion factors overwritten with 1.0, whatever values
                // the loader assigned.
                if (material instanceof SXRMaterialMetalRoughness) {
                    SXRMaterialMetalRoughness mr = (SXRMaterialMetalRoughness) material;
                    if (mr.getMetallicRoughnessTexture() != null) {
                        mr.setRoughnessFactor(1.0f);
                        mr.setMetallicFactor(1.0f);
                        mr.setOcclusionFactor(1.0f);
                    }
                }
                // The listener runs last, so it sees the tag and the adjusted factors.
                if (materialListener != null) {
                    materialListener.onMaterialExtension(material, extensionExtra, bodySkinMaterialPath);
                }
            }

            @Override
            public void onGeometry(SXRGeometry geometry, String extension, String extra) {
                ExtensionExtra extensionExtra = new ExtensionExtra();
                extensionExtra.extensions = extension;
                extensionExtra.extras = extra;
                geometry.setTag(extensionExtra);

                // morph target names come from extensions, otherwise from extras
                if ((extension != null) && (!extension.isEmpty())) {
                    // A non-empty extension string wins even when it has no morph-name object. In
                    // that case getMorphExtension only logs, and the extras are not tried as a
                    // fallback.
                    getMorphExtension(extension, geometry);
                } else {
                    if ((extra != null) && (!extra.isEmpty())) {
                        getMorphExtra(extra, geometry);
                    }
                }
            }

        };
    }

    /**
     * Reads an array of names under MORPH_TARGET_EXTRA_NAME and assigns them by position, so
     * ["smile", "blink"] names target 0 "smile" and target 1 "blink". Non-morpher geometry is
     * skipped, and a missing key or invalid JSON only produces a debug log.
     */
    void getMorphExtra(String extra, SXRGeometry geometry) {
        if (geometry == null || !(geometry instanceof SXRGeometryMorpher)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            JSONArray targetNames = jsonObject.getJSONArray(SBConstants.MORPH_TARGET_EXTRA_NAME);
            if (targetNames != null) {
                for (int i = 0, n = targetNames.length(); i < n; i++) {
                    if (targetNames.getString(i) == null) {
                        continue;
                    }
                    ((SXRGeometryMorpher) geometry).setTargetName(i, targetNames.getString(i));                }
                SBLog.d(TAG, "SXRSceneExtensionListener (EXTRA): for SXRGeometryMorpher = '" + geometry.getName() + "'  set 'target_names', total count = " + targetNames.length());
            }
        } catch (JSONException e) {
            SBLog.d(TAG, "gltf does not contain extension : target_names");
        }
    }

    /**
     * Reads an object under MORPH_TARGET_EXTENSION_NAME that maps each name to a target index.
     * With {"smile": 0, "blink": 3} on geometry with 2 targets, target 0 becomes "smile" and
     * "blink" is logged as an error and skipped. Any JSONException, including one from a
     * non-integer index, stops processing of the remaining keys.
     */
    void getMorphExtension(String extension, SXRGeometry geometry) {
        if (geometry == null || !(geometry instanceof SXRGeometryMorpher)) {
            return;
        }
        SXRGeometryMorpher morpherGeometry = (SXRGeometryMorpher) geometry;
        // The target count is read once, before parsing, and bounds every index below.
        int targets_count = morpherGeometry.getTargetsCount();
        try {
            JSONObject jsonObject = new JSONObject(extension);
            JSONObject extensionObject = jsonObject.getJSONObject(SBConstants.MORPH_TARGET_EXTENSION_NAME);
            if (extensionObject != null) {
                Iterator<String> it = extensionObject.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    int index = extensionObject.getInt(name);
                    if (index < targets_count) {
                        morpherGeometry.setTargetName(index, name);
                    } else {
                        SBLog.e(TAG, "SXRSceneExtensionListener (EXTENSION): for SXRGeometryMorpher = '" + geometry.getName() + "'  ERROR during setting '" + name + "' for " + index + "/" + extensionObject.length() + ", targetsCount = " + targets_count);
                    }
                }
                SBLog.d(TAG, "SXRSceneExtensionListener(EXTENSION): for SXRGeometryMorpher = '" + geometry.getName() + "'  set 'avatar_shape_names', total count = " + extensionObject.length());
            }
        } catch (JSONException e) {
            SBLog.d(TAG, "gltf does not contain extension : avatar_shape_names");

        }
    }

    /**
     * Created once in the constructor; each getSXRListener call returns this same instance.
     */
    private SXRSceneExtensionListener assetListener;

    /**
     * Returns the callback object whose methods fill in the tags on loaded items and this
     * instance's sceneInfo.
     */
    public SXRSceneExtensionListener getSXRListener() {
        return assetListener;
    }

    public void enableEditorMode() {
        isEditorMode = true;
    }

    public void disableEditorMode() {
        isEditorMode = false;
    }

    public boolean isEditorMode() {
        return isEditorMode;
    }
}
