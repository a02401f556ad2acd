/*
 * Static helpers for the camera code's file handling: parsing names and extensions, creating files
 * and directories with owner/group-only POSIX permissions, recursive deletion, writing debug
 * dumps, and copying buffers or files to content URIs. Root secure paths are fixed once at class
 * load from the current user, and the permission sets are shared by every creation helper.
 * Creation helpers create first and then apply permissions, logging but never propagating a
 * permission failure. Dump helpers first make the dump directory, and the dumpImageIfEnabled
 * family writes only when the capture-dump debug value is "T" or "t". Write helpers report failure
 * by logging and returning false or null; the URI helpers throw.
 */
package com.samsung.android.camera.core2.util;

import android.content.Context;
import android.media.Image;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.samsung.android.camera.core2.exception.InvalidOperationException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class FileUtils {
    /**
     * Chosen once in the static block below: the maintenance root when the current user equals
     * MAINTENANCE_MODE_USER, otherwise the normal root.
     */
    public static final String ROOT_SECURE_DIRECTORY_PATH;
    private static final String DUMP_DIRECTORY = "/data/user/0/com.sec.android.app.camera/files/.dump";
    private static final int MAINTENANCE_MODE_USER = 77;
    private static final String DATA_SEC = "/data/sec";
    private static final String DATA_SEC_MAINTENANCE = "/data/sec_maintenance";
    /**
     * Both subdirectory paths derive from ROOT_SECURE_DIRECTORY_PATH, so they follow the same user
     * check; dumpWorkingFolderStatus logs these three paths.
     */
    private static final String SECURE_DBLOG_DIRECTORY_PATH;
    private static final String SECURE_PPP_DIRECTORY_PATH;
    private static final CLog.Tag TAG = new CLog.Tag(FileUtils.class.getSimpleName());
    /**
     * Default sets used by every creation helper here: directories get rwx for owner and group,
     * files rw for owner and group, and others get nothing.
     */
    private static final Set<PosixFilePermission> DIRECTORY_PERMISSION;
    private static final Set<PosixFilePermission> FILE_PERMISSION;

    static {
        boolean maintenanceMode = SemWrapper.semGetCurrentUser() == MAINTENANCE_MODE_USER;
        ROOT_SECURE_DIRECTORY_PATH = maintenanceMode ? DATA_SEC_MAINTENANCE : DATA_SEC;
        SECURE_DBLOG_DIRECTORY_PATH = ROOT_SECURE_DIRECTORY_PATH+"/log";
        SECURE_PPP_DIRECTORY_PATH = ROOT_SECURE_DIRECTORY_PATH+"/camera";
    }

    static {
        DIRECTORY_PERMISSION = PosixFilePermissions.fromString("rwxrwx---");
        FILE_PERMISSION = PosixFilePermissions.fromString("rw-rw----");
    }

    /**
     * Extract file name without extension from arbitrary path
     * Return default name if it doesn't have extension
     */
    public static String getFileName(Path path, String... defaultName) {
        // Only the last path element is examined, so dots in parent directories never count. pos >
        // 0 means a leading dot is not an extension: "a/b.tar.gz" gives "b.tar", while ".nomedia"
        // falls back to the default.
        String fileName = path.getFileName().toString();
        int pos = fileName.lastIndexOf('.');
        if (pos > 0) {
            return fileName.substring(0, pos);
        }
        return defaultName.length > 0 ? defaultName[0] : "";
    }

    /**
     * Searches the whole path string for the last dot and replaces everything after it, so the
     * path must contain a dot and extension must include its own dot: "/x/a.jpg" with ".heic"
     * gives "/x/a.heic".
     */
    public static Path convertFileExtension(Path path, String extension) {
        String next = path.toString();
        next = next.substring(0, next.lastIndexOf("."));
        next += extension;
        return Paths.get(next);
    }

    /**
     * Convenience and extended wrapper of {@link Files#createDirectories(Path, FileAttribute[])}.
     * It tries to create directory with pre defined access permission.
     * <p> This method is not atomic.
     */
    public static Path createDirectories(Path dir, String... posixPermission) throws IOException {
        // An optional string such as "rwxr-x---" overrides the default set; only the first vararg
        // is read.
        Set<PosixFilePermission> posixFilePermissions = DIRECTORY_PERMISSION;

        if(posixPermission.length > 0) {
            posixFilePermissions = PosixFilePermissions.fromString(posixPermission[0]);
        }

        try {
            // Files.createDirectories does not fail for an existing directory, so permissions are
            // also reapplied to an existing leaf. Only the leaf gets them; intermediate
            // directories keep the file system's defaults.
            Files.createDirectories(dir);
            try {
                Files.setPosixFilePermissions(dir, posixFilePermissions);
            } catch (Exception e) {
                CLog.e(TAG, "createDirectories - setPosixFilePermissions is failed. Ignorable: " + e);
            }
        } catch (FileAlreadyExistsException e) { // ignore always
        } catch (Exception e) {
            CLog.e(TAG, "createFile is failed : " + e);
            throw e;
        }
        return dir;
    }

    /**
     * Convenience wrapper of {@link Files#createFile(Path, FileAttribute[])}.
     * It tries to create File with pre defined access permission.
     * <p> This method is not atomic.
     */
    public static Path createFile(Path path, String... posixPermission) throws IOException {
        // Same override rule as createDirectories: the first vararg, if any, replaces
        // FILE_PERMISSION.
        Set<PosixFilePermission> posixFilePermissions = FILE_PERMISSION;

        if(posixPermission.length > 0) {
            posixFilePermissions = PosixFilePermissions.fromString(posixPermission[0]);
        }

        try {
            Files.createFile(path);
            try {
                Files.setPosixFilePermissions(path, posixFilePermissions);
            } catch (Exception e) {
                CLog.e(TAG, "createFile - setPosixFilePermissions is failed. Ignorable: " + e);
            }
        } catch (FileAlreadyExistsException e) { // ignore always
        } catch (Exception e) {
            CLog.e(TAG, "createFile is failed : " + e);
            throw e;
        }
        return path;
    }

    /**
     * Convenience helper to extract extension from arbitrary path.
     * <p.
     *     <pre>
     *         ABC/DEF.ghi  ==> return ".ghi"
     *         ABC.de/f.ghi ==> return ".ghi"
     *         ABC/DEF      ==> return "."
     *     </pre>
     * </p>
     */
    public static String getFileExtension(Path path) {
        String fileName = path.getFileName().toString();

        // Unlike getFileName, a leading dot counts here, so ".nomedia" returns ".nomedia".
        int pos = fileName.lastIndexOf('.');

        if (pos >= 0) {
            return fileName.substring(pos);
        }
        return ".";
    }

    /**
     * Recursively deletes everything in directory.
     *
     * @param skipRoot if true, the root directory itself is kept
     */
    public static void deleteDirectory(Path directory, Boolean... skipRoot) {
        try {
            // A missing path or a plain file is silently ignored.
            if (!Files.exists(directory) || !Files.isDirectory(directory)) {
                return;
            }
        } catch (SecurityException e) {
            CLog.w(TAG, "deleteDirectory is failed : " + e);
            return;
        }

        // Files.walk yields the start directory first, which is why skip(1) is enough to keep the
        // root.
        try (Stream<Path> walk = Files.walk(directory)) {
            Stream<Path> targets = walk;
            if (skipRoot.length > 0 && skipRoot[0]) {
                targets = walk.skip(1);
            }
            // Reverse path order puts "a/b/c" before "a/b", so children are deleted before their
            // parents. A failed child is only logged by deleteFiles, after which its parent's
            // deletion also fails and is logged, and the walk continues.
            targets.sorted(Comparator.reverseOrder())
                    .forEach(path -> deleteFiles(path));
        } catch (IOException e) {
            CLog.w(TAG, "deleteDirectory is failed : " + e);
        }
    }

    public static void deleteFiles(Path... filesToBeDeleted) {
        // Null entries are skipped, and each failure is logged without stopping the remaining
        // deletions.
        for (Path pathToBeDeleted : filesToBeDeleted) {
            if (pathToBeDeleted != null) {
                try {
                    Files.deleteIfExists(pathToBeDeleted);
                } catch (Exception e) {
                    CLog.w(TAG, "deleteFiles is failed : " + e);
                }
            }
        }
    }

    private static void dumpFileStatusInternal(Path path) {
        ConditionChecker.checkNotNull(path);

        try {
            // Get POSIX attribute view, for POSIX-compliant file systems.
            PosixFileAttributeView posixFileAttributeView = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            // Get ACL attribute view, for non-POSIX ACL file systems.
            AclFileAttributeView aclFileAttributeView = Files.getFileAttributeView(path, AclFileAttributeView.class);

            Optional.ofNullable(posixFileAttributeView)
                .ifPresent(view -> {
                    try {
                        PosixFileAttributes attributes = view.readAttributes();
                        Set<PosixFilePermission> permissions = attributes.permissions();
                        // Logs one line as "<absolute path> owner:group rwxrwx---".
                        CLog.i(TAG, path.toAbsolutePath().toString() +
                            " " + attributes.owner().getName() +
                            ":" + attributes.group().getName() +
                            " " + PosixFilePermissions.toString(permissions));
                    } catch (IOException e) {
                        CLog.e(TAG, "Fail to acquire POSIX attribute for "+path.toAbsolutePath().toString() + e);
                    }
                });

            Optional.ofNullable(aclFileAttributeView)
                .ifPresent(view -> {
                    try {
                        List<AclEntry> entries = view.getAcl();
                        for(AclEntry e : entries) {
                            CLog.i(TAG, e.toString());
                        }
                    } catch (IOException e) {
                        CLog.e(TAG, "Fail to acquire ACL attribute for "+path.toAbsolutePath().toString() + e);
                    }
                });
        } catch (Exception e) {
            // Every failure is logged; nothing is thrown to the caller.
            CLog.e(TAG, "Fail to query attribute of "+path+ ", "+e);
        }
    }

    /**
     * Dump current filesystem accessibility status of secure working directory to logcat.
     *
     * <ul>
     *     <li>permission of file(POSIX attribute)</li>
     *     <li>Access control list (Access control list attribute)</li>
     * </ul>
     */
    public static void dumpWorkingFolderStatus() {
        CLog.i(TAG, "Dump internal working folder status...");
        dumpFileStatusInternal(Paths.get(ROOT_SECURE_DIRECTORY_PATH));
        dumpFileStatusInternal(Paths.get(SECURE_DBLOG_DIRECTORY_PATH));
        dumpFileStatusInternal(Paths.get(SECURE_PPP_DIRECTORY_PATH));
    }

    public static boolean makeDirectory(String dirPath) {
        if (dirPath == null) {
            return false;
        }
        boolean result = true;
        File dir = new File(dirPath);
        // result is assigned only when the path does not exist yet. An existing path, even a plain
        // file, returns true, and permissions are applied only to a newly created leaf directory.
        if (!dir.exists() && (result = dir.mkdirs())) {
            try {
                Files.setPosixFilePermissions(dir.toPath(), DIRECTORY_PERMISSION);
            } catch (Exception e) {
                CLog.e(TAG, "makeDirectory - setPosixFilePermissions is failed. Ignorable: "+e);
            }
        }
        return result;
    }

    public static boolean isDumpPreviewImageEnabled() {
        String value = DebugUtils.DebugMode.CAMERA_PREVIEW_DUMP.getDebugValue();
        // Only "T" or "t" enable the dump; any other value, such as "true", disables it.
        return (value.equals("T") || value.equals("t"));
    }

    public static boolean isDumpCaptureImageEnabled() {
        String value = DebugUtils.DebugMode.CAMERA_CAPTURE_DUMP.getDebugValue();
        return (value.equals("T") || value.equals("t"));
    }

    public static String extractFileExtension(String fileName) {
        // The result includes the dot; a name without a dot makes substring throw.
        return fileName.substring(fileName.lastIndexOf("."));
    }

    public static String getFileExtension(String fileName) {
        // Returns the input unchanged when there is no dot, so "abc" gives "abc" rather than an
        // empty string.
        int lastDot = fileName.lastIndexOf('.');
        if (lastDot != -1) {
            fileName = fileName.substring(lastDot);
        }
        return fileName;
    }

    public static String getFileNameWithoutExtension(String filePath) {
        // The last dot anywhere in the string is used, including one in a directory part.
        int lastDot = filePath.lastIndexOf('.');
        if (lastDot != -1) {
            filePath = filePath.substring(0, lastDot);
        }
        return filePath;
    }

    //ToDo : guarantee that this execute doesn't invoke any other error (file permission)
    public static String regenerateFileNameIfExists(String path) {
        // Expects path to contain "/"; the part after the last one is the name that gets numbered.
        int index = path.lastIndexOf("/");
        String basePath = path.substring(0, index);
        String fileName = path.substring(index + 1);
        CLog.d(TAG, "regenerateFileNameIfExists : directory : " + basePath + ", fileName : " + fileName);
        File checker = new File(path);
        int i = 0;
        // Counts up from 0 until a free name is found: if "/a/img.jpg" and "/a/img(0).jpg" exist,
        // it returns "/a/img(1).jpg". It only checks for existence and creates nothing, so another
        // writer can still take the name before the caller creates it.
        while (checker.exists()) {
            String newFileName = getFileNameWithoutExtension(fileName) + "(" + i + ")" + getFileExtension(fileName);
            path = basePath + "/" + newFileName;
            CLog.i(TAG, "New file name created : " + newFileName);
            checker = new File(path);
            i++;
        }
        return path;
    }

    public static Path regeneratePathIfExistsAndCreate(Path path, String... posixPermission) throws Exception {
        CLog.i(TAG, "regeneratePathIfExistsAndCreate");

        // filename and extension come from the original path and are reused for every candidate,
        // so numbers do not accumulate as in "img(0)(1)".
        String filename = FileUtils.getFileName(path);
        String extension = FileUtils.getFileExtension(path);

        Set<PosixFilePermission> posixFilePermissions = FILE_PERMISSION;

        if(posixPermission.length > 0) {
            posixFilePermissions = PosixFilePermissions.fromString(posixPermission[0]);
        }

        int limit = 1000;
        int i = 0;

        // Files.createFile fails atomically on an existing file, so the name is claimed without
        // the check-then-create gap of regenerateFileNameIfExists.
        do {
            try {
                Files.createFile(path);
                try {
                    Files.setPosixFilePermissions(path, posixFilePermissions);
                } catch (Exception e) {
                    CLog.e(TAG, "regeneratePathIfExistsAndCreate - setPosixFilePermissions is failed. Ignorable: " + e);
                }
                return path;
            } catch (FileAlreadyExistsException e) {
                // try the next candidate name
            } catch (Exception e) {
                CLog.e(TAG, "regeneratePathIfExistsAndCreate is failed : " + e);
                throw e;
            }
            // Candidates are "<name>(i)<ext>", for example "img.jpg", then "img(0).jpg",
            // "img(1).jpg", and so on. With limit 1000 the original plus "(0)" to "(998)" are
            // tried, 1000 attempts in all, before giving up.
            path = path.getParent().resolve(String.format(Locale.UK, "%s(%d)%s", filename, i, extension));
        } while (++i < limit);

        CLog.e(TAG, "regeneratePathIfExistsAndCreate is failed : regenerating path exceed limit");
        throw new Exception("regenerating path exceed limit");
    }

    public static void dumpToFile(DirectBuffer buffer, String fileName) {
        if (buffer == null || fileName == null) {
            return;
        }

        // The directory result is ignored; a failure surfaces later as a logged write error.
        makeDirectory(DUMP_DIRECTORY);
        // Only this overload avoids overwriting an earlier dump; the other dumpToFile overloads
        // overwrite a file of the same name.
        String regenFileName = regenerateFileName(DUMP_DIRECTORY, fileName);
        File file = new File(DUMP_DIRECTORY, regenFileName);
        try {
            buffer.get(file);
        } catch (Exception e) {
            CLog.e(TAG, "dumpToFile fail - " + e);
        }
    }

    public static void dumpToFile(ByteBuffer buffer, String fileName) {
        if (buffer == null || fileName == null) {
            return;
        }

        makeDirectory(DUMP_DIRECTORY);
        File file = new File(DUMP_DIRECTORY, fileName);
        try (FileOutputStream fos = new FileOutputStream(file);
             FileChannel channel = fos.getChannel()) {
            // Writes from the buffer's current position, so the caller decides which bytes get
            // dumped. The position is left advanced afterwards.
            channel.write(buffer);
        } catch (IOException e) {
            CLog.e(TAG, "dumpToFile fail - " + e);
        }
    }

    public static void dumpToFile(byte[] buffer, String fileName) {
        if (buffer == null || fileName == null) {
            return;
        }

        makeDirectory(DUMP_DIRECTORY);
        File file = new File(DUMP_DIRECTORY, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(buffer);
        } catch (IOException e) {
            CLog.e(TAG, "dumpToFile fail - " + e);
        }
    }

    public static void dumpStringToFile(String content, String fileName, boolean append) {
        if (content == null || fileName == null) {
            return;
        }

        makeDirectory(DUMP_DIRECTORY);
        File file = new File(DUMP_DIRECTORY, fileName);
        // append true adds to an existing file instead of truncating it; text is written as UTF-8.
        try (FileOutputStream fos = new FileOutputStream(file, append);
             OutputStreamWriter writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
            writer.write(content);
        } catch (Exception e) {
            CLog.e(TAG, "dumpStringToFile fail - " + e);
        }
    }

    private static String regenerateFileName(String directory, String fileName) {
        String path = directory + "/" + fileName;
        File checker = new File(path);
        // The counter is inserted before the last underscore: with "cap_4000x3000_123.jpg" taken,
        // the next name is "cap_4000x3000(0)_123.jpg". A clashing name must contain '_'. Names
        // built by dumpImageIfEnabled always have one.
        int fileNameIndex = fileName.lastIndexOf('_');
        String newFileName = fileName;
        int i = 0;
        while (checker.exists()) {
            newFileName = fileName.substring(0, fileNameIndex) + "(" + i + ")" + fileName.substring(fileNameIndex);
            path = directory + "/" + newFileName;
            checker = new File(path);
            i++;
        }
        return newFileName;
    }

    public static boolean saveToFile(Image image, File dstFile) {
        if (image == null || dstFile == null) {
            return false;
        }
        ByteBuffer buffer = NativeUtils.getByteBufferfromImage(image);

        try (FileOutputStream fos = new FileOutputStream(dstFile); FileChannel channel = fos.getChannel()) {
            // Rewinds so the whole buffer is written from position 0, whatever the buffer's
            // position was before.
            buffer.rewind();
            channel.write(buffer);
            return true;
        } catch (IOException e) {
            CLog.e(TAG, "saveToFile fail - " + e);
            return false;
        }
    }

    public static File createFile(File file) {
        // Defaults to overwriting: an existing file is deleted and recreated empty.
        return createFile(file, true);
    }

    public static File createFile(File file, boolean needOverwrite) {
        if (file == null) {
            return null;
        }

        try {
            // When the file exists and needOverwrite is false, the else branch runs. createNewFile
            // then returns false and the existing content is kept and returned.
            if (file.exists() && needOverwrite) {
                file.delete();
            } else {
                File parentDir = file.getParentFile();
                if (parentDir == null) {
                    CLog.e(TAG, "createFile fail - can't find parentDir");
                    return null;
                }
                if (!parentDir.exists()) {
                    // mkdirs may create several levels, but permissions below are applied only to
                    // the immediate parent.
                    if (!parentDir.mkdirs()) {
                        CLog.e(TAG, "createFile fail - can't create parentDir");
                        return null;
                    } else {
                        try {
                            Files.setPosixFilePermissions(parentDir.toPath(), DIRECTORY_PERMISSION);
                        } catch (Exception e) {
                            CLog.e(TAG, "createFile - setPosixFilePermissions is failed. Ignorable: "+e);
                        }
                    }
                }
            }

            // Permissions are set only when createNewFile actually created the file, so a file
            // kept under needOverwrite false keeps its old permissions.
            if(file.createNewFile()) {
                try {
                    Files.setPosixFilePermissions(file.toPath(), FILE_PERMISSION);
                } catch (Exception e) {
                    CLog.e(TAG, "createFile - setPosixFilePermissions is failed. Ignorable: "+e);
                }
            }

            // Any exception, for example from createNewFile, yields null instead of being thrown.
            return file;
        } catch (Exception e) {
            CLog.e(TAG, "createFile fail - " + e);
            return null;
        }
    }

    public static boolean saveToFile(DirectBuffer buffer, File dstFile) {
        if (buffer == null || dstFile == null) {
            return false;
        }

        try {
            buffer.get(dstFile);
            return true;
        } catch (Exception e) {
            CLog.e(TAG, "saveToFile fail - " + e);
            return false;
        }
    }

    public static boolean saveToFile(byte[] buffer, File dstFile) {
        if (buffer == null || dstFile == null) {
            return false;
        }

        try (FileOutputStream fos = new FileOutputStream(dstFile)) {
            fos.write(buffer);
            return true;
        } catch (IOException e) {
            CLog.e(TAG, "saveToFile fail - " + e);
            return false;
        }
    }

    public static void dumpImageIfEnabled(ImageBuffer buffer, String prefix) {
        if (isDumpCaptureImageEnabled() && buffer != null) {
            ImageInfo info = buffer.getImageInfo();
            // Builds "prefix_size_timestamp.ext": prefix "cap", a 4000x3000 size and timestamp 123
            // with JPEG give "cap_4000x3000_123.jpg".
            dumpToFile(buffer, String.format(Locale.UK, "%s_%s_%d.%s", prefix,
                    getSizeString(info.getSize()),
                    info.getTimestamp(),
                    getImageFileExtension(info.getFormat())));
            // Resets the buffer position after the dump so later readers start from the beginning.
            buffer.rewind();
        }
    }

    public static void dumpImageIfEnabled(DirectBuffer buffer, String prefix, ImageInfo info) {
        if (isDumpCaptureImageEnabled()) {
            // This overload maps only JPEG to "jpg"; every other format, including HEIC or raw, is
            // named "nv21".
            dumpToFile((DirectBuffer) buffer, String.format(Locale.UK, "%s_%s_%d.%s", prefix,
                    getSizeString(info.getSize()),
                    info.getTimestamp(),
                    (info.getFormat() == ImgFormat.JPEG) ? "jpg" : "nv21"));
        }
    }

    public static void dumpImageIfEnabled(ByteBuffer buffer, String prefix, ImageInfo info) {
        if (isDumpCaptureImageEnabled()) {
            // The extension is always "nv21" here, whatever the format in info.
            dumpToFile(buffer, String.format(Locale.UK, "%s_%s_%d.nv21", prefix,
                    getSizeString(info.getSize()),
                    info.getTimestamp()));
        }
    }

    public static void dumpImageIfEnabled(byte[] buffer, String prefix, ImageInfo info) {
        if (isDumpCaptureImageEnabled()) {
            dumpToFile(buffer, String.format(Locale.UK, "%s_%s_%d.%s", prefix,
                    getSizeString(info.getSize()),
                    info.getTimestamp(),
                    (info.getFormat() == ImgFormat.JPEG) ? "jpg" : "nv21"));
        }
    }

    /**
     * Unlisted formats fall back to "jpg", the same as JPEG.
     */
    public static String getImageFileExtension(ImgFormat format) {
        String extension = "jpg";
        switch (format) {
            case YUV_420_888:
            case NV21:
                extension = "nv21";
                break;
            case HEIC:
                extension = "heic";
                break;
            case RAW_SENSOR:
            case RAW10:
                extension = "raw";
                break;
            case JPEG:
            default:
                break;
        }
        return extension;
    }

    private static String getSizeString(android.util.Size size) {
        // A null size becomes "", which leaves a double underscore in dump names, such as
        // "cap__123.jpg".
        return Optional.ofNullable(size)
                .map(android.util.Size::toString)
                .orElse("");
    }

    public static boolean saveFromImageBufferToUri(Context context, BufferBase imageBuffer, Uri dstUri) {
        CLog.i(TAG, "saveFromImageBufferToUri");
        // The descriptor is opened read-write and closed by try-with-resources after the write.
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(dstUri, "rw")) {
            imageBuffer.rewind();
            imageBuffer.get(parcelFileDescriptor);
        } catch (NullPointerException illegalArgumentException) {
            throw new IllegalArgumentException("dst file is invalid - " + illegalArgumentException);
        } catch (IOException ioException) {
            throw new InvalidOperationException("writing data to dst file is fail - " + ioException);
        }
        return true;
    }

    public static boolean saveFromFileToUri(Context context, Path filePath, Uri dstUri) {
        CLog.i(TAG, "saveFromFileToUri");
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(dstUri, "rw")) {
            // openFileDescriptor may return null, so that case is checked explicitly before a
            // stream is built on it.
            if (parcelFileDescriptor == null) {
                throw new InvalidOperationException("openFileDescriptor is fail, so parcelFileDescriptor is null");
            }
            try (FileOutputStream fos = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
                // Copies the source file's bytes straight into the URI's descriptor; a missing
                // source file surfaces as an IOException and is reported as
                // InvalidOperationException.
                Files.copy(filePath, fos);
            } catch (FileNotFoundException | NullPointerException | SecurityException illegalArgumentException) {
                throw new IllegalArgumentException("dst file is invalid - " + illegalArgumentException);
            } catch (IOException ioException) {
                throw new InvalidOperationException("writing data to dst file is fail - " + ioException);
            }
        } catch (IOException ioException) {
            throw new InvalidOperationException("openFileDescriptor is fail - " + ioException);
        }
        return true;
    }

}
