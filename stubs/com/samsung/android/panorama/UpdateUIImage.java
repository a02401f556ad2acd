// Stand-in for the panorama engine's preview-strip record: the engine writes the strip into the
// buffer and fills in its size.
package com.samsung.android.panorama;

import java.nio.ByteBuffer;

public class UpdateUIImage {
    public int UIWidth;
    public int UIHeight;

    public UpdateUIImage(ByteBuffer image) {
    }
}
