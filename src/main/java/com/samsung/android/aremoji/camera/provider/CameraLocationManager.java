/*
 * Supplies the camera with the device location, either from a SemLocationManager listener that
 * also delivers a geocoded Address (when Util reports support) or from the platform
 * LocationManager with separate GPS and network listeners. setLocationRequest posts the start to
 * the camera context's background handler. Incoming fixes are stored, in lastLocation and address
 * or in the inner listeners, and are forwarded to the static list of LocationManagerListeners.
 * getCurrentLocation reads the store that matches the active mode, but only while the location tag
 * is on and the network provider is enabled. stopReceivingLocationUpdates removes the listeners
 * and clears locationRequested so that a later request can start again.
 */
package com.samsung.android.aremoji.camera.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.location.SemLocationListener;
import com.samsung.android.location.SemLocationManager;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

/**
 * {@link CameraLocationManager} 에서는 위치 정보 및 주소 정보를 가져와 카메라를 구동하기 위해 필요한 {@link Location} 객체를 제공한다..
 */

public class CameraLocationManager {

    /**
     * One shared instance guarded by lock; the CameraContext given to the first getInstance call
     * is kept and later ones are ignored until clear().
     */
    private static CameraLocationManager instance = null;
    private static final Object lock = new Object();

    /**
     * Index 0 is GPS and index 1 is network; startLocationUpdates and getCurrentLocation depend on
     * this order.
     */
    private final LocationListener[] locationListeners = new LocationListener[]{
            new LocationListener(LocationManager.GPS_PROVIDER),
            new LocationListener(LocationManager.NETWORK_PROVIDER)
    };

    private CameraContext cameraContext;
    private LocationManager locationManager;
    private SemLocationManager semLocationManager;
    private SemLocationListener semLocationListener;

    /**
     * Written only by the Sem listener and reset to null when updates stop.
     */
    private Location lastLocation;
    /**
     * Set when the posted request actually runs; while it is true, setLocationRequest returns
     * without posting.
     */
    private boolean locationRequested = false;

    /**
     * An empty string means no address yet; getAddressValue turns that into null.
     */
    private String address = "";
    /**
     * Static, so registered listeners outlive clear() and carry over to a new instance; every
     * access synchronizes on the list itself.
     */
    private static final List<LocationManagerListener> locationManagerListeners = new ArrayList<>();

    private CameraLocationManager(CameraContext cameraContext) {
        this.cameraContext = cameraContext;
    }

    /**
     * Drops the context first so that pending work on the old instance sees null, then lets the
     * next getInstance build a fresh manager.
     */
    public static void clear() {
        synchronized (lock) {
            instance.releaseContext();
            instance = null;
        }
    }

    /**
     * {@link Location} 객체를 전달받을 때마다 호출.
     * SemLocationManager 사용 시, 좌표 - 주소 변환(geocode)하여 사용.
     */
    public interface LocationManagerListener {
        void onLocationChanged(Location location, Address addr);
    }

    /**
     * @return {@link CameraLocationManager}
     */
    public static CameraLocationManager getInstance(CameraContext cameraContext) {
        synchronized (lock) {
            if (null == instance) {
                instance = new CameraLocationManager(cameraContext);
            }
            return instance;
        }
    }

