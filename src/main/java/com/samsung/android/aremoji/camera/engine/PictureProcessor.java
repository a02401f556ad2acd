/*
 * Saves captured JPEG frames in the background. process queues a PictureSavingTask on a one-thread
 * executor, which createExecutor must build first and release tears down. In create mode the task
 * only rewrites the frame's EXIF through a temporary file and keeps the resulting bytes. Otherwise
 * it inserts a pending row in the DB_SEC_MEDIA_URI table and a linked MediaStore image row, writes
 * the EXIF-updated, SEF-tagged JPEG to the image Uri, then clears the pending flag on both rows.
 * Either way the engine's LastContentData is updated, and the generic listener hears of success or
 * failure on the UI thread.
 */
package com.samsung.android.aremoji.camera.engine;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.provider.CameraLocationManager;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.util.ExifUtil;
import com.samsung.android.aremoji.camera.util.FileUtil;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.camera.util.SemExtendedFormatUtils;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.feature.SemFloatingFeature;
import com.sec.android.app.TraceWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.samsung.android.compat.SemCompat;

class PictureProcessor {
    private final CameraContext cameraContext;
    private final CameraSettings cameraSettings;
    private final ContentResolver contentResolver;
    private final CommonEngine engine;
    /**
     * Null until createExecutor runs and again after release; process drops frames while it is
     * null.
     */
    private ThreadPoolExecutor executor;

    /**
     * One task per frame. fileName, filePath, title and both Uris start null and are filled in by
     * the save step. buffer is replaced by the rewritten bytes, which run() finally hands to
     * LastContentData.
     */
    private class PictureSavingTask implements Runnable {
        private final String directory;
        private final long dateTaken;
        private String fileName;
        private String filePath;
        private Size size;
        private final int storageType;
        private String title;
        private int orientation;
        private ByteBuffer buffer;
        private Uri fileUri;
        private Uri pendingUri;

        PictureSavingTask(final ByteBuffer buffer, final String directory, final Size size, final long dateTaken,
                          int orientation) {
            this.buffer = buffer;
            this.directory = directory;
            this.dateTaken = dateTaken;
            // Storage is read when the task is built, on the caller's thread, so a later storage
            // change does not move a queued frame's rows.
            this.storageType = cameraSettings.getStorage();
            this.orientation = orientation;
            this.size = size;

            this.fileName = null;
            this.filePath = null;
            this.title = null;
            this.fileUri = null;
            this.pendingUri = null;
        }

