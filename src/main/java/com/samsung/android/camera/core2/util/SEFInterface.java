/*
 * Builds tagged metadata entries (SefParam: key name, payload bytes, type code) from capture
 * results, telephony state, the clock and device config, and appends them to captured images
 * through SemExtendedFormat. Each make* method reads one value and returns null when its entry
 * does not apply, so only relevant entries are built. The addData overloads then write entries to
 * an open file descriptor, a file, or an in-memory ImageBuffer; the File overloads pick the append
 * option from the file extension. All members are static, and shared state is limited to
 * constants, the feature string read at class load and the shooting-mode map.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.media.SemExtendedFormat;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Interface Class for communication with SEF library */
public class SEFInterface {
    // image/jpeg
    public static final int SEF_IMAGE_JPEG = 0x00000001;

    /**
     * Numeric type codes go into SefParam.dataType together with a key name string from the
     * SEF_KEY_NAME_* constants.
     */
    public static final int SEF_DUAL_SHOT_CORE_INFO = 0x00000AB4;

    public static final int SEF_DUAL_SHOT_BOKEH_INFO = 0x00000AE0;

    public static final int SEF_DUAL_RELIGHT_BOKEH_INFO = 0x00000BD0;

    public static final int SEF_SINGLE_SHOT_BOKEH_FRONT_INFO = 0x00000B40;

    public static final int SEF_DUAL_SHOT_INFO = 0x00000AB0;

    public static final int SEF_DUAL_SHOT_ZOOM_IN_OUT = 0x00000AC0;

    public static final int SEF_DUAL_SHOT_ONLY = 0x00000AD0;

    public static final int SEF_DUAL_SHOT_EXTRA_INFO = 0x00000AB3;

    public static final int SEF_DUAL_SHOT_DEPTH_MAP = 0x00000AB1;

    public static final int SEF_SINGLE_SHOT_DEPTH_MAP = 0x00000B41;

    // Color Display P3
    public static final int SEF_DATA_TYPE_COLOR_DISPLAY_P3 = 0x00000CC1;

    public static final int SEF_SINGLE_SHOT_BOKEH_REAR_INFO = 0x00000CA0;

    // Gallery distortion correction data
    public static final String SEF_KEY_NAME_GALLERY_DC_DATA = "Gallery_DC_Data";
    /**
     * Templates containing %d are format strings and need an integer filled in before they can
     * serve as a key name.
     */
    public static final String SEF_KEY_NAME_DUAL_SHOT_JPEG_TEMPLATE = "DualShot_%d";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_JPEG_TEMPLATE = "SingleShot";
    public static final String SEF_KEY_NAME_DUAL_SHOT_DEPTH_MAP = "DualShot_DepthMap_%d";
    public static final String SEF_KEY_NAME_DUAL_SHOT_CORE_INFO = "DualShot_Core_Info";
    public static final String SEF_KEY_NAME_DUAL_RELIGHT_BOKEH_INFO = "Dual_Relighting_Bokeh_Info";
    public static final String SEF_KEY_NAME_SINGLE_RELIGHT_BOKEH_FRONT_INFO = "Single_Relighting_Bokeh_Info";
    public static final String SEF_KEY_NAME_SINGLE_RELIGHT_BOKEH_REAR_INFO = "Single_Relighting_Bokeh_Rear_Info";
    public static final String SEF_KEY_NAME_DUAL_SHOT_INFO = "DualShot_Meta_Info";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_BOKEH_FRONT_INFO = "SingleShot_Meta_Info";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_BOKEH_REAR_INFO = "SingleShot_Meta_Rear_Info";
    public static final String SEF_KEY_NAME_DUAL_SHOT_EXTRA_INFO = "DualShot_Extra_Info";
    public static final String SEF_KEY_NAME_SINGLE_SHOT_DEPTH_MAP = "SingeShot_DepthMap_%d";
    public static final String SEF_KEY_NAME_COLOR_DISPLAY_P3 = "Color_Display_P3";
    public static final String SEF_KEY_NAME_ORIGINAL_PATH_HASH_KEY = "Original_Path_Hash_Key";

