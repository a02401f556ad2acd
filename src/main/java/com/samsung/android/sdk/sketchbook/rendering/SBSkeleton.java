/*
 * Drives the bones of a skeleton node tree from animation data. The constructor indexes every node
 * under the root by name, picks out the root and head bones, and records the root bone's starting
 * position. The apply methods then look bones up by name and set rotations, plus the root's
 * position relative to that start, from live snapshots, eye quaternions or BVH frames. copy moves
 * the pose between two skeletons that share bone names.
 */
package com.samsung.android.sdk.sketchbook.rendering;

import android.util.Pair;

import com.samsung.android.sdk.sketchbook.SBConstants;
import com.samsung.android.sdk.sketchbook.data.EyesLookAt;
import com.samsung.android.sdk.sketchbook.data.bvh.Bvh;
import com.samsung.android.sdk.sketchbook.data.bvh.BvhNode;
import com.samsung.android.sdk.sketchbook.rendering.animation.LiveAnimationSkeleton;
import com.samsung.android.sxr.SXRMatrix4f;
import com.samsung.android.sxr.SXRNode;
import com.samsung.android.sxr.SXRQuaternion;
import com.samsung.android.sxr.SXRRotationOrder;
import com.samsung.android.sxr.SXRVector3f;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class SBSkeleton {
    /**
     * Holds every node under the root, by name; a later node with the same name replaces an
     * earlier one.
     */
    private Map<String, SXRNode> bones = new HashMap<>();

    /**
     * Bones treated as eyes, which are left untouched when pupil motion is off.
     */
    private static List<String> eyesBoneNames = Arrays.asList("l_eye_JNT", "r_eye_JNT", "r_eye_LOC",
        "l_eye_LOC", "eye_r_GRP", "eye_l_GRP");

    private SXRNode rootBone;
    private SXRNode headBone;
    private final SXRVector3f INIT_ROOT_POSITION;

    public SBSkeleton(SXRNode root) {
        Objects.requireNonNull(root, "root is null");
        root.forEach(v -> {
            String name = v.getName();
            if (name.equals(SBConstants.ROOT_BONE_NAME)) {
                rootBone = v;
            } else if (name.equals(SBConstants.HEAD_BONE_NAME)) {
                headBone = v;
            }
            bones.put(v.getName(), v);
        });

        if (rootBone != null) {
            // The start position is captured once, so every later root move is an offset from it.
            // Without a root bone it is the zero vector.
            INIT_ROOT_POSITION = rootBone.getPosition();
        } else {
            INIT_ROOT_POSITION = new SXRVector3f();
        }
    }

    public static void copy(SBSkeleton from, SBSkeleton to) {
        // Only bones present in both skeletons are copied, matched by name; all others keep their
        // pose.
        for (SXRNode v : from.bones.values()) {
            SXRNode to_v = to.bones.get(v.getName());
            if (to_v != null) {
                to_v.setPosition(v.getPosition());
                to_v.setRotation(v.getRotation());
            }
        }
    }

    public void applyTransformSnapshot(LiveAnimationSkeleton skeleton) {
        if (rootBone == null) {
            return;
        }

        // set root bone animation
        SXRVector3f rootPos = skeleton.getRootPosition();
        // The snapshot gives the root position relative to the start, so the start position is
        // added back.
        rootPos.add(INIT_ROOT_POSITION);
        rootBone.setPosition(rootPos);

        Stream<Pair<String, float[]>> jointTransforms = skeleton.getJointTransforms().stream();

        if (!skeleton.isEyePupilEnabled()) {
            jointTransforms = jointTransforms.filter((v) -> !isEyesBone(v.first));
        }

        jointTransforms.map((t) -> new Pair<SXRNode, float[]>(bones.get(t.first), t.second))
                .filter((t) -> t.first != null)
                .forEach((t) -> {
                    // Each joint matrix is inverted before its rotation is taken. Joints whose
                    // names match no bone were already dropped by the filter above.
                    SXRMatrix4f localTransforms = new SXRMatrix4f(t.second).inverse();
                    t.first.setRotation(localTransforms.getQuaternion());
                });
    }

    public void applyEyepupilKeyFrame(float[] lCamQ, float[] rCamQ) {
        // The quaternion arrays hold x, y, z, w in that order, and a missing eye joint is skipped.
        SXRNode keyFrame = bones.get(EyesLookAt.LEFT_EYE_JOINT_NAME);
        if (keyFrame != null) {
            keyFrame.setRotation(lCamQ[0], lCamQ[1], lCamQ[2], lCamQ[3]);
        }

        keyFrame = bones.get(EyesLookAt.RIGHT_EYE_JOINT_NAME);
        if (keyFrame != null) {
            keyFrame.setRotation(rCamQ[0], rCamQ[1], rCamQ[2], rCamQ[3]);
        }
    }

    public void applyKeyFrameNoPupil(Bvh bvh, float[] values) {
        applyKeyFrame(bvh, values, true);
    }

    public void applyKeyFrameWithPupil(Bvh bvh, float[] values) {
        applyKeyFrame(bvh, values, false);
    }

    private static boolean isEyesBone(String name) {
        return eyesBoneNames.contains(name);
    }

    private void applyKeyFrame(Bvh bvh, float[] values, boolean no_pupil) {
        // values holds six channels per non-END BVH node, position first, then rotation. i counts
        // those nodes, including ones without a bone or skipped as eyes, so later nodes still read
        // their own channels.
        int i = 0;
        for (BvhNode node : bvh.getNodes()) {
            if (node.getNodeType() == BvhNode.NodeType.END) {
                continue;
            }
            SXRNode keyFrame = bones.get(node.getName());

            if (keyFrame != null) {
                if (!no_pupil || !isEyesBone(node.getName())) {
                    // Only the first non-END node moves. Its position, minus the node offset, is
                    // scaled by CENTIMETER_TO_METER and added to the start position.
                    if (i == 0) { // set root bone animation
                        float[] offsets = node.getOffset();
                        SXRVector3f pos = new SXRVector3f(values[0] - offsets[0],
                                values[1] - offsets[1], values[2] - offsets[2]);
                        pos.multiply(SBConstants.CENTIMETER_TO_METER);
                        keyFrame.setPosition(pos.add(INIT_ROOT_POSITION));
                    }

                    // Rotation channels at i*6+3, +4 and +5 are converted from degrees and passed
                    // as (+4, +5, +3) with YXZ order. For example, i = 2 reads values[16],
                    // values[17] and values[15].
                    SXRQuaternion rot = SXRQuaternion.createRotationEuler((float) Math.toRadians(values[i * 6 + 4]),
                            (float) Math.toRadians(values[i * 6 + 5]),
                            (float) Math.toRadians(values[i * 6 + 3]), SXRRotationOrder.YXZ);
                    keyFrame.setRotation(rot.x, rot.y, rot.z, rot.w);
                }
            }
            i++;
        }
    }

    public SXRNode getRootBone() {
        return rootBone;
    }

    public SXRNode getHeadBone() {
        return headBone;
    }
}
