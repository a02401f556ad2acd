package com.samsung.android.camera.core2.exception;

import android.hardware.camera2.CameraAccessException;
import android.util.AndroidException;

/**
 * Checked exception for a camera device that can not be accessed.
 * The reason is one of the CameraAccessException reasons (CAMERA_DISABLED 1 ... MAX_CAMERAS_IN_USE 5).
 */
public class CamAccessException extends AndroidException {
    private final int mReason;

    /**
     * Wraps a CameraAccessException (its reason is kept) or another failure such as a
     * SecurityException (reason CAMERA_ERROR).
     */
    public CamAccessException(Throwable cause) {
        this(cause instanceof CameraAccessException
                ? ((CameraAccessException) cause).getReason() : CameraAccessException.CAMERA_ERROR, cause);
    }

    public CamAccessException(int reason, Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        mReason = reason;
    }

    public CamAccessException(int reason, String message) {
        super(message);
        mReason = reason;
    }

    public int getReason() {
        return mReason;
    }
}
