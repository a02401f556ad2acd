package com.samsung.android.aremoji.cloud.sync.completed;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.android.aremoji.cloud.typef.stickercenter.StickerCenter;
import com.samsung.android.aremoji.cloud.util.Constants;
import com.samsung.android.compat.SemCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import no.s11.zipfs.ZipFileSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The class is utility for /assets/sync_completed
 */
public class SyncCompletedUtil {

    /**
     * Relative to the APK root, so it resolves inside the zip file system and not on local disk.
     */
    private static final String assetPath = "assets" + File.separator + "sync_completed";

    private static final String stickerJsonPath = "assets" + File.separator + "sticker.json";

    /**
     * typeD2Dir below is built once at class load, using the user id of the calling process.
     */
    private static final String stickerOverlayDir = File.separator + "data"
            + File.separator + "overlays" + File.separator + "sticker" + File.separator;

    // example /data/overlays/sticker/0/TypeD2/
    private static final String typeD2Dir = stickerOverlayDir
        + SemCompat.semGetMyUserId() + File.separator + Constants.STICKER_TYPE_D2 + File.separator;


    /** Write to /assets/sync_completed the SyncCompleted object with time stamp.
     * @param apkFileSystem The skin apk file system that will be patched.
     * @param jsonMapper Json reader or writer.
     * @param syncCompleted The time stamp of skin data.
     * @throws IOException
     */
    private static void writeSyncCompleted(FileSystem apkFileSystem,
                                           Gson jsonMapper,
                                           SyncCompleted syncCompleted) throws IOException {
        // Written with CREATE only, so any existing entry at this path is opened and written over.
        final Path syncCompletedPath = apkFileSystem.getPath(assetPath);

        try (final Writer writer =
                     Files.newBufferedWriter(syncCompletedPath,
                             StandardCharsets.UTF_8,
                             StandardOpenOption.CREATE) ) {
            writer.write(jsonMapper.toJson(syncCompleted));
            writer.flush();
        }
    }

    /** Updates the time stamp to apk of /assets/sync_completed file.
     * @param skinFile The file will be updated.
     * @param syncCompleted The time stamp of skin data.
     */
    public static void appendSyncCompletedToApk(File skinFile, SyncCompleted syncCompleted) {
        // Failures are only logged below, so the caller cannot tell whether the APK was changed.
        Log.i("SyncCompletedUtil", "appendSyncCompletedToApk : " + skinFile.getAbsolutePath());
        try {
            final Gson jsonMapper = new Gson();
            final Map<String, String> env = new HashMap<>();
            // Asks the zip provider to create the archive if skinFile does not exist yet.
            env.put("create", "true");

            final URI uri = URI.create("zip:" + skinFile.toURI());
            final FileSystem apkFileSystem = FileSystems.newFileSystem(uri,
                    env,
                    ZipFileSystem.class.getClassLoader());

            // Both edits go through the same zip file system, and they are written to the APK file
            // when it is closed. The marker file is written before sticker.json lists it.
            try {
                writeSyncCompleted(apkFileSystem, jsonMapper, syncCompleted);
                updateStickerJson(apkFileSystem);
            } finally {
                apkFileSystem.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SyncCompletedUtil", "appendSyncCompleted - getLocalizedMessage : "
                    + e.getLocalizedMessage());
        }
    }

