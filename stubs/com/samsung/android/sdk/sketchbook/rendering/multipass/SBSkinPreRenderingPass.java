// Stand-in for the sketchbook renderer's skin pre-rendering (irradiance) pass: keeps the scene it
// was last updated for; no pass is rendered.
package com.samsung.android.sdk.sketchbook.rendering.multipass;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.rendering.SBScene;

public class SBSkinPreRenderingPass {
    private SBScene scene;

    public SBSkinPreRenderingPass(Context context) {
    }

    public void onSceneUpdated(SBScene scene) {
        this.scene = scene;
    }

    public SBScene getScene() {
        return scene;
    }

    public void cleanUp() {
        scene = null;
    }
}
