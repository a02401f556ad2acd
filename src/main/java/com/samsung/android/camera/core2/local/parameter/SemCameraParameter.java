package com.samsung.android.camera.core2.local.parameter;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.util.Pair;

import com.samsung.android.camera.core2.local.internal.PdkUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A class for managing Sem camera device parameter.
 *
 * @hide
 */
public class SemCameraParameter {

    private String mParameters;

    private SemCameraParameter(String parameters) {
        mParameters = parameters;
    }

    /**
     * A class for setting parameters which want to use in CameraDevice.
     */
    public static class Builder {
        /**
         * Insertion order fixes the output order of build(). Setting a key again keeps its first
         * position.
         */
        private final Map<Key<?>, Object> mParametersMap = new LinkedHashMap<>();

        private Builder() {

        }

        /**
         * Creates a builder filled with the default parameter values.
         *
         * @return SemCameraParameter.Builder tuned values.
         */
        private static Builder createBuilder() {
            // These puts fix the default output order, and every default key is present from the
            // start.
            final Builder builder = new Builder();
            builder.setParameter(INFO_FIRST_ENTRANCE, false);
            builder.setParameter(INFO_SAMSUNG_CAMERA, false);
            builder.setParameter(INFO_FACTORY_TEST, false);
            builder.setParameter(CONTROL_SHOOTING_MODE, 0);
            builder.setParameter(CONTROL_RECORDING_MAX_FPS, 0);
            builder.setParameter(CONTROL_SW_VDIS, false);
            builder.setParameter(CONTROL_VIDEO_BEAUTY_FACE, false);
            // The null value reserves this position in the output. The key is written only once a
            // non-null pair is set.
            builder.setParameter(CONTROL_DEVICE_SWITCHING, null);
            builder.setParameter(CONTROL_VT_MODE, 0);
            builder.setParameter(CONTROL_OPERATION_MODE, OPERATION_MODE_NONE);
            builder.setParameter(CONTROL_SSM_SHOT_MODE, 0);
            builder.setParameter(CONTROL_RECORDING_DR_MODE, RECORDING_DR_MODE_SDR);
            builder.setParameter(CONTROL_SW_SUPER_VDIS, false);
            builder.setParameter(SENSOR_STREAM_TYPE, SENSOR_STREAM_TYPE_NORMAL);
            return builder;
        }

        /**
         * Build a new SemCameraParameter from builder
         *
         * @return SemCameraParameter
         */
        public synchronized SemCameraParameter build() {
            // Each non-null entry is written as "key=value;", and a Pair is written as
            // "key=first,second;". For example, a pair ("0","2") gives "device-switching=0,2;".
            // Values are written unescaped.
            final StringBuilder stringBuilder = new StringBuilder();

            for (final Map.Entry<Key<?>, Object> entry : mParametersMap.entrySet()) {
                final Object value = entry.getValue();
                if (value != null) {
                    if (value instanceof Pair<?, ?>) {
                        stringBuilder.append(String.format("%s=%s,%s;", entry.getKey().getKey(),
                                ((Pair<?, ?>) value).first, ((Pair<?, ?>) value).second));
                    } else {
                        stringBuilder.append(String.format("%s=%s;", entry.getKey().getKey(),
                                Objects.toString(value)));
                    }
                }
            }

            // The result is a fixed string, so later builder changes do not affect it.
            return new SemCameraParameter(stringBuilder.toString());
        }

        /**
         * @param key camera parameter custom key
         * @param value camera parameter value which to set
         * @param <T> value type
         */
        public synchronized <T> void setParameter(Key<T> key, T value) {
            // A null value keeps the key in the map but leaves it out of build().
            mParametersMap.put(key, value);
        }

        /**
         * @param key camera parameter custom key
         * @param <T> value type
         * @return value of key
         */
        public synchronized <T> T getParameter(Key<T> key) {
            // The cast is unchecked and relies on setParameter's Key<T> typing. This returns null
            // for unset keys and for keys set to null.
            return ((T) mParametersMap.get(key));
        }
    }

    // Operation Mode
    @Retention(RetentionPolicy.SOURCE)
    public @interface OperationMode {

    }

    public static final String OPERATION_MODE_NONE = "none";
    @Deprecated
    public static final String OPERATION_MODE_CROSS_APP = "crossapp";
    @Deprecated
    public static final String OPERATION_MODE_DRAMTEST = "dramtest";
    public static final String OPERATION_MODE_SMART_STAY = "smartstay";
    public static final String OPERATION_MODE_AR_CORE = "arcore";

    // DR mode for recording
    public static final String RECORDING_DR_MODE_SDR = "sdr";
    public static final String RECORDING_DR_MODE_HDR10 = "hdr10";
    public static final String RECORDING_DR_MODE_3HDR = "3hdr";

