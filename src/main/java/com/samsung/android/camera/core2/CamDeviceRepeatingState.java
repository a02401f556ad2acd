/*
 * Defines the operations a camera device's repeating state may perform, each state identified by
 * one of five int ids from REPEATING_STOPPED (0) to REPEATING_BURST_PIC_RECORD (4). Every default
 * method logs its call under the RepeatingState tag and then throws CamDeviceException of type
 * INVALID_OPERATION. An implementing state overrides only the operations it allows, and all others
 * are rejected. Most operations return an int; stopRepeating and setParameters return void.
 */
package com.samsung.android.camera.core2;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface CamDeviceRepeatingState {
    CLog.Tag TAG = new CLog.Tag("RepeatingState");

    boolean DEBUG = false;

    /**
     * Implementations return one of the REPEATING_* constants declared below; the annotation marks
     * that intent.
     */
    @RepeatingStateId
    int getId();

    int REPEATING_STOPPED = 0;
    int REPEATING_PREVIEW = 1;
    int REPEATING_RECORD = 2;
    int REPEATING_PICTURE = 3;
    int REPEATING_BURST_PIC_RECORD = 4;

    /**
     * SOURCE retention means the compiler discards this memberless annotation, so it documents the
     * allowed ids without any runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface RepeatingStateId {
    }

    /**
     * Logs the key and a deep string form of the trigger, so array values print their contents. A
     * null key logs "empty" instead, and both paths end in the same INVALID_OPERATION exception.
     */
    default <T> int setTrigger(CaptureRequest.Key<T> key, T trigger)
            throws CamAccessException, CamDeviceException {
        if (key != null) {
            CLog.i(TAG, "setTrigger - %s : %s", key, StringUtils.deepToString(trigger));
        } else {
            CLog.i(TAG, "setTrigger - empty");
        }

        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    /**
     * The AF, AE precapture and combined trigger defaults log only the int values they receive
     * before rejecting the call.
     */
    default int setAfTrigger(int triggerType)
            throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfTrigger(%d)", triggerType);
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int setAePreCaptureTrigger(int triggerType)
            throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAePreCaptureTrigger(%d)", triggerType);
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int setAfAndAePreCaptureTrigger(int afTrigger, int aeTrigger)
            throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setAfAndAePreCaptureTrigger(%d)(%d)", afTrigger, aeTrigger);
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int startBurstPictureRepeating(CamDeviceRequestOptions camDeviceRequestOptions) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "startBurstPictureRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int stopBurstPictureRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopBurstPictureRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int takePicture(CamDeviceRequestOptions camDeviceRequestOptions) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "takePicture");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int takeMultiPicture(List<CamDeviceRequestOptions> camDeviceRequestOptionsList) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "takeMultiPicture");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    /**
     * Unlike most defaults this returns void. It still throws, so any state that must stop
     * repeating has to override it.
     */
    default void stopRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int startBurstPicRecordRepeating(List<CamDeviceRequestOptions> camDeviceRequestOptionsList) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "startBurstPicRecordRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int stopBurstPicRecordRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "stopBurstPicRecordRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int applySettings() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "applySettings");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    default int restartPreviewRepeating() throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "restartPreviewRepeating");
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }

    /**
     * Takes the camera2 CameraDevice in addition to the parameter string, unlike
     * CamDevice.setParameters. The default logs the string and rejects the call.
     */
    default void setParameters(CameraDevice camera, String param) throws CamAccessException, CamDeviceException {
        CLog.i(TAG, "setParameters(%s)", param);
        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION);
    }
}
