/*
 * Maps Key objects to values of the type each key declares. Because put takes a Key<T> with a T,
 * types are checked at compile time, and the unchecked cast in get holds as long as values enter
 * only through put or putIfAbsent. Every map access happens under the bundle's own monitor. An
 * absent key and a key stored with null both read back as null.
 */
package com.samsung.android.camera.core2;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Typed key to value bag that travels with a picture or preview frame through makers, processors
 * and nodes. Keys are compared by identity; a value may be null.
 */
public class ExtraBundle {
    /**
     * Process type ids carried under PROCESSOR_INFO_PROCESS_TYPE (see ProcessRequest.ProcessType).
     */
    public static final int PROCESS_TYPE_IMMEDIATE_PROCESS = 0;
    public static final int PROCESS_TYPE_POST_PROCESS = 1;

    /**
     * Key has no equals or hashCode, so the map matches keys by object identity: a value put under
     * INFO_CAPTURE_TYPE is found only through this same constant, never through a new Key with the
     * same name.
     */
    public static final Key<CamCapability> INFO_CAMCAPABILITY = new Key<>("INFO_CAMCAPABILITY");
    public static final Key<Integer> INFO_CAPTURE_TYPE = new Key<>("INFO_CAPTURE_TYPE");
    public static final Key<Integer> INFO_PROCESSED_OPTION = new Key<>("INFO_PROCESSED_OPTION");
    public static final Key<Size> INFO_RESULT_CAPTURE_SIZE = new Key<>("INFO_RESULT_CAPTURE_SIZE");
    public static final Key<Size> INFO_RESULT_RAW_SIZE = new Key<>("INFO_RESULT_RAW_SIZE");
    public static final Key<Integer> INFO_RESULT_IMAGE_FORMAT = new Key<>("INFO_RESULT_IMAGE_FORMAT");
    public static final Key<Float> INFO_EV_COMP = new Key<>("INFO_EV_COMP");
    public static final Key<ImageUtils.CaptureDateTime> INFO_CAPTURE_DATE_TIME = new Key<>("INFO_CAPTURE_DATE_TIME");
    public static final Key<Integer> REALTIME_OVER_HEAT_HINT = new Key<>("REALTIME_OVER_HEAT_HINT");
    public static final Key<Integer> PROCESSOR_INFO_PROCESS_TYPE = new Key<>("PROCESSOR_INFO_PROCESS_TYPE");
    public static final Key<Integer> PROCESS_FAIL_INFO = new Key<>("PROCESS_FAIL_INFO");
    public static final Key<Integer> PRO_EXPERT_SAVE_OPTION = new Key<>("PRO_EXPERT_SAVE_OPTION");
    public static final Key<WatermarkInfo> WATERMARK_INFO = new Key<>("WATERMARK_INFO");
    /**
     * Declared with the raw ConcurrentHashMap type, so get returns an unparameterized map and
     * readers must cast or accept unchecked element access.
     */
    public static final Key<ConcurrentHashMap> CONTROL_MAKER_PRIVATE_KEYS = new Key<>("CONTROL_MAKER_PRIVATE_KEYS");
    public static final Key<Integer> CONTROL_PREVIEW_SENSOR_CAPTURE_EV = new Key<>("CONTROL_PREVIEW_SENSOR_CAPTURE_EV");
    public static final Key<Integer> BEAUTY_CONTROL_PREVIEW_BRIGHTEN = new Key<>("BEAUTY_CONTROL_PREVIEW_BRIGHTEN");
    public static final Key<ImageBuffer> DATA_EXTRA_IMAGE_BUFFER = new Key<>("DATA_EXTRA_IMAGE_BUFFER");
    public static final Key<ImageBuffer> DATA_DRAFT_JPEG = new Key<>("DATA_DRAFT_JPEG");
    public static final Key<Rect[]> DATA_FACES = new Key<>("DATA_FACES");
    public static final Key<int[]> DATA_FACE_IDS = new Key<>("DATA_FACE_IDS");
    public static final Key<float[]> DATA_FACE_OUTLINE_POINT = new Key<>("DATA_FACE_OUTLINE_POINT");
    public static final Key<Boolean> JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE = new Key<>("JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE");
    public static final Key<Integer> JPEG_INFO_MODIFIED_ORIENTATION = new Key<>("JPEG_INFO_MODIFIED_ORIENTATION");
    /**
     * Raw HashMap type as well, so its entries come back untyped.
     */
    public static final Key<HashMap> SEF_CONTROL_NODE_PARAM_MAP = new Key<>("SEF_CONTROL_NODE_PARAM_MAP");
    public static final Key<Integer> SEF_INFO_SAVE_DATA_TYPE = new Key<>("SEF_INFO_SAVE_DATA_TYPE");
    public static final Key<String> NON_DESTRUCTION_ORIGIN_PATH = new Key<>("NON_DESTRUCTION_ORIGIN_PATH");
    /**
     * Holds a PrivateMetadata.DngLinearCompressionMode. Declared raw so that ExtraBundle does not
     * depend on PrivateMetadata, which reaches the post-processor and node classes; callers read it
     * with an explicit type argument or a cast.
     */
    @SuppressWarnings("rawtypes")
    public static final Key DNG_INFO_LINEAR_COMPRESSION_MODE = new Key<>("DNG_INFO_LINEAR_COMPRESSION_MODE");
    public static final Key<Integer> DNG_INFO_RAW_DATA_FORMAT = new Key<>("DNG_INFO_RAW_DATA_FORMAT");
    public static final Key<ImageBuffer> DNG_DATA_PROCESSED_RAW_FRAME = new Key<>("DNG_DATA_PROCESSED_RAW_FRAME");
    public static final Key<byte[]> DNG_DATA_DNG_EXTRA_METADATA = new Key<>("DNG_DATA_DNG_EXTRA_METADATA");
    public static final Key<ImageBuffer> DNG_RESULT_DNG = new Key<>("DNG_RESULT_DNG");
    public static final Key<Integer> HDR_MOTION_STATE = new Key<>("HDR_MOTION_STATE");
    public static final Key<Rect> HDR_CROP_REGION = new Key<>("HDR_CROP_REGION");
    public static final Key<Integer> MFRP_INFO_HDR_MODE = new Key<>("MFRP_INFO_HDR_MODE");
    public static final Key<byte[]> NIGHT_INFO_PROCESS_RESULT = new Key<>("NIGHT_INFO_PROCESS_RESULT");
    public static final Key<Integer> MULTI_PICTURE_INFO_SEQUENCE_ID = new Key<>("MULTI_PICTURE_INFO_SEQUENCE_ID");
    public static final Key<Integer> MULTI_PICTURE_INFO_MAX_INPUT_COUNT = new Key<>("MULTI_PICTURE_INFO_MAX_INPUT_COUNT");
    public static final Key<Integer> MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT = new Key<>("MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT");
    public static final Key<File> MULTI_PICTURE_DATA_RESULT_FILE = new Key<>("MULTI_PICTURE_DATA_RESULT_FILE");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_TOF_DEPTH = new Key<>("MULTI_PICTURE_DATA_TOF_DEPTH");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_CONFIDENCE = new Key<>("MULTI_PICTURE_DATA_CONFIDENCE");
    public static final Key<ImageBuffer> MULTI_PICTURE_DATA_DUAL_PIXEL = new Key<>("MULTI_PICTURE_DATA_DUAL_PIXEL");
    public static final Key<byte[]> HUMAN_TRACKING_PROCESS_RESULT = new Key<>("HUMAN_TRACKING_PROCESS_RESULT");
    public static final Key<Rect[]> HUMAN_TRACKING_NORMALIZED_FACE_DATA = new Key<>("HUMAN_TRACKING_NORMALIZED_FACE_DATA");
    public static final Key<Rect[]> HUMAN_TRACKING_NORMALIZED_BODY_DATA = new Key<>("HUMAN_TRACKING_NORMALIZED_BODY_DATA");
    public static final Key<Integer> BOKEH_INFO_SEF_TYPE = new Key<>("BOKEH_INFO_SEF_TYPE");
    public static final Key<Boolean> DUAL_BOKEH_INFO_RELIGHT_SUPPORTED = new Key<>("DUAL_BOKEH_INFO_RELIGHT_SUPPORTED");
    public static final Key<Boolean> SINGLE_BOKEH_INFO_NEED_CROP_PICTURE = new Key<>("SINGLE_BOKEH_INFO_NEED_CROP_PICTURE");
    public static final Key<Boolean> SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED = new Key<>("SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED");
    public static final Key<Size> SINGLE_BOKEH_INFO_PREVIEW_SIZE = new Key<>("SINGLE_BOKEH_INFO_PREVIEW_SIZE");
    public static final Key<Face[]> SINGLE_BOKEH_INFO_PREVIEW_FACES = new Key<>("SINGLE_BOKEH_INFO_PREVIEW_FACES");
    public static final Key<Integer> SINGLE_BOKEH_INFO_PREVIEW_STATUS = new Key<>("SINGLE_BOKEH_INFO_PREVIEW_STATUS");
    public static final Key<int[][]> SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X");
    public static final Key<int[][]> SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y");
    public static final Key<byte[]> SINGLE_BOKEH_DATA_PREVIEW_COLOR = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_COLOR");
    public static final Key<Integer> SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT = new Key<>("SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT");