    /**
     * Tag for every log line written by this class.
     */
    private static final CLog.Tag TAG = new CLog.Tag("SEFInterface");

    // MCC
    public static final int SEF_DATA_TYPE_MCC_DATA = 0x00000AA1;
    public static final String SEF_KEY_NAME_MCC_DATA = "MCC_Data";

    public static final int SEF_DATA_TYPE_IMAGE_UTC_DATA = 0x00000A01;
    public static final String SEF_KEY_NAME_IMAGE_UTC_DATA = "Image_UTC_Data";

    // Pro Camera : white balance info
    public static final int SEF_DATA_TYPE_PRO_WHITE_BALANCE_INFO = 0x00000C71;
    public static final String SEF_KEY_NAME_PRO_WHITE_BALANCE_INFO = "Pro_White_Balance_Info";

    // Watermark Info
    public static final int SEF_DATA_TYPE_WATERMARK_INFO = 0x00000C81;
    public static final String SEF_KEY_NAME_WATER_MARK_INFO = "Watermark_Info";

    // Panorama Shot Info
    public static final int SEF_DATA_TYPE_PANORAMA_SHOT_INFO = 0x000008E0;
    public static final String SEF_KEY_NAME_PANORAMA_SHOT_INFO = "Panorama_Shot_Info";

    // Front CAM Selfie Info
    public static final int SEF_DATA_FRONT_CAM_SELFIE_INFO = 0x00000910;
    public static final String SEF_KEY_NAME_FRONT_CAM_SELFIE_INFO = "Front_Cam_Selfie_Info";
    public static final int SEF_SINGLE_RELIGHT_BOKEH_FRONT_INFO = 0x00000BC0;
    public static final int SEF_SINGLE_RELIGHT_BOKEH_REAR_INFO = 0x00000C90;

    public static final int SEF_DATA_TYPE_CAMERA_CAPTURE_MODE_INFO = 0x00000C61;
    public static final String SEF_KEY_NAME_CAMERA_CAPTURE_MODE_INFO = "Camera_Capture_Mode_Info";

    public static final int NON_DESTRUCTIVE_EDIT_TYPE = 0x00000BA1;
    public static final int SEF_DATA_TYPE_UWD_PHOTO_EDITOR_DATA = 0x00000B60;
    public static final String SEF_KEY_NAME_RE_EDIT_PHOTO_EDITOR_DATA = "PhotoEditor_Re_Edit_Data";

    /**
     * Read once when the class loads, then placed unchanged as the first field of the ultra-wide
     * distortion payload built in makeUwdSefParam.
     */
    private static final String FEATURE_CONFIG_UW_DISTORTION_CORRECTION =
            FloatingFeatureUtils.getFeatureString(
                    "SEC_FLOATING_FEATURE_CAMERA_CONFIG_UW_DISTORTION_CORRECTION");

    /**
     * Maps a file extension, dot included, to the option passed by the File-based addData
     * overloads: ".mp4" gives 5, ".heic" and ".heif" give 3, and anything else gives 1. String
     * switch matching is exact and case-sensitive, so ".HEIC" falls to the default.
     */
    private static int getOptionsByFileExtension(final @NonNull String fileExtension) {
        final int OPTION_DEFAULT = 1;
        final int OPTION_FASTCOPY = 3;
        final int OPTION_APPEND_TRAILER = 5;

        switch (fileExtension) {
            case ".mp4": {
                return OPTION_APPEND_TRAILER;
            }
            case ".heic":
            case ".heif": {
                return OPTION_FASTCOPY;
            }
            default: {
                return OPTION_DEFAULT;
            }
        }
    }

