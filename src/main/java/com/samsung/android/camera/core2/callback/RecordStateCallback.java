/*
 * Maker callback telling, by request id and CamDevice, whether a record request was applied,
 * removed or ended in error.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface RecordStateCallback extends MakerCallback {

    void onRecordRequestApplied(int requestId, CamDevice camDevice);

    void onRecordRequestRemoved(int requestId, CamDevice camDevice);

    void onRecordRequestError(int requestId, CamDevice camDevice);
}