    /**
     * Key of a value of type T.
     */
    public static final class Key<T> {
        /**
         * Used only by toString, so it shows in the bundle's printed form; it plays no part in
         * lookups.
         */
        private final String mName;

        public Key(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    /**
     * A plain HashMap that relies on the synchronized methods; it accepts null values, which put
     * stores as real entries.
     */
    private final Map<Key<?>, Object> mMap = new HashMap<>();

    public ExtraBundle() {
    }

    public static ExtraBundle obtain() {
        // Always a fresh, empty bundle; nothing is pooled or reused.
        return new ExtraBundle();
    }

    /**
     * A new bundle that holds the same entries as the given one (the values are not copied).
     */
    public static ExtraBundle obtain(ExtraBundle source) {
        ExtraBundle bundle = new ExtraBundle();
        // A null source yields an empty bundle rather than an exception.
        if (source != null) {
            // Locking the source keeps a concurrent put or remove on it from running during
            // putAll; the new bundle needs no lock yet because no other thread can see it.
            synchronized (source) {
                // The map itself is separate, so putting, removing or clearing keys in either
                // bundle later leaves the other unchanged.
                bundle.mMap.putAll(source.mMap);
            }
        }
        return bundle;
    }

    /**
     * Returns null both when the key was never put and when null was put under it. The cast is
     * unchecked, so a value stored through the raw DNG_INFO_LINEAR_COMPRESSION_MODE key must be
     * read as the type it was stored as.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Key<T> key) {
        return (T) mMap.get(key);
    }

    /**
     * @return this bundle, so puts can be chained
     */
    public synchronized <T> ExtraBundle put(Key<T> key, T value) {
        // Replaces any earlier value for the same key; a null value is stored as an entry rather
        // than removing the key.
        mMap.put(key, value);
        return this;
    }

    /**
     * Puts the value only when the key holds none, and returns what the key holds afterwards.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T putIfAbsent(Key<T> key, T value) {
        T current = (T) mMap.get(key);
        // A key mapped to null counts as absent: after put(K, null), putIfAbsent(K, 5) stores and
        // returns 5, while after put(K, 3) it returns 3 and stores nothing.
        if (current == null) {
            mMap.put(key, value);
            current = value;
        }
        return current;
    }

    public synchronized void remove(Key<?> key) {
        // Removing a key that is absent changes nothing.
        mMap.remove(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }

    @Override
    public synchronized String toString() {
        // Prints each key by its name through Key.toString next to its value's toString; HashMap
        // iteration order is unspecified, so entries may appear in any order.
        return "ExtraBundle" + mMap;
    }
}
