/*
 * A picture node that saves one image of each capture under a random name in a hidden directory,
 * records it in a content provider under a hash key, and leaves JSON and hash bytes in the extra
 * bundle for the SEF writer along with the saved path. The HEIC, JPEG and YUV entry points all run
 * processNonDestruction, which picks what to save by format. For JPEG or HEIC it saves the
 * incoming picture and returns the extra buffer as YUV output. For YUV or NV21 it saves the extra
 * buffer and passes the picture on.
 */
package com.samsung.android.camera.core2.node;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.SemSystemProperties;

import com.google.common.hash.Hashing;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.SemWrapper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.json.JSONObject;

public class NonDestructionNode extends Node {
    private static final CLog.Tag NON_DESTRUCTION_TAG = new CLog.Tag("NonDestructionNode");
    /**
     * Base path for saved originals; a per-user id or an SD card volume id is appended in
     * saveOriginalFile.
     */
    private static final String HIDDEN_FILE_DIRECTORY =  FileUtils.ROOT_SECURE_DIRECTORY_PATH + "/photoeditor/";
    private static final Uri NON_DESTRUCTION_URI = Uri.parse("content://secmedia/nondestruction");
    private static final int ERROR_UNKNOWN = 0;
    private final NodeCallback mNodeCallback;
    private final Context mContext;
    /**
     * Read once at construction and written into every JSON record.
     */
    private final String mSepVersion;

    public NonDestructionNode(NodeCallback nodeCallback,
                              Context context) {
        super(340, NON_DESTRUCTION_TAG, false);
        mNodeCallback = nodeCallback;
        mContext = context;
        mSepVersion = SemSystemProperties.get("ro.build.version.sep");
    }

    public void reconfigure(CamCapability camCapability) {
    }

    /**
     * The entry points are synchronized, so one node instance handles one picture at a time.
     */
    @Override
    public synchronized ImageBuffer processPictureHeic(ImageBuffer picture, ExtraBundle extraBundle) {
        return processNonDestruction(picture, extraBundle);
    }

    @Override
    public synchronized ImageBuffer processPictureJpeg(ImageBuffer picture, ExtraBundle extraBundle) {
        return processNonDestruction(picture, extraBundle);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extraBundle) {
        return processNonDestruction(picture, extraBundle);
    }

    /**
     * Returns the JSON text, or "" if building it throws; the isNotReEdit flag is always true
     * here.
     */
    private String getSefValue(String originalFilePath) {
        String result = "";

        boolean isNotReEdit = true;

        try {
            final JSONObject jsonObject = new JSONObject();

            jsonObject.put("originalPath", originalFilePath);
            jsonObject.put("isNotReEdit", isNotReEdit);
            jsonObject.put("sepVersion", mSepVersion);

            result = Optional.of(jsonObject.toString()).orElse("");
        } catch (Exception e) {
            CLog.e(NON_DESTRUCTION_TAG, "getEffectValue is failed : " + e);
        }

        return result;
    }

