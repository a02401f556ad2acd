/*
 * Collects the names of the mesh nodes that make up an avatar's head (head group, accessory group,
 * the hair group chosen by headwear, accessory assets, corneas and irises) and returns them as
 * {"avatar":{"head_node_names":[...]}}. getHeadNodeMeshes fills a NodeMeshMap keyed by node name,
 * so meshes that share a name collapse into one entry, and the list order follows HashMap
 * iteration, not scene order.
 */
package com.samsung.android.sdk.sketchbook.rendering.component.exporter;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.component.SBAvatarFitting;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatarAsset;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRNodeMesh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadNodeNameExtension {
    /**
     * Returns null if building the JSON throws; a null name key stops the method with a
     * NullPointerException instead.
     */
    public static JSONObject makeJsonObject(SBSceneObject avatarObject) {
        Map<String, SXRNode> nodeMeshMap = getHeadNodeMeshes(avatarObject);
        List<String> nameList = new ArrayList<>();
        for (Map.Entry<String, SXRNode> entry : nodeMeshMap.entrySet()) {
            String name = entry.getKey();
            Objects.requireNonNull(name, "makeHeadNodeNamesExt has null name");
            nameList.add(name);
        }
        try {
            JSONObject json = new JSONObject();
            JSONObject headJson = new JSONObject();
            headJson.put("head_node_names", new JSONArray(nameList));
            json.put("avatar", headJson);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Map<String, SXRNode> getHeadNodeMeshes(SBSceneObject avatarObject) {
        NodeMeshMap nodeMeshMap = new NodeMeshMap();
        // Groups that the avatar does not contain are skipped.
        Optional.ofNullable(avatarObject.findNativeObjectByName(SBConstants.HEAD_GROUP_NAME))
                .ifPresent(nodeMeshMap::addChildNodeMesh);
        Optional.ofNullable(avatarObject.findNativeObjectByName(SBConstants.ACCESSORY_GRP))
                .ifPresent(nodeMeshMap::addChildNodeMesh);

        SBAvatarFitting avatarFitting = avatarObject.getComponent(SBAvatarFitting.class);
        // Headwear counts only when the fitting component exists and holds a headwear asset.
        boolean isHeadwear = (avatarFitting != null) && (avatarFitting.getAsset(SBAvatarAsset.AssetType.HEADWEAR) != null);

        // Hair groups are looked at only when the asset group exists. With headwear the plain hair
        // group is left out, and without it the hat hair group is left out; any other group in the
        // hair list is kept either way.
        Optional.ofNullable(avatarObject.findNativeObjectByName(SBConstants.ASSET_GRP)).ifPresent(assetNode -> Arrays.stream(SBConstants.ASSET_HAIR_GROUP_LIST)
                .map(avatarObject::findNativeObjectByName)
                .filter(Objects::nonNull)
                .filter(hairNode ->
                        ((isHeadwear) && (!SBConstants.HAIR_GROUP_NAME.equals(hairNode.getName()))
                                || ((!isHeadwear) && (!SBConstants.HAT_HAIR_GROUP_NAME.equals(hairNode.getName())))))
                .forEach(nodeMeshMap::addChildNodeMesh));

        Arrays.stream(SBConstants.ASSET_ACCESSORY_GROUP_LIST)
                .map(accessoryName -> Optional.ofNullable(avatarObject.findNativeObjectByName(accessoryName)))
                .forEach(optional -> optional.ifPresent(nodeMeshMap::addChildNodeMesh));

        Arrays.stream(SBConstants.CORNEA_LIST)
                .map(cornea -> Optional.ofNullable(avatarObject.findNativeObjectByName(cornea)))
                .forEach(optional -> optional.ifPresent(nodeMeshMap::addChildNodeMesh));

        Arrays.stream(SBConstants.IRIS_LIST)
                .map(iris -> Optional.ofNullable(avatarObject.findNativeObjectByName(iris)))
                .forEach(optional -> optional.ifPresent(nodeMeshMap::addChildNodeMesh));

        return nodeMeshMap;
    }

    static class NodeMeshMap extends HashMap<String, SXRNode> {
        /**
         * Each mesh reached by node.forEach is stored under its name, and a later mesh with the
         * same name replaces the earlier one.
         */
        void addChildNodeMesh(SXRNode node) {
            node.forEach(it -> {
                if (it instanceof SXRNodeMesh) {
                    put(it.getName(), it);
                }
            });
        }
    }
}
