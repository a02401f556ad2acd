/*
 * Animation clip contract: motion frames, skeleton nodes and a name, with a shared empty clip.
 */
package com.samsung.android.sdk.sketchbook.data.bvh;

import java.util.Collections;
import java.util.List;

/**
 * A body animation clip: the skeleton hierarchy and its motion frames.
 */
public interface Bvh {
    BvhMotion getMotion();

    List<BvhNode> getNodes();

    String getName();

    /**
     * A clip with no nodes and no frames.
     */
    static Bvh EMPTY() {
        return EmptyHolder.EMPTY;
    }

    /**
     * The holder class is loaded on the first EMPTY() call, so every call returns the same single
     * instance.
     */
    final class EmptyHolder {
        private static final BvhMotion NO_MOTION = new BvhMotion() {
            @Override
            public int getFrameSize() {
                return 0;
            }

            @Override
            public float[] getData(int frame) {
                // Returns a new zero-length array for any frame index, without a bounds check,
                // while getFrameSize reports 0.
                return new float[0];
            }
        };

        static final Bvh EMPTY = new Bvh() {
            @Override
            public BvhMotion getMotion() {
                return NO_MOTION;
            }

            @Override
            public List<BvhNode> getNodes() {
                return Collections.emptyList();
            }

            @Override
            public String getName() {
                return "";
            }
        };

        private EmptyHolder() {
        }
    }
}
