/*
 * Prepares and publishes the output file of one recorded video. initializeOutputFile builds a
 * unique timestamped .mp4 path under DCIM/AR Emoji. It then inserts pending rows into a second
 * media provider and into MediaStore, and opens a read-write descriptor on the MediaStore item,
 * which getFileDescriptor hands out for writing. registerVideoFile fills in duration and date,
 * clears the pending flag on both rows and closes the descriptor, while resetOutput drops an
 * unfinished output. createOutputPath sets displayTitle and displayName, which both database
 * methods read, so the path must be built before either of them runs.
 */
package com.samsung.android.aremoji.home.videomaker.recorder;

import android.annotation.SuppressLint;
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

/**
 * One instance tracks one output at a time, and each initializeOutputFile call deletes the
 * previous temp file before it builds the next one.
 */
class VideoRecorderFileManager {

    private static final String TAG = "VideoRecorderFileManager";

    /**
     * Gives access to the content resolver, and its application context is used for the
     * low-storage toast.
     */
    private Context context;
    /**
     * MediaStore item the recorder writes into; it stays null until an insert in tempInsertToDB
     * succeeds.
     */
    private Uri mediaUri;
    /**
     * Row in the second provider; its generated id is copied into group_id on the MediaStore row.
     */
    private Uri pendingUri;
    /**
     * Starts as the path from createOutputPath and is then replaced by the DATA path that
     * MediaStore reports. resetOutput deletes the file at this path unless registerVideoFile has
     * cleared it first.
     */
    private String tempFilePath;
    /**
     * displayTitle never carries the "(n)" counter, while displayName does and also ends in
     * ".mp4".
     */
    private String displayTitle;
    private String displayName;
    /**
     * Set only by makeVideoFile and returned through getOutputInfo.
     */
    private String videoPath;

    /**
     * Open only between initializeOutputFile and resetOutput; updateToDB reads the duration
     * through it.
     */
    private ParcelFileDescriptor fileDescriptor;
    /**
     * Its width and height are written into the pending rows.
     */
    private Size size;

    VideoRecorderFileManager(Context context, Size size) {
        this.context = context;
        this.size = size;
    }

    /**
     * A null path does nothing, and a failed delete is silent; only a successful delete is logged.
     */
    private void deleteTempFile(String videoPath) {
        if ((videoPath == null) || !new File(videoPath).delete()) {
            return;
        }
        Log.v(TAG, "Temp video file deleted");
    }

    private void closeDescriptor() {
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            // Ignore
        }

