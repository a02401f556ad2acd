/*
 * Reports the face count and the normalized face rectangles for single bokeh, with a separate path
 * that carries an error code.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.NormalizedRect;

public interface SingleBokehEventCallback extends MakerCallback {
    void onSingleBokehInfoChanged(int numberOfFaces, NormalizedRect[] normalizedRects, CamDevice camDevice);

    void onError(int errorCode, CamDevice camDevice);
}
