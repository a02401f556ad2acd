// Stand-in for the SXR renderer's glTF scene loader. It reads the glTF JSON (a .gltf file, or the
// JSON chunk of a .glb) and builds the node tree from it: names, children, node transforms, meshes
// (morphers with their target counts) and metal/roughness materials, reporting each with its
// "extensions"/"extras" JSON to the listener. No vertex or image data is decoded.
package com.samsung.android.sxr;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class SXRSceneLoader {
    /** Loading options; null takes the defaults. */
    public static class Options {
    }

    public interface Source {
        InputStream open() throws IOException;
    }

    public static final class Builder {
        private final Source mSource;

        Builder(Source source) {
            mSource = source;
        }

        public Future<SXRNode> build(SXRSceneExtensionListener listener) {
            CompletableFuture<SXRNode> future = new CompletableFuture<>();
            try (InputStream in = mSource.open()) {
                future.complete(buildScene(readJson(in.readAllBytes()), listener));
            } catch (IOException | JSONException | RuntimeException e) {
                future.completeExceptionally(e);
            }
            return future;
        }
    }

    private SXRSceneLoader() {
    }

    public static Builder loadAssetAsync(Context context, String asset, Options options) {
        return new Builder(() -> context.getAssets().open(asset));
    }

    public static Builder loadFileAsync(Context context, String file, Options options) {
        return new Builder(() -> new FileInputStream(file));
    }

    static JSONObject readJson(byte[] data) throws JSONException {
        // "glTF" magic: binary container, the first chunk is the JSON.
        if (data.length >= 20 && data[0] == 'g' && data[1] == 'l' && data[2] == 'T' && data[3] == 'F') {
            ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int chunkLength = buffer.getInt(12);
            return new JSONObject(new String(data, 20, chunkLength, StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    private static String json(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null ? null : v.toString();
    }

    static SXRNode buildScene(JSONObject gltf, SXRSceneExtensionListener listener) throws JSONException {
        if (listener != null) {
            listener.onScene(json(gltf, "extensions"), json(gltf, "extras"));
        }
        JSONArray materialsJson = gltf.optJSONArray("materials");
        SXRMaterial[] materials = new SXRMaterial[materialsJson == null ? 0 : materialsJson.length()];
        for (int i = 0; i < materials.length; i++) {
            JSONObject m = materialsJson.getJSONObject(i);
            SXRMaterialMetalRoughness material = new SXRMaterialMetalRoughness();
            material.setName(m.optString("name", null));
            // Texture references in the material (base colour, metal/roughness, normal, occlusion)
            // are not read in this stub, so listener.onTexture is never called, though the
            // scene-loading callback is meant to hear of each loaded texture.
            JSONObject pbr = m.optJSONObject("pbrMetallicRoughness");
            if (pbr != null) {
                JSONArray c = pbr.optJSONArray("baseColorFactor");
                if (c != null && c.length() == 4) {
                    material.setDiffuse((float) c.getDouble(0), (float) c.getDouble(1), (float) c.getDouble(2),
                            (float) c.getDouble(3));
                }
                material.setMetallicFactor((float) pbr.optDouble("metallicFactor", 1.0));
                material.setRoughnessFactor((float) pbr.optDouble("roughnessFactor", 1.0));
            }
            materials[i] = material;
            if (listener != null) {
                listener.onMaterial(material, json(m, "extensions"), json(m, "extras"));
            }
        }

        JSONArray nodesJson = gltf.optJSONArray("nodes");
        JSONArray meshesJson = gltf.optJSONArray("meshes");
        int count = nodesJson == null ? 0 : nodesJson.length();
        SXRNode[] nodes = new SXRNode[count];
        for (int i = 0; i < count; i++) {
            JSONObject n = nodesJson.getJSONObject(i);
            SXRNode node;
            if (n.has("mesh") && meshesJson != null) {
                JSONObject mesh = meshesJson.getJSONObject(n.getInt("mesh"));
                node = buildMesh(mesh, materials, listener);
            } else if (n.has("camera")) {
                // The glTF camera entry itself is not read in this stub: the node keeps the
                // default projection instead of the field of view and clip planes that a glTF
                // loader applies.
                node = new SXRNodeCamera();
            } else {
                node = new SXRNode();
            }
            node.setName(n.optString("name", null));
            applyTransform(node, n);
            nodes[i] = node;
        }
        for (int i = 0; i < count; i++) {
            JSONArray children = nodesJson.getJSONObject(i).optJSONArray("children");
            if (children != null) {
                for (int c = 0; c < children.length(); c++) {
                    nodes[i].addNode(nodes[children.getInt(c)]);
                }
            }
        }
        for (int i = 0; i < count; i++) {
            JSONObject n = nodesJson.getJSONObject(i);
            if (listener != null) {
                if (nodes[i] instanceof SXRNodeCamera) {
                    listener.onCamera((SXRNodeCamera) nodes[i], json(n, "extensions"), json(n, "extras"));
                } else {
                    listener.onNode(nodes[i], json(n, "extensions"), json(n, "extras"));
                }
            }
        }

        SXRNode root = new SXRNode();
        JSONArray scenes = gltf.optJSONArray("scenes");
        JSONObject scene = scenes == null || scenes.length() == 0 ? null
                : scenes.getJSONObject(gltf.optInt("scene", 0));
        JSONArray rootNodes = scene == null ? null : scene.optJSONArray("nodes");
        if (rootNodes != null) {
            for (int i = 0; i < rootNodes.length(); i++) {
                root.addNode(nodes[rootNodes.getInt(i)]);
            }
        } else {
            for (SXRNode node : nodes) {
                if (node.getParent() == null) {
                    root.addNode(node);
                }
            }
        }
        return root;
    }

    private static SXRNodeMesh buildMesh(JSONObject mesh, SXRMaterial[] materials,
            SXRSceneExtensionListener listener) throws JSONException {
        SXRNodeMesh node = new SXRNodeMesh();
        JSONArray primitives = mesh.optJSONArray("primitives");
        // Only the first primitive is used in this stub; any further primitives of the glTF mesh
        // are skipped, whereas a glTF loader builds geometry for each of them.
        JSONObject primitive = primitives == null || primitives.length() == 0 ? null : primitives.getJSONObject(0);
        JSONArray targets = primitive == null ? null : primitive.optJSONArray("targets");
        SXRGeometry geometry = targets != null && targets.length() > 0
                ? new SXRGeometryMorpher(targets.length()) : new SXRGeometry();
        geometry.setName(mesh.optString("name", null));
        JSONObject extras = mesh.optJSONObject("extras");
        JSONArray targetNames = extras == null ? null : extras.optJSONArray("targetNames");
        if (targetNames != null && geometry instanceof SXRGeometryMorpher) {
            for (int i = 0; i < targetNames.length() && i < targets.length(); i++) {
                ((SXRGeometryMorpher) geometry).setTargetName(i, targetNames.getString(i));
            }
        }
        node.setGeometry(geometry);
        int index = primitive == null ? -1 : primitive.optInt("material", -1);
        // glTF: a primitive without a material takes the default material.
        node.setMaterial(index >= 0 && index < materials.length ? materials[index] : new SXRMaterialMetalRoughness());
        if (listener != null) {
            listener.onGeometry(geometry, json(mesh, "extensions"), json(mesh, "extras"));
        }
        return node;
    }

    private static void applyTransform(SXRNode node, JSONObject n) throws JSONException {
        JSONArray matrix = n.optJSONArray("matrix");
        if (matrix != null && matrix.length() == 16) {
            float[] m = new float[16];
            for (int i = 0; i < 16; i++) {
                m[i] = (float) matrix.getDouble(i);
            }
            node.setLocalTransform(new SXRMatrix4f(m));
            return;
        }
        JSONArray t = n.optJSONArray("translation");
        if (t != null) {
            node.setPosition((float) t.getDouble(0), (float) t.getDouble(1), (float) t.getDouble(2));
        }
        JSONArray r = n.optJSONArray("rotation");
        if (r != null) {
            node.setRotation(new SXRQuaternion((float) r.getDouble(0), (float) r.getDouble(1),
                    (float) r.getDouble(2), (float) r.getDouble(3)));
        }
        JSONArray s = n.optJSONArray("scale");
        if (s != null) {
            node.setScale((float) s.getDouble(0), (float) s.getDouble(1), (float) s.getDouble(2));
        }
    }
}