        // The field is cleared even when close throws, so a second call finds nothing to close.
        fileDescriptor = null;
    }

    /**
     * Returns null and leaves displayTitle and displayName unchanged when the directory cannot be
     * created.
     */
    private String createOutputPath() {
        Optional<String> recordingDir = createVideoDirectory();
        if (!recordingDir.isPresent()) {
            Log.e(TAG, "recording directory make fail");
            return null;
        }

        long currentTime = System.currentTimeMillis();
        Date today = new Date(currentTime);
        String title = "AREmoji_" + DateFormat.format("yyyyMMdd_HHmmss", today).toString();
        String filetitle = title + ".mp4";
        String path = recordingDir.get() + "/" + filetitle;

        File pathFile = new File(path);
        int i = 0;
        /* Ensure the file name is unique */
        while (pathFile.exists()) {
            today.setTime(currentTime);
            title = "AREmoji_" + DateFormat.format("yyyyMMdd_HHmmss", today).toString();
            filetitle = title + "(" + i + ")" + ".mp4";
            path = recordingDir.get() + "/" + filetitle;
            pathFile = new File(path);
            i++;
        }
        displayTitle = title;
        displayName = filetitle;
        return path;
    }

    /**
     * An existing directory is accepted as it is; the result is empty only when the directory is
     * absent and mkdirs fails.
     */
    private Optional<String> createVideoDirectory() {
        Log.v(TAG, "createVideoDirectory");
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DCIM
                + "/AR Emoji";

        final File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "directory was not created. (" + dir.exists() + ")" + ", path : " + dirPath);
            return Optional.empty();
        }
        return Optional.of(dirPath);
    }

    @SuppressLint("Range")
    private String queryDataPath(Context context, Uri contentUri) {
        String data = null;
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[] {
                MediaStore.Images.Media.DATA
        }, null, null, null)) {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }

        return data;
    }

    /**
     * The same ContentValues feed two inserts: first into the second provider with DATA, then into
     * MediaStore with group_id and RELATIVE_PATH.
     */
    private void tempInsertToDB() {
        Log.i(TAG, "tempInsertToDB start");
        ContentValues values = new ContentValues();

        // A pending item stays hidden from other apps until updateToDB sets this flag to 0.
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        values.put(MediaStore.Video.Media.TITLE, displayTitle);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put(MediaStore.MediaColumns.DATA, tempFilePath);
        values.put(MediaStore.Video.Media.WIDTH, size.getWidth());
        values.put(MediaStore.Video.Media.HEIGHT, size.getHeight());

        pendingUri = context.getContentResolver().insert(
                Uri.parse("content://secmedia/media"), values);

        if (pendingUri != null) {
            long id = ContentUris.parseId(pendingUri);
            values.put("group_id", id);
        }
        // MediaStore receives RELATIVE_PATH instead of DATA, so it places the file itself, and the
        // resulting path is read back afterwards.
        values.remove(MediaStore.MediaColumns.DATA);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/AR Emoji");

        // Failures here are only logged; initializeOutputFile checks mediaUri for null afterwards.
        try {
            mediaUri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (mediaUri != null) {
                tempFilePath = queryDataPath(context, mediaUri);
            }
        } catch (SQLiteFullException ex) {
            Log.e(TAG, "Not enough space in database");
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException ex) {
            Log.e(TAG, "insert failed");
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "ContentResolver insert failed");
        }
        Log.i(TAG, "tempInsertToDB end");
    }

    /**
     * Must run while fileDescriptor is still open, because the duration is read from it.
     * registerVideoFile therefore calls it before resetOutput closes the descriptor.
     */
    private void updateToDB(long length) {
        Log.i(TAG, "updateToDB start");
        ContentValues values = new ContentValues();

        values.put(MediaStore.Video.Media.IS_PENDING, 0);
        values.put(MediaStore.Video.Media.TITLE, displayTitle);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.DATE_TAKEN, Util.getCurrentTimeInMillis());

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileDescriptor.getFileDescriptor());
            // The metadata duration is a millisecond string; the caller's length is used instead
            // when the key is missing or setDataSource throws.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                values.put(MediaStore.Video.Media.DURATION, length);
            } else {
                values.put(MediaStore.Video.Media.DURATION, duration);
            }

        } catch (RuntimeException ex) {
            Log.e(TAG, "setDataSource failed.");
            values.put(MediaStore.Video.Media.DURATION, length);
        } finally {
            try {
                retriever.release();
            } catch (IOException ex) {
                Log.e(TAG, "updateToDB retriever.release failed");
            }
        }
        // The copy is taken before RELATIVE_PATH is added, so the second provider's row gets the
        // pending flag, names, date and duration but no relative path.
        ContentValues pendingValues = new ContentValues(values);
        values.remove(MediaStore.MediaColumns.DATA);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + "/AR Emoji");
        try {
            context.getContentResolver().update(mediaUri, values, null, null);
            Bundle queryArgs = new Bundle();
            // MATCH_INCLUDE lets the update match a row that was inserted as pending.
            queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
            if (pendingUri != null) {
                context.getContentResolver().update(pendingUri, pendingValues, queryArgs);
            }
        } catch (SQLiteFullException ex) {
            Log.e(TAG, "Not enough space in database");
            Toast.makeText(context.getApplicationContext(), R.string.low_database_storage_view_text,
                    Toast.LENGTH_SHORT).show();
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException ex) {
            Log.e(TAG, "update failed");
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "ContentResolver update failed");
        }
        Log.i(TAG, "updateToDB end");
    }

    void initializeOutputFile() {
        Log.d(TAG, "initializeOutputFile");
        // Removes any file left over from an earlier output before a new path is chosen.
        deleteTempFile(tempFilePath);
        tempFilePath = createOutputPath();
        tempInsertToDB();

        if (mediaUri == null) {
            return;
        }
        try {
            fileDescriptor = context.getContentResolver().openFileDescriptor(mediaUri, "rw");
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "file not found :" + ex.getMessage());
        }
    }

    /**
     * Builds another unique path for getOutputInfo and overwrites displayTitle and displayName,
     * which updateToDB reads later.
     */
    void makeVideoFile() {
        Log.d(TAG, "makeVideoFile");
        videoPath = createOutputPath();
    }

    /**
     * Finishes an output that initializeOutputFile started; length is the fallback duration used
     * when the file has no duration metadata.
     */
    void registerVideoFile(long length) {
        Log.d(TAG, "registerVideoFile");
        updateToDB(length);
        // The path now belongs to the saved video, so resetOutput must not delete it.
        tempFilePath = null;
        resetOutput();
    }

    /**
     * Drops the current output by deleting the temp file, clearing its path and closing the
     * descriptor; a repeated call finds nothing left to delete or close.
     */
    void resetOutput() {
        deleteTempFile(tempFilePath);
        tempFilePath = null;
        closeDescriptor();
    }

    /**
     * Pairs the MediaStore uri with the path from makeVideoFile; each stays null until its own
     * step has run.
     */
    Pair<Uri, String> getOutputInfo() {
        return new Pair<> (mediaUri, videoPath);
    }

    /**
     * Null before initializeOutputFile opens it, and null again after resetOutput or
     * registerVideoFile.
     */
    ParcelFileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }
}
