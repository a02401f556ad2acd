// Stand-in for the panorama engine's callback (stitching progress and the stitched result).
package com.samsung.android.panorama;

public interface PanoCallbackInterface {
    void onProgress(int progress);

    void onResult(ResultParam result);
}
