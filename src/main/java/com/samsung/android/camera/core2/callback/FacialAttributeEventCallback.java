/*
 * Declares a listener with separate paths for an error code and for raw attribute result bytes
 * tagged by an id.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FacialAttributeEventCallback extends MakerCallback {

    void onError(int error, CamDevice camDevice);

    void onFacialAttributeResult(long id, byte[] data, CamDevice camDevice);

}
