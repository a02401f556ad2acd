// Stand-in for the panorama engine's frame selection record: the engine reads the frame and
// fills in the offset, whether it was selected and the sweep direction.
package com.samsung.android.panorama;

import java.nio.ByteBuffer;

public class SelectFrames {
    public int point_x;
    public int point_y;
    public int select;
    public int direction;

    public SelectFrames(ByteBuffer image, int rowStride, int heightSlice) {
    }
}
