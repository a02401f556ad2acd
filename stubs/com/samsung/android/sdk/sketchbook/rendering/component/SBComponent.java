// Stand-in for the sketchbook renderer's component base: a part attached to one scene object.
package com.samsung.android.sdk.sketchbook.rendering.component;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;

public abstract class SBComponent {
    private SBSceneObject ownerObject;

    public SBSceneObject getOwnerObject() {
        return ownerObject;
    }

    public void onAttach(SBSceneObject sceneObject) {
        ownerObject = sceneObject;
    }

    public void cleanUp() {
        ownerObject = null;
    }
}
