/*
 * Lazily created, process-wide holder. On first use it lists the cameras through CamDeviceManager,
 * picks back, front and optional sub-display front ids, and wraps each chosen camera's
 * CamCapability in a CapabilityImpl keyed by id. It also maps camera ids to CamDevice objects.
 * openCamera records no device itself, so closeCamera and getCamDevice see only devices stored
 * with setCameraDevice. Any id that is never detected stays -1.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Capability;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.device.CamDeviceManager;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.feature.Feature;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraHolder {

    private static final String TAG_CAMERA_HOLDER = "CameraHolder";

    private static CameraHolder instance;

    private final CamDeviceManager deviceManager;
    private final SparseArray<CapabilityImpl> capabilities = new SparseArray<>();
    private final SparseArray<CamDevice> cameraDevices = new SparseArray<>();
    /**
     * -1 means not detected; the getters return it unchanged.
     */
    private int frontCameraId = -1;
    private int backCameraId = -1;
    private int subDisplayFrontCameraId = -1;

    /**
     * The first back-facing id wins, but when Feature.SUPPORT_LOGICAL_CAMERA is set it is replaced
     * by Feature.CAMERA_WIDE_ID. The first front-facing id is taken, yet any later front camera
     * with dynamic FOV overrides it, and the last such camera wins. For example, with ids "0"
     * back, "1" front and "2" front with dynamic FOV, the result is back 0 and front 2.
     */
    private void detectCameraIds(ArrayList<String> cameraIds) {
        for (String id : cameraIds) {
            CamCapability camCapability;
            camCapability = deviceManager.getCamCapability(id);

            if (backCameraId == -1 && camCapability.getLensFacing() == CameraCharacteristics.LENS_FACING_BACK) {
                // A non-numeric id makes parseInt throw NumberFormatException, a subclass of
                // IllegalArgumentException, so initCapabilities catches it.
                backCameraId = Integer.parseInt(id);

                if(Feature.SUPPORT_LOGICAL_CAMERA) {
                    backCameraId = Integer.parseInt(Feature.CAMERA_WIDE_ID);
                }
            } else if(frontCameraId == -1 && camCapability.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT){
                frontCameraId = Integer.parseInt(id);
            }

            // This check runs for every id whatever the branch above did, so a dynamic-FOV front
            // camera replaces an earlier plain front one.
            if (camCapability.getLensFacing() == CameraCharacteristics.LENS_FACING_FRONT &&
                    camCapability.getSamsungFeatureDynamicFovAvailable()) {
                frontCameraId = Integer.parseInt(id);
            }
        }
    }

    private void initCapabilities() {
        TraceWrapper.traceBegin("GetCameraCapability");
        Log.i(Constants.PERFORMANCE_TAG, "Device - GetCameraCapability : Start[" +
                System.currentTimeMillis() + "]");
        try {
            ArrayList<String> cameraIds = new ArrayList<>(
                    Arrays.asList(deviceManager.getCameraIdList()));
            detectCameraIds(cameraIds);
            Log.i(TAG_CAMERA_HOLDER,
                    "FrontCameraId = " + frontCameraId + ", " +
                            "BackCameraId = " + backCameraId);

            // Capabilities are built only for the chosen ids, not for every camera, so
            // getCapability throws for any other id.
            capabilities.put(backCameraId,
                    new CapabilityImpl(deviceManager.getCamCapability(Integer.toString(backCameraId))));
            capabilities.put(frontCameraId,
                    new CapabilityImpl(deviceManager.getCamCapability(Integer.toString(frontCameraId))));
            // Fixed id 71 is tried before 73, and the first one with dynamic FOV available is
            // used.
            if(Feature.SUPPORT_SUB_DISPLAY_FRONT_CAMERA) {
                if (deviceManager.getCamCapability(Integer.toString(71)).getSamsungFeatureDynamicFovAvailable()) {
                    subDisplayFrontCameraId = 71;
                } else if (deviceManager.getCamCapability(Integer.toString(73)).getSamsungFeatureDynamicFovAvailable()) {
                    subDisplayFrontCameraId = 73;
                }
                capabilities.put(subDisplayFrontCameraId,
                        new CapabilityImpl(
                                deviceManager.getCamCapability(Integer.toString(subDisplayFrontCameraId))));
            }

        } catch (CamAccessException e) {
            // The three exceptions only log. Capabilities stored before the failure remain, and
            // later ids are missing, so getCapability throws for them.
            Log.e(TAG_CAMERA_HOLDER,
                    "Failed to create capability list : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e(TAG_CAMERA_HOLDER,
                    "Failed to create capability list : " + e.getMessage());
        } catch (InvalidOperationException e) {
            Log.e(TAG_CAMERA_HOLDER,
                    "Failed to create capability list : " + e.getMessage());
        }
        Log.i(Constants.PERFORMANCE_TAG, "Device - GetCameraCapability : End[" +
                System.currentTimeMillis() + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * Synchronized so concurrent first calls build a single instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized CameraHolder instance(Context context) {
        if (instance == null) {
            instance = new CameraHolder(context);
        }
        return instance;
    }

    private CameraHolder(Context context) {
        // All camera lookup runs synchronously inside the constructor, so the first instance()
        // call carries its cost, bracketed by the trace and performance logs.
        deviceManager = CamDeviceManager.getManager(context);
        initCapabilities();
    }

    void closeCamera(int cameraId) {
        Log.v(TAG_CAMERA_HOLDER, "closeCamera : cameraId=" + cameraId);
        // The entry is not removed after close, so getCamDevice keeps returning the closed device
        // until setCameraDevice replaces it.
        CamDevice camDevice = cameraDevices.get(cameraId);
        if (camDevice != null) {
            camDevice.close();
        }
    }

    @SuppressLint("MissingPermission")
    void openCamera(int cameraId, CamDevice.StateCallback callback, Handler handler) throws CamAccessException {
        Log.v(TAG_CAMERA_HOLDER, "openCamera : cameraId=" + cameraId);
        try {
            // InvalidOperationException is rethrown as CamAccessException with CAMERA_ERROR, so
            // callers handle a single exception type.
            deviceManager.openCamDevice(Integer.toString(cameraId), null, callback, handler);
        } catch (InvalidOperationException e) {
            Log.e(TAG_CAMERA_HOLDER, "openCamera failed : " + e.getMessage());
            throw new CamAccessException(CameraAccessException.CAMERA_ERROR, e);
        }
    }

    public Capability getCapability(int cameraId) {
        // Fails loudly with IllegalStateException instead of returning null for an id without a
        // capability.
        if (capabilities.get(cameraId) == null) {
            final String message = "There is no capability for : " + cameraId;
            Log.e(TAG_CAMERA_HOLDER, message);
            throw new IllegalStateException(message);
        }
        return capabilities.get(cameraId);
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

    public void setCameraDevice(int cameraId, CamDevice camDevice) {
        cameraDevices.put(cameraId, camDevice);
    }

    /**
     * Returns null, with an error log, when no device was stored for this id.
     */
    CamDevice getCamDevice(int cameraId) {
        CamDevice camDevice = cameraDevices.get(cameraId);
        if (camDevice == null) {
            Log.e(TAG_CAMERA_HOLDER, "Don't have prepared device, cameraId=" + cameraId);
            return null;
        }
        return camDevice;
    }
}
