// Stand-in for the panorama engine's add-frame record: the engine fills in its stitch progress.
package com.samsung.android.panorama;

public class AddImage {
    public int stitchProgress;
}
