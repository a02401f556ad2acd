// Stand-in for the SXR renderer's scene-loading callback: told each loaded scene, node, camera, texture, material and
// geometry with its glTF "extensions" and "extras" JSON.
package com.samsung.android.sxr;

public interface SXRSceneExtensionListener {
    void onScene(String extension, String extra);

    void onNode(SXRNode node, String extension, String extra);

    void onCamera(SXRNodeCamera camera, String extension, String extra);

    void onTexture(SXRTexture texture, String uri, String extension, String extra);

    void onMaterial(SXRMaterial material, String extension, String extra);

    void onGeometry(SXRGeometry geometry, String extension, String extra);
}