    @SuppressLint("WrongConstant")
    private void initManagers() {
        // The Sem manager is fetched only in supported mode, but the platform LocationManager is
        // always created because the provider checks use it in both modes.
        if (Util.isSemLocationManagerSupported(cameraContext.getContext())) {
            if (semLocationManager == null) {
                semLocationManager = (SemLocationManager) cameraContext.getContext().getSystemService("sec_location");
            }
        }

        if (locationManager == null) {
            locationManager = (LocationManager) cameraContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private static void handleLocationSettingsResult(Activity activity, Task<?> task) {
        try {
            // getResult throws ApiException when the settings check fails; on success the states
            // are read but not used.
            LocationSettingsResponse response = (LocationSettingsResponse) task.getResult(ApiException.class);
            response.getLocationSettingsStates();
        } catch (ApiException exception) {
            // When a resolution is possible, the system dialog is started and its result comes
            // back to the activity under REQUEST_CODE_LOCATION_OFF; other status codes are only
            // logged or ignored.
            switch (exception.getStatusCode()) {
                case STATUS_RESOLUTION_REQUIRED:
                    Log.v(TAG, "task onComplete RESOLUTION_REQUIRED");
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        resolvable.startResolutionForResult(activity, REQUEST_CODE_LOCATION_OFF);
                    } catch (IntentSender.SendIntentException | ClassCastException ignore) {
                    }
                    break;
                case STATUS_SETTINGS_CHANGE_UNAVAILABLE:
                    Log.v(TAG, "task onComplete SETTINGS_CHANGE_UNAVAILABLE");
                    break;
            }
        }
    }

    public String getAddressValue() {
        if (address.isEmpty()) {
            return null;
        } else {
            return address;
        }
    }

    /**
     * 위치 정보를 사용할 수 없을 경우 null 전달
     */
    public Location getCurrentLocation() {
        // Returns null when location is unavailable, and when there is no fix yet (a Location at
        // 0,0).
        if (!isLocationAvailable()) {
            return null;
        }

        // Starts as a placeholder at 0,0 so that, when no source has a fix, the validity test
        // below fails. The platform path takes the first listener, GPS before network, whose
        // status marks it usable.
        Location location = new Location("");
        boolean valid = false;
        if (!Util.isSemLocationManagerSupported(cameraContext.getContext())) {
            for (LocationListener locationListener : locationListeners) {
                Location _location = locationListener.getValidLocation();
                if (_location != null) {
                    location = _location;
                    break;
                }
            }
        } else {
            if (lastLocation != null) {
                location = lastLocation;
            }
        }

        // A location counts as valid when either coordinate is nonzero; for example, lat 0 and lon
        // 12.5 pass, while 0,0 is rejected.
        valid = !Util.doubleEquals(location.getLatitude(), 0d) ||
                !Util.doubleEquals(location.getLongitude(), 0d);

        Log.i(TAG, "getCurrentLocation : " + "valid = " + valid);
        return valid ? location : null;
    }

    public boolean isGPSProviderEnabled() {
        initManagers();
        // initManagers runs first so that locationManager is set before use.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The network provider must be enabled even in Sem mode, where the platform listeners are not
     * used.
     */
    public boolean isLocationAvailable() {
        // location tag 가 off 일경우
        if (cameraContext.getCameraSettings() != null &&
                cameraContext.getCameraSettings().getLocationTag() == CameraSettings.LOCATION_TAG_OFF) {
            Log.w(TAG, "isLocationAvailable false, location tag is off.");
            return false;
        }
        // network provider가 enable 되어있지 않은 경우
        if (!isNetworkLocationProviderEnabled()) {
            Log.w(TAG, "isLocationAvailable false, network provider is not enabled.");
            return false;
        }
        Log.d(TAG, "isLocationAvailable true.");
        return true;
    }

    public boolean isNetworkLocationProviderEnabled() {
        initManagers();
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void registerLocationManagerListener(LocationManagerListener locationManagerListener) {
        synchronized (locationManagerListeners) {
            locationManagerListeners.add(locationManagerListener);
        }
    }

    public void setLocationRequest() {
        if (locationRequested) {
            Log.d(TAG, "Location requested already.");
            return;
        }
        // Work moves to the background handler, so the start and its location callbacks run off
        // the caller's thread.
        cameraContext.getBackgroundHandler().post(this::requestLocationFromBackground);
    }

    public void stopReceivingLocationUpdates() {
        // cameraContext is null after clear().
        if (cameraContext == null) {
            Log.e(TAG, "stopReceivingLocationUpdates : camera is not running.");
            return;
        }

        // Without permission it returns early, so locationRequested keeps its value.
        if (!PermissionUtils.hasLocationPermissions(cameraContext.getContext())) {
            Log.w(TAG, "stopReceivingLocationUpdates : location permission is not granted.");
            return;
        }

        // The Sem path drops the cached address and location, and the platform path resets each
        // listener's status so that getValidLocation returns null until a new fix arrives.
        if (Util.isSemLocationManagerSupported(cameraContext.getContext())) {
            if (semLocationManager != null && semLocationListener != null) {
                semLocationManager.removeLocationUpdates(semLocationListener);
                address = "";
                lastLocation = null;
            }
        }

        if (locationManager != null) {
            for (LocationListener listener : locationListeners) {
                try {
                    // Each listener is removed in its own try, so one failure does not skip the
                    // other.
                    locationManager.removeUpdates(listener);
                    listener.resetStatus();
                } catch (Exception e) {
                    Log.e(TAG, "fail to remove location listeners, ignore", e);
                }
            }
        }
        locationRequested = false;
    }

    public void unregisterLocationManagerListener(LocationManagerListener locationManagerListener) {
        synchronized (locationManagerListeners) {
            locationManagerListeners.remove(locationManagerListener);
        }
    }


    // For Private
    private static final String TAG = "CameraLocationManager";
    /**
     * Request code that the activity result carries back after the resolution dialog.
     */
    private static final int REQUEST_CODE_LOCATION_OFF = 2035;
    /**
     * Compared with the ApiException status code in handleLocationSettingsResult.
     */
    private static final int STATUS_RESOLUTION_REQUIRED = 6;
    private static final int STATUS_SETTINGS_CHANGE_UNAVAILABLE = 8502;

    /**
     * Leaves the object in place; the start and stop paths check for the null context.
     */
    private void releaseContext() {
        cameraContext = null;
    }

    private void requestLocationFromBackground() {
        // Set before the checks inside startLocationUpdates, so it stays true even when that
        // method returns early.
        locationRequested = true;
        startLocationUpdates();
    }

    private void startSemLocationUpdates() {
        if (semLocationManager != null) {
            // Each call builds a new listener and replaces the stored reference that
            // stopReceivingLocationUpdates later removes.
            semLocationListener = new SemLocationListener() {
                @Override
                public void onLocationAvailable(Location[] locations) {
                }

                @Override
                public void onLocationChanged(Location location, Address addr) {
                    Log.d(TAG, "onLocationChanged");
                    // Builds nine pipe-separated fields; for example, country France, admin area
                    // Île-de-France, locality Paris and the rest null give
                    // "France|Île-de-France|null|Paris|null|null|null|null|null".
                    if (addr != null) {
                        // unfilled address fields are written as null
                        address = "";
                        address += addr.getCountryName() + "|";
                        address += addr.getAdminArea() + "|";
                        address += addr.getSubAdminArea() + "|";
                        address += addr.getLocality() + "|";
                        address += addr.getSubLocality() + "|";
                        address += null + "|";
                        address += addr.getThoroughfare() + "|";
                        address += null + "|";
                        address += null;
                    }

                    // A null location keeps the previous lastLocation, but the listeners are still
                    // called with the null value.
                    if (location != null) {
                        lastLocation = location;
                    }
                    synchronized (locationManagerListeners) {
                        for (LocationManagerListener locationManagerListener : locationManagerListeners) {
                            locationManagerListener.onLocationChanged(location, addr);
                        }
                    }
                }
            };

            try {
                semLocationManager.requestLocationUpdates(true, semLocationListener);
                Log.d(TAG, "startAddressRequest : SemLocationManager");
            } catch (SecurityException se) {
                Log.e(TAG, "fail to request location update, ignore", se);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "provider does not exist " + iae.getMessage());
            }
        }
    }

    private void startLocationUpdates() {
        if (cameraContext == null || !cameraContext.isRunning() || cameraContext.getActivity().isFinishing()) {
            Log.e(TAG, "startReceivingLocationUpdates : camera is not running.");
            return;
        }

        if (!PermissionUtils.hasLocationPermissions(cameraContext.getContext())) {
            Log.w(TAG, "startReceivingLocationUpdates : location permission is not granted.");
            return;
        }

        Log.v(TAG, "startReceivingLocationUpdates");

        initManagers();
        if (Util.isSemLocationManagerSupported(cameraContext.getContext())) {
            startSemLocationUpdates();
        } else {
            try {
                // Minimum interval 1000 ms and minimum distance 100 m; each provider is requested
                // in its own try so that a missing provider does not block the other.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 100, this.locationListeners[1]);
            } catch (SecurityException se) {
                Log.e(TAG, "fail to request location update, ignore", se);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "provider does not exist " + iae.getMessage());
            }

            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 100, this.locationListeners[0]);
            } catch (SecurityException se) {
                Log.e(TAG, "fail to request location update, ignore", se);
            } catch (IllegalArgumentException iae) {
                Log.e(TAG, "provider does not exist " + iae.getMessage());
            }
        }
    }

    /**
     * Asks the LocationServices settings client whether high-accuracy location is on, and on
     * failure may show the system dialog through handleLocationSettingsResult.
     */
    public static void requestHighAccuracyLocationMode(Activity activity) {
        Log.v(TAG, "requestHighAccuracyLocationMode");
        LocationRequest locationRequest = LocationRequest.create();
        // 100: high accuracy priority
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Interval values only shape the settings check; no updates are requested with this
        // LocationRequest.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // The check is asynchronous; the outcome is handled in the completion listener with the
        // same activity.
        LocationServices.getSettingsClient(activity.getApplicationContext()).checkLocationSettings(builder.build())
                .addOnCompleteListener(task -> handleLocationSettingsResult(activity, task));
    }

    /**
     * Inner class that uses the outer listener list and provider check. Each instance tracks both
     * GPS and network status, and its stored fix counts as usable when either status is AVAILABLE.
     */
    private class LocationListener implements android.location.LocationListener {
        Location location;
        int gpsStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
        int networkStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;

        public LocationListener(String provider) {
            // The initial fix is at 0,0 under the provider name until a real update arrives.
            location = new Location(provider);
        }

        public void onLocationChanged(android.location.Location location) {
            Log.v(TAG, "onLocationChanged");

            // Fixes at 0,0 are dropped, so they neither mark a provider available nor overwrite
            // the stored location.
            if (Util.doubleEquals(location.getLatitude(), 0d) && Util.doubleEquals(location.getLongitude(), 0d)) {
                return;
            }

            if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                gpsStatus = LocationProvider.AVAILABLE;
            } else if (LocationManager.NETWORK_PROVIDER.equals(location.getProvider())) {
                networkStatus = LocationProvider.AVAILABLE;
            }

            // set copies into the existing object, so a Location returned earlier by
            // getValidLocation changes with later updates.
            this.location.set(location);

            synchronized (locationManagerListeners) {
                for (LocationManagerListener locationManagerListener : locationManagerListeners) {
                    // Platform updates carry no Address.
                    locationManagerListener.onLocationChanged(location, null);
                }
            }
        }

        public void onProviderDisabled(String provider) {
            Log.v(TAG, "onProviderDisabled " + provider);
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
            } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                networkStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
            }
            // With the network provider off, both statuses are reset, which matches
            // isLocationAvailable requiring that provider.
            if (!isNetworkLocationProviderEnabled()) {
                resetStatus();
            }
        }

        public void onProviderEnabled(String provider) {
            Log.v(TAG, "onProviderEnabled " + provider);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.v(TAG, "onStatusChanged - status[" + status + "] - provider[" + provider +"]");
            // Status changes are ignored once the context has been released.
            if (cameraContext == null) {
                return;
            }
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                gpsStatus = status;
            }
            if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                networkStatus = status;
            }
        }

        public Location getValidLocation() {
            // Non-short-circuit OR on two booleans; the result is the same as with ||.
            boolean valid = gpsStatus == LocationProvider.AVAILABLE |
                    networkStatus == LocationProvider.AVAILABLE;
            if (valid) {
                return location;
            }
            return null;
        }

        public void resetStatus() {
            gpsStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
            networkStatus = LocationProvider.TEMPORARILY_UNAVAILABLE;
        }
    }
}
