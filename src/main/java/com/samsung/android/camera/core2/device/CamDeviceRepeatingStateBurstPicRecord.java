/*
 * Represents the repeating state used while a burst picture record is running, and handles the two
 * ways to leave it. Stopping the burst hands off to CamDeviceImpl, which restarts the preview
 * repeating request, and this is allowed only in the DEFAULT session mode. Stopping repeating
 * switches the device to its stopped state and then stops the session's repeating request, turning
 * camera2 exceptions into CamAccessException or CamDeviceException.
 */
package com.samsung.android.camera.core2.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.CLog;

class CamDeviceRepeatingStateBurstPicRecord implements CamDeviceRepeatingState {
    // Member variables
    private final CLog.Tag TAG = new CLog.Tag("RepeatingBurstPicRecord");

    /**
     * The device that owns the capture session, session mode and current repeating state that this
     * state reads and replaces.
     */
    private final CamDeviceImpl mCamDeviceImpl;

    CamDeviceRepeatingStateBurstPicRecord(@NonNull CamDeviceImpl camDeviceImpl) {
        mCamDeviceImpl = camDeviceImpl;
    }

    @Override
    public int stopBurstPicRecordRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopBurstPicRecordRepeating");
        // Throws NO_CAPTURE_SESSION when no session exists, before the session mode is checked.
        CamDeviceChecker.checkNotNull(mCamDeviceImpl.getCaptureSession(), CamDeviceException.Type.NO_CAPTURE_SESSION);

        if (CamDevice.SessionMode.DEFAULT != mCamDeviceImpl.getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "sessionMode is not default");
        }

        // Returns whatever int restartPreviewRepeatingInternal produces, passed back unchanged.
        return mCamDeviceImpl.restartPreviewRepeatingInternal();
    }

    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");
        CameraCaptureSession session = mCamDeviceImpl.getCaptureSession();
        CamDeviceChecker.checkNotNull(session, CamDeviceException.Type.NO_CAPTURE_SESSION);
        // The state switches to stopped before the session call, so it stays stopped even if
        // stopRepeating below throws.
        mCamDeviceImpl.setRepeatingState(mCamDeviceImpl.getRepeatingStateStopped());

        // CameraAccessException and SecurityException both become CamAccessException.
        // IllegalStateException becomes CamDeviceException of type INVALID_OPERATION.
        try {
            session.stopRepeating();
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (IllegalStateException e) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    @Override
    public final int getId() {
        // Identifies this state through the REPEATING_BURST_PIC_RECORD constant, which toString
        // mirrors as text.
        return REPEATING_BURST_PIC_RECORD;
    }

    @NonNull
    @Override
    public String toString() {
        return "REPEATING_BURST_PIC_RECORD";
    }
}