        /**
         * Rewrites the EXIF of the JPEG already on disk at filepath. Width and height come from
         * the engine's fixed surface size, not from this task's size. An IOException is only
         * logged, so the save goes on with whatever EXIF the file already had.
         */
        private void writeExifForPreview(String filepath, long currentTime, int orientation) {
            Log.v("PictureProcessor", "addExifForPreviewPicture - start");
            try {
                ExifInterface exif = new ExifInterface(filepath);
                String previewWidth = Integer.toString(engine.getFixedSurfaceSize().getWidth());
                String previewHeight = Integer.toString(engine.getFixedSurfaceSize().getHeight());

                exif.setAttribute("Make", "samsung");
                exif.setAttribute("Model", getDeviceModel());
                exif.setAttribute("Software", SemSystemProperties.get("ro.build.PDA"));

                exif.setAttribute("ImageWidth", previewWidth);
                exif.setAttribute("ImageLength", previewHeight);
                exif.setAttribute("PixelXDimension", previewWidth);
                exif.setAttribute("PixelYDimension", previewHeight);
                exif.setAttribute("XResolution", "72/1");
                exif.setAttribute("YResolution", "72/1");

                exif.setAttribute("Orientation", Integer.toString(ExifUtil.convertToExifOrientation(orientation)));
                String dateFormat = ExifUtil.convertToExifDateFormat(currentTime);
                exif.setAttribute("OffsetTime", PictureProcessor.getTimeZoneOffset());
                exif.setAttribute("DateTime", dateFormat);
                exif.setAttribute("DateTimeOriginal", dateFormat);
                exif.setAttribute("DateTimeDigitized", dateFormat);
                exif.setAttribute("ExifVersion", "0220");
                exif.setAttribute("ColorSpace", "1");
                exif.setAttribute("YCbCrPositioning", "1");

                // GPS tags are written only when the location manager has a current fix. The tests
                // are strictly greater than zero, so a latitude of 0 gets "S" and a longitude of 0
                // gets "W"; a latitude of -33.9 also gives "S".
                Location locationManagerCurrentLocation = CameraLocationManager.getInstance(PictureProcessor.this.cameraContext).getCurrentLocation();
                if (locationManagerCurrentLocation != null) {
                    double latitude = locationManagerCurrentLocation.getLatitude();
                    exif.setAttribute("GPSLatitudeRef", latitude > 0 ? "N" : "S");
                    exif.setAttribute("GPSLatitude", ExifUtil.convertToExifLocation(latitude));

                    double longitude = locationManagerCurrentLocation.getLongitude();
                    exif.setAttribute("GPSLongitudeRef", longitude > 0 ? "E" : "W");
                    exif.setAttribute("GPSLongitude", ExifUtil.convertToExifLocation(longitude));
                }
                // Nothing reaches the file until saveAttributes, which rewrites it with every
                // attribute set above.
                exif.saveAttributes();
            } catch (IOException e) {
                Log.e("PictureProcessor", "Could not save exif tags - " + e.getMessage());
            }
            Log.v("PictureProcessor", "addExifForPreviewPicture - end");
        }

        private static boolean isNonEmpty(String value) {
            return value.length() > 0;
        }

