/*
 * Manages the life of one output video in the media database. initializeOutputFile inserts a
 * pending row into a secondary media provider and into MediaStore's video collection, then opens a
 * read-write descriptor on the MediaStore row for the muxer. makeVideoFile picks a fresh path and
 * name. registerVideoFile then clears the pending flag and writes the names and duration to both
 * rows, while removeVideoFile deletes the provider-reported file and closes the descriptor. The
 * title and display name are shared fields, so the latest createNewVideoFilePath call decides what
 * the rows receive.
 */
package com.samsung.android.aremoji.home.recorder;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Optional;

class VideoRecorderFileManager {
    private static final String TAG = VideoRecorderFileManager.class.getSimpleName();
    private Context context;
    private Size videoSize;
    /**
     * This is null when the MediaStore insert failed, and in that case no descriptor is opened.
     */
    private Uri contentUri;
    /**
     * This is the row in the secondary provider and may be null. Its id is stored as group_id in
     * the MediaStore row.
     */
    private Uri secMpContentUri;
    private String displayName;
    private String title;
    private ParcelFileDescriptor videoFileDescriptor;
    private String videoFilenameWithPath;
    /**
     * This is the path the provider reports for the pending row. removeVideoFile deletes it, so
     * registerVideoFile clears it first to keep the saved video.
     */
    private String tempVideoFilename;

    VideoRecorderFileManager(Context context, Size videoSize) {
        this.context = context;
        this.videoSize = videoSize;
    }

    /**
     * The path here is the one chosen by makeVideoFile, not the path the provider reported.
     */
    Pair<Uri, String> getVideoFileContent() {
        return new Pair<>(contentUri, videoFilenameWithPath);
    }

    ParcelFileDescriptor getVideoFileDescriptor() {
        return videoFileDescriptor;
    }

    void initializeOutputFile() {
        Log.d(TAG, "initializeOutputFile");
        // Deletes any earlier temp file first. createNewVideoFilePath then sets the title and
        // display name that the insert uses, and the provider's path later replaces the generated
        // one.
        cleanupFile(tempVideoFilename);
        tempVideoFilename = createNewVideoFilePath();

        contentUri = null;
        tempInsertToDB();

        if (contentUri == null) {
            return;
        }
        try {
            // On FileNotFoundException the descriptor stays unset, and startRecording then reports
            // an error.
            videoFileDescriptor = context.getContentResolver().openFileDescriptor(contentUri, "rw");
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found :" + e.getMessage());
        }
    }

    void makeVideoFile() {
        Log.d(TAG, "makeVideoFile");
        videoFilenameWithPath = createNewVideoFilePath();
    }

    void registerVideoFile(long videoDuration) {
        Log.d(TAG, "registerVideoFile");
        // This runs before removeVideoFile because reading the duration needs the descriptor to
        // still be open.
        updateToDB(videoDuration);
        tempVideoFilename = null;
        removeVideoFile();
    }

    void removeVideoFile() {
        cleanupFile(tempVideoFilename);
        tempVideoFilename = null;
        closeFileDescriptor();
    }

    private void cleanupFile(String videoPath) {
        // A null path is skipped, and a failed delete is ignored.
        if (videoPath != null && (new File(videoPath)).delete()) {
            Log.v(TAG, "Temp video file deleted");
        }
    }

    private void closeFileDescriptor() {
        try {
            if (videoFileDescriptor != null) {
                videoFileDescriptor.close();
            }
        } catch (IOException exception) {
            // ignore
        }
        videoFileDescriptor = null;
    }

    private String createNewVideoFilePath() {
        Optional<String> dirPath = createVideoDirectory();

        if (!dirPath.isPresent()) {
            Log.e(TAG, "recording directory make fail");
            // On failure null is returned, and the title and display name keep their earlier
            // values.
            return null;
        }

        String directoryPath = dirPath.get();
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        String filename = "AREmoji_" + DateFormat.format("yyyyMMdd_HHmmss", date).toString();
        String displayName = filename + ".mp4";
        String filenameWithPath = directoryPath + "/" + displayName;
        File file = new File(filenameWithPath);

        // Names look like AREmoji_yyyyMMdd_HHmmss.mp4. On a clash the suffix (0), (1), … is added
        // before .mp4 while the timestamp stays the same, e.g. AREmoji_yyyyMMdd_HHmmss(0).mp4. The
        // title keeps neither the suffix nor the extension.
        int count = 0;
        while (file.exists()) {
            date.setTime(time);
            filename = "AREmoji_" + DateFormat.format("yyyyMMdd_HHmmss", date).toString();
            displayName = filename + "(" + count + ")" + ".mp4";
            filenameWithPath = directoryPath + "/" + displayName;
            file = new File(filenameWithPath);
            count++;
        }

        title = filename;
        this.displayName = displayName;
        return filenameWithPath;
    }

