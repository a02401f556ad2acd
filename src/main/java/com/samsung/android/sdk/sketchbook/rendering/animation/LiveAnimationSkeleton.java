package com.samsung.android.sdk.sketchbook.rendering.animation;

import android.util.Pair;

import com.samsung.android.sxr.SXRVector3f;

import java.util.Collection;

/**
 * A pose snapshot of a live-tracked skeleton: the root offset and each joint's transform by name.
 */
public interface LiveAnimationSkeleton {
    Collection<Pair<String, float[]>> getJointTransforms();

    SXRVector3f getRootPosition();

    boolean isEyePupilEnabled();
}
