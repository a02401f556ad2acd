/*
 * Applies an image filter to YUV still captures as a pipeline node and records how the filter was
 * applied, so the edit can later be redone from the original. The node owns a filter manager and a
 * buffered processor that exist only between onInitialized and onDeinitialized; calls made outside
 * that window only log an error. Callers choose a mode with setEffectMode, which loads that mode's
 * filter list, then pick a filter with setEffectFilter, which looks the name up in that list.
 * processPictureYuv then either feeds the largest detected face to the processor and filters
 * front-camera frames, or filters the picture and writes a JSON record into the capture's bundle.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.SemSystemProperties;
import android.util.Size;

import com.google.common.hash.Hashing;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.camera.filter.SemFilter;
import com.samsung.android.camera.filter.SemFilterBufferedProcessor;
import com.samsung.android.camera.filter.SemFilterManager;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

public class SecEffectProcessorNode extends Node {
    /**
     * Also serves as the id of EffectMode.FACE_SHAPE_CORRECTION.
     */
    public static final int EFFECT_MODE_FACE_SHAPE_CORRECTION = 447;

    private static final int ERROR_UNKNOWN = 0;

    /**
     * Scales the stored intensity before it reaches the processor: an intensity of 7 is sent as
     * "intensity=70".
     */
    private static final int FILTER_INTENSITY_INTERVAL = 10;

    private static final CLog.Tag SEC_EFFECT_PROCESSOR_TAG = new CLog.Tag(
            SecEffectProcessorNode.class.getSimpleName());

    private static final String MY_FILTER_DIR = "/data/DownFilters/MyFilter";

    private static final String SEL_EXT = ".sel";

    private static final int NON_DESTRUCTIVE_GPU_FILTER_TYPE = 1;

    private static final int NON_DESTRUCTIVE_MY_FILTER_TYPE = 2;

    private final NodeCallback mNodeCallback;

    private final Context mContext;

    private final String mSepVersion;

    /**
     * Filled by setEffectMode(BASIC) and searched by setBasicFilter by name and package.
     */
    private List<SemFilter> mSemFilterList;
    /**
     * Filled by setEffectMode(USER_GENERATED) and searched by setUserGeneratedFilter by name only.
     */
    private List<SemFilter> mSemMyFilterList;
    private CamCapability mCamCapability;
    private SemFilterManager mSemFilterManager;
    private SemFilterBufferedProcessor mSemFilterBufferedProcessor;
    private EffectMode mEffectMode = EffectMode.NONE;
    /**
     * Kept unscaled; every use multiplies it by FILTER_INTENSITY_INTERVAL.
     */
    private int mFilterIntensity;
    /**
     * Set only when a lookup finds a filter; a failed lookup keeps the previous name, and
     * setEffectFilter in any other mode clears it.
     */
    private String mFilterName = null;
    private boolean mIsUserGenerated = false;

    public SecEffectProcessorNode(CamCapability camCapability,
            NodeCallback nodeCallback, Context context) {
        super(310, SEC_EFFECT_PROCESSOR_TAG,
                false);

        mCamCapability = camCapability;
        mNodeCallback = nodeCallback;
        mContext = context;
        // Copied into every JSON record built by getSefValue.
        mSepVersion = SemSystemProperties.get("ro.build.version.sep");
    }

    /**
     * Copies the whole source buffer into an array, runs the current filter on it and wraps the
     * result in a new buffer. The output keeps the source image info, but its stride info is
     * rebuilt from the picture size alone.
     */
    private ImageBuffer processImage(ImageBuffer srcBuff) {
        ImageInfo imageInfo = srcBuff.getImageInfo();
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());
        StrideInfo strideInfo = imageInfo.getStrideInfo();

        final byte[] data = new byte[srcBuff.capacity()];
        srcBuff.get(data);
        // Rewinds the source so that it can still be read from the start after the copy.
        srcBuff.rewind();

        byte[] processedData = mSemFilterBufferedProcessor.processImage(data,
                pictureSize.getWidth(),
                pictureSize.getHeight(),
                1,
                strideInfo.getRowStride(),
                strideInfo.getHeightSlice(),
                false);

        ImageInfo outputInfo = ImageInfo.createAfterCopy(imageInfo,
                info -> info.setStrideInfo(new StrideInfo(pictureSize)));
        ImageBuffer outBuff = ImageBuffer.allocate(processedData.length, outputInfo);
        outBuff.put(processedData);
        outBuff.rewind();
        return outBuff;
    }

    /**
     * Logs every available filter, then selects the first one whose name and package both match.
     */
    private void setBasicFilter(String filterName, String filterPackage, int filterIntensity) {
        mSemFilterList.forEach(semFilter -> CLog.v(
                SEC_EFFECT_PROCESSOR_TAG,
                "FilterList : FilterName %s, FilterPackage %s",
                semFilter.getFilterName(),
                semFilter.getPackageName()));
        Optional<SemFilter> optFilter = mSemFilterList.stream()
                .filter(semFilter -> filterName.equals(semFilter.getFilterName())
                        && filterPackage.equals(semFilter.getPackageName()))
                .findAny();
        if (optFilter.isPresent()) {
            mFilterName = optFilter.get().getFilterName();
            mIsUserGenerated = false;
            mSemFilterBufferedProcessor.setFilter(optFilter.get());

            CLog.i(SEC_EFFECT_PROCESSOR_TAG,
                    "setEffect - FilterName : %s, FilterPackage : %s",
                    filterName, filterPackage);
            // The intensity is applied after setFilter, so it goes to the filter just selected.
            mSemFilterBufferedProcessor.setFilterParameter("intensity="
                    + filterIntensity * FILTER_INTENSITY_INTERVAL);
        } else {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG,
                    "Could not find a matching filterID(%s, %s) in FilterList.",
                    filterName, filterPackage);
        }
    }

    /**
     * Same flow as setBasicFilter, but it searches the user filter list and matches on name alone.
     */
    private void setUserGeneratedFilter(String filterName, int filterIntensity) {
        mSemMyFilterList.forEach(semFilter -> CLog.v(
                SEC_EFFECT_PROCESSOR_TAG,
                "SemMyFilterList : FilterName %s",
                semFilter.getFilterName()));
        Optional<SemFilter> optFilter = mSemMyFilterList.stream()
                .filter(semFilter -> filterName.equals(semFilter.getFilterName()))
                .findAny();
        if (optFilter.isPresent()) {
            mFilterName = optFilter.get().getFilterName();
            mIsUserGenerated = true;
            mSemFilterBufferedProcessor.setFilter(optFilter.get());

            CLog.i(SEC_EFFECT_PROCESSOR_TAG,
                    "setEffect - FilterName %s", filterName);
            mSemFilterBufferedProcessor.setFilterParameter("intensity="
                    + filterIntensity * FILTER_INTENSITY_INTERVAL);
        } else {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG,
                    "Could not find a matching filterID(%s) in MyFilterList.", filterName);
        }
    }

    /**
     * Stores the JSON record from getSefValue under NON_DESTRUCTION_DATA in the bundle's SEF
     * control map. Without an origin path it logs and stores nothing.
     */
    private void updateSEFInfo(ExtraBundle params) {

        Optional<String> originFilePath = Optional.ofNullable(
                params.get(ExtraBundle.NON_DESTRUCTION_ORIGIN_PATH));

        if (!originFilePath.isPresent()) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "updateSEFInfo fail - originFilePath is null");
            return;
        }

        CLog.i(SEC_EFFECT_PROCESSOR_TAG,
                "updateSEFInfo : " + mFilterName + ":" + mFilterIntensity * FILTER_INTENSITY_INTERVAL
                        + ":" + mIsUserGenerated);

        // A missing ENABLE_WATERMARK entry counts as false.
        boolean isVaildUserPrivateKey =
                Optional.ofNullable((Boolean) params.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS)
                                .get(MakerPrivateKey.ENABLE_WATERMARK))
                        .orElse(Boolean.FALSE);

        boolean isVaildInfo =
                Optional.ofNullable(params.get(ExtraBundle.WATERMARK_INFO)).isPresent();

        // The record is marked as not re-editable only when the watermark key is enabled and
        // watermark info is present.
        boolean isNotReEdit = isVaildUserPrivateKey && isVaildInfo;

        Map<SefNode.SefNodeParam, Object> controlMap =
                params.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());

        // Nothing is stored when getSefValue returns null.
        Optional.ofNullable(getSefValue(originFilePath.get(),
                mIsUserGenerated, mFilterName, mFilterIntensity * FILTER_INTENSITY_INTERVAL, isNotReEdit))
                .ifPresent(data -> controlMap.put(
                        SefNode.SefNodeParam.NON_DESTRUCTION_DATA, data.getBytes(Charset.defaultCharset())));
    }

    /**
     * Builds a JSON record with originalPath, sepVersion, optionally isNotReEdit, and effectValue.
     * effectValue holds a second JSON object already converted to a string, with filterIndication,
     * filterType and alphaValue. The value passed in as alphaValue is already scaled, so an
     * intensity of 5 is recorded as 50.
     */
    public String getSefValue(String originFilePath, boolean isUserGenerated,
            String selName, int filterIntensity, boolean isNotReEdit) {
        try {
            JSONObject effectValue = new JSONObject();
            int filterType = NON_DESTRUCTIVE_GPU_FILTER_TYPE;

            // For user filters, the type becomes 2. The record also gets myFilterLUT, the SHA-256
            // hex digest of the decoded pixels of the .sel file. For example, the name "Warm"
            // reads /data/DownFilters/MyFilter/Warm.sel.
            if (isUserGenerated) {
                filterType = NON_DESTRUCTIVE_MY_FILTER_TYPE;

                Bitmap myFilterBitmap =
                        BitmapFactory.decodeFile(MY_FILTER_DIR + "/" + selName + SEL_EXT);
                byte[] convertedBytes =
                        new byte[myFilterBitmap.getByteCount()];

                CLog.i(SEC_EFFECT_PROCESSOR_TAG,
                        "processPicture - bitmap.getByteCount() : "
                                + myFilterBitmap.getByteCount());

                ByteBuffer buffer = ByteBuffer.wrap(convertedBytes);
                // wrap leaves the position at zero, so copyPixelsToBuffer fills the array from its
                // first byte.
                buffer.rewind();
                myFilterBitmap.copyPixelsToBuffer(buffer);

                String key = Hashing.sha256()
                        .hashBytes(convertedBytes)
                        .toString();

                effectValue.put("myFilterLUT", key);
                CLog.i(SEC_EFFECT_PROCESSOR_TAG,
                        "processPicture - myFilterLUT : " + key + ", : "
                                + MY_FILTER_DIR + "/" + selName + SEL_EXT);
            }

            effectValue.put("filterIndication", selName);
            effectValue.put("filterType", filterType);
            effectValue.put("alphaValue", filterIntensity);

            String effectValueString = effectValue.toString();

            JSONObject json = new JSONObject();
            json.put("originalPath", originFilePath);
            json.put("effectValue", effectValueString);
            json.put("sepVersion", mSepVersion);

            // The key is left out entirely, rather than written as false, when the flag is off.
            if(isNotReEdit){
                json.put("isNotReEdit", true);
            }

            return json.toString();
        } catch (Exception e) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "getEffectValue is failed : " + e);
        }

        return null;
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();
        mSemFilterManager = null;
        CLog.v(SEC_EFFECT_PROCESSOR_TAG,
                "onDeinitialized : mSemFilterBufferedProcessor = " + mSemFilterBufferedProcessor);
        if (mSemFilterBufferedProcessor != null) {
            mSemFilterBufferedProcessor.release();
            mSemFilterBufferedProcessor = null;
        }
    }

    @Override
    protected void onInitialized(
            Map<NativeNode.Command<?>, Object[]> parameters) {
        super.onInitialized(parameters);
        mSemFilterManager = new SemFilterManager(mContext);

        mSemFilterBufferedProcessor = new SemFilterBufferedProcessor();
        CLog.v(SEC_EFFECT_PROCESSOR_TAG,
                "onInitialized : mSemFilterBufferedProcessor = " + mSemFilterBufferedProcessor);
        mSemFilterBufferedProcessor.initialize();
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer src,
            ExtraBundle params) {
        CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture E");

        ImageInfo imageInfo = src.getImageInfo();
        Size pictureSize = imageInfo.getSize();
        StrideInfo strideInfo = imageInfo.getStrideInfo();
        // A missing size is reported through the callback, and null is returned in place of the
        // image.
        if (pictureSize == null) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "processPicture X: failed because pictureSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        TotalCaptureResult result = imageInfo.getCaptureResult();
        switch (mEffectMode) {
            case FACE_SHAPE_CORRECTION:
                if (mSemFilterBufferedProcessor == null) {
                    break;
                }
                // A capability carried in the bundle takes priority over the one given by the
                // constructor or reconfigure.
                CamCapability camCapability =
                        Optional.ofNullable(
                                params.get(ExtraBundle.INFO_CAMCAPABILITY))
                                .orElse(mCamCapability);

                switch (camCapability.getLensFacing()) {
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        // The stream type is read only when the sensor supports crop; otherwise
                        // null is passed when asking for the active array size.
                        Integer sensorStreamType = camCapability.getSamsungFeatureSensorCropAvailable() ?
                                SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
                        Face[] face = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);

                        Integer scalerFlipMode = SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE);
                        // A flip mode of 1 means horizontal flip; a missing value counts as not
                        // flipped.
                        boolean isHorizontalFlipped = scalerFlipMode != null ?
                                scalerFlipMode.equals(1) : false;

                        boolean isFaceInfoSet =
                                setFaceInfo(face, camCapability.getSensorInfoActiveArraySize(sensorStreamType),
                                        isHorizontalFlipped);
                        // Without usable face data, the frame passes through unfiltered.
                        if (isFaceInfoSet) {
                            src = processImage(src);
                        }
                        break;
                    // Back and external cameras are not filtered in this mode.
                    case CameraCharacteristics.LENS_FACING_BACK:
                        break;
                    case CameraCharacteristics.LENS_FACING_EXTERNAL:
                        break;
                }
                break;
            case BASIC:
            case USER_GENERATED:
                CLog.i(SEC_EFFECT_PROCESSOR_TAG,
                        "processPicture: effect mode=%s, filterName=%s, intensity=%d, picture size=%s, %s",
                        mEffectMode, mFilterName, mFilterIntensity, pictureSize, strideInfo);
                src = processImage(src);
                // Runs after filtering, so the record uses the filter name and intensity in effect
                // for this picture.
                updateSEFInfo(params);
                break;
            // NONE also lands here: the error is logged and the picture is returned unfiltered.
            default:
                CLog.e(SEC_EFFECT_PROCESSOR_TAG, "processPicture fail - invalid effect mode");
                break;
        }

        CLog.i(SEC_EFFECT_PROCESSOR_TAG, "processPicture X");
        return src;
    }

    /**
     * Uses the mode set by setEffectMode, so that method must be called first to load the list
     * searched here. The intensity is stored even when no filter matches.
     */
    public synchronized void setEffectFilter(String filterName, String filterPackage,
            int intensity) {
        if (mSemFilterBufferedProcessor == null) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffect fail : not initialized");
        } else {
            mFilterIntensity = intensity;

            switch (mEffectMode) {
                case BASIC:
                    setBasicFilter(filterName, filterPackage, intensity);
                    break;
                case USER_GENERATED:
                    setUserGeneratedFilter(filterName, intensity);
                    break;
                default:
                    // Clears the name for modes that have no filter list.
                    mFilterName = null;
                    CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffect fail - invalid effect mode");
            }
        }
    }

    /**
     * Loads the filter list for the new mode. For face shape correction, it also selects the first
     * filter at once. The mode is stored even when it falls to the default case, so NONE can be
     * set this way.
     */
    public synchronized void setEffectMode(EffectMode effectMode) {
        if (mSemFilterBufferedProcessor == null) {
            CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode fail : not initialized");
        } else {
            switch (effectMode) {
                case FACE_SHAPE_CORRECTION:
                    CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode - EFFECT_MODE_FACE_SHAPE_CORRECTION");
                    // Uses the filter at index 0 of the returned list.
                    List<SemFilter> semFilterList = mSemFilterManager
                            .getAvailableFilters(101);
                    mSemFilterBufferedProcessor.setFilter(semFilterList.get(0));
                    break;
                case BASIC:
                    CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode - EFFECT_MODE_BASIC");
                    mSemFilterList = mSemFilterManager
                            .getAvailableFilters(100);
                    break;
                case USER_GENERATED:
                    CLog.i(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode - EFFECT_MODE_USER_GENERATED");
                    mSemMyFilterList = mSemFilterManager
                            .getAvailableFilters(102);
                    break;
                default:
                    CLog.e(SEC_EFFECT_PROCESSOR_TAG, "setEffectMode fail - invalid effect mode");
            }

            mEffectMode = effectMode;
        }
    }

    /**
     * Finds the largest face by bounding-box area. It maps that box from sensor coordinates into
     * the processor's normalized array space and passes it as a filter parameter. Returns false,
     * leaving the processor untouched, when the node is inactive or no faces are given.
     */
    public boolean setFaceInfo(Face[] faces, Rect sensorSize, boolean isHorizontalFlipped) {
        if (!isActivated()) {
            return false;
        }

        if (faces == null) {
            CLog.w(SEC_EFFECT_PROCESSOR_TAG, "faces is null");
            return false;
        }

        if (faces.length == 0) {
            CLog.w(SEC_EFFECT_PROCESSOR_TAG, "faces.length is 0");
            return false;
        }

        boolean result = false;

        if (mSemFilterBufferedProcessor != null) {
            // Starts with the first face, so that face is used when every box has zero area.
            Rect rect = faces[0].getBounds();
            int prevArea = 0;

            for (Face face : faces) {
                int currentArea = face.getBounds().width() * face.getBounds().height();

                // The strict comparison keeps the earlier face on a tie. For boxes of 100x50
                // (5000) and 80x80 (6400), the second wins.
                if (currentArea > prevArea) {
                    rect = face.getBounds();
                    prevArea = currentArea;
                }
            }

            // Both conversions update the rect in place.
            if (isHorizontalFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(rect,
                        new Size(sensorSize.width(), sensorSize.height()));
            }

            CalculationUtils.convertRectImageBaseToNormalizeArrayBase(rect,
                    sensorSize.width(), sensorSize.height());

            CLog.i(SEC_EFFECT_PROCESSOR_TAG, "normalize face rect : " + rect);

            result = true;

            // For two faces, the result has the form "FA=2,LE=…,TO=…,RI=…,BO=…,PP=1". The face
            // count is included, but only the largest face's box is sent. Locale.UK fixes how the
            // digits are formatted.
            mSemFilterBufferedProcessor.setFilterParameter(String
                    .format(Locale.UK,
                            "FA=%d,LE=%d,TO=%d,RI=%d,BO=%d,PP=%d",
                            faces.length,
                            rect.left,
                            rect.top,
                            rect.right,
                            rect.bottom,
                            1));
        }

        return result;
    }

    /**
     * Returns the numeric id, for example 447 for face shape correction.
     */
    public synchronized int getEffectMode() {
        return mEffectMode.getId();
    }

    /**
     * Replaces the fallback capability. It is not synchronized with processPictureYuv.
     */
    public void reconfigure(CamCapability camCapability) {
        mCamCapability = camCapability;
    }

    /**
     * The ids of BASIC and USER_GENERATED match the values that setEffectMode passes to
     * getAvailableFilters.
     */
    public enum EffectMode {
        NONE(0),
        BASIC(100),
        USER_GENERATED(102),
        FACE_SHAPE_CORRECTION(EFFECT_MODE_FACE_SHAPE_CORRECTION);

        private final int id;

        EffectMode(int id) {
            this.id = id;
        }

        /**
         * An unknown id maps to NONE. For example, from(101) gives NONE, since no constant has the
         * id 101.
         */
        public static EffectMode from(int id) {
            return Arrays.stream(values())
                    .filter(effectMode -> effectMode.getId() == id)
                    .findAny()
                    .orElse(EffectMode.NONE);
        }

        public int getId() {
            return id;
        }
    }

    public interface NodeCallback {
        /**
         * This node reports only ERROR_UNKNOWN, and only when the picture size is missing.
         */
        void onError(int errorCode);
    }
}
