/*
 * Keeps one process-wide set of camera ids and capabilities, built once when instance is first
 * called. The constructor picks the back, front and ARCore ids from each listed camera's lens
 * facing, and with the feature flag a sub-display front id. It caches a CapabilityImpl per id for
 * getCapability. Devices opened here are not stored. closeCamera and setCameraAudioRestriction
 * find a device only after setCameraDevice has stored it. InvalidOperationException, and for
 * ARCore also ArCoreOperationException, reach open callers as CamAccessException with reason
 * CAMERA_ERROR.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.google.ar.core.Session;
import com.samsung.android.aremoji.camera.interfaces.Capability;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.device.CamDeviceManager;
import com.samsung.android.camera.core2.exception.ArCoreOperationException;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.feature.Feature;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraHolder {
    private static final String TAG = "CameraHolder";

    private static CameraHolder sInstance;
    private final CamDeviceManager camDeviceManager;
    private final SparseArray<CapabilityImpl> capabilities;
    /**
     * Filled only by setCameraDevice; opening a camera here does not add to it.
     */
    private final SparseArray<CamDevice> cameraDevices = new SparseArray<>();
    /**
     * Each id stays -1 until detection finds a matching lens, and remains -1 if none is found.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private int arCoreCameraId = -1;
    private int subDisplayFrontCameraId = -1;

    private CameraHolder(Context context) {
        capabilities = new SparseArray<>();
        camDeviceManager = CamDeviceManager.getManager(context);
        initCapabilities();
    }

    /**
     * Any caught exception stops filling capabilities at that point and is only logged.
     * getCapability then throws for the ids not yet added.
     */
    private void initCapabilities() {
        TraceWrapper.traceBegin("GetCameraCapability");
        Log.i("ARCameraPerformance", "Device - GetCameraCapability : Start[" + System.currentTimeMillis() + "]");
        try {
            final String[] cameraIdList = camDeviceManager.getCameraIdList();
            ArrayList<String> cameraIds = new ArrayList<>(Arrays.asList(cameraIdList));
            detectCameraIds(cameraIds);

            Log.i(TAG, "FrontCameraId = " + frontCameraId
                    + ", BackCameraId = " + backCameraId
                    + ", mARCoreCameraId = " + arCoreCameraId);

            capabilities.put(backCameraId,
                    new CapabilityImpl(camDeviceManager.getCamCapability(Integer.toString(backCameraId))));
            capabilities.put(frontCameraId,
                    new CapabilityImpl(camDeviceManager.getCamCapability(Integer.toString(frontCameraId))));

            // The ids differ only when the logical-camera feature replaced the back id, so the
            // first back-facing id then needs its own entry.
            if (arCoreCameraId != backCameraId) {
                capabilities.put(arCoreCameraId,
                        new CapabilityImpl(camDeviceManager.getCamCapability(Integer.toString(arCoreCameraId))));
            }

            // Id 71 is checked first, then 73, by dynamic FOV support. If neither has it the id
            // stays -1, and the capability is still looked up and stored under -1.
            if (Feature.SUPPORT_SUB_DISPLAY_FRONT_CAMERA) {
                CamCapability capabilityCameraId71 =
                        camDeviceManager.getCamCapability(Integer.toString(71));
                if (capabilityCameraId71.getSamsungFeatureDynamicFovAvailable()) {
                    subDisplayFrontCameraId = 71;
                } else {
                    CamCapability capabilityCameraId73 =
                            camDeviceManager.getCamCapability(Integer.toString(73));
                    if (capabilityCameraId73.getSamsungFeatureDynamicFovAvailable()) {
                        subDisplayFrontCameraId = 73;
                    }
                }
                capabilities.put(subDisplayFrontCameraId,
                        new CapabilityImpl(
                                camDeviceManager.getCamCapability(Integer.toString(subDisplayFrontCameraId))));
            }
        } catch (CamAccessException | IllegalArgumentException | InvalidOperationException e) {
            Log.e(TAG, "Failed to create capability list : " + e.getMessage());
        }
        Log.i("ARCameraPerformance", "Device - GetCameraCapability : End[" + System.currentTimeMillis() + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * The first back-facing id becomes both the ARCore and back id; with the logical-camera
     * feature the back id is then replaced by Feature.CAMERA_WIDE_ID. The first front-facing id is
     * taken, but any front lens with dynamic FOV overrides it, the last such one winning. Example:
     * ids 0 back, 1 front and 3 front with dynamic FOV give back 0, ARCore 0 and front 3. A
     * non-numeric id makes parseInt throw NumberFormatException, which initCapabilities catches as
     * an IllegalArgumentException.
     */
    private void detectCameraIds(ArrayList<String> cameraIds) {
        for (final String id : cameraIds) {
            CamCapability capability = camDeviceManager.getCamCapability(id);

            if (backCameraId == -1
                    && capability.getLensFacing() == CameraCharacteristics.LENS_FACING_BACK) {
                arCoreCameraId = backCameraId = Integer.parseInt(id);
                if (Feature.SUPPORT_LOGICAL_CAMERA) {
                    backCameraId = Integer.parseInt(Feature.CAMERA_WIDE_ID);
                }
            } else if (frontCameraId == -1
                    && capability.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT) {
                frontCameraId = Integer.parseInt(id);
            }

            if (capability.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT
                    && capability.getSamsungFeatureDynamicFovAvailable()) {
                frontCameraId = Integer.parseInt(id);
            }
        }
    }

    /**
     * Lazily creates the single instance under the class lock; the context is used only on the
     * first call and ignored afterwards.
     */
    public static synchronized CameraHolder instance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraHolder(context);
        }
        return sInstance;
    }

    /**
     * Returns null, after logging, when no device was set for this id.
     */
    CamDevice getPreparedDevice(int cameraId) {
        CamDevice camDevice = cameraDevices.get(cameraId);
        if (camDevice == null) {
            Log.e(TAG, "Don't have prepared device, cameraId=" + cameraId);
        }
        return camDevice;
    }

    /**
     * On failure the passed session is closed here before rethrowing, so the caller must not reuse
     * it. Both failure types are rethrown as CamAccessException with reason CAMERA_ERROR.
     */
    void openArCoreCamera(int cameraId, final Session session, final CamDevice.StateCallback cb,
                          final Handler handler) throws CamAccessException {
        Log.v(TAG, "openCamera : cameraId=" + cameraId);

        try {
            camDeviceManager.openArCoreCamDevice(Integer.toString(cameraId), session, cb, handler);
        } catch (InvalidOperationException e) {
            session.close();
            Log.e(TAG, "openCamera failed : " + e.getMessage());
            throw new CamAccessException(CameraAccessException.CAMERA_ERROR, e);
        } catch (ArCoreOperationException e) {
            session.close();
            Log.d(TAG, "ARCore failed : " + e.getMessage());
            throw new CamAccessException(CameraAccessException.CAMERA_ERROR, e);
        }
    }

    /**
     * Only InvalidOperationException is wrapped here; unlike openArCoreCamera there is no session
     * to close.
     */
    @SuppressLint("MissingPermission")
    void openCamera(final int cameraId, final CamDevice.StateCallback cb,
                    final Handler handler) throws CamAccessException {
        Log.v(TAG, "openCamera : cameraId=" + cameraId);

        try {
            camDeviceManager.openCamDevice(Integer.toString(cameraId), null, cb, handler);
        } catch (InvalidOperationException e) {
            Log.e(TAG, "openCamera failed : " + e.getMessage());
            throw new CamAccessException(CameraAccessException.CAMERA_ERROR, e);
        }
    }

    /**
     * An id with no stored device is ignored. A closed device stays in cameraDevices until
     * setCameraDevice replaces it.
     */
    void closeCamera(int cameraId) {
        Log.v(TAG, "closeCamera : cameraId=" + cameraId);
        CamDevice camDevice = cameraDevices.get(cameraId);
        if (camDevice != null) {
            camDevice.close();
        }
    }

    /**
     * Throws IllegalStateException rather than returning null for an id without a cached
     * capability.
     */
    public Capability getCapability(int cameraId) {
        if (capabilities == null) {
            Log.e(TAG, "Capability list is invalid.");
            throw new IllegalStateException("Capability list is invalid.");
        }
        if (capabilities.get(cameraId) == null) {
            Log.e(TAG, "There is no capability for : " + cameraId);
            throw new IllegalStateException("There is no capability for : " + cameraId);
        }
        return capabilities.get(cameraId);
    }

    /**
     * Does nothing for an id with no stored device, and device failures are logged, not thrown, so
     * the caller gets no signal of either.
     */
    public void setCameraAudioRestriction(int cameraId, int audioRestriction) {
        CamDevice camDevice = getPreparedDevice(cameraId);
        if (camDevice == null) {
            Log.w(TAG, "setCameraAudioRestriction return : CamDevice is null");
            return;
        }

        try {
            camDevice.setCameraAudioRestriction(audioRestriction);
        } catch (CamAccessException | CamDeviceException e) {
            Log.e(TAG, "setCameraAudioRestriction failed : " + e.getMessage());
        }

    }

    public int getARCoreCameraId() {
        return arCoreCameraId;
    }

    public int getBackCameraId() {
        return backCameraId;
    }

    public int getFrontCameraId() {
        return frontCameraId;
    }

    public int getSubDisplayFrontCameraId() {
        return subDisplayFrontCameraId;
    }

    /**
     * Replaces any device set earlier for this id; storing null makes getPreparedDevice treat the
     * id as unprepared.
     */
    public void setCameraDevice(int cameraId, CamDevice camDevice) {
        cameraDevices.put(cameraId, camDevice);
    }
}
