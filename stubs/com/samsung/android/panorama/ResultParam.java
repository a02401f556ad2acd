// Stand-in for the panorama engine's stitched result (JPEG bytes and the picture geometry).
package com.samsung.android.panorama;

import java.nio.ByteBuffer;

public class ResultParam {
    public ByteBuffer panoramaJPEG;
    public int panoramaJPEGSize;
    public int width;
    public int height;
    public int orientation;
    public int croppedWidth;
    public int croppedHeight;
    public int fullPanoWidth;
}