    /**
     * A null result uri or an exception is only logged, so the capture continues without a
     * database row.
     */
    private void insertToDB(String hash, String originalFilePath, long fileSize) {
        final ContentValues contentValues = new ContentValues();

        contentValues.put("hash", hash);
        contentValues.put("path", originalFilePath);
        contentValues.put("_size", fileSize);

        try {
            CLog.i(NON_DESTRUCTION_TAG, "insertToDB : start");
            Uri result = mContext.getContentResolver().insert(NON_DESTRUCTION_URI, contentValues);
            if (result == null) {
                CLog.w(NON_DESTRUCTION_TAG, "insertToDB is failed : result uri is null");
            }
            CLog.i(NON_DESTRUCTION_TAG, "insertToDB : end (" + result + ")");
        } catch (Exception e) {
            CLog.e(NON_DESTRUCTION_TAG, "insertToDB is failed : " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private ImageBuffer processNonDestruction(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(NON_DESTRUCTION_TAG, "processPicture E: picture [%s]", picture);

        ImageInfo imageInfo = picture.getImageInfo();
        ImgFormat imageFormat = imageInfo.getFormat();

        // A missing size is the only case reported through the callback, and the only one
        // returning null.
        if (imageInfo.getSize() == null) {
            CLog.e(NON_DESTRUCTION_TAG, "processPicture X - failed because pictureSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        ImageBuffer beforeImageBuffer = extraBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);

        // Without the extra buffer the picture passes through unchanged and the bundle is left as
        // is.
        if (beforeImageBuffer == null) {
            CLog.w(NON_DESTRUCTION_TAG, "processPicture X - failed because extra image buffer(original image) is null");
            return picture;
        }

        ImageBuffer outputImageBuffer = picture;
        String originalFilePath = null;

        switch (imageFormat) {
            case JPEG:
            case HEIC:
                // The encoded picture is saved, then the extra buffer becomes the output, is
                // marked YUV_420_888, and is rewound so the next node reads it from the start.
                originalFilePath = saveOriginalFile(picture, extraBundle, imageFormat);
                processNonDestruction(picture, extraBundle, originalFilePath);

                outputImageBuffer = beforeImageBuffer;
                outputImageBuffer.getImageInfo().setFormat(ImageFormat.YUV_420_888);
                beforeImageBuffer.rewind();
                break;
            case YUV_420_888:
            case NV21:
                // Here the extra buffer is saved under its own format and the incoming picture
                // remains the output.
                originalFilePath = saveOriginalFile(beforeImageBuffer, extraBundle, beforeImageBuffer.getImageInfo().getFormat());
                processNonDestruction(beforeImageBuffer, extraBundle, originalFilePath);
                break;
            // Unsupported formats save nothing, but the extra buffer is still removed below.
            default:
                CLog.e(NON_DESTRUCTION_TAG, "processPicture - failed because of unsupported format(%s)", imageFormat);
                break;
        }

        // Removed on every path that reaches the switch, so later nodes never see the extra
        // buffer.
        extraBundle.remove(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);

        CLog.i(NON_DESTRUCTION_TAG, "processPicture X");
        return outputImageBuffer;
    }

    /**
     * Both values are encoded with the platform default charset before being stored as SEF
     * parameters.
     */
    private void putSefDataToExtraBundle(ExtraBundle extraBundle, String hashCode, String originalFilePath) {
        Map<SefNode.SefNodeParam, Object> sefNodeParamMap = extraBundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>());
        byte[] sefData = getSefValue(originalFilePath).getBytes(Charset.defaultCharset());
        byte[] hashCodeData = (hashCode.getBytes(Charset.defaultCharset()));
        sefNodeParamMap.put(SefNode.SefNodeParam.NON_DESTRUCTION_DATA, sefData);
        sefNodeParamMap.put(SefNode.SefNodeParam.NON_DESTRUCTION_HASH, hashCodeData);
    }

    private String saveOriginalFile(ImageBuffer pictureOriginal, ExtraBundle extraBundle, ImgFormat imageFormat) {
        // The SD card path is used only when the result file is known, lies on the SD card and the
        // volume info is loaded; otherwise the per-user internal path is used.
        String rootNonDestPath =  HIDDEN_FILE_DIRECTORY + SemWrapper.semGetMyUserId();
        File outputFile = extraBundle.get(ExtraBundle.MULTI_PICTURE_DATA_RESULT_FILE);
        if (outputFile != null && SDCardStorageVolManager.getInstance().isSDCardStoragePath(
                mContext, outputFile.toPath()) && SDCardStorageVolManager.getInstance().isSdCardStorageVolumeInfoLoaded()) {
            rootNonDestPath = HIDDEN_FILE_DIRECTORY + "secondary/" +
                    SDCardStorageVolManager.getInstance().getSdCardStorageVolumeFsUuid();
        }
        // A random UUID without hyphens gives a 32-character hex name; only a JPEG format gets
        // ".jpg", every other format gets ".heic".
        String fileName = UUID.randomUUID().toString().replace("-","");
        if (imageFormat == ImgFormat.JPEG) fileName = fileName + ".jpg";
        else fileName = fileName + ".heic";
        File fileOriginal = FileUtils.createFile(new File(rootNonDestPath, fileName));
        FileUtils.saveToFile(pictureOriginal, fileOriginal);
        // The returned string is the same directory and name used to create the file, and it
        // becomes the key input for the hash.
        return rootNonDestPath + "/" + fileName;
    }

    private void processNonDestruction(ImageBuffer pictureOriginal, ExtraBundle extraBundle, String originalFilePath) {
        int bufferSize = pictureOriginal.capacity();
        // Key is the hex SHA-256 of the path string plus "/" and the buffer capacity, for example
        // "<64 hex chars>/1048576"; that capacity is also stored as _size.
        String hashKey = Hashing.sha256().hashString(originalFilePath, StandardCharsets.UTF_8).toString() + "/" + bufferSize;
        CLog.i(NON_DESTRUCTION_TAG, "processNonDestruction - hashKey : " + hashKey);

        insertToDB(hashKey, originalFilePath, bufferSize);
        putSefDataToExtraBundle(extraBundle, hashKey, originalFilePath);
        extraBundle.put(ExtraBundle.NON_DESTRUCTION_ORIGIN_PATH, originalFilePath);
    }

    /**
     * Receives ERROR_UNKNOWN only when the picture has no size.
     */
    public interface NodeCallback {
        void onError(int errorCode);
    }
}
