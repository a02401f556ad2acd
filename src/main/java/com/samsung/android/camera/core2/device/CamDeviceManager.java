package com.samsung.android.camera.core2.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Size;

import com.google.ar.core.CameraConfig;
import com.google.ar.core.CameraConfigFilter;
import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.google.ar.core.exceptions.UnavailableException;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.exception.ArCoreOperationException;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * CamDeviceManager helps to open the CamDevice. CamDeviceManager is wrapper class for camera2 api.
 */
public class CamDeviceManager {
    private static final CLog.Tag TAG = new CLog.Tag("CamDeviceManager");

    private final Context mContext;
    private final CameraManager mCameraManager;
    private final Map<String, CamCapability> mCamCapabilityMap = new HashMap<>();
    private final Map<AvailabilityCallback, AvailabilityCallbackBridge> mAvailabilityCallbackMap = new HashMap<>();
    private final Map<TorchCallback, TorchCallbackBridge> mTorchCallbackMap = new HashMap<>();

    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // any manager exists.
        NativeNode.loadLibrary();
    }

    /**
     * Returns a Manager object with given context.
     *
     * @param context Application context
     * @return CamDeviceManager object
     */
    public static CamDeviceManager getManager(Context context) {
        // Each call builds a new manager with its own capability cache and callback maps. A
        // callback must be unregistered through the same instance that registered it.
        ConditionChecker.checkNotNull(context, "context");

        return new CamDeviceManager(context);
    }

    private CamDeviceManager(Context context) {
        CLog.v(TAG, "CamDeviceManager - context " + context);
        ConditionChecker.checkNotNull(context, "context");

        this.mContext = context;
        // getSystemService can give null, which is why every public method checks mCameraManager
        // before use.
        this.mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Picks the ARCore camera config for cameraId whose CPU image has the smallest area, whose
     * texture ratio is within 0.02 of the reference and whose texture area is closest to the
     * reference. Returns null when no config matches, including when cameraId has no supported
     * config.
     */
    private CameraConfig getOptimalCameraConfig(Session session, String cameraId, Size arCoreReferTextureSize) {
        CameraConfigFilter cameraConfigFilter = new CameraConfigFilter(session);
        List<CameraConfig> cameraConfigs = session.getSupportedCameraConfigs(cameraConfigFilter);

        List<CameraConfig> arCompliances = new ArrayList<>();
        // The first pass adds a config whenever its image area is at or below the smallest area
        // seen so far. The list can therefore still hold larger configs that were added before a
        // smaller one turned up, and the second pass removes them.
        int bestArea = Integer.MAX_VALUE;
        for (CameraConfig arCameraConfig : cameraConfigs) {
            CLog.i(TAG, "getOptimalCameraConfig - Supported camera config for ArCore : camera id(%s), cpu image size(%s), gpu texture size(%s)"
                    , arCameraConfig.getCameraId(), arCameraConfig.getImageSize(), arCameraConfig.getTextureSize());
            if (cameraId.equals(arCameraConfig.getCameraId())) {
                int area = arCameraConfig.getImageSize().getWidth() * arCameraConfig.getImageSize().getHeight();
                // The >= keeps every config that ties the current minimum, so all configs of the
                // smallest image size reach the texture checks. For example, image areas of
                // 640x480 (307200) and then 320x240 (76800) are both added, and only the 76800 one
                // survives pruning.
                if (bestArea >= area) {
                    arCompliances.add(arCameraConfig);
                    bestArea = area;
                }
            }
        }

        float referRatio = ImageUtils.getRatio(arCoreReferTextureSize);
        Iterator<CameraConfig> iterator = arCompliances.iterator();
        while (iterator.hasNext()) {
            CameraConfig cameraConfig = iterator.next();
            // Removes configs whose image area is above the final minimum and configs whose
            // texture ratio differs from the reference by 0.02 or more. Both conditions must be
            // checked here because the first pass never looked at texture size.
            if (bestArea < cameraConfig.getImageSize().getWidth() * cameraConfig.getImageSize().getHeight() ||
                    Math.abs(referRatio - ImageUtils.getRatio(cameraConfig.getTextureSize())) >= 0.02f) {
                iterator.remove();
            }
        }

        CameraConfig optimalCameraConfig = null;
        bestArea = Integer.MAX_VALUE;
        int referArea = arCoreReferTextureSize.getWidth() * arCoreReferTextureSize.getHeight();
        // Among the survivors, the texture area closest to the reference wins. For a 1920x1080
        // reference (2073600), a 1280x720 texture (921600) is off by 1152000. The strict > keeps
        // the earliest config on a tie.
        for (CameraConfig arCameraConfig : arCompliances) {
            int areaDiff = Math.abs(referArea - (arCameraConfig.getTextureSize().getWidth() * arCameraConfig.getTextureSize().getHeight()));
            if (bestArea > areaDiff) {
                bestArea = areaDiff;
                optimalCameraConfig = arCameraConfig;
            }
        }
        if (optimalCameraConfig != null) {
            CLog.i(TAG, "getOptimalCameraConfig - Selected optimal camera config for ArCore : camera id(%s), cpu image size(%s), gpu texture size(%s)"
                    , optimalCameraConfig.getCameraId(), optimalCameraConfig.getImageSize(), optimalCameraConfig.getTextureSize());
        }
        return optimalCameraConfig;
    }

    /**
     * Return CamCapability for the given camera id.
     *
     * @param cameraId camera id
     * @return CamCapability
     * @throws InvalidOperationException if the capability can't be created
     */
    public CamCapability getCamCapability(String cameraId) {
        ConditionChecker.checkNotEmpty(cameraId, "cameraId");
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        // Lookup and creation both happen under the lock, so concurrent callers for one id build
        // at most one CamCapability and all get the same object.
        synchronized (this.mCamCapabilityMap) {
            CamCapability camCapability = this.mCamCapabilityMap.get(cameraId);
            if (camCapability == null) {
                try {
                    camCapability = new CamCapability(this.mCameraManager, cameraId);
                    // Only successful builds are cached. After a CamAccessException nothing is
                    // stored, and the next call for that id tries again.
                    this.mCamCapabilityMap.put(cameraId, camCapability);
                } catch (CamAccessException e) {
                    CLog.e(TAG, "getCamCapability failed : " + e);
                    throw new InvalidOperationException("getCamCapability failed");
                }
            }

            return camCapability;
        }
    }

    /**
     * Gets a list of distinct system camera ids
     *
     * @return A list of camera Ids
     * @throws CamAccessException if camera has camera access exception or security exception
     */
    public String[] getCameraIdList() throws CamAccessException {
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        try {
            return this.mCameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    /**
     * If we want to enable AR contents with preview (it can be applied to GalleryView, etc.), we can use SharedCameras from ARCore,
     * and for this, we need to use their SharedCamera module when we handle camera related behaviors. This function is an example of opening
     * camera with ARCore sharedCamera enabled.
     *
     * @param cameraId                id for camera device that we want to open
     * @param arCoreReferTextureSize texture size used to select the ARCore camera config
     * @param callback             state callback for camera open/close sequence
     * @param handler              handler context to process callback
     * @throws CamAccessException  if camera has camera access exception or security exception
     * @throws InvalidOperationException when camera permission is not granted
     */
    @Deprecated
    public void openArCoreCamDevice(String cameraId, Size arCoreReferTextureSize, CamDevice.StateCallback callback, Handler handler)
            throws CamAccessException {
        TraceWrapper.traceBegin("openArCoreCamDevice");
        ConditionChecker.checkNotEmpty(cameraId, "cameraId");
        ConditionChecker.checkNotNull(arCoreReferTextureSize, "arCoreReferTextureSize");
        ConditionChecker.checkNotNull(callback, "callback");

        CLog.i(TAG, "openArCoreCamDevice - cameraId %s, arCoreReferTextureSize %s", cameraId, arCoreReferTextureSize);
        if (this.mContext == null) {
            throw new InvalidOperationException("context is null");
        }
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }
        // Permission is checked before the ARCore session exists, so a refusal here has nothing to
        // close.
        if (this.mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new InvalidOperationException("camera permission is not granted");
        }

        final Session session;
        try {
            // This method owns the session it creates. Every failure path below closes it before
            // throwing.
            session = new Session(this.mContext, EnumSet.of(Session.Feature.SHARED_CAMERA));
        } catch (UnavailableException e) {
            throw new ArCoreOperationException("createForSharedCamera is failed", e);
        }

        CamCapability camCapability;
        try {
            camCapability = getCamCapability(cameraId);

            // AUTO focus is requested from ARCore only when the device lists CONTROL_AF_MODE_AUTO
            // among its AF modes. Otherwise the session keeps its default focus mode.
            if (ArrayUtils.contains(camCapability.getControlAfAvailableModes(),
                    CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                Config config = session.getConfig();
                config.setFocusMode(Config.FocusMode.AUTO);
                session.configure(config);
            }
        } catch (RuntimeException e) {
            session.close();
            throw e;
        }

        CameraConfig cameraConfig = getOptimalCameraConfig(session, cameraId, arCoreReferTextureSize);
        // No config matched the id, size and ratio rules, so the session is closed and the open is
        // abandoned.
        if (cameraConfig == null) {
            session.close();
            throw new ArCoreOperationException(String.format(Locale.UK,
                    "can't find cameraConfig for ArCore with cameraId(%s) and referred textureSize(%s)", cameraId, arCoreReferTextureSize));
        }

        // The chosen config is applied before the shared camera is fetched and the device is
        // opened, so ARCore runs with the selected image and texture sizes.
        session.setCameraConfig(cameraConfig);
        SharedCamera sharedCamera = session.getSharedCamera();

        CamDeviceImpl camDeviceImpl;
        try {
            camDeviceImpl = new CamDeviceImpl(this.mContext, session, sharedCamera, callback, camCapability, handler);
        } catch (CamDeviceException e) {
            session.close();
            throw new InvalidOperationException("create camDevice fail - " + e);
        }
        TraceWrapper.traceEnd();

        try {
            TraceWrapper.asyncTraceBegin("OpenCamera", 0);
            // The device callback is wrapped by ARCore's shared camera, so ARCore sees the device
            // state changes alongside CamDeviceImpl. openCamera is asynchronous, and the result
            // arrives on handler.
            this.mCameraManager.openCamera(cameraId,
                    sharedCamera.createARDeviceStateCallback(camDeviceImpl.getCameraDeviceStateCallback(), handler),
                    handler);
        } catch (CameraAccessException e) {
            // A failed openCamera call leaves the session unused, so it is closed here as well.
            session.close();
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            session.close();
            throw new CamAccessException(e);
        }
    }

    /**
     * Opens the connection to a camera device.
     *
     * @param cameraId            id for camera device that we want to open
     * @param lastCameraId        last camera id, passed on to the device config
     * @param callback            state callback for camera open/close sequence
     * @param handler             handler context to process callback
     * @throws CamAccessException if camera has camera access exception or security exception
     * @throws InvalidOperationException when camera permission is not granted
     */
    public void openCamDevice(String cameraId, String lastCameraId, CamDevice.StateCallback callback,
                              Handler handler) throws CamAccessException {
        TraceWrapper.traceBegin("OpenCamDevice");
        CLog.i(TAG, "[CAMFWKPI] openCamDevice E - cameraId %s lastCameraId %s", cameraId, lastCameraId);
        long currTime = System.currentTimeMillis();

        ConditionChecker.checkNotEmpty(cameraId, "cameraId");
        ConditionChecker.checkNotNull(callback, "callback");
        if (this.mContext == null) {
            throw new InvalidOperationException("context is null");
        }
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }
        if (this.mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new InvalidOperationException("camera permission is not granted");
        }

        CamDeviceImpl camDeviceImpl;
        try {
            CamCapability camCapability = getCamCapability(cameraId);
            // CamDeviceConfig carries lastCameraId through unchanged, and the null-check here
            // covers only cameraId and callback.
            camDeviceImpl = new CamDeviceImpl(new CamDeviceConfig(this.mContext, callback, camCapability,
                    lastCameraId, handler));
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("create camDevice fail - " + e);
        }
        TraceWrapper.traceEnd();

        try {
            TraceWrapper.asyncTraceBegin("OpenCamera", 0);
            CLog.i(TAG, "[CAMFWKPI] OpenCamera E ");
            long openCameraStartTime = System.currentTimeMillis();
            CameraDevice.StateCallback cameraDeviceStateCallback = camDeviceImpl.getCameraDeviceStateCallback();
            // openCamera returns before the device is opened. The OpenCamera X time covers only
            // the request, and the open result is delivered to cameraDeviceStateCallback on
            // handler.
            this.mCameraManager.openCamera(cameraId, cameraDeviceStateCallback, handler);
            CLog.i(TAG, "[CAMFWKPI] OpenCamera X - %d ms", System.currentTimeMillis() - openCameraStartTime);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }

        CLog.i(TAG, "[CAMFWKPI] openCamDevice X - %d ms", System.currentTimeMillis() - currTime);
    }

    /**
     * Opens the connection to a camera device with shared camera of the given session.
     *
     * @param cameraId            id for camera device that we want to open
     * @param sharedSession       the session having shared camera
     * @param callback            state callback for camera open/close sequence
     * @param handler             handler context to process callback
     * @throws CamAccessException if camera has camera access exception or security exception
     * @throws InvalidOperationException when camera permission is not granted
     */
    public void openArCoreCamDevice(String cameraId, Session sharedSession,
                                    CamDevice.StateCallback callback, Handler handler) throws CamAccessException {
        TraceWrapper.traceBegin("openArCoreCamDevice");
        ConditionChecker.checkNotEmpty(cameraId, "cameraId");
        ConditionChecker.checkNotNull(sharedSession, "sharedSession");
        ConditionChecker.checkNotNull(callback, "callback");

        CLog.i(TAG, "openArCoreCamDevice - cameraId %s", cameraId);
        if (this.mContext == null) {
            throw new InvalidOperationException("context is null");
        }
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }
        if (this.mContext.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            throw new InvalidOperationException("camera permission is not granted");
        }

        // sharedSession belongs to the caller. Unlike the deprecated overload, this method never
        // closes it on failure, and it sets neither a camera config nor a focus mode.
        CamCapability camCapability = getCamCapability(cameraId);
        SharedCamera sharedCamera = sharedSession.getSharedCamera();

        CamDeviceImpl camDeviceImpl;
        try {
            camDeviceImpl = new CamDeviceImpl(this.mContext, sharedSession, sharedCamera, callback, camCapability, handler);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("create camDevice fail - " + e);
        }
        TraceWrapper.traceEnd();

        try {
            TraceWrapper.asyncTraceBegin("OpenCamera", 0);
            // Same wrapping as the other ARCore path, so the caller's session tracks this device's
            // state.
            this.mCameraManager.openCamera(cameraId,
                    sharedCamera.createARDeviceStateCallback(camDeviceImpl.getCameraDeviceStateCallback(), handler),
                    handler);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    /**
     * Register the camera availability callback from CameraManager.
     *
     * @param callback Callback to register
     * @param handler  Handler to be used to process the callback
     */
    public void registerAvailabilityCallback(AvailabilityCallback callback, Handler handler) {
        CLog.v(TAG, "registerAvailabilityCallback - " + callback);

        ConditionChecker.checkNotNull(callback, "callback");
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        // A bridge is created on every call. The map links the caller's callback to the exact
        // object CameraManager holds, so unregister can pass that same object back.
        AvailabilityCallbackBridge bridge = new AvailabilityCallbackBridge(callback);
        synchronized (this.mAvailabilityCallbackMap) {
            // Registering the same callback again replaces the stored bridge and unregisters the
            // earlier bridge from CameraManager.
            AvailabilityCallbackBridge oldBridge = this.mAvailabilityCallbackMap.put(callback, bridge);
            if (oldBridge != null) {
                this.mCameraManager.unregisterAvailabilityCallback(oldBridge);
            }
            this.mCameraManager.registerAvailabilityCallback(bridge, handler);
        }
    }

    /**
     * Register the torch callback from CameraManager.
     *
     * @param callback Callback to register
     * @param handler  Handler to be used to process the callback
     */
    public void registerTorchCallback(TorchCallback callback, Handler handler) {
        CLog.v(TAG, "registerTorchCallback - " + callback);

        ConditionChecker.checkNotNull(callback, "callback");
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        // Same bridge-and-map scheme as availability callbacks. A repeated registration replaces
        // the stored bridge and unregisters the earlier one.
        TorchCallbackBridge bridge = new TorchCallbackBridge(callback);
        synchronized (this.mTorchCallbackMap) {
            TorchCallbackBridge oldBridge = this.mTorchCallbackMap.put(callback, bridge);
            if (oldBridge != null) {
                this.mCameraManager.unregisterTorchCallback(oldBridge);
            }
            this.mCameraManager.registerTorchCallback(bridge, handler);
        }
    }

    /**
     * Turn ON or OFF the flash torch mode of a given camera.
     *
     * @param cameraId Target camera id
     * @param enabled  true to turn ON flash, false to turn OFF
     * @throws CamAccessException if camera has camera access exception or security exception
     */
    public void setTorchMode(String cameraId, boolean enabled) throws CamAccessException {
        CLog.i(TAG, "setTorchMode - cameraId %s, enabled %b", cameraId, enabled);

        // Only null is rejected here, unlike the open methods, which also reject an empty id. Any
        // other id goes straight to CameraManager, and its failures surface as CamAccessException.
        ConditionChecker.checkNotNull(cameraId, "cameraId");
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("cameraManager is null");
        }

        try {
            this.mCameraManager.setTorchMode(cameraId, enabled);
        } catch (CameraAccessException e) {
            throw new CamAccessException(e);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        }
    }

    /**
     * Unregister the camera availability callback from CameraManager.
     *
     * @param callback Callback to unregister
     */
    public void unregisterAvailabilityCallback(AvailabilityCallback callback) {
        CLog.v(TAG, "unregisterAvailabilityCallback - " + callback);

        ConditionChecker.checkNotNull(callback, "callback");
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("CameraManager is null");
        }

        synchronized (this.mAvailabilityCallbackMap) {
            // Removing before unregistering inside one lock keeps the map and CameraManager in
            // step with concurrent register calls. An unknown callback gives null and is a no-op.
            AvailabilityCallbackBridge bridge = this.mAvailabilityCallbackMap.remove(callback);
            if (bridge != null) {
                this.mCameraManager.unregisterAvailabilityCallback(bridge);
            }
        }
    }

    /**
     * Unregister the torch callback from CameraManager.
     *
     * @param callback Callback to unregister
     */
    public void unregisterTorchCallback(TorchCallback callback) {
        CLog.v(TAG, "unregisterTorchCallback - " + callback);

        ConditionChecker.checkNotNull(callback, "callback");
        if (this.mCameraManager == null) {
            throw new InvalidOperationException("CameraManager is null");
        }

        synchronized (this.mTorchCallbackMap) {
            // Same as availability: an unknown callback is ignored, and a known one is dropped
            // from the map and unregistered from CameraManager.
            TorchCallbackBridge bridge = this.mTorchCallbackMap.remove(callback);
            if (bridge != null) {
                this.mCameraManager.unregisterTorchCallback(bridge);
            }
        }
    }

    /**
     * Adapts the module's TorchCallback to CameraManager.TorchCallback, which CameraManager
     * requires. It forwards each event unchanged to the target on the registration handler.
     */
    private static final class TorchCallbackBridge extends CameraManager.TorchCallback {
        private final TorchCallback mTarget;

        TorchCallbackBridge(TorchCallback target) {
            mTarget = target;
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            mTarget.onTorchModeChanged(cameraId, enabled);
        }

        @Override
        public void onTorchModeUnavailable(String cameraId) {
            mTarget.onTorchModeUnavailable(cameraId);
        }
    }

    /**
     * A TorchCallback can be registered to a CamDeviceManager instance to be notified about torch mode
     * status change.
     *
     * @see CamDeviceManager#registerTorchCallback(TorchCallback, Handler)
     */
    public interface TorchCallback {
        /**
         * Called when a camera's torch mode has changed.
         *
         * @param cameraId Unique identifier of the camera
         * @param enabled  {@code true} if the torch mode has been turned on,
         *                 {@code false} if the torch mode has been turned off
         * @see CamDeviceManager#registerTorchCallback(TorchCallback, Handler)
         */
        public void onTorchModeChanged(String cameraId, boolean enabled);

        /**
         * A torch mode for a camera is no longer available.
         *
         * @param cameraId the unique identifier of the camera
         * @see CamDeviceManager#registerTorchCallback(TorchCallback, Handler)
         */
        public void onTorchModeUnavailable(String cameraId);
    }

    /**
     * Adapts the module's AvailabilityCallback to CameraManager.AvailabilityCallback, forwarding
     * all five events unchanged. Every overridden event must exist in the target interface.
     */
    private static final class AvailabilityCallbackBridge extends CameraManager.AvailabilityCallback {
        private final AvailabilityCallback mTarget;

        AvailabilityCallbackBridge(AvailabilityCallback target) {
            mTarget = target;
        }

        @Override
        public void onCameraAccessPrioritiesChanged() {
            mTarget.onCameraAccessPrioritiesChanged();
        }

        @Override
        public void onCameraAvailable(String cameraId) {
            mTarget.onCameraAvailable(cameraId);
        }

        @Override
        public void onCameraUnavailable(String cameraId) {
            mTarget.onCameraUnavailable(cameraId);
        }

        @Override
        public void onPhysicalCameraAvailable(String cameraId, String physicalCameraId) {
            mTarget.onPhysicalCameraAvailable(cameraId, physicalCameraId);
        }

        @Override
        public void onPhysicalCameraUnavailable(String cameraId, String physicalCameraId) {
            mTarget.onPhysicalCameraUnavailable(cameraId, physicalCameraId);
        }
    }

    /**
     * A AvailabilityCallback can be registered to a CamDeviceManager instance to be notified about the
     * availability of cameras.
     *
     * @see CamDeviceManager#registerAvailabilityCallback(AvailabilityCallback, Handler)
     */
    public interface AvailabilityCallback {
        /**
         * A previously-unavailable camera has become available for use.
         *
         * @param cameraId The unique identifier of the camera device
         * @see CamDeviceManager.AvailabilityCallback#onCameraUnavailable(String)
         */
        public void onCameraAvailable(String cameraId);

        /**
         * A previously-available camera has become unavailable for use.
         *
         * @param cameraId The unique identifier of the disconnected camera device
         */
        public void onCameraUnavailable(String cameraId);

        /**
         * Indicate that one or more camera access priorities have changed.
         *
         * @see CameraManager.AvailabilityCallback#onCameraAccessPrioritiesChanged()
         */
        public void onCameraAccessPrioritiesChanged();

        /**
         * A previously unavailable physical camera has become available for use again.
         *
         * @param cameraId The unique identifier of the logical multi-camera.
         * @param physicalCameraId The unique identifier of the physical camera.
         * @see CamDeviceManager.AvailabilityCallback#onCameraAvailable(String)
         * @see CamDeviceManager.AvailabilityCallback#onPhysicalCameraUnavailable(String, String)
         */
        public void onPhysicalCameraAvailable(String cameraId, String physicalCameraId);

        /**
         * A previously available physical camera has become unavailable for use.
         *
         * @param cameraId The unique identifier of the logical multi-camera.
         * @param physicalCameraId The unique identifier of the physical camera.
         * @see CamDeviceManager.AvailabilityCallback#onCameraUnavailable(String)
         * @see CamDeviceManager.AvailabilityCallback#onPhysicalCameraAvailable(String, String)
         */
        public void onPhysicalCameraUnavailable(String cameraId, String physicalCameraId);
    }
}