    /**
     * The directory lies under the external storage root and is created only when missing. An
     * empty result means mkdirs failed.
     */
    private Optional<String> createVideoDirectory() {
        Log.v(TAG, "createVideoDirectory");
        String pathVideoDirectory = Environment.getExternalStorageDirectory().toString() + "/DCIM/AR Emoji";
        File fileDirectory = new File(pathVideoDirectory);
        if (!fileDirectory.exists()) {
            if (!fileDirectory.mkdirs()) {
                Log.e(TAG, "directory was not created. (" + fileDirectory.exists()
                        + "), path : " + pathVideoDirectory);
                return Optional.empty();
            }
        }
        return Optional.of(pathVideoDirectory);
    }


    /**
     * Reads the data column of the first row. It returns null for a null or empty cursor, and
     * try-with-resources closes the cursor.
     */
    private String getFileNameFromUri(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {MediaStore.MediaColumns.DATA}, null,
                null, null)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }

    private void tempInsertToDB() {
        Log.i(TAG, "tempInsertToDB start");
        ContentValues values = new ContentValues();
        // Pending rows stay hidden from other apps until updateToDB clears the flag.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put(MediaStore.MediaColumns.DATA, tempVideoFilename);
        values.put(MediaStore.MediaColumns.WIDTH, videoSize.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, videoSize.getHeight());
        // The secondary insert sits outside the try, so its exceptions propagate. It gets the data
        // path, while MediaStore gets a relative path and the group id instead.
        secMpContentUri = context.getContentResolver().insert(Uri.parse("content://secmedia/media"), values);
        if (secMpContentUri != null) {
            values.put("group_id", ContentUris.parseId(secMpContentUri));
        }

        values.remove(MediaStore.MediaColumns.DATA);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/AR Emoji");

        try {
            contentUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (contentUri != null) {
                // Replaces the generated path with the file MediaStore created. A null query
                // result leaves the path null.
                tempVideoFilename = getFileNameFromUri(context, contentUri);
            }
        } catch (SQLiteFullException ex) {
            Log.e(TAG, "Not enough space in database");
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "insert failed");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "ContentResolver insert failed");
        }
        Log.i(TAG, "tempInsertToDB end");
    }

    private void updateToDB(long videoDuration) {
        Log.i(TAG, "updateToDB start");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.DATE_TAKEN, Util.getCurrentTimeInMillis());

        // The duration comes from the file's metadata, in milliseconds, when it can be read, and
        // otherwise from the value passed in.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoFileDescriptor.getFileDescriptor());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                values.put(MediaStore.Video.VideoColumns.DURATION, videoDuration);
            } else {
                values.put(MediaStore.Video.VideoColumns.DURATION, duration);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "setDataSource failed.");
            values.put(MediaStore.Video.VideoColumns.DURATION, videoDuration);
        } finally {
            retriever.release();
        }

        // The copy for the secondary row is taken before the relative path is added, so only
        // MediaStore gets the relative path.
        ContentValues stringSecMpValues = new ContentValues(values);

        values.remove(MediaStore.MediaColumns.DATA);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/AR Emoji");

        try {
            context.getContentResolver().update(contentUri, values, null, null);

            Bundle extras = new Bundle();
            // MATCH_INCLUDE lets the update reach the secondary row even while it is still
            // pending.
            extras.putInt(MediaStore.QUERY_ARG_MATCH_PENDING,
                    MediaStore.MATCH_INCLUDE);
            if (secMpContentUri != null) {
                context.getContentResolver().update(secMpContentUri, stringSecMpValues,extras);
            }
        } catch (SQLiteFullException ex) {
            Log.e(TAG, "Not enough space in database");
            // Only a full database is shown to the user, and other update failures are just
            // logged.
            Toast.makeText(context.getApplicationContext(), R.string.low_database_storage_view_text, Toast.LENGTH_SHORT).show();
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "update failed");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "ContentResolver update failed");
        }
        Log.i(TAG, "updateToDB end");
    }
}
