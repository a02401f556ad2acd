// Stand-in for the SXR renderer's per-node animation controller: keeps its node.
package com.samsung.android.sxr;

public class SXRAnimationController {
    private final SXRNode mNode;

    SXRAnimationController(SXRNode node) {
        mNode = node;
    }

    public SXRNode getNode() {
        return mNode;
    }
}
