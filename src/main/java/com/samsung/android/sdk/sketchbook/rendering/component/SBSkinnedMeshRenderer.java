/*
 * Wraps an avatar's head group, body group and rig nodes, found by name at construction, as
 * skinned meshes and a skeleton, and always builds a face mesh. A group that is not found leaves
 * its field null, so each getter other than getFaceMesh may return null. Context and root must be
 * non-null or the constructor throws NullPointerException. onAttach accepts only SBAvatar owners
 * or their subclasses.
 */
package com.samsung.android.sdk.sketchbook.rendering.component;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.rendering.SBFaceMesh;
import com.samsung.android.sdk.sketchbook.rendering.SBSkeleton;
import com.samsung.android.sdk.sketchbook.rendering.SBSkinnedMesh;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sxr.SXRNode;

import java.util.Objects;

public class SBSkinnedMeshRenderer extends SBComponent {

    private SBSkeleton skeleton;
    private SBFaceMesh faceMesh;
    private SBSkinnedMesh headSkinnedMesh;
    private SBSkinnedMesh bodySkinnedMesh;

    public SBSkinnedMeshRenderer(final Context context, final SBSceneObject root,
            Boolean useGPU) {
        Objects.requireNonNull(context, "context is null");
        Objects.requireNonNull(root, "root is null");

        // The head group name comes from SBConstants, while the body and rig names below are
        // literal strings.
        final SXRNode headGrp = root.findNativeObjectByName(SBConstants.HEAD_GROUP_NAME);
        if (headGrp != null) {
            this.headSkinnedMesh = new SBSkinnedMesh(headGrp);
        }

        final SXRNode bodyGrp = root.findNativeObjectByName("body_Grp");
        if (bodyGrp != null) {
            this.bodySkinnedMesh = new SBSkinnedMesh(bodyGrp);
        }

        final SXRNode rigGrp = root.findNativeObjectByName("rig_GRP");
        if (rigGrp != null) {
            this.skeleton = new SBSkeleton(rigGrp);
        }

        // The face mesh is always built, and useGPU is passed straight through.
        this.faceMesh = new SBFaceMesh(root, useGPU);
    }

    @Override
    public void onAttach(final SBSceneObject sbSceneObject) {
        super.onAttach(sbSceneObject);

        // Any owner that is not an SBAvatar throws UnsupportedOperationException after the base
        // onAttach has run.
        if (!SBAvatar.class.isAssignableFrom(sbSceneObject.getClass())) {
            final String errorMessage = String.format("%s can only support %s",
                    SBSkinnedMeshRenderer.class.getSimpleName(), SBAvatar.class.getSimpleName());
            throw new UnsupportedOperationException(errorMessage);
        }
    }

    /**
     * Null when no rig node was found at construction.
     */
    public SBSkeleton getSkeleton() {
        return skeleton;
    }

    public SBFaceMesh getFaceMesh() {
        return faceMesh;
    }

    /**
     * Null when no head group was found at construction.
     */
    public SBSkinnedMesh getHeadSkinnedMesh() {
        return headSkinnedMesh;
    }

    /**
     * Null when no body group was found at construction.
     */
    public SBSkinnedMesh getBodySkinnedMesh() {
        return bodySkinnedMesh;
    }
}
