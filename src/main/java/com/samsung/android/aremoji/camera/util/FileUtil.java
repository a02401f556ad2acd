/*
 * File and path helpers. They resolve a URI to its parent directory, create directories, delete
 * and rename files, split names from extensions and generate a non-clashing name. They also
 * extract a zip stream into a directory. getDirectoryPath is package-private and is used by
 * CameraUtil before it writes an image. unzip skips any entry whose canonical path falls outside
 * the destination.
 */
package com.samsung.android.aremoji.camera.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    @SuppressLint("Range")
    static String getDirectoryPath(Context context, Uri uri) {
        File file = null;
        String filePath;
        if ("content".equals(uri.getScheme()) && "media".equals(uri.getAuthority())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.Files.FileColumns.DATA},
                    null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    file = new File(filePath);
                }
            }
        } else {
            file = new File(uri.getPath());
        }
        if (file != null) {
            return file.getParent();
        }
        Log.e("FileUtil", "getDirectoryPath : failed to get directory path");
        return null;
    }

    private static String getFileExtension(String fileName) {
        // The extension includes the dot: "a.tar.gz" gives ".gz", and a name with no dot gives "".
        int lastIndexOfDot = fileName.lastIndexOf('.');
        return (lastIndexOfDot != -1) ? fileName.substring(lastIndexOfDot) : "";
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        boolean isDeleted = file.delete();
        if (!isDeleted) {
            Log.e("FileUtil", "deleteFile: failed to delete file!");
            return false;
        }
        return true;
    }

    public static String getFileNameWithoutExtension(String fileName) {
        // "a.tar.gz" gives "a.tar", and ".hidden" gives "".
        int lastIndexOfDot = fileName.lastIndexOf('.');
        return (lastIndexOfDot != -1) ? fileName.substring(0, lastIndexOfDot) : fileName;
    }

    public static boolean makeDirectory(String directoryPath) {
        if (directoryPath == null) {
            return false;
        }
        File dir = new File(directoryPath);
        // Returns false both when the directory already exists and when creating it fails.
        return !dir.exists() && dir.mkdirs();
    }

    /**
     * Example: if "img.jpg" exists, tries "img(0).jpg", then "img(1).jpg", and so on. Each
     * candidate is built from the original name, so suffixes do not pile up. Only the name is
     * returned, not the full path.
     */
    public static String regenerateFileNameIfExists(String dirPath, String fileName) {
        String path = dirPath + "/" + fileName;
        File file = new File(path);
        String tmpName = fileName;
        int suffix = 0;
        while (file.exists()) {
            tmpName = getFileNameWithoutExtension(fileName) + "(" + suffix + ")" + getFileExtension(fileName);
            path = dirPath + "/" + tmpName;
            Log.d("FileUtil", "New file name created : " + tmpName);
            file = new File(path);
            suffix++;
        }
        return tmpName;
    }


    public static boolean renameFile(String mSrcFile, String mDestFile) {
        Log.v("FileUtil", "mDestFile : " + mDestFile);
        Log.v("FileUtil", "mSrcFile : " + mSrcFile);
        if (mDestFile != null && mSrcFile != null) {
            // The result is File.renameTo's; a null source or destination returns false without
            // touching the filesystem.
            return new File(mSrcFile).renameTo(new File(mDestFile));
        }
        return false;
    }


    /**
     * The destination is created if missing. Entries are extracted one after another with a single
     * reused 100 KB buffer.
     */
    public static void unzip(InputStream inputStream, File destination) {
        if (destination == null) {
            Log.e("FileUtil", "unzip: parameter destination is null");
            return;
        }
        Log.d("FileUtil", "======= [Start] unzip - inputStream : "
                + inputStream + ", destination : " + destination + " =======");

        long start = System.currentTimeMillis();
        if (!destination.exists()) {
            if (!destination.mkdirs()) {
                Log.e("FileUtil", "unzip: directory was not created");
                return;
            }
        }

        final int bufSize = 100 * 1024;
        byte[] buf = new byte[bufSize];
        try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
            ZipEntry entry = zipInputStream.getNextEntry();
            while (entry != null) {
                // Directory entries are not created themselves; folders come from the parent paths
                // of file entries.
                if (entry.isDirectory()) {
                    entry = zipInputStream.getNextEntry();
                } else {
                    // Entry names are treated as relative paths, so a name like "../x" resolves
                    // outside the destination and is rejected just below.
                    File outputFile = new File(destination, entry.getName());
                    // Skip entries whose path would escape the destination directory
                    if (!outputFile.getCanonicalPath().startsWith(destination.getCanonicalPath() + File.separator)) {
                        Log.e("FileUtil", "unzip: entry is outside of the destination directory");
                        zipInputStream.closeEntry();
                        entry = zipInputStream.getNextEntry();
                        continue;
                    }
                    File parentDir = new File(outputFile.getParent());
                    if (!parentDir.exists()) {
                        // Failing to create a parent stops the whole extraction; files already
                        // written stay in place, and try-with-resources closes the zip stream.
                        if (!parentDir.mkdirs()) {
                            Log.e("FileUtil", "unzip: directory was not created");
                            return;
                        }
                    }

                    // An existing file at the output path is overwritten.
                    try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                        int len;
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry.
                        while ((len = zipInputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, len); // write buf to outpustream
                        }
                    }
                    zipInputStream.closeEntry();
                    entry = zipInputStream.getNextEntry();
                }
            }
        } catch (IOException e) {
            // Any IOException is logged and rethrown as a RuntimeException without a cause,
            // leaving a partial extraction behind.
            Log.e("FileUtil", "Unzip error - IOException occurred : " + e.getMessage());
            throw new RuntimeException();
        }
        Log.d("FileUtil", "======= [End] unzip - time : " + (System.currentTimeMillis() - start) + "ms =======");
    }
}
