/*
 * Worker that trims the PLog secure directory so that, after a completed pass, no more than 20 log
 * files with the PLog prefix remain. It lists every matching file under the directory and orders
 * them by path, descending. It keeps the first 20 and deletes the rest, stopping early if the work
 * is cancelled. Success or failure of that pass becomes the WorkManager Result.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RemoveExceededPLogFileWorker extends PostProcessorWorker {
    private static final CLog.Tag TAG = new CLog.Tag("RemoveExPLogWorker");

    public RemoveExceededPLogFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams, new Logic(context));
    }

    @Override
    protected @NonNull CLog.Tag getTag() {
        return TAG;
    }

    public static class Logic extends PostProcessorWorker.Logic {
        private static final CLog.Tag TAG = new CLog.Tag("RemoveExPLogWorker.Logic");

        /**
         * Number of matching files kept; only files past this count in the sorted order are
         * deleted.
         */
        private static final int FILE_MAX_STORE_COUNT = 20;

        public Logic(Context context) {
            super(context);
        }

        @Override
        public Result work() {
            if (removeExceededPLogFiles()) {
                return Result.success();
            } else {
                return Result.failure();
            }
        }

        private boolean removeExceededPLogFiles() {
            PLog.i(TAG, "removeExceededPLogFiles E");
            try {
                // A missing directory counts as success, so the work is not reported as failed
                // before any log exists.
                if (!Files.exists(PLog.SECURE_DIRECTORY_PATH)) {
                    // nothing to remove
                    return true;
                }

                // try-with-resources closes the walk's directory handles. The walk also descends
                // into subdirectories.
                try (Stream<Path> files = Files.walk(PLog.SECURE_DIRECTORY_PATH)) {
                    // The glob is applied to the file name alone, matching any name that begins
                    // with LOG_FILE_PREFIX, whatever its parent folder.
                    final PathMatcher matcher = FileSystems.getDefault().getPathMatcher(
                            String.format(Locale.UK, "glob:%s*", PLog.LOG_FILE_PREFIX));

                    // skip(1) drops the start directory, which the walk yields first. Sorting by
                    // path descending and then skipping 20 keeps the 20 highest paths: with 25
                    // matches, the 5 lowest-sorting are collected for deletion. Collecting to a
                    // list consumes the whole walk before any file is deleted.
                    for (Path path : files.skip(1)
                            .filter(file -> matcher.matches(file.getFileName()))
                            .sorted(Comparator.reverseOrder())
                            .skip(FILE_MAX_STORE_COUNT)
                            .collect(Collectors.toList())) {
                        // Checked before each deletion so a cancelled job stops promptly. Files
                        // already deleted stay deleted, and the run reports failure.
                        if (isStopped()) {
                            PLog.w(TAG, "removeExceededPLogFiles : iterating files stopped by canceled work");
                            return false;
                        }
                        FileUtils.deleteFiles(path);
                    }
                }
            } catch (Exception e) {
                // Any exception from walking, matching or deleting ends the pass with failure
                // rather than escaping the worker.
                PLog.e(TAG, "removeExceededPLogFiles is failed : " + e);
                return false;
            } finally {
                // Runs on every exit, including the early returns, so each E log has a matching X.
                PLog.i(TAG, "removeExceededPLogFiles X");
            }
            return true;
        }
    }
}