    // SSM capture mode
    public static final Integer SSM_SHOT_MODE_MULTI = 1;
    public static final Integer SSM_SHOT_MODE_SINGLE = 2;
    // SSM FRC capture mode
    public static final Integer SSM_SHOT_MODE_MULTI_FRC = 3;
    public static final Integer SSM_SHOT_MODE_SINGLE_FRC = 4;

    // Sensor Stream type
    public static final Integer SENSOR_STREAM_TYPE_NORMAL = 0;
    public static final Integer SENSOR_STREAM_TYPE_CROP = 1;

    /**
     * Creates a builder with the default parameter values.
     *
     * @return a builder holding the default parameters
     */
    private static Builder createDefaultBuilder() {
        return Builder.createBuilder();
    }

    /**
     * @param device     target camera device
     * @param parameters custom key-value set to set to device.
     */
    public static void applyToCameraDevice(CameraDevice device, String parameters) throws CameraAccessException {
        if (device == null) {
            throw new IllegalArgumentException("device must not be null");
        }

        if (parameters == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        // The raw string is passed on without any format check.
        PdkUtil.setSamsungParameter(device, parameters);
    }

    /**
     * @param device     target camera device
     * @param parameters custom key-value set to set to device.
     */
    public static void applyToCameraDevice(CameraDevice device, SemCameraParameter parameters) {
        if (device == null) {
            throw new IllegalArgumentException("device must not be null");
        }

        if (parameters == null) {
            throw new IllegalArgumentException("parameters must not be null");
        }

        // This sends the string produced by build().
        PdkUtil.setSamsungParameter(device, parameters.toString());
    }

    /**
     * Create a builder for SemCameraParameter, filled with the default values.
     *
     * @return Builder to create SemCameraParameter
     * @see SemCameraParameter.Builder
     */
    public static Builder createBuilder() {
        return createDefaultBuilder();
    }

    /**
     * @return SemCameraParameter as string
     */
    @Override
    public String toString() {
        // This is the exact string sent to the device, so changing it changes what
        // applyToCameraDevice sends.
        return mParameters;
    }

    /**
     * Key of a camera device parameter.
     *
     * @param <T> type of the value of the key
     */
    public static class Key<T> {
        /**
         * This name is written before "=" in the output.
         */
        private String mKey;

        /**
         * Key does not override equals or hashCode, so map lookups match by identity. Only the
         * constants declared here can be used as keys.
         */
        private Key(String key) {
            mKey = key;
        }

        /**
         * @return Key name
         */
        public String getKey() {
            return mKey;
        }
    }

    /**
     * Information to check first entrance.
     */
    public static final Key<Boolean> INFO_FIRST_ENTRANCE = new Key<>("first-entrance");

    /**
     * Information to notify
     * Set to hal to notify built-in app or 3rd party app
     */
    public static final Key<Boolean> INFO_SAMSUNG_CAMERA = new Key<>("samsungcamera");

    /**
     * Information of factory camera test app
     */
    public static final Key<Boolean> INFO_FACTORY_TEST = new Key<>("factorytest");


    /**
     * Shooting mode
     **/
    public static final Key<Integer> CONTROL_SHOOTING_MODE = new Key<>("shootingmode");


    /**
     * Recording max fps
     */
    public static final Key<Integer> CONTROL_RECORDING_MAX_FPS = new Key<>("recording-fps");

    /**
     * SW video stabilization
     **/
    public static final Key<Boolean> CONTROL_SW_VDIS = new Key<>("sw-vdis");

    /**
     * Video beauty face
     */
    public static final Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE = new Key<>("video-beautyface");

    /**
     * Device Switching info. To request device switching
     */
    public static final Key<Pair<String, String>> CONTROL_DEVICE_SWITCHING = new Key<>("device-switching");

    /**
     * VT call mode
     */
    public static final Key<Integer> CONTROL_VT_MODE = new Key<>("vtmode");

    /**
     * Operation mode, one of the OPERATION_MODE_ values
     */
    public static final Key<String> CONTROL_OPERATION_MODE = new Key<>("operation_mode");

    /**
     * SSM shot mode
     */
    public static final Key<Integer> CONTROL_SSM_SHOT_MODE = new Key<>("ssm_shot_mode");


    /**
     * DR mode for recording
     */
    public static final Key<String> CONTROL_RECORDING_DR_MODE = new Key<>("recording_dr_mode");

    /**
     * Stream type ( Normal / Crop )
     */
    public static final Key<Integer> SENSOR_STREAM_TYPE = new Key<>("stream_type");

    /**
     * SW super video stabilization
     */
    public static final Key<Boolean> CONTROL_SW_SUPER_VDIS = new Key<>("sw-super_vdis");
}
