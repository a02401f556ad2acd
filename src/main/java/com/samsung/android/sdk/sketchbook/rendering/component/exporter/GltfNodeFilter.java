/*
 * Customizes glTF export as the exporter's node filter. shouldProcess picks which scene nodes are
 * exported, process swaps composite materials for a metal-roughness material, and the postProcess
 * overloads rewrite each exported node, texture, mesh and material. Texture post-processing queues
 * textures that have a real file name in mMaterialTextures. The next material post-processing
 * copies them into destPath and empties the queue, so a texture is copied only if some material is
 * post-processed after it, and the order of the exporter's calls matters. Extension and extra JSON
 * strings come from ExtensionExtra tags on the source objects.
 */
package com.samsung.android.sdk.sketchbook.rendering.component.exporter;

import android.content.Context;
import android.content.res.AssetManager;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.util.loader.dto.ExtensionExtra;
import com.samsung.android.sdk.sketchbook.util.loader.dto.TextureInfo;
import com.samsung.android.sxr.SXRBlendMode;
import com.samsung.android.sxr.SXRGeometry;
import com.samsung.android.sxr.SXRGlTFExporter;
import com.samsung.android.sxr.SXRMaterial;
import com.samsung.android.sxr.SXRMaterialComposit;
import com.samsung.android.sxr.SXRMaterialMetalRoughness;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeMesh;
import com.samsung.android.sxr.SXRTexture;
import com.samsung.android.sxr.SXRVector3f;
import com.samsung.android.sxr.SXRVector4f;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GltfNodeFilter implements SXRGlTFExporter.NodeFilter {
    private AssetManager assetManager;
    private String destPath;
    /**
     * Running suffix for the names of substitute materials; it starts at 1 and grows by one for
     * every composite material seen.
     */
    private int mIndex = 1;
    /**
     * Textures waiting to be copied to destPath, filled by texture post-processing and drained by
     * material post-processing; being a set, a texture queued twice is copied once.
     */
    private Set<SXRGlTFExporter.Texture> mMaterialTextures = new HashSet<>();
    /**
     * Node names that are never exported; null means nothing is excluded.
     */
    private List<String> excludeNodeList;

    /**
     * The placeholder texture path is built by plain concatenation of destPath and a file name, so
     * destPath must already end with a path separator.
     */
    public GltfNodeFilter(Context context, String destPath, List<String> exclude) {
        this.assetManager = context.getAssets();
        this.destPath = destPath;
        excludeNodeList = exclude;
    }

    @Override
    public boolean shouldProcess(SXRNode sxrNode) {
        if (excludeNodeList != null) {
            for (String name : excludeNodeList) {
                if (name.equals(sxrNode.getName())) {
                    return false;
                }
            }
        }
        return sxrNode.getVisibility();
    }

    @Override
    public void postProcess(SXRGlTFExporter.Node exporterNode) {
        SXRNode sxrNode = exporterNode.getSXRNode();

        // The tag carries the extension and extra strings loaded with the node; untagged nodes
        // start from an empty extensions string so that shadow flags can still be added.
        Object object = sxrNode.getTag();
        if (ExtensionExtra.class.isInstance(object)) {
            ExtensionExtra gltfExtra = (ExtensionExtra) object;
            exporterNode.mExtensions = applyShadowExtension(sxrNode, gltfExtra.extensions);
            exporterNode.mExtras = gltfExtra.extras;
        } else {
            exporterNode.mExtensions = applyShadowExtension(sxrNode, "");
        }

        exporterNode.getMaterialMetallicRoughness();

        // Set root node scale
        if ("RootNode".equals(sxrNode.getName())) {
            float ratio = 100.0f;
            exporterNode.mMatrix = SXRMatrix4f.getIdentity();
            exporterNode.mMatrix.scale(new SXRVector3f(ratio, ratio, ratio));
        }

        // Remove animations
        exporterNode.mAnimations = null;
    }

    /**
     * Only mesh nodes whose names start with "Glasses" and have shadow casting or receiving turned
     * off are changed: each disabled flag is written as false inside the shadows object, merged
     * into the existing extensions JSON. For example, casting off with receiving on and an input
     * of "" gives an object holding only the casting key set to false. Every other node gets its
     * input string back unchanged.
     */
    private String applyShadowExtension(SXRNode sxrNode, String extensions) {
        if (sxrNode != null && SXRNodeMesh.class.isInstance(sxrNode) && sxrNode.getName().startsWith("Glasses")) {
            SXRNodeMesh mesh = (SXRNodeMesh) sxrNode;
            boolean shadowCasting = mesh.isShadowCastingEnabled();
            boolean shadowReceiving = mesh.isShadowReceivingEnabled();

            if (!shadowCasting || !shadowReceiving) {
                try {
                    JSONObject extensionObject = (extensions == null || extensions.isEmpty())
                            ? new JSONObject()
                            : new JSONObject(extensions);

                    JSONObject shadowsObject;
                    try {
                        // getJSONObject throws when the key is absent or holds no object, so a
                        // fresh shadows object is started instead of the whole merge failing.
                        shadowsObject = extensionObject.getJSONObject(SBConstants.SHADOWS_EXTENSION_NAME);
                    } catch (JSONException e) {
                        shadowsObject = new JSONObject();
                    }

                    if(shadowsObject != null) {
                        if (!shadowCasting) {
                            shadowsObject.put(SBConstants.SHADOW_CASTING_EXTENSION, false);
                        }

                        if (!shadowReceiving) {
                            shadowsObject.put(SBConstants.SHADOW_RECEIVING_EXTENSION, false);
                        }

                        extensionObject.put(SBConstants.SHADOWS_EXTENSION_NAME, shadowsObject);

                        return extensionObject.toString();
                    }
                } catch (JSONException e) {
                    // If the incoming extensions string is not valid JSON, the error is logged and
                    // the original string is returned untouched.
                    e.printStackTrace();
                }
            }
        }

        return extensions;
    }

    @Override
    public void postProcess(SXRGlTFExporter.Texture exporterTexture) {
        SXRTexture sxrTexture = exporterTexture.getSXRTexture();
        Object object = sxrTexture.getTag();

        if (object instanceof TextureInfo) {
            TextureInfo textureInfo = (TextureInfo) object;
            // The file name is everything after the last "/", or the whole uri when it has none;
            // "textures/Head_01_Albedo.png" gives "Head_01_Albedo.png".
            String textureFilename = textureInfo.uri.substring(textureInfo.uri.lastIndexOf("/") + 1, textureInfo.uri.length());
            // An empty name, from a uri that is empty or ends in "/", gets a checker JPEG written
            // directly into destPath and is not queued for copying.
            if (textureFilename.length() == 0) {
                textureFilename = "placeholder.jpeg";
                TextureExporter.saveCheckerJpeg(destPath + textureFilename);
            } else {
                // "Head_01_Albedo.png" is exported as "Mouth_01_Albedo.png"; only the uri changes,
                // and the queued texture object is the same one.
                if(textureFilename.contains("Head_") && textureFilename.contains("_Albedo.")) {
                    textureFilename = textureFilename.replace("Head_", "Mouth_");
                }
                mMaterialTextures.add(exporterTexture);
            }
            // ASTC files are referenced as PNG, so "skin.astc" becomes "skin.png".
            exporterTexture.mUri = textureFilename.endsWith(".astc") ? textureFilename.replace(".astc", ".png") : textureFilename;
            exporterTexture.mExtras = textureInfo.extras;
            exporterTexture.mExtensions = textureInfo.extensions;
        }
    }

    @Override
    public void postProcess(SXRGlTFExporter.Mesh exporterMesh) {
        SXRGeometry geometry = exporterMesh.getSXRGeometry();
        Object object = geometry.getTag();

        if (object instanceof ExtensionExtra) {
            ExtensionExtra extraObject = (ExtensionExtra) object;

            if(extraObject != null && extraObject.extensions != null) {
                exporterMesh.mExtensions = removeExtensionsTaxonomies(extraObject.extensions);
            }

            if(extraObject != null && extraObject.extras != null) {
                exporterMesh.mExtras = removeExtraTaxonomies(extraObject.extras);
            }
        }
    }

    /**
     * Keeps the morph-target extension entries whose keys do not start with "taxonomy_", reading
     * each value as an int; {"smile":0,"taxonomy_mouth_wide":1} becomes {"smile":0}. The remaining
     * indices are not renumbered. A missing key or a non-integer value throws JSONException, and
     * then the original string is returned.
     */
    private String removeExtensionsTaxonomies(String extensionStr) {
        try {
            JSONObject jsonObject = new JSONObject(extensionStr);
            JSONObject namesObject = jsonObject.getJSONObject(SBConstants.MORPH_TARGET_EXTENSION_NAME);
            JSONObject newObject = new JSONObject();
            if(namesObject != null) {
                Iterator<String> keys = namesObject.keys();

                while (keys.hasNext()) {
                    String key = keys.next();
                    if (!key.startsWith("taxonomy_")) {
                        newObject.put(key, namesObject.getInt(key));
                    }
                }
            }
            jsonObject.put(SBConstants.MORPH_TARGET_EXTENSION_NAME, newObject);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extensionStr;
    }

    /**
     * Filters the morph-target name array the same way and keeps its order;
     * ["smile","taxonomy_eye_monolid_round","blink"] becomes ["smile","blink"]. On a parse error
     * the input string is returned.
     */
    private String removeExtraTaxonomies(String extraStr) {
        try {
            JSONObject jsonObject = new JSONObject(extraStr);
            JSONArray namesArray = jsonObject.getJSONArray(SBConstants.MORPH_TARGET_EXTRA_NAME);
            JSONArray newArray = new JSONArray();

            for (int i = 0; i < namesArray.length(); i++) {
                String name = namesArray.getString(i);
                if (!name.startsWith("taxonomy_")) {
                    newArray.put(name);
                }
            }
            jsonObject.put(SBConstants.MORPH_TARGET_EXTRA_NAME, newArray);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraStr;
    }

    @Override
    public void postProcess(SXRGlTFExporter.Material material) {
        SXRMaterial sxrMaterial = (SXRMaterial) material.getSXRMaterial();
        Object object = sxrMaterial.getTag();

        if (material instanceof SXRGlTFExporter.MaterialMetallicRoughness) {
            SXRGlTFExporter.MaterialMetallicRoughness mr = (SXRGlTFExporter.MaterialMetallicRoughness) material;
            // glTF multiplies the metallic and roughness factors by the texture's values, so
            // factors of 1 let the texture pass through unscaled.
            if (mr.mMetallicRougnessTexture != null) {
                mr.mMetallicFactor = 1.f;
                mr.mRoughnessFactor = 1.f;
            }

            // An overlay material with a base color texture becomes a multiply material with a
            // white base color that keeps its alpha. If its texture is still queued, it is copied
            // with the original color factor and taken out of the queue so that the loop below
            // does not copy it again unchanged.
            if (mr.mBlendMode == SXRBlendMode.Overlay && mr.mBaseColorTexture != null) {
                if (mMaterialTextures.remove(mr.mBaseColorTexture)) {
                    float[] baseColorFactor = new float[]{mr.mBaseColorFactor.x, mr.mBaseColorFactor.y, mr.mBaseColorFactor.z, mr.mBaseColorFactor.w};
                    TextureExporter.copySxrTexture(mr.mBaseColorTexture, destPath, assetManager, baseColorFactor);
                }
                mr.mBaseColorFactor.set(new SXRVector4f(1, 1, 1, mr.mBaseColorFactor.w));
                mr.mBlendMode = SXRBlendMode.Multiply;
            }
        }

        // Every texture still queued since the last material is copied as it is, and then the
        // queue is cleared.
        for (SXRGlTFExporter.Texture texture : mMaterialTextures) {
            TextureExporter.copySxrTexture(texture, destPath, assetManager, null);
        }
        mMaterialTextures.clear();

        if (ExtensionExtra.class.isInstance(object)) {
            ExtensionExtra gltfExtra = (ExtensionExtra) object;
            material.mExtensions = gltfExtra.extensions;
        }
    }

    @Override
    public SXRGlTFExporter.Material process(SXRMaterial sxrMaterial, SXRGlTFExporter.TextureExporter exporter) {
        SXRGlTFExporter.Material material = null;
        if (sxrMaterial instanceof SXRMaterialComposit) {
            SXRMaterialMetalRoughness sxrMaterialPBR = new SXRMaterialMetalRoughness();
            sxrMaterialPBR.setName(SBConstants.CUSTOM_MATERIAL_PREFIX + mIndex++);
            Object object = sxrMaterial.getTag();
            if (object instanceof ExtensionExtra) {
                ExtensionExtra extra = (ExtensionExtra) object;
                sxrMaterialPBR.setTag(extra);
                SXRGlTFExporter.Material exportMaterial = new SXRGlTFExporter.MaterialMetallicRoughness(sxrMaterialPBR);
                exportMaterial.mExtensions = extra.extensions;
                material = exportMaterial;
            }
        }
        return material;
    }
}