    /**
     * Make ’MCC Info’ tag and converts mcc to bytes array.
     *
     * @param context to get MCC number from TELEPHONY_SERVICE
     * @return SefParam if MCC is available, otherwise null
     */
    public static @Nullable SefParam makeMCCDataSefParam(@NonNull final Context context) {
        // A null MCC leads the Optional below to return null, so no entry with an empty payload is
        // built.
        final String mcc = getMcc(context);

        return Optional.ofNullable(mcc)
                .map(
                        v -> {
                            // The payload is the MCC text encoded with the platform default
                            // charset, e.g. "450" becomes three bytes.
                            final byte[] mccBytes = v.getBytes(Charset.defaultCharset());
                            return new SefParam(
                                    SEF_KEY_NAME_MCC_DATA, mccBytes, SEF_DATA_TYPE_MCC_DATA);
                        })
                .orElse(null);
    }

    /**
     * Takes the mobile country code as the first three characters of the network operator, e.g.
     * "45005" gives "450". A null operator, or one of three characters or fewer, gives null.
     * requireNonNull throws NullPointerException at once if the context returns no telephony
     * service.
     */
    private static String getMcc(@NonNull final Context context) {
        final TelephonyManager manager =
                Objects.requireNonNull(
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String networkOperator = manager.getNetworkOperator();
        if (networkOperator != null && networkOperator.length() > 3) {
            return networkOperator.substring(0, 3);
        } else {
            return null;
        }
    }

    /** Parameters needed for Gallery */
    public static class SefParam {
        /**
         * Type code sent to SemExtendedFormat with the name, e.g. SEF_DATA_TYPE_MCC_DATA.
         */
        public int dataType;
        public String sefName;
        public byte[] data;
        /**
         * Null when one of the shorter constructors is used.
         */
        public String dstFileName;
        /**
         * Defaults to 1 through the shorter constructors.
         */
        public int option;

        /**
         * Delegates to the full constructor with a null destination file name and option 1.
         */
        public SefParam(final String sefName, final byte[] data, final int dataType) {
            this(sefName, data, dataType, null, 1);
        }

        public SefParam(
                final String sefName,
                final byte[] data,
                final int dataType,
                final String dstFileName) {
            this(sefName, data, dataType, dstFileName, 1);
        }

        public SefParam(
                final String sefName,
                final byte[] data,
                final int dataType,
                final String dstFileName,
                final int option) {
            this.sefName = sefName;
            this.data = data;
            this.dataType = dataType;
            this.dstFileName = dstFileName;
            this.option = option;
        }

        @Override
        public String toString() {
            return "SefParam {"
                    + "dstFileName='"
                    + dstFileName
                    + '\''
                    + ", sefName='"
                    + sefName
                    + '\''
                    + ", dataType="
                    + dataType
                    + ", option="
                    + option
                    + "}";
        }
    }

    /**
     * Appends each entry to the file open on pfd with one library call per entry, always with
     * option 1 whatever the file type. A failing entry is logged and the loop moves on, so later
     * entries are still written.
     */
    public static long addData(ParcelFileDescriptor pfd, List<SefParam> sefParams) {

        for (SefParam param : sefParams) {
            try {
                CLog.i(TAG, "addData : " + param);
                SemExtendedFormat.addData(pfd, param.sefName, param.data, param.dataType, 1);
            } catch (Exception e) {
                CLog.e(
                        TAG,
                        "addData is failed - keyName %s, dataFile %s, dataType %d : %s",
                        param.sefName,
                        param.data,
                        param.dataType,
                        e);
            }
        }

        CLog.i(TAG, "addData - pfd size : " + pfd.getStatSize());

        // The result is the descriptor's size after all attempts; Android's getStatSize gives -1
        // when the descriptor is not a regular file.
        return pfd.getStatSize();
    }

    /**
     * Builds a new buffer holding the image bytes followed by all entries, leaving the input's
     * contents unchanged. An empty list returns the same input object, not a copy.
     */
    public static @NonNull ImageBuffer addData(
            final @NonNull ImageBuffer imageBuffer, final @NonNull List<SefParam> sefParams) {
        if (sefParams.isEmpty()) {
            CLog.w(TAG, "addData is failed : sefParamList is empty");
            return imageBuffer;
        }
        // The first pass adds up payload bytes, name lengths and non-null entries so the output
        // can be sized in one allocation. Name length is counted in chars, not encoded bytes. Both
        // passes skip the same null entries, so the count matches the entries actually written.
        long dataSize = 0, nameSize = 0;
        int dataCount = 0;
        for (SefParam param : sefParams) {
            if (param == null) {
                continue;
            }
            CLog.i(TAG, "addData : " + param);
            dataSize += param.data.length;
            nameSize += param.sefName.length();
            dataCount++;
        }

        // The library reports the size in a long; it is narrowed to int because ByteBuffer
        // capacities are ints.
        int requiredBufferSize =
                (int)
                        SemExtendedFormat.getRequiredBufferSize(
                                imageBuffer.capacity(), dataCount, dataSize, nameSize);
        CLog.i(TAG, "addData requiredBufferSize : " + requiredBufferSize);

        // Image bytes are copied first from the rented view. That view goes back to the
        // ImageBuffer right after the copy, before any entry is written.
        ByteBuffer buffer = ByteBuffer.allocateDirect(requiredBufferSize);
        final ByteBuffer imageByteBuffer = imageBuffer.rentByteBuffer();
        buffer.put(imageByteBuffer);
        imageBuffer.returnByteBuffer(imageByteBuffer);
        long resultBufferSize = 0;
        // Each call appends one entry and returns the size written so far. Only the last value is
        // kept, and it marks the end of valid data.
        for (SefParam param : sefParams) {
            if (param == null) {
                continue;
            }
            resultBufferSize =
                    SemExtendedFormat.addData(
                            buffer, param.sefName, param.data, param.dataType, /* option= */ 1);
        }
        // Rewinding to 0 makes the wrap and slice below start at the image's first byte, not after
        // the last written entry.
        buffer.rewind();

        // Wrapped as non-reusable with the input's image info, then sliced to resultBufferSize so
        // spare capacity at the end of the allocation is excluded.
        return ImageBuffer.wrap(buffer, /* reusable = */ false, imageBuffer.getImageInfo())
                .slice(0, (int) resultBufferSize);
    }

    /**
     * add private data to file.
     *
     * @param file file to add
     * @param sefName SEF name
     * @param data SEF data
     * @param sefDataType SEF data type
     * @return final size to add private data
     */
    public static int addData(
            final @NonNull File file,
            final @NonNull String sefName,
            final @NonNull byte[] data,
            final int sefDataType) {

        int returnSize = 0;
        // The option comes from the target's extension, e.g. "photo.heic" gives 3. An IOException
        // is logged and 0 is returned; other exception types are not caught here.
        try {
            returnSize =
                    SemExtendedFormat.addData(
                            file,
                            sefName,
                            data,
                            sefDataType,
                            getOptionsByFileExtension(
                                    FileUtils.getFileExtension(file.toPath())));
        } catch (IOException e) {
            CLog.e(
                    TAG,
                    "addData is failed - file %s, keyName %s, dataType %d : %s",
                    file,
                    sefName,
                    sefDataType,
                    e);
        }

        return returnSize;
    }

    /**
     * add private data to file.
     *
     * @param file file to add
     * @param sefName SEF name
     * @param dataFile SEF data file
     * @param sefDataType SEF data type
     * @return final size to add private data
     */
    public static int addData(
            final @NonNull File file,
            final @NonNull String sefName,
            final @NonNull File dataFile,
            final int sefDataType) {

        int returnSize = 0;
        // Same flow as the byte-array overload, but the payload is read from dataFile. Only
        // IOException is caught, which leaves the return value at 0.
        try {
            returnSize =
                    SemExtendedFormat.addData(
                            file,
                            sefName,
                            dataFile,
                            sefDataType,
                            getOptionsByFileExtension(
                                    FileUtils.getFileExtension(file.toPath())));
        } catch (IOException e) {
            CLog.e(
                    TAG,
                    "addData is failed - file %s, keyName %s, dataFile %s, dataType %d : %s",
                    file,
                    sefName,
                    dataFile,
                    sefDataType,
                    e);
        }

        return returnSize;
    }

    /**
     * Returns mime type according to given jpegFormat.
     *
     * @param jpegFormat image format of the capture
     * @return Mime type that match with given jpegFormat
     */
    public static @NonNull String getMimeType(final int jpegFormat) {
        // RAW_SENSOR and format 41 both map to the DNG mime type.
        if (jpegFormat == ImageFormat.RAW_SENSOR || jpegFormat == 41) {
            return "image/x-adobe-dng";
        }
        if (jpegFormat == ImageFormat.HEIC) {
            return "image/heic";
        }
        if (jpegFormat == ImageFormat.JPEG) {
            return "image/jpeg";
        }
        // Formats not listed above get the empty string, which keeps the @NonNull contract.
        return "";
    }

    /** Maps camera shooting mode ids to SEF shooting mode values */
    public static final Map<Integer, Integer> SEF_SHOT_MODE_MAP =
            new HashMap<Integer, Integer>() {
                {
                    // Keys are values of the CONTROL_SHOOTING_MODE result, and several ids can
                    // share one SEF value, e.g. 33 and 34 both give SINGLE_TAKE. Ids missing from
                    // this map become PHOTO in makeShootingModeInfoSefParam.
                    put(1, SEF_SHOOTING_MODE_PHOTO);
                    put(2, SEF_SHOOTING_MODE_PHOTO);
                    put(4, SEF_SHOOTING_MODE_PANORAMA);
                    put(5, SEF_SHOOTING_MODE_PRO);
                    put(9, SEF_SHOOTING_MODE_FOOD);
                    put(21, SEF_SHOOTING_MODE_PORTRAIT);
                    put(25, SEF_SHOOTING_MODE_PORTRAIT);
                    put(31, SEF_SHOOTING_MODE_NIGHT);
                    put(33, SEF_SHOOTING_MODE_SINGLE_TAKE);
                    put(34, SEF_SHOOTING_MODE_SINGLE_TAKE);
                    put(38, SEF_SHOOTING_MODE_PRO);
                    put(39, SEF_SHOOTING_MODE_PHOTO);
                    put(40, SEF_SHOOTING_MODE_PRO);
                    put(42, SEF_SHOOTING_MODE_PRO);
                    put(43, SEF_SHOOTING_MODE_PHOTO);
                }
            };

    /** Shooting Mode */
    public static final int SEF_SHOOTING_MODE_PHOTO = 1;

    /**
     * These values are written as decimal text by makeShootingModeInfoSefParam, so PRO is stored
     * as the single character "2".
     */
    public static final int SEF_SHOOTING_MODE_PRO = 2;
    public static final int SEF_SHOOTING_MODE_PORTRAIT = 3;
    public static final int SEF_SHOOTING_MODE_NIGHT = 4;
    public static final int SEF_SHOOTING_MODE_PANORAMA = 5;
    public static final int SEF_SHOOTING_MODE_FOOD = 6;

    public static final int SEF_SHOOTING_MODE_SINGLE_TAKE = 7;

    public static final int SEF_SHOOTING_MODE_FUN = 8;

    public static final int SEF_SHOOTING_MODE_MACRO = 9;

    /**
     * Converts a boot-relative timestamp to wall-clock milliseconds by adding the current
     * wall-to-boot offset. Example: wall clock 1,000,000 ms, elapsed since boot 400,000 ms, and
     * imageTimestamp 300,000,000,000 ns (300,000 ms) give 600,000 + 300,000 = 900,000.
     */
    public static @Nullable SefParam makeUTCSefParam(long imageTimestamp) {
        // imageTimestamp is in nanoseconds since boot
        final long adjustedTimestamp = System.currentTimeMillis() - SystemClock.elapsedRealtime() +
                (imageTimestamp / 1000000L);
        // The payload is the decimal text of the milliseconds, e.g. "900000".
        final String timestamp = String.valueOf(adjustedTimestamp);
        final byte[] timestampBytes = timestamp.getBytes(Charset.defaultCharset());
        return new SefParam(
                SEF_KEY_NAME_IMAGE_UTC_DATA,
                timestampBytes,
                SEF_DATA_TYPE_IMAGE_UTC_DATA);
    }

    public static @Nullable SefParam makeWhiteBalanceInfoSefParam(
            final @NonNull TotalCaptureResult totalCaptureResult) {
        // An entry is built only when the AWB mode result equals 101. A null mode or any other
        // value returns null without reading the color temperature.
        Integer awbMode = SemCaptureResult.get(totalCaptureResult, CaptureResult.CONTROL_AWB_MODE);
        if (!Objects.equals(awbMode, 101)) {
            return null;
        }
        return Optional.ofNullable(SemCaptureResult.get(
                            totalCaptureResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE))
                        .map(
                                value -> {
                                    CLog.i(TAG, "makeWhiteBalanceInfoSefParam: colorTemperature = " + value);
                                    // The temperature is stored as text with a "K" suffix, e.g.
                                    // 5500 becomes "5500K".
                                    return new SefParam(
                                            SEF_KEY_NAME_PRO_WHITE_BALANCE_INFO,
                                            (value + "K").getBytes(Charset.defaultCharset()),
                                            SEF_DATA_TYPE_PRO_WHITE_BALANCE_INFO);
                                })
                        .orElse(null);
    }

    public static @Nullable SefParam makeFrontCamSelfieInfoSefParam(
            final @NonNull TotalCaptureResult totalCaptureResult) {
        // Only shooting mode 2 produces an entry, and a null result gives null. The payload is the
        // bytes of the key name itself, so name and data carry the same text.
        return Optional.ofNullable(SemCaptureResult.get(
                            totalCaptureResult, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .filter(
                        shootingMode ->
                                Objects.equals(shootingMode, 2))
                .map(
                        shootingMode -> {
                            final byte[] infoBytes =
                                    SEF_KEY_NAME_FRONT_CAM_SELFIE_INFO
                                            .getBytes(Charset.defaultCharset());
                            return new SefParam(
                                    SEF_KEY_NAME_FRONT_CAM_SELFIE_INFO,
                                    infoBytes,
                                    SEF_DATA_FRONT_CAM_SELFIE_INFO);
                        })
                .orElse(null);
    }

    public static @Nullable SefParam makeDisplayP3InfoSefParam(
            final @NonNull CaptureResult captureResult) {
        // Only color space mode 1 produces an entry, with the fixed three-byte payload below. A
        // null or any other mode gives null.
        return Optional.ofNullable(SemCaptureResult.get(
                captureResult, SemCaptureResult.CONTROL_COLOR_SPACE_MODE))
                .filter(
                        colorSpaceMode ->
                                Objects.equals(colorSpaceMode, 1))
                .map(
                        colorSpaceMode -> {
                            final byte[] infoBytes = {0x0C, 0x06, 0x06};
                            return new SefParam(
                                    SEF_KEY_NAME_COLOR_DISPLAY_P3,
                                    infoBytes,
                                    SEF_DATA_TYPE_COLOR_DISPLAY_P3);
                        })
                .orElse(null);
    }

    /** Makes a SefParam holding the SEF shooting mode of the capture */
    public static @Nullable SefParam makeShootingModeInfoSefParam(
            final @NonNull TotalCaptureResult result) {
        // A null shooting mode gives null. Otherwise the id is mapped through SEF_SHOT_MODE_MAP,
        // e.g. 21 becomes 3 and is stored as "3", while an unmapped id falls back to PHOTO, stored
        // as "1".
        return Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .map(
                        shootingMode -> {
                            int sefShotMode =
                                    Optional.ofNullable(SEF_SHOT_MODE_MAP.get(shootingMode))
                                            .orElse(SEF_SHOOTING_MODE_PHOTO);

                            final byte[] infoBytes =
                                    String.valueOf(sefShotMode).getBytes(Charset.defaultCharset());
                            CLog.i(TAG, "makeShootingModeInfoSefParam: shootingMode(%s) -> sefShotMode(%d)",ShootingMode.valueOf(shootingMode), sefShotMode);

                            return new SefParam(
                                    SEF_KEY_NAME_CAMERA_CAPTURE_MODE_INFO,
                                    infoBytes,
                                    SEF_DATA_TYPE_CAMERA_CAPTURE_MODE_INFO);
                        })
                .orElse(null);
    }

    /**
     * Returns null when totalResult is null or skipUwdSefParam says to skip; extraBundle may be
     * null.
     */
    public static @Nullable SefParam makeUwdSefParam(
            @Nullable CaptureResult totalResult,
            @NonNull CamCapability cameraCharacteristics,
            final @Nullable ExtraBundle extraBundle) {
        if (totalResult == null) {
            CLog.w(TAG, "makeUwdSefParam is skipped - argument is invalid");
            return null;
        }

        // make sefParam only if lens distortion correction is on, distortion correction
        // was performed in isp and no padding was applied
        if (skipUwdSefParam(totalResult, extraBundle)) {
            CLog.i(TAG, "makeUwdSefParam is skipped - no need to make sef param.");
            return null;
        }

        // Three fields are joined by ';' in a fixed order: the class-load feature string, the lens
        // FoV for the physical camera id in the result, and the zoom ratio. A null zoom ratio is
        // concatenated as the text "null".
        String uwdSefData =
                FEATURE_CONFIG_UW_DISTORTION_CORRECTION
                        + ";"
                        + cameraCharacteristics.getSamsungLensInfoFoV(SemCaptureResult.get(
                                totalResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                        + ";"
                        + SemCaptureResult.get(totalResult, SemCaptureResult.SCALER_ZOOM_RATIO);
        CLog.i(TAG, "makeUwdSefParam : sefData %s", uwdSefData);
        return new SefParam(
                SEF_KEY_NAME_GALLERY_DC_DATA,
                uwdSefData.getBytes(Charset.defaultCharset()),
                SEF_DATA_TYPE_UWD_PHOTO_EDITOR_DATA);
    }

    /**
     * Returns false, meaning the entry is built, only when the ldc mode result is 1, the
     * ULTRA_WIDE_DISTORTION bit is set in processedOption, and the 2 bit is clear. A missing
     * bundle or option counts as 0, which clears the distortion bit, so the entry is skipped.
     */
    private static boolean skipUwdSefParam(
            final @NonNull CaptureResult totalCaptureResult,
            final @Nullable ExtraBundle extraBundle) {
        Integer ldcMode =
                SemCaptureResult.get(
                        totalCaptureResult, SemCaptureResult.CONTROL_LENS_DISTORTION_CORRECTION_MODE);
        // Objects.equals handles a null mode without unboxing, so a missing result counts as not
        // 1.
        boolean normalModeUWFlag = Objects.equals(ldcMode, 1);

        // check that distortion correction is performed in isp
        int processedOption =
                Optional.ofNullable(
                        extraBundle == null
                                ? null
                                : extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION))
                .orElse(0);
        boolean dcOn =
                (processedOption & PictureDataInfo.PROCESSED_OPTION_ULTRA_WIDE_DISTORTION)
                        != 0;
        boolean paddingOn =
                (processedOption & 2)
                        != 0;

        CLog.i(TAG, "skipUwdSefParam : ldcMode %d, processedOption 0x%X, isWatermarkProcessed %s", ldcMode, processedOption, paddingOn);
        // Negates the keep condition. For example, ldcMode 1 with the distortion bit set and the 2
        // bit clear returns false; setting the 2 bit as well returns true.
        return !((normalModeUWFlag && dcOn) && !paddingOn);
    }
}