    /** Add "sync_completed" to the "original" list of "sticker_files".
     * Read from /assets/sticker.json.
     * @param stickerJsonBufferedReader The buffered reader of /assets/sticker.json.
     * @return JSONObject of stickerJsonBufferedReader.
     * @throws IOException
     * @throws JSONException
     */
    private static JSONObject addSyncCompletedMarker(Reader stickerJsonBufferedReader)
            throws IOException, JSONException {
        // The reader is read in chunks of up to 10 * 1024 * 3 = 30,720 chars until its end, and
        // the whole content gets parsed.
        final char[] chars = new char[10 * 1024 * 3]; // 30K chars buffer, read repeatedly
        final StringBuilder content = new StringBuilder();
        int len;
        while ((len = stickerJsonBufferedReader.read(chars)) != -1) {
            content.append(chars, 0, len);
        }
        // This method closes the reader it is given. updateStickerJson relies on that before it
        // reopens the same path for writing.
        stickerJsonBufferedReader.close();
        String newLine = content.toString();
        JSONObject newStickerJsonObject = new JSONObject(newLine);
        // Throws JSONException if "sticker_files" is not an object or "original" is not an array.
        final JSONArray originalFilesJA = newStickerJsonObject.getJSONObject("sticker_files")
                .getJSONArray("original");

        // Checking for an existing entry keeps the edit idempotent. Running it twice still leaves
        // one "sync_completed" in the list.
        for (int i = 0; i < originalFilesJA.length(); ++i) {
            if (TextUtils.equals("sync_completed", originalFilesJA.optString(i, ""))) {
                return newStickerJsonObject;
            }
        }

        originalFilesJA.put("sync_completed");
        return newStickerJsonObject;
    }

    /** Update /assets/sticker.json from FileSystem using addSyncCompletedMarker.
     * @param apkFileSystem The file will be updated.
     * @throws IOException
     * @throws JSONException
     */
    private static void updateStickerJson(FileSystem apkFileSystem)
            throws IOException, JSONException {
        final Path stickerJsonPath = apkFileSystem.getPath(SyncCompletedUtil.stickerJsonPath);
        // The reader is already closed when this call returns, so opening the writer on the same
        // entry is not blocked by it.
        final JSONObject stickerJsonObject =
                addSyncCompletedMarker(Files.newBufferedReader(stickerJsonPath,
                        StandardCharsets.UTF_8));

        try (final Writer writer =
                     Files.newBufferedWriter(stickerJsonPath,
                             StandardCharsets.UTF_8,
                             StandardOpenOption.CREATE)) {
            writer.write(stickerJsonObject.toString());
            writer.flush();
        }
    }

    /** Read timestamp from target path.
     * @param path The target path of file.
     * @return SyncCompleted
     * @throws FileNotFoundException
     */
    private static SyncCompleted readSyncCompletedFile(String path) throws FileNotFoundException {
        final Gson jsonMapper = new Gson();
        try {
            // Any failure, such as a missing file, an I/O error or bad JSON, is logged and turned
            // into a FileNotFoundException. Callers therefore need to handle only one exception
            // type.
            try (final FileInputStream syncCompletedFileInputStream = new FileInputStream(path)) {
                try (final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(syncCompletedFileInputStream, Charset.defaultCharset()))) {
                    return jsonMapper.fromJson(reader, SyncCompleted.class);
                }
            }
        } catch (Exception e) {
            Log.w("SyncCompletedUtil", "readSyncCompletedFromStickerCenter : Exception occurred = "
                    + e.getMessage());

            throw new FileNotFoundException("Failed to read : " + path);
        }
    }


    /** Read SyncCompleted from Installed Type D2.
     * @param packageName The package name of Installed Type D2.
     * @return SyncCompleted
     * @throws FileNotFoundException
     */
    public static SyncCompleted readSyncCompletedFromStickerCenterD2(final String packageName) throws FileNotFoundException {
        // For example, with user 0:
        // /data/overlays/sticker/0/TypeD2/<packageName>/assets/sync_completed.
        return readSyncCompletedFile(typeD2Dir + packageName + File.separator + "assets" + File.separator + "sync_completed");
    }

    /** Read SyncCompleted from Installed Type F.
     * @param packageName The package name of Installed Type F.
     * @return SyncCompleted
     * @throws FileNotFoundException
     */
    public static SyncCompleted readSyncCompletedFromStickerCenterF(final String packageName) throws FileNotFoundException {
        // Same layout as Type D2, but under StickerCenter.PATH_STICKER_TYPE_F.
        return readSyncCompletedFile(StickerCenter.PATH_STICKER_TYPE_F + packageName + File.separator + "assets" + File.separator + "sync_completed");
    }
}
