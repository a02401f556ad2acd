package com.samsung.android.sdk.sketchbook.util;

import android.content.res.Resources;

import com.samsung.android.sdk.sketchbook.data.morph.FaceMorph;
import com.samsung.android.sxr.SXRGeometryMorpher;

/**
 * Applies one frame of a face animation to a morphing geometry: each named target takes the
 * clip's weight for that name; targets the clip does not name keep their weight.
 */
public final class SXRGeometryMorphers {
    private SXRGeometryMorphers() {
    }

    public static void setWeights(SXRGeometryMorpher morpher, FaceMorph morph, int frame) {
        final float[] weights = morpher.getWeights();
        final int count = morpher.getTargetsCount();
        for (int i = 0; i < count && i < weights.length; i++) {
            final String name = morpher.getTargetName(i);
            if (name == null) {
                continue;
            }
            try {
                weights[i] = morph.getWeight(name, frame);
            } catch (Resources.NotFoundException | ArrayIndexOutOfBoundsException e) {
                // the clip has no value for this target or frame
            }
        }
    }
}
