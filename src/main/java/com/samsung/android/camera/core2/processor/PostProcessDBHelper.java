/*
 * Builds, writes and broadcasts media-store records for post-processed camera images.
 * createContentValues assembles one ContentValues from the capture result, the file paths and the
 * sizes. insertMediaDB inserts a row marked IS_PENDING 1, updateMpDB writes it back with
 * IS_PENDING 0, and updateCore2DB writes a copy of the values to a second URI tagged with the
 * media row id. Around each media insert or update, removeSamsungCameraValue strips some columns
 * and restoreSamsungCameraValue puts them back, so the caller's ContentValues can be reused. A
 * failed update deletes the row it targeted; sendIntentToGallery and sendNotification announce
 * finished rows.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.database.tables.FilesTable;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.processor.util.DBLog;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.SEFInterface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class PostProcessDBHelper {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessDBHelper");
    /**
     * Action of the broadcast that sendIntentToGallery sends.
     */
    private static final String ACTION_UPDATE_GALLERY = "android.intent.action.POSTPROCESS_COMPLETE";
    public static final String MEDIA_COLUMN_LATITUDE = MediaStore.Images.ImageColumns.LATITUDE;
    public static final String MEDIA_COLUMN_LONGITUDE = MediaStore.Images.ImageColumns.LONGITUDE;
    public static final String MEDIA_COLUMN_DATA = MediaStore.Images.ImageColumns.DATA;
    /**
     * Written as a String by setContentFileValues when isPppSaveInDCIM is set; updateCore2DB may
     * replace it with DEFAULT_SEF_FILE_TYPE.
     */
    public static final String PPP_SEF_FILE_TYPE = "2928";
    public static final String DB_SEF_TYPE = "sef_file_type";
    public static final String DEFAULT_SEF_FILE_TYPE = "0";
    /**
     * SEF types that addContentValuesForUpdateSecMP accepts from the bundle for bokeh dynamic
     * shots; any other value is not written.
     */
    public static Set<Integer> DB_SEF_TYPE_SET_FOR_BOKEH = Set.of(
            2736,
            2752,
            2768,
            2784,
            3024,
            2880,
            3008,
            3216,
            3232
    );
    /**
     * Threshold for the slow-insert log in insertToDB; an insert taking 620 ms logs "time over
     * 500ms : 620ms".
     */
    private static final long INSERT_TO_DB_TIME_MILLIS = 500;

    /**
     * Puts a SEF type into contentValues and returns true for the bokeh dynamic-shot case or the
     * default shooting-mode case; otherwise it returns false and leaves contentValues unchanged.
     */
    public static boolean addContentValuesForUpdateSecMP(int cameraId, ContentValues contentValues, ImageInfo imageInfo, ExtraBundle extraBundle) {
        TotalCaptureResult totalCaptureResult = imageInfo.getCaptureResult();
        // True when the dynamic-shot extra info asks for single or dual bokeh, or when the mode in
        // the dynamic-shot hint is a dual-bokeh mode; a missing extra info makes only the first
        // half false.
        boolean needDynamicShotBokehDualFusion = Optional

                // DynamicShotExtraInfo
                .ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO))
                .map(extraInfo -> DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(extraInfo)
                        || DynamicShotUtils.getDsExtraInfoNeedDualBokeh(extraInfo))
                .orElse(false)

                |

                // Dynamic shot: BokehDualFusion
                Optional
                        .of(DynamicShotUtils.getDsMode(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)))
                        .map(DynamicShotUtils::isDualBokehDsMode)
                        .get();

        if (needDynamicShotBokehDualFusion) {
            Optional<Integer> sefType = Optional.ofNullable(extraBundle.get(ExtraBundle.BOKEH_INFO_SEF_TYPE));

            // Only a bundle value found in DB_SEF_TYPE_SET_FOR_BOKEH is stored, so 2752 is written
            // while a null or unlisted value leaves DB_SEF_TYPE unset, yet the method still
            // returns true.
            sefType.stream().filter(DB_SEF_TYPE_SET_FOR_BOKEH::contains).findFirst().ifPresent(type -> {
                contentValues.put(DB_SEF_TYPE, type);
            });

            return true;
        }

        // Default
        int defaultShootingMode = 2;
        // Objects.equals makes a missing shooting mode compare as false, so this branch needs
        // motion photo off for this camera and a shooting mode of exactly 2.
        if (!MotionPhotoManager.getInstance().isMotionPhotoEnabled(cameraId) && Objects.equals(SemCaptureResult.get(imageInfo.getCaptureResult(), SemCaptureResult.CONTROL_SHOOTING_MODE), defaultShootingMode)) {
            int sefPrevioOnly = 2320;
            contentValues.put(DB_SEF_TYPE, sefPrevioOnly);
            return true;
        }

        return false;
    }

    /**
     * Collects every column for one image; the result still holds columns that
     * removeSamsungCameraValue strips before media-provider calls.
     */
    public static ContentValues createContentValues(Context context, File dstFile, ImageInfo info, File savedFile, boolean isPppSaveInDCIM, Size encodeSize, int fileSize) {
        // Refreshes the SD card volume info first, because setContentVolumeNameValue reads it.
        SDCardStorageVolManager.getInstance().refreshSDCardStorageVolumeInfo(context);

        // The capture timestamp is treated as nanoseconds on the elapsedRealtime clock, so adding
        // it to the wall time at boot gives wall-clock capture time; with now 1,000,000 ms and
        // elapsed 200,000 ms, bootTime is 800,000, and a 150,000,000,000 ns timestamp gives
        // 950,000.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long bootTimeMs = info.getTimestamp() / 1000000;
        long currentTime = bootTime + bootTimeMs;

        ContentValues contentValues = new ContentValues();
        setContentVolumeNameValue(context, contentValues, savedFile);
        setContentFileValues(contentValues, dstFile, savedFile, isPppSaveInDCIM);
        contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, currentTime);
        // DATE_TAKEN stays in milliseconds while DATE_MODIFIED is stored in seconds.
        contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, currentTime / 1000);
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, SEFInterface.getMimeType(info.getFormat().getId()));
        // encodeSize wins over the capture size, and when both are null the width and height
        // columns are left out.
        if (encodeSize != null || info.getSize() != null) {
            contentValues.put(MediaStore.Images.ImageColumns.WIDTH, encodeSize != null ? encodeSize.getWidth() : info.getSize().getWidth());
            contentValues.put(MediaStore.Images.ImageColumns.HEIGHT, encodeSize != null ? encodeSize.getHeight() : info.getSize().getHeight());
        }
        contentValues.put(MediaStore.Images.ImageColumns.ORIENTATION, SemCaptureResult.get(info.getCaptureResult(), CaptureResult.JPEG_ORIENTATION));
        // Stored as a String, matching the String cast in restoreSamsungCameraValue.
        contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, "1");

        Location loc = SemCaptureResult.get(info.getCaptureResult(), CaptureResult.JPEG_GPS_LOCATION);
        if (loc != null) {
            contentValues.put(MEDIA_COLUMN_LATITUDE, loc.getLatitude());
            contentValues.put(MEDIA_COLUMN_LONGITUDE, loc.getLongitude());
        }
        // Replaces the dstFile.length() SIZE written by setContentFileValues with the size the
        // caller passed.
        contentValues.put(MediaStore.Images.ImageColumns.SIZE, fileSize);
        return contentValues;
    }

    /**
     * Returns true only when at least one row changed; exceptions are logged and reported as
     * false.
     */
    public static boolean updateToDB(Context context, Uri uri, ContentValues values) {
        int value = 0;
        long startTime = System.currentTimeMillis();
        DBLog.i(TAG, DBLog.QueryType.UPDATE, uri, " Start: " + startTime);
        try {
            value = context.getContentResolver().update(uri, values, null, null);
            if (value < 1) {
                PLog.e(TAG, "updateToDB is failed : can't update DB, uri %s, ret %d", uri, value);
            }
        } catch (Exception e) {
            PLog.e(TAG, "updateToDB is failed : " + e);
        }
        DBLog.i(TAG, DBLog.QueryType.UPDATE, uri, " End: " + System.currentTimeMillis() + " SEF: " + values.getAsInteger(DB_SEF_TYPE) + " Count: " + value);

        return value > 0;
    }

    /**
     * Returns the new row's Uri, or null when the provider returns null or throws; the end log
     * adds the elapsed time when the insert took INSERT_TO_DB_TIME_MILLIS or more.
     */
    public static Uri insertToDB(Context context, Uri providerUri, ContentValues values) {
        Uri uri = null;
        long startTime = System.currentTimeMillis();
        DBLog.i(TAG, DBLog.QueryType.INSERT, providerUri, " Start: " + startTime);
        try {
            uri = context.getContentResolver().insert(providerUri, values);
            if (uri == null) {
                PLog.i(TAG, "insertToDB is failed : result uri is null");
            }
        } catch (Exception e) {
            PLog.e(TAG, "insertToDB is failed : " + e);
        }

        long timeDiffMillis = System.currentTimeMillis() - startTime;
        if (timeDiffMillis >= INSERT_TO_DB_TIME_MILLIS) {
            DBLog.i(TAG, DBLog.QueryType.INSERT, uri, " End: " + System.currentTimeMillis() + ", time over 500ms : " + (timeDiffMillis) + "ms");
        } else {
            DBLog.i(TAG, DBLog.QueryType.INSERT, uri, " End: " + System.currentTimeMillis());
        }
        return uri;
    }

    /**
     * Same contract as updateToDB: true only when at least one row was deleted, false on zero rows
     * or an exception.
     */
    public static boolean deleteToDB(Context context, Uri uri) {
        int value = 0;
        DBLog.i(TAG, DBLog.QueryType.DELETE, uri, " Start: " + System.currentTimeMillis());
        try {
            value = context.getContentResolver().delete(uri, null, null);
            if (value < 1) {
                PLog.e(TAG, "deleteToDB is failed : can't delete DB, uri %s, ret %d", uri, value);
            }
        } catch (Exception e) {
            PLog.e(TAG, "deleteToDB is failed : " + e);
        }
        DBLog.i(TAG, DBLog.QueryType.DELETE, uri, " End: " + System.currentTimeMillis() + " Count: " + value);

        return value > 0;
    }

    public static void sendNotification(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
        PLog.i(TAG, "sendNotifyToGallery is done: " + uri);
    }

    /**
     * Needs DATA in contentValues as a String, so it must be called with values that still hold
     * DATA, not values just stripped by removeSamsungCameraValue; otherwise nothing is broadcast.
     */
    public static void sendIntentToGallery(Context context, Uri dataUri, Uri secDataUri, Uri core2Uri, ContentValues contentValues) {
        Object object = contentValues.get(MediaStore.Images.ImageColumns.DATA);
        if (!(object instanceof String)) {
            PLog.e(TAG, "sendIntentToGallery is failed : dataPath is null");
            return;
        }

        File file = new File((String) object);

        Intent intent = new Intent(ACTION_UPDATE_GALLERY);
        // core2Id is optional, while dataUri and secDataUri are parsed for ids on every call and
        // so must both be non-null.
        if (core2Uri != null) {
            intent.putExtra("core2Id", ContentUris.parseId(core2Uri));
        }
        intent.putExtra("uri", dataUri);
        intent.putExtra("fileId", ContentUris.parseId(dataUri));
        intent.putExtra("secFileId", ContentUris.parseId(secDataUri));
        intent.putExtra("filePath", file.getAbsolutePath());
        // The file size is read from disk at send time, not taken from the SIZE column.
        intent.putExtra("fileSize", file.length());
        intent.putExtra("mimeType", contentValues.getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));

        object = contentValues.get(MediaStore.Images.ImageColumns.DATE_MODIFIED);
        if (object instanceof Number) {
            intent.putExtra("modifyTime", (Number) object);
        }

        // sefSubType 0 goes only with a numeric sefType; a String type such as PPP_SEF_FILE_TYPE
        // is not a Number, so neither extra is added.
        object = contentValues.get(DB_SEF_TYPE);
        if (object instanceof Number) {
            intent.putExtra("sefType", (Number) object);
            intent.putExtra("sefSubType", 0);
        }

        object = contentValues.get(MediaStore.Images.ImageColumns.WIDTH);
        if (object instanceof Number) {
            intent.putExtra("width", (Number) object);
        }

        object = contentValues.get(MediaStore.Images.ImageColumns.HEIGHT);
        if (object instanceof Number) {
            intent.putExtra("height", (Number) object);
        }

        context.sendBroadcast(intent);
        PLog.i(TAG, "sendIntentToGallery done");
    }

    /**
     * Paths on the SD card get that volume's file-system UUID, or no volume name at all, with a
     * log, if its info isn't loaded; all other paths get external_primary.
     */
    public static void setContentVolumeNameValue(Context context, ContentValues values, File savedFile) {
        if (SDCardStorageVolManager.getInstance().isSDCardStoragePath(context, savedFile.toPath())) {
            if (SDCardStorageVolManager.getInstance().isSdCardStorageVolumeInfoLoaded()) {
                values.put(MediaStore.Images.ImageColumns.VOLUME_NAME, SDCardStorageVolManager.getInstance().getSdCardStorageVolumeFsUuid());
            } else {
                PLog.e(TAG, "can't add \"volume_name\" to ContentValue for %s : sd card storage volume info isn't loaded", savedFile.toPath());
            }
        } else {
            values.put(MediaStore.Images.ImageColumns.VOLUME_NAME, MediaStore.VOLUME_EXTERNAL_PRIMARY);
        }
    }

    public static Uri replacedUri(Uri uri, boolean isPppSaveInDCIM) {
        if (uri == null) {
            return null;
        }

        if (!isPppSaveInDCIM) {
            //Internal storage
            return Uri.parse(uri.toString().replaceFirst("external", MediaStore.VOLUME_EXTERNAL_PRIMARY));
        } else {
            //external storage
            if (SDCardStorageVolManager.getInstance().isSdCardStorageVolumeInfoLoaded()) {
                // Because the regex tries "external_primary" first, that whole segment is replaced
                // rather than just its "external" prefix. If the SD info isn't loaded, the method
                // returns null.
                return Uri.parse(uri.toString().replaceFirst("external_primary|external", SDCardStorageVolManager.getInstance().getSdCardStorageVolumeFsUuid()));
            } else {
                PLog.e(TAG, "replacedUri is failed for %s : sd card storage volume info isn't loaded", uri);
                return null;
            }
        }
    }

    /**
     * Queries only the DATA column, limited to image media type, and returns the first row's path;
     * no row, a null cursor or an exception all give null.
     */
    public static Path getDataPathFromDB(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        MediaStore.Images.ImageColumns.DATA},
                MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Paths.get(cursor.getString(0));
            }
        } catch (Exception e) {
            PLog.e(TAG, "getDataPathFromDB is failed : " + e);
        }

        return null;
    }

    public static void updateMpDB(Context context, Uri coreUri, Uri mediaUri, ContentValues values) {
        // Keeps a full copy so the stripped columns can be put back after the update.
        ContentValues oldValues = removeSamsungCameraValue(values);

        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
        // Targets coreUri when given, else mediaUri; when the update changes no row, that same row
        // is deleted. With both null nothing happens.
        Optional.ofNullable((coreUri == null) ? mediaUri : coreUri).filter(uri -> !updateToDB(context, uri, values)).ifPresent(uri -> {
            PLog.e(TAG, "updateMpDB is failed");
            deleteToDB(context, uri);
        });

        // IS_PENDING 0 stays in values after the restore, since the restore only re-adds stripped
        // columns.
        restoreSamsungCameraValue(oldValues, values);
    }

    public static void updateCore2DB(Context context, Uri core2Uri, ContentValues values, Uri mediaUri) {
        if (core2Uri == null) {
            return;
        }

        // Fills a missing sef type with DEFAULT_SEF_FILE_TYPE; this writes into the caller's
        // values, not only the copy.
        if (!values.containsKey(DB_SEF_TYPE) || values.get(DB_SEF_TYPE) == PPP_SEF_FILE_TYPE) {
            values.put(DB_SEF_TYPE, DEFAULT_SEF_FILE_TYPE);
        }
        // Works on a copy so removing IS_PENDING and RELATIVE_PATH leaves the caller's values
        // intact.
        ContentValues dbValues = new ContentValues(values);

        dbValues.remove(MediaStore.Images.ImageColumns.IS_PENDING);
        dbValues.remove(MediaStore.Images.ImageColumns.RELATIVE_PATH);
        // Links the row to the media row by its numeric id.
        if (mediaUri != null) {
            dbValues.put(FilesTable.MEDIA_ID, ContentUris.parseId(mediaUri));
        }

        // On success observers of core2Uri are notified; on failure the core2 row is deleted.
        if (updateToDB(context, core2Uri, dbValues)) {
            sendNotification(context, core2Uri);
        } else {
            PLog.e(TAG, "updateCore2DB is failed");
            deleteToDB(context, core2Uri);
        }
    }

    public static Uri insertMediaDB(Context context, ContentValues contentValues, Uri liveShotProviderUri, Uri groupId) {
        ContentValues oldValues;
        long gid;

        // Strips columns before the insert; restored afterwards, while group_id, IS_PENDING 1 and
        // RELATIVE_PATH remain in contentValues.
        oldValues = removeSamsungCameraValue(contentValues);
        if (groupId != null) {
            // group_id is the numeric id of groupId, or 0 when there is none.
            gid = ContentUris.parseId(groupId);
        } else {
            gid = 0;
        }
        PLog.i(TAG, "saveImage - group_id : " + gid);
        contentValues.put("group_id", gid);
        contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Camera/");
        Uri mediaUri = insertToDB(context, liveShotProviderUri, contentValues);
        restoreSamsungCameraValue(oldValues, contentValues);

        return mediaUri;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////// Static help function //////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    public static void setContentFileValues(ContentValues values, File dstFile, File savedFile, boolean isPppSaveInDCIM) {
        values.put(MediaStore.Images.ImageColumns.TITLE, FileUtils.getFileName(dstFile.toPath()));
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, dstFile.getName());
        // This size is later overwritten in createContentValues by the caller-supplied fileSize.
        values.put(MediaStore.Images.ImageColumns.SIZE, dstFile.length());
        values.put(MediaStore.Images.ImageColumns.DATA, dstFile.toPath().toString());

        // Saving into DCIM sets IS_DRM to 1 and the sef type to the String PPP_SEF_FILE_TYPE;
        // otherwise no sef type is written here.
        if (isPppSaveInDCIM) {
            values.put(MediaStore.Images.ImageColumns.IS_DRM, 1);
            values.put(DB_SEF_TYPE, PPP_SEF_FILE_TYPE);
        } else {
            values.put(MediaStore.Images.ImageColumns.IS_DRM, 0);
        }

        // savedFile must have a parent directory, since getParent would give null and the next
        // lines would throw.
        Path savedPath = savedFile.toPath().getParent();
        // Bucket id is the hash of the lowercased parent path and the bucket name is its last
        // segment, so "/storage/emulated/0/DCIM/Camera" gives display name "Camera".
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, savedPath.toString().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, savedPath.getFileName().toString());
    }

    public static ContentValues removeSamsungCameraValue(ContentValues contentValues) {
        // Returns a copy taken before removal; pass it to restoreSamsungCameraValue to put the six
        // columns back.
        ContentValues oldValues = new ContentValues(contentValues);
        contentValues.remove(FilesTable.DATETIME);
        contentValues.remove(MediaStore.Files.FileColumns.MEDIA_TYPE);
        contentValues.remove(DB_SEF_TYPE);
        contentValues.remove(MEDIA_COLUMN_LATITUDE);
        contentValues.remove(MEDIA_COLUMN_LONGITUDE);
        contentValues.remove(MEDIA_COLUMN_DATA);
        return oldValues;
    }

    /**
     * Re-adds only columns that were present, with fixed casts: DATETIME as Long, MEDIA_TYPE and
     * DATA as String, coordinates as Double, and the sef type as String or Integer; a value of
     * another type throws ClassCastException.
     */
    public static void restoreSamsungCameraValue(ContentValues oldValues, ContentValues contentValues) {
        Optional.ofNullable(oldValues.get(FilesTable.DATETIME)).ifPresent(value -> contentValues.put(FilesTable.DATETIME, (Long) value));
        Optional.ofNullable(oldValues.get(MediaStore.Files.FileColumns.MEDIA_TYPE)).ifPresent(value -> contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, (String) value));
        Optional.ofNullable(oldValues.get(DB_SEF_TYPE)).ifPresent(value -> {
            if (value instanceof String) {
                contentValues.put(DB_SEF_TYPE, (String) value);
            } else {
                contentValues.put(DB_SEF_TYPE, (Integer) value);
            }
        });
        Optional.ofNullable(oldValues.get(MEDIA_COLUMN_LATITUDE)).ifPresent(value -> contentValues.put(MEDIA_COLUMN_LATITUDE, (Double) value));
        Optional.ofNullable(oldValues.get(MEDIA_COLUMN_LONGITUDE)).ifPresent(value -> contentValues.put(MEDIA_COLUMN_LONGITUDE, (Double) value));
        Optional.ofNullable(oldValues.get(MEDIA_COLUMN_DATA)).ifPresent(value -> contentValues.put(MEDIA_COLUMN_DATA, (String) value));
    }

    public static void putResultFileDataToContentValues(Path resultPath, ContentValues dbValues) {
        try {
            // If the EXIF read throws IOException, DATE_TAKEN and DATETIME keep their old values,
            // but the file-based columns below are still set.
            ExifInterface exif = new ExifInterface(resultPath.toFile());

            dbValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, exif.getDateTimeOriginal());
            dbValues.put(FilesTable.DATETIME, exif.getDateTimeDigitized());
        } catch (IOException e) {
            PLog.e(TAG, "ExifInterface is failed - " + e.getMessage());
        }

        // DATE_MODIFIED is the file's modification time in seconds, and SIZE is the file's current
        // length in bytes.
        dbValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, resultPath.toFile().lastModified() / 1000);
        dbValues.put(MediaStore.Images.ImageColumns.SIZE, resultPath.toFile().length());
        PLog.i(TAG, "putResultFileDataToContentValues {" +
                dbValues.get(FilesTable.DATETIME) + ", " +
                dbValues.get(MediaStore.Images.ImageColumns.DATE_MODIFIED) + ", " +
                dbValues.get(MediaStore.Images.ImageColumns.SIZE) + "}");
    }
}