        /**
         * On devices first shipped with API 33 or later whose one UI property is at least 50100,
         * the configured brand name is used, falling back to Build.MODEL when that name is null or
         * empty. Otherwise a model string containing both marker strings is cut to start at its
         * "SM-" part, and any other model is returned unchanged.
         */
        private String getDeviceModel() {
            if (SemCompat.semFirstSdkInt() >= Build.VERSION_CODES.TIRAMISU) {
                if (SemSystemProperties.getInt("ro.build.version.oneui", 0) >= 50100) {
                    // The "%1$s" format only yields the chosen string unchanged.
                    return String.format("%1$s", Optional.ofNullable(SemFloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_SETTINGS_CONFIG_BRAND_NAME"))
                            .filter(brandName -> isNonEmpty(brandName)).orElse(Build.MODEL));
                }
            }

            String model = Build.MODEL;
            return (model.contains("SAMSUNG") && model.contains("SM-")) ? model.substring(model.indexOf("SM-")) : model;
        }

        /**
         * Replaces buffer with bytes that carry sticker-mode, UTC time-taken and country-code SEF
         * entries. It works on the bytes read back from the temporary file, so the output holds
         * both the new EXIF and these entries.
         */
        private void addSefData() {
            // SEF : sticker mode, UTC timestamp and country code tags
            ArrayList<SemExtendedFormatUtils.SefDataInfo> dataInfoList = new ArrayList<SemExtendedFormatUtils.SefDataInfo>();
            SemExtendedFormatUtils.addSefInfoForStickerMode(dataInfoList);
            SemExtendedFormatUtils.addSefInfoForUTC(dataInfoList, this.dateTaken);
            SemExtendedFormatUtils.addSefInfoForMobileCountryCode(PictureProcessor.this.cameraContext.getContext(),
                    dataInfoList);
            this.buffer = SemExtendedFormatUtils.insertSEFDataList(this.buffer, dataInfoList);
        }

        private void notifySaveFailed() {
            if (engine.getGenericEventListener() != null) {
                engine.getGenericEventListener().onPictureSavingFailed();
            }
        }

        private void notifySaved(LastContentData lastContentData) {
            if (engine.getGenericEventListener() != null) {
                engine.getGenericEventListener().onPictureSaved(lastContentData);
            }
        }

        /**
         * Create-mode save. It picks a file name and path but writes only a temporary copy under
         * the app's files directory. It stamps EXIF on that copy, reads it back into buffer and
         * deletes it, so no MediaStore row is made and nothing is written to filePath. It returns
         * false only when the temporary write failed, and capture data is cleared in both cases.
         */
        private boolean saveImageForCreation() {
            TraceWrapper.traceBegin("saveImageForCreation");
            Log.i("ARCameraPerformance", "Capture - SaveImageForCreation : Start[" + System.currentTimeMillis() + "]");

            this.fileName = FileUtil.regenerateFileNameIfExists(this.directory, ImageUtils.createFileName(this.dateTaken) + ".jpg");
            this.filePath = this.directory + "/" + this.fileName;
            this.title = FileUtil.getFileNameWithoutExtension(this.fileName);

            String tempFileName = ".temp_" + this.fileName;
            String prefixFilePath = PictureProcessor.this.cameraContext.getContext().getFilesDir().getAbsolutePath();
            String tempFilePath = prefixFilePath + "/" + tempFileName;

            boolean imageWritten = false;
            File file = new File(this.directory);
            // A failed mkdirs is only logged; the save continues.
            if (!file.exists() && !file.mkdirs()) {
                Log.w("PictureProcessor", "Failed to create directory");
            }

            imageWritten = ImageUtils.writeImage(prefixFilePath, tempFileName, this.dateTaken, this.buffer);

            writeExifForPreview(tempFilePath, this.dateTaken, this.orientation);

            // buffer now holds the file's bytes, including the EXIF just written; run() later
            // passes these to LastContentData.
            this.buffer = CameraUtil.convertFileToByteBuffer(new File(tempFilePath));

            FileUtil.deleteFile(tempFilePath);
            Log.i("ARCameraPerformance", "Capture - SaveImageForCreation : End[" + System.currentTimeMillis() + "]");
            TraceWrapper.traceEnd();

            ((LastContentData) PictureProcessor.this.engine.getLastContentData()).clearCaptureData();
            if (!imageWritten) {
                Log.e("PictureProcessor", "SaveImageForCreation : failed to writing image to file.");
                return false;
            }

            return true;
        }

        /**
         * Normal save. The database rows are created first so that fileUri exists. The JPEG then
         * goes through the same temporary-file EXIF round trip, gains SEF entries and is written
         * to fileUri, and finally the rows are marked not pending. It returns false if the pending
         * row could not be inserted or the Uri write failed, and updateToDb is skipped in those
         * cases.
         */
        private boolean saveJpegImage() {
            TraceWrapper.traceBegin("SaveJpegImage");
            Log.i("ARCameraPerformance", "Capture - SaveJpegImage : Start[" + System.currentTimeMillis() + "]");

            this.fileName = FileUtil.regenerateFileNameIfExists(this.directory, ImageUtils.createFileName(this.dateTaken) + ".jpg");
            this.filePath = this.directory + "/" + this.fileName;
            this.title = FileUtil.getFileNameWithoutExtension(this.fileName);

            String tempFileName = ".temp_" + this.fileName;
            String prefixPath = PictureProcessor.this.cameraContext.getContext().getFilesDir().getAbsolutePath();
            String tempFilePath = prefixPath + "/" + tempFileName;

            File file = new File(this.directory);
            if (!file.exists() && !file.mkdirs()) {
                Log.w("PictureProcessor", "Failed to create directory");
            }

            ContentValues contentValues = new ContentValues();
            insertTempToDb(contentValues);
            // Without the pending row the save stops here. The trace begun above is closed now
            // because the traceEnd further down is not reached.
            if (this.pendingUri == null) {
                ((LastContentData) PictureProcessor.this.engine.getLastContentData()).clearCaptureData();
                TraceWrapper.traceEnd();
                return false;
            }


            // The result of this temporary write is not checked; success is decided by the Uri
            // write below.
            ImageUtils.writeImage(prefixPath, tempFileName, this.dateTaken, this.buffer);
            writeExifForPreview(tempFilePath, this.dateTaken, this.orientation);

            this.buffer = CameraUtil.convertFileToByteBuffer(new File(tempFilePath));

            FileUtil.deleteFile(tempFilePath);
            addSefData();

            boolean writeImageToUri = ImageUtils.writeImageToUri(PictureProcessor.this.contentResolver, this.fileUri, this.buffer);
            Log.i("ARCameraPerformance", "Capture - SaveJpegImage : End[" + System.currentTimeMillis() + "]");

            TraceWrapper.traceEnd();

            ((LastContentData) PictureProcessor.this.engine.getLastContentData()).clearCaptureData();
            if (!writeImageToUri) {
                Log.e("PictureProcessor", "SaveJpegImage : failed to writing image to file.");
                return false;
            }

            // A fresh ContentValues is passed, so the rows only get is_pending cleared. The
            // orientation that updateToDb reads back stays in the task and is not written to the
            // rows.
            updateToDb(new ContentValues());

            return true;
        }

        /**
         * DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds; a dateTaken of 5500
         * gives 5. Width and height are left out when size is null.
         */
        private void fillMediaValues(ContentValues contentValues) {
            contentValues.put(MediaStore.MediaColumns.TITLE, this.title);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, this.fileName);
            contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, Long.valueOf(this.dateTaken));
            contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, Long.valueOf(this.dateTaken / 1000));
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            contentValues.put("_data", this.filePath);
            if (this.size != null) {
                contentValues.put(MediaStore.MediaColumns.WIDTH, Integer.valueOf(this.size.getWidth()));
                contentValues.put(MediaStore.MediaColumns.HEIGHT, Integer.valueOf(this.size.getHeight()));
            }
            contentValues.put("orientation", Integer.valueOf(this.orientation));
            contentValues.put(ImageUtils.DB_SEF_TYPE, Integer.valueOf(SemExtendedFormatUtils.DataType.STICKER_MODE_INFO));
            // File.length() gives 0 when no file exists at filePath.
            contentValues.put(MediaStore.MediaColumns.SIZE, Long.valueOf(new File(this.filePath).length()));
        }

        /**
         * Makes two inserts. The first is a DB_SEC_MEDIA_URI row with is_pending=1 (pendingUri);
         * the second is a MediaStore image row (fileUri) whose group id is the first row's id,
         * linking the two. Both Uris go into LastContentData, the pending one for reading and the
         * image one for writing. If the first insert fails, the second is not tried and pendingUri
         * stays null for the caller to check.
         */
        private void insertTempToDb(ContentValues contentValues) {
            TraceWrapper.traceBegin("tempInsertToDB");
            Log.i("ARCameraPerformance", "Capture - tempInsertToDB : Start[" + System.currentTimeMillis() + "]");

            fillMediaValues(contentValues);
            contentValues.put("is_pending", Integer.valueOf(1));

            Uri secUri = StorageUtils.getContentUri(ImageUtils.DB_SEC_MEDIA_URI, this.storageType);
            this.pendingUri = PictureProcessor.this.contentResolver.insert(secUri, contentValues);
            if (this.pendingUri == null) {
                Log.e("PictureProcessor", "tempInsertToDB : pendingUri is null");
                TraceWrapper.traceEnd();
                return;
            }
            long parsedId = ContentUris.parseId(this.pendingUri);
            contentValues.put(ImageUtils.DB_GROUP_ID, Long.valueOf(parsedId));
            // The second insert uses relative_path instead of an absolute _data path.
            applyRelativePath(contentValues);

            // Keys in DB_SEC_MP_KEY_ARRAY stay in the first row's values and are stripped before
            // the MediaStore insert.
            int index = 0;
            while (true) {
                if (index >= ImageUtils.DB_SEC_MP_KEY_ARRAY.length) {
                    break;
                }
                contentValues.remove(ImageUtils.DB_SEC_MP_KEY_ARRAY[index]);
                index++;
            }

            Uri mediaUri = StorageUtils.getContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.storageType);
            this.fileUri = PictureProcessor.this.contentResolver.insert(mediaUri, contentValues);

            LastContentData lastContentData = (LastContentData) PictureProcessor.this.engine.getLastContentData();
            // clear() runs before the Uris are set, so data from an earlier capture is dropped
            // even when fileUri turns out null.
            lastContentData.clear();
            lastContentData.setContentUriForReading(this.pendingUri);
            lastContentData.setContentUriForWriting(this.fileUri);

            // A null fileUri is only logged here; saveJpegImage does not check it.
            if (this.fileUri == null) {
                Log.e("PictureProcessor", "tempInsertToDB : fileUri is null");
            }
            Log.i("ARCameraPerformance", "Capture - tempInsertToDB : End[" + System.currentTimeMillis() + "]");
            TraceWrapper.traceEnd();
        }

        /**
         * Reads the Orientation tag back from the written image, with -1 as the default when the
         * tag is missing, converts it to a media orientation and stores it in this.orientation for
         * run(). Then it sets is_pending to 0 on both rows: the MediaStore row gets the values
         * without the DB_SEC_MP_KEY_ARRAY keys, and the pending row gets all of them.
         */
        private void updateToDb(ContentValues contentValues) {
            long startTime = System.currentTimeMillis();
            TraceWrapper.traceBegin("UpdateToDB");
            Log.i("ARCameraPerformance", "Capture - UpdateToDB : Start[" + startTime + "]");

            // A null stream returns before either row is updated. An IOException is only logged
            // and falls through to the updates with the orientation unchanged.
            try (InputStream openInputStream = PictureProcessor.this.cameraContext.getContext().getContentResolver().openInputStream(this.fileUri)) {
                if (openInputStream == null) {
                    Log.e("PictureProcessor", "Input stream is null, return.");
                    return;
                }
                ExifInterface exif = new ExifInterface(openInputStream);
                this.orientation = ExifUtil.convertExifOrientationToMediaOrientation(exif.getAttributeInt("Orientation", -1));
            } catch (IOException e) {
                Log.e("PictureProcessor", "updateToDB : Could not read exif tags - " + e);
            }

            contentValues.put("is_pending", Integer.valueOf(0));
            // The MediaStore row is updated from a copy, so the stripped keys remain in
            // contentValues for the second update.
            ContentValues clonedContentValues = new ContentValues();
            clonedContentValues.putAll(contentValues);
            for (int index = 0; index < ImageUtils.DB_SEC_MP_KEY_ARRAY.length; index++) {
                clonedContentValues.remove(ImageUtils.DB_SEC_MP_KEY_ARRAY[index]);
            }
            PictureProcessor.this.contentResolver.update(this.fileUri, clonedContentValues, null, null);
            // MATCH_INCLUDE lets the update reach the pending row, which MediaStore queries skip
            // by default while is_pending is 1.
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            PictureProcessor.this.contentResolver.update(this.pendingUri, contentValues, queryArgs);
            Log.i("ARCameraPerformance", "Capture - UpdateToDB : End[" + System.currentTimeMillis() + "]" + " [" + (System.currentTimeMillis() - startTime) + "]");
            TraceWrapper.traceEnd();
        }

        /**
         * Chooses the path by create mode. Create mode only rewrites the bytes; otherwise a null
         * buffer goes straight to updateToDb, and a non-null buffer takes the full saveJpegImage
         * path. On success LastContentData gets the final bytes, path and orientation before the
         * listener is posted.
         */
        @Override
        public void run() {
            LastContentData lastContentData = (LastContentData) PictureProcessor.this.engine.getLastContentData();

            boolean saveSuccess = true;
            final int createMode = PictureProcessor.this.cameraSettings.getCreateMode();
            if (createMode == CameraSettings.CREATE_MODE_ON) {
                saveSuccess = saveImageForCreation();
            } else {
                // With no buffer nothing is written and saveSuccess stays true, so the listener is
                // still told the picture was saved.
                if (this.buffer == null) {
                    updateToDb(new ContentValues());
                } else {
                    saveSuccess = saveJpegImage();
                }
            }

            if (!saveSuccess) {
                // Listeners are called through the UI thread, not on this worker thread.
                PictureProcessor.this.engine.postToUiThread(() -> PictureSavingTask.this.notifySaveFailed());
                return;
            }

            lastContentData.setContent(this.buffer, this.filePath, this.orientation);

            PictureProcessor.this.engine.postToUiThread(() -> PictureSavingTask.this.notifySaved(lastContentData));
        }
    }


    PictureProcessor(final CommonEngine engine) {
        this.engine = engine;
        this.cameraContext = engine.getCameraContext();
        this.cameraSettings = this.cameraContext.getCameraSettings();
        this.contentResolver = this.cameraContext.getContext().getContentResolver();
    }

    /**
     * While recording, the directory follows the recording manager's storage instead of the
     * storage setting.
     */
    private String getSavingDir() {
        return this.cameraContext.isRecording() ?
                ImageUtils.getImageSavingDir(this.engine.getRecordingManager().getRecordingStorage()) :
                ImageUtils.getImageSavingDir(this.cameraSettings.getStorage());
    }

    /**
     * The GMT calendar only supplies the current instant. The SimpleDateFormat uses the default
     * time zone, so "ZZZZZ" gives the device's own offset, which fills the OffsetTime tag.
     */
    private static String getTimeZoneOffset() {
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        return new SimpleDateFormat("ZZZZZ").format(instance.getTime());
    }

    /**
     * Swaps an absolute _data path for relative_path, the form the MediaStore image insert
     * receives.
     */
    private static void applyRelativePath(ContentValues contentValues) {
        contentValues.remove("_data");
        contentValues.put("relative_path", "DCIM/AR Emoji camera");
    }

    /**
     * The field is read once into a local, so a concurrent release() setting it to null cannot
     * fail between the check and the call.
     */
    int getActiveThreadCount() {
        ThreadPoolExecutor currentExecutor = this.executor;
        if (currentExecutor != null) {
            return currentExecutor.getActiveCount();
        }
        return 0;
    }

    long getQueueSize() {
        ThreadPoolExecutor currentExecutor = this.executor;
        if (currentExecutor != null) {
            return currentExecutor.getQueue().size();
        }
        return 0;
    }

    /**
     * Captures the saving directory and the engine's orientation now, on the caller's thread, so
     * later changes do not affect a queued frame. Frames arriving while no executor exists are
     * logged and dropped.
     */
    void process(ByteBuffer buffer, Size size, long dateTaken) {
        if (this.executor == null) {
            Log.e("PictureProcessor", "PictureProcessor.process : cannot execute.");
            return;
        }
        String savingDir = getSavingDir();
        this.executor.execute(new PictureSavingTask(buffer, savingDir, size, dateTaken,
                this.engine.getOrientationForContent()));
    }

    /**
     * Expects createExecutor to have run. Queued tasks still run after shutdown: the call blocks
     * up to 60 seconds for them and logs whether they finished, and an interrupt is only logged.
     * The field is nulled even if tasks are still running, so later process calls are dropped
     * until createExecutor runs again.
     */
    void release() {
        this.executor.shutdown();
        try {
            Log.v("PictureProcessor", "PictureProcessor.release : " + this.executor.awaitTermination(60, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            Log.e("PictureProcessor", "PictureProcessor.release : awaitTermination interrupted.");
        }
        this.executor = null;
    }

    /**
     * One core and one maximum thread with an unbounded queue, so frames are saved one at a time
     * in submission order and the queue never fills.
     */
    void createExecutor() {
        this.executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    }
}
