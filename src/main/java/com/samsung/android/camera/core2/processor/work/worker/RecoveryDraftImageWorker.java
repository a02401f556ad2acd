/*
 * Recovers pending camera image saves from marker files found at the top level of the secure
 * camera directory, where each marker's name matches a fixed pattern and its contents are
 * '||'-separated URIs and paths. For each marker, the file is locked, read, emptied and deleted,
 * and its fields become a DraftImageFileInfo. The real draft image it names is then written into a
 * new Media DB entry at a refreshed result path, or moved there and scanned, and the secMP row is
 * invalidated when that fails. Real drafts that are not moved are deleted by a daemon Timer after
 * 5 seconds, and their paths are also appended to a list file that the next run of work() reads
 * and deletes before recovery starts. work() returns failure if any marker fails or the work is
 * stopped.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.container.DraftImageFileInfo;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.MutableReference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WorkManager entry point; all of the behaviour lives in the nested Logic instance handed to the
 * superclass.
 */
public class RecoveryDraftImageWorker extends PostProcessorWorker {
    private final static CLog.Tag TAG = new CLog.Tag("RecoveryDFTImgWorker");

    /**
     * Each worker instance builds its own Logic, so the Timer and the list-file writer are never
     * shared between runs.
     */
    public RecoveryDraftImageWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams, new Logic(context));
    }

    @Override
    protected CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Holds the recovery steps; work() is the only public entry and fixes their order.
     */
    public static class Logic extends PostProcessorWorker.Logic {
        private final static CLog.Tag TAG = new CLog.Tag("RecoveryDFTImgWorker.Logic");

        /**
         * Root that is scanned for markers; the recovery step also compares DB data paths against
         * it to tell unfinished images from finished ones.
         */
        private final static Path SECURE_DIRECTORY_CAMERA_PATH = Paths.get(FileUtils.ROOT_SECURE_DIRECTORY_PATH + "/camera");
        /**
         * Delay before a scheduled real-draft delete; work() uses it plus 1 ms to cancel the timer
         * after those deletes.
         */
        private final static int REAL_DRAFT_IMAGE_DELETE_DELAY_MILLIS = 5000;
        /**
         * Newline-separated list of real draft paths scheduled for deletion, read back and removed
         * at the start of the next run.
         */
        private final static Path DEAD_REAL_DRAFT_IMAGE_PATHS_FILE_PATH = SECURE_DIRECTORY_CAMERA_PATH.resolve("dead_real_draft_image_paths.txt");

        /**
         * Matches file names that start with the fixed prefix in the pattern and end in .jpg or
         * .jpeg; only the file name is tested, not the full path.
         */
        private final PathMatcher mFakeDraftImageFileMatcher = FileSystems.getDefault().getPathMatcher("regex:^(!@#\\$%\\^).+\\.(jpg|jpeg)$");
        /**
         * Daemon timer, so pending deletes do not keep the process alive.
         */
        private final Timer mTimer = new Timer(true);
        /**
         * Opened lazily by removeRealDraftImage and closed, then set to null, at the end of
         * recoveryDraftImageFiles.
         */
        private BufferedWriter mDeadRealDraftImagePathsFileWriter;

        public Logic(@NonNull Context context) {
            super(context);
        }

        /**
         * Closing flushes the buffered paths to the list file; resetting to null lets a later call
         * reopen it.
         */
        private void closeDeadRealDraftImagePathsFileWriter() {
            try {
                if (mDeadRealDraftImagePathsFileWriter != null) {
                    mDeadRealDraftImagePathsFileWriter.close();
                    mDeadRealDraftImagePathsFileWriter = null;
                }
            } catch (IOException e) {
                PLog.e(TAG, "closeDeadRealDraftImagePathsFileWriter is failed : " + e);
            }
        }

        /**
         * Marks the secMP row as non-media instead of deleting it; the core2 row is removed only
         * after that update succeeds.
         */
        private void invalidateDraftImageFromSecMPDB(@NonNull Uri secMPUri, @Nullable Uri core2Uri) {
            ContentValues values = new ContentValues();
            // MEDIA_TYPE "0" takes the row out of media type queries while keeping it in the files
            // table.
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, "0");
            if (PostProcessDBHelper.updateToDB(getApplicationContext(), secMPUri, values)) {
                // A null core2Uri skips the delete.
                Optional.ofNullable(core2Uri).ifPresent(uri -> PostProcessDBHelper.deleteToDB(getApplicationContext(), uri));
            } else {
                PLog.i(TAG, "invalidateDraftImageFromSecMPDB is failed : updating secMPUri(%s) is failed", secMPUri);
            }
        }

        /**
         * Used after a Media DB row was inserted but the data copy or DB updates failed, so no
         * empty entry remains.
         */
        private void invalidateResultImageFromMPDB(@NonNull Uri mpUri) {
            PostProcessDBHelper.deleteToDB(getApplicationContext(), mpUri);
        }

        /**
         * Errors are only logged; callers set isMoveAttempted before calling, so the draft is not
         * also scheduled for deletion even when the move fails.
         */
        private void moveDraftImageFileToResultFilePathAndScan(@NonNull Path sourcePath, @NonNull Path targetPath) {
            try {
                // REPLACE_EXISTING overwrites whatever is at the target; the refreshed target path
                // is chosen by regenerateFileNameIfExists beforehand.
                Files.move(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
                // The scan runs asynchronously; the callback only logs the path and the URI
                // assigned to it.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{targetPath.toString()}, null, (path, uri) -> PLog.i(TAG, path + " - " + uri + " was scanned successfully."));
            } catch (Exception e) {
                PLog.e(TAG, "moveDraftImageFileToResultPathAndScan is failed : " + e);
            }
        }

        /**
         * Decodes the whole backing array as UTF-8; field 1 is not read.
         */
        private @Nullable DraftImageFileInfo parseFakeDraftImageFileContents(@NonNull Path fakeDraftImageFilePath, @NonNull ByteBuffer byteBuffer) {
            String rawString = new String(byteBuffer.array(), StandardCharsets.UTF_8);
            String[] contents;
            try {
                // Example: "a||b||c||d||e" splits into five fields, giving secMP a, real draft c,
                // result d, core2 e and no shared URI.
                contents = rawString.split("\\|\\|");
                // Fields 0, 2 and 3 are mandatory; 4 and 5 are optional and read only when
                // present.
                if (contents.length < 4) {
                    PLog.e(TAG, "parseDraftImageFileContents is failed : raw string(%s) has a invalid form, contents length %d is less than 4", rawString, contents.length);
                    return null;
                }
            } catch (Exception e) {
                PLog.e(TAG, "parseDraftImageFileContents is failed : raw string(%s) has a invalid form, %s", rawString, e);
                return null;
            }
            // Uri.parse does not validate, so only the two path fields can fail here.
            Uri secMPUri = Uri.parse(contents[0]);
            Path realDraftImageFilePath;
            try {
                // An invalid draft path returns before any file is touched.
                realDraftImageFilePath = Paths.get(contents[2]);
            } catch (InvalidPathException e) {
                PLog.e(TAG, "parseDraftImageFileContents is failed : can't get realDraftImageFile path, %s", e);
                return null;
            }
            Path resultImageFilePath;
            try {
                resultImageFilePath = Paths.get(contents[3]);
            } catch (InvalidPathException e) {
                PLog.e(TAG, "parseDraftImageFileContents is failed : can't get resultImageFile path, %s", e);
                // Without a usable result path the real draft can never be recovered, so it is
                // deleted right away.
                FileUtils.deleteFiles(realDraftImageFilePath);
                return null;
            }
            // Shorter records leave core2Uri and sharedUri null, which callers must accept.
            Uri core2Uri = contents.length > 4 ? Uri.parse(contents[4]) : null;
            Uri sharedUri = contents.length > 5 ? Uri.parse(contents[5]) : null;

            return new DraftImageFileInfo(secMPUri, core2Uri, sharedUri,
                    realDraftImageFilePath, fakeDraftImageFilePath, resultImageFilePath);
        }

        /**
         * Reads the marker's bytes and then removes the marker, so each marker is processed at
         * most once.
         */
        private @Nullable ByteBuffer readAndRemoveFakeDraftImageFile(@NonNull Path fakeDraftImagePath) {
            boolean isLocked = false;
            // Opening with WRITE is needed both for the exclusive tryLock and for the truncate
            // below.
            try (FileChannel fileChannel = FileChannel
                    .open(fakeDraftImagePath, StandardOpenOption.READ, StandardOpenOption.WRITE);
                    FileLock fileLock = fileChannel.tryLock()) {
                // tryLock returns null if another holder has the lock; the marker is then left in
                // place for a later run.
                isLocked = fileLock != null;
                if (!isLocked) {
                    PLog.w(TAG, "readAndRemoveFakeDraftImageFile is failed : trying fileLock is failed for %s", fakeDraftImagePath);
                    return null;
                }

                if (fileChannel.size() < 1) {
                    PLog.e(TAG, "readAndRemoveFakeDraftImageFile is failed : file size is zero");
                    return null;
                }

                // The buffer is sized to the whole file so it can be filled in one pass.
                ByteBuffer byteBuffer = ByteBuffer.allocate((int) fileChannel.size());
                int readByte = fileChannel.read(byteBuffer);
                // read returns 0 once the buffer is full and -1 at end of file, so the loop ends
                // in either case.
                while (readByte > 0) {
                    readByte = fileChannel.read(byteBuffer);
                }
                // Resets the position, although the parser reads array() directly and is not
                // affected by it.
                byteBuffer.rewind();
                // Empties the marker even if the delete in finally fails, so its contents cannot
                // be used again.
                fileChannel.truncate(0);

                return byteBuffer;
            } catch (Exception e) {
                PLog.e(TAG, "readAndRemoveFakeDraftImageFile is failed : " + e);
            } finally {
                // Runs after the channel and lock are closed; once locked, the marker is deleted
                // even on zero size or a read error.
                if (isLocked) {
                    FileUtils.deleteFiles(fakeDraftImagePath);
                }
            }
            return null;
        }

        /**
         * Returns true when no recovery is needed, either because the DB row has no data path or
         * because the path is already outside the secure camera directory. Unless a move of the
         * draft to the result path was attempted, finally schedules the real draft for removal.
         */
        private boolean recoveryAndRemoveDraftImageFile(@NonNull DraftImageFileInfo fileInfo) {
            PLog.i(TAG, "recoveryAndRemoveDraftImageFile E");
            // Set before every move call; it decides in finally whether the real draft is
            // scheduled for deletion.
            boolean isMoveAttempted = false;
            try {
                // Check secMP DB
                if (fileInfo.secMPUri != null) {
                    // A null data path means the row exists without a file path, so there is
                    // nothing to recover into.
                    Path dataPath = PostProcessDBHelper.getDataPathFromDB(getApplicationContext(), fileInfo.secMPUri);
                    if (dataPath == null) {
                        PLog.i(TAG, "recoveryAndRemoveDraftImageFile : skip recovery, resultImageFile(%s) was already removed", fileInfo.resultImageFilePath);
                        return true;
                    }

                    // Path.startsWith compares whole name elements, so a sibling directory whose
                    // name merely begins with "camera" does not match.
                    if (!dataPath.startsWith(SECURE_DIRECTORY_CAMERA_PATH)) {
                        PLog.i(TAG, "recoveryAndRemoveDraftImageFile : skip recovery, completed resultImageFile(%s)", dataPath);
                        return true;
                    }
                }

                // Check realDraftImage
                try {
                    // A missing file makes Files.size throw, which invalidates the DB row; an
                    // empty file returns false without touching the DB.
                    if (Files.size(fileInfo.realDraftImageFilePath) < 1) {
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : invalid realDraftImageFile(%s), file size is less than 1", fileInfo.realDraftImageFilePath);
                        return false;
                    }
                } catch (Exception e) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : invalid realDraftImageFile(%s), %s", fileInfo.realDraftImageFilePath, e);
                    // On the throw path the real draft still gets scheduled for deletion, because
                    // no move was attempted.
                    if (fileInfo.secMPUri != null) {
                        invalidateDraftImageFromSecMPDB(fileInfo.secMPUri, fileInfo.core2Uri);
                    } else {
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : secMPUri is null");
                    }
                    return false;
                }

                // Without secMPUri, only move the draft image to the result path and scan it
                if (fileInfo.secMPUri == null) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : secMPUri is null");
                    // The result path is refreshed even without DB data, so the move does not
                    // replace an existing result file.
                    Path refreshedResultImageFilePath = refreshResultImageFilePath(fileInfo.realDraftImageFilePath, fileInfo.resultImageFilePath);
                    if (refreshedResultImageFilePath != null) {
                        // Marked only when a target exists; otherwise the real draft falls through
                        // to scheduled deletion.
                        isMoveAttempted = true;
                        moveDraftImageFileToResultFilePathAndScan(fileInfo.realDraftImageFilePath, refreshedResultImageFilePath);
                    } else {
                        PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : can't get refreshed resultImageFilePath");
                    }
                    return false;
                }

                // With a secMPUri, a failed refresh invalidates the row instead of moving the
                // file.
                Path refreshedResultImageFilePath = refreshResultImageFilePath(fileInfo.realDraftImageFilePath, fileInfo.resultImageFilePath);
                if (refreshedResultImageFilePath == null) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : can't get refreshed resultImageFilePath");
                    invalidateDraftImageFromSecMPDB(fileInfo.secMPUri, fileInfo.core2Uri);
                    return false;
                }

                ContentValues mpContentValues = new ContentValues();
                // The same file is given as both arguments, so the values describe the refreshed
                // result path.
                PostProcessDBHelper.setContentFileValues(mpContentValues, refreshedResultImageFilePath.toFile(), refreshedResultImageFilePath.toFile(), false);

                // Keeps two instances: the copy goes to the Media DB insert and update, the
                // original to the core2 update.
                ContentValues oldMpContentValues = new ContentValues(mpContentValues);
                // Chooses the external-content URI variant for the SD card or internal storage,
                // based on where the refreshed path lies.
                Uri externalContentUri = PostProcessDBHelper.replacedUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SDCardStorageVolManager.getInstance().isSDCardStoragePath(getApplicationContext(), refreshedResultImageFilePath));
                // The secMPUri is passed along with the new row's values; a null return means no
                // Media DB entry exists.
                Uri mpUri = PostProcessDBHelper.insertMediaDB(getApplicationContext(), oldMpContentValues, externalContentUri, fileInfo.secMPUri);

                if (mpUri == null) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : inserting to Media DB is failed for resultImageFile(%s)", refreshedResultImageFilePath);
                    invalidateDraftImageFromSecMPDB(fileInfo.secMPUri, fileInfo.core2Uri);
                    // With no Media DB row, the file is still kept by moving it to the result path
                    // and letting the media scanner index it.
                    isMoveAttempted = true;
                    moveDraftImageFileToResultFilePathAndScan(fileInfo.realDraftImageFilePath, refreshedResultImageFilePath);
                    return false;
                }

                // Copies the draft bytes into the new Media DB entry, then points the mp and core2
                // rows at it; any failure undoes all three.
                try {
                    FileUtils.saveFromFileToUri(getApplicationContext(), fileInfo.realDraftImageFilePath, mpUri);
                    PostProcessDBHelper.updateMpDB(getApplicationContext(), mpUri, fileInfo.secMPUri, oldMpContentValues);
                    PostProcessDBHelper.updateCore2DB(getApplicationContext(), fileInfo.core2Uri, mpContentValues, mpUri);
                } catch (Exception e) {
                    PLog.e(TAG, "recoveryAndRemoveDraftImageFile is failed : " + e);
                    invalidateDraftImageFromSecMPDB(fileInfo.secMPUri, fileInfo.core2Uri);
                    // Deletes the row inserted above so a half-written entry does not stay in the
                    // Media DB.
                    invalidateResultImageFromMPDB(mpUri);
                    isMoveAttempted = true;
                    moveDraftImageFileToResultFilePathAndScan(fileInfo.realDraftImageFilePath, refreshedResultImageFilePath);
                    return false;
                }

                PLog.i(TAG, "recoveryAndRemoveDraftImageFile : recovery is done for resultImageFile(%s)", refreshedResultImageFilePath);
            } finally {
                // Covers every exit, including the early true returns when no recovery was needed,
                // as long as no move was tried.
                if (!isMoveAttempted) {
                    removeRealDraftImage(fileInfo.realDraftImageFilePath);
                }
                PLog.i(TAG, "recoveryAndRemoveDraftImageFile X");
            }

            return true;
        }

        /**
         * Chains read, parse and recovery; a null or false from any step stops the chain and
         * returns false.
         */
        private boolean recoveryDraftImageFile(@NonNull Path fakeDraftImageFilePath) {
            ByteBuffer byteBuffer = readAndRemoveFakeDraftImageFile(fakeDraftImageFilePath);
            if (byteBuffer == null) {
                PLog.e(TAG, "recoveryDraftImageFile is failed : can't get fakeDraftImageFile data from %s", fakeDraftImageFilePath);
                return false;
            }
            DraftImageFileInfo fileInfo = parseFakeDraftImageFileContents(fakeDraftImageFilePath, byteBuffer);
            if (fileInfo == null) {
                PLog.e(TAG, "recoveryDraftImageFile is failed : can't parse fakeDraftImageFile contents from %s", fakeDraftImageFilePath);
                return false;
            }
            if (!recoveryAndRemoveDraftImageFile(fileInfo)) {
                PLog.e(TAG, "recoveryDraftImageFile is failed : can't recovery draftImageFile %s", fileInfo.realDraftImageFilePath);
                return false;
            }

            return true;
        }

        /**
         * Returns false on any exception during the walk, and true when the secure directory does
         * not exist.
         */
        private boolean recoveryDraftImageFiles() {
            PLog.i(TAG, "recoveryDraftImageFiles E");
            try {
                // Missing directory means no markers, so the method falls through to return true.
                if (Files.exists(SECURE_DIRECTORY_CAMERA_PATH)) {
                    // Refreshed before the walk so the SD card check in the recovery step uses
                    // current volume information.
                    SDCardStorageVolManager.getInstance().refreshSDCardStorageVolumeInfo(getApplicationContext());
                    // Holder that lets the anonymous visitor record failure; once set to true it
                    // is never reset.
                    MutableReference<Boolean> isRecoveryDraftImageFilesFailed = new MutableReference<>(false);
                    Files.walkFileTree(SECURE_DIRECTORY_CAMERA_PATH, new FileVisitor<Path>() {
                        // A stop is recorded as a failure, so a cancelled run never reports
                        // success.
                        private boolean checkIfStopped() {
                            boolean isStopped = Logic.this.isStopped();
                            isRecoveryDraftImageFilesFailed.set(isRecoveryDraftImageFilesFailed.get() || isStopped);
                            return isStopped;
                        }

                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                            if (checkIfStopped()) {
                                PLog.w(TAG, "recoveryDraftImageFiles : walking file tree is terminated by canceled work");
                                return FileVisitResult.TERMINATE;
                            }
                            // Only the root directory is entered; every subdirectory is skipped,
                            // so markers are found only at the top level.
                            return dir.equals(SECURE_DIRECTORY_CAMERA_PATH) ? FileVisitResult.CONTINUE : FileVisitResult.SKIP_SUBTREE;
                        }

                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                            if (checkIfStopped()) {
                                PLog.w(TAG, "recoveryDraftImageFiles : walking file tree is terminated by canceled work");
                                return FileVisitResult.TERMINATE;
                            }
                            // Non-matching files, including the list file, are ignored.
                            if (mFakeDraftImageFileMatcher.matches(file.getFileName())) {
                                if (!recoveryDraftImageFile(file)) {
                                    isRecoveryDraftImageFilesFailed.set(true);
                                }
                            }
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException exc) {
                            // Unreadable entries are skipped without marking the run as failed.
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
                            return FileVisitResult.CONTINUE;
                        }
                    });
                    // Success only if no marker failed and the work was never stopped.
                    return !isRecoveryDraftImageFilesFailed.get();
                }
            } catch (Exception e) {
                PLog.e(TAG, "recoveryDraftImageFiles is failed : " + e);
                return false;
            } finally {
                // Runs on every exit so the paths appended during the walk reach the list file.
                closeDeadRealDraftImagePathsFileWriter();
                PLog.i(TAG, "recoveryDraftImageFiles X");
            }
            // Reached only when the secure directory does not exist.
            return true;
        }

        /**
         * Gives the result path the draft's extension and a name that does not collide with an
         * existing file; returns null on an invalid path.
         */
        private @Nullable Path refreshResultImageFilePath(@NonNull Path realDraftImageFilePath, @NonNull Path resultImageFilePath) {
            try {
                // Extension conversion happens before regenerateFileNameIfExists, so the collision
                // check is made on the final name.
                return Paths.get(FileUtils.regenerateFileNameIfExists(FileUtils.convertFileExtension(resultImageFilePath, FileUtils.extractFileExtension(realDraftImageFilePath.toString())).toString()));
            } catch (InvalidPathException e) {
                PLog.e(TAG, "refreshResultImageFilePath is failed : " + e);
            }

            return null;
        }

        /**
         * Deletes drafts listed by the previous run, which are still on disk if that run ended
         * before its timer fired.
         */
        private void removeDeadRealDraftImageFiles() {
            PLog.i(TAG, "removeDeadRealDraftImageFiles E");
            try {
                // Remove dead realDraftImages
                if (Files.exists(DEAD_REAL_DRAFT_IMAGE_PATHS_FILE_PATH)) {
                    // Each line is treated as one path, matching the format removeRealDraftImage
                    // writes.
                    try (BufferedReader deadRealDraftImagePathsFileReader = new BufferedReader(new FileReader(DEAD_REAL_DRAFT_IMAGE_PATHS_FILE_PATH.toFile()))) {
                        String line = deadRealDraftImagePathsFileReader.readLine();
                        while (line != null) {
                            try {
                                PLog.i(TAG, "removeDeadRealDraftImageFiles : try to remove %s", line);
                                // One bad line only skips that entry; the loop continues with the
                                // next one.
                                FileUtils.deleteFiles(Paths.get(line));
                            } catch (InvalidPathException e) {
                                PLog.e(TAG, "removeDeadRealDraftImageFiles is failed : " + e);
                            }
                            line = deadRealDraftImagePathsFileReader.readLine();
                        }

                    }
                }
            } catch (Exception e) {
                PLog.e(TAG, "removeDeadRealDraftImageFiles is failed : " + e);
            } finally {
                // The list is deleted whether or not every entry was handled, so each entry is
                // tried at most once.
                FileUtils.deleteFiles(DEAD_REAL_DRAFT_IMAGE_PATHS_FILE_PATH);
                PLog.i(TAG, "removeDeadRealDraftImageFiles X");
            }
        }

        /**
         * Deletes the draft after a delay and also records its path, so a later run can delete it
         * if the timer never fires.
         */
        private void removeRealDraftImage(@NonNull Path realDraftImageFilePath) {
            // The delete runs on the timer thread about 5 seconds later, not on the calling
            // thread.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FileUtils.deleteFiles(realDraftImageFilePath);
                }
            }, REAL_DRAFT_IMAGE_DELETE_DELAY_MILLIS);

            try {
                // The writer is opened only when a draft is actually scheduled, so runs with
                // nothing to remove create no list file.
                if (mDeadRealDraftImagePathsFileWriter == null) {
                    // FileWriter without the append flag truncates, but the list was already
                    // deleted at the start of work(), so it only holds this run's paths.
                    mDeadRealDraftImagePathsFileWriter = new BufferedWriter(new FileWriter(DEAD_REAL_DRAFT_IMAGE_PATHS_FILE_PATH.toFile()));
                }
                mDeadRealDraftImagePathsFileWriter.append(realDraftImageFilePath.toString());
                mDeadRealDraftImagePathsFileWriter.newLine();
            } catch (IOException e) {
                PLog.e(TAG, "removeRealDraftImage is failed : can't write realDraftImageFilePath(%s) to %s", realDraftImageFilePath, DEAD_REAL_DRAFT_IMAGE_PATHS_FILE_PATH);
            }
        }

        /**
         * Order matters: old dead drafts are cleared first, before recovery writes a new list of
         * paths.
         */
        @Override
        public ListenableWorker.Result work() {
            // Also deletes the list file, so recovery always begins with an empty list.
            removeDeadRealDraftImageFiles();
            // The delayed deletes scheduled during recovery are still pending when this call
            // returns.
            boolean isRecovered = recoveryDraftImageFiles();
            // Ends the timer thread right after the delayed deletes scheduled above have run.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mTimer.cancel();
                }
            }, REAL_DRAFT_IMAGE_DELETE_DELAY_MILLIS + 1);
            // The result reflects only the recovery pass; failures while removing dead drafts are
            // logged and do not change it.
            return isRecovered ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
        }
    }
}
