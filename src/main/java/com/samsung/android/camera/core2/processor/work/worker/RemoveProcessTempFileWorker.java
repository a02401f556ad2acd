/*
 * Worker that empties the post-process temp directory inside the app's files directory while
 * keeping the directory itself. It walks everything under that directory and deletes entries
 * deepest-first. It checks for cancellation before each deletion. The outcome becomes the success
 * or failure Result.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.processor.PostProcessRequest;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class RemoveProcessTempFileWorker extends PostProcessorWorker {
    private static final CLog.Tag TAG = new CLog.Tag("RemovePrTempFileWorker");

    public RemoveProcessTempFileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams, new Logic(context));
    }

    @Override
    protected @NonNull CLog.Tag getTag() {
        return TAG;
    }

    public static class Logic extends PostProcessorWorker.Logic {
        private static final CLog.Tag TAG = new CLog.Tag("RemovePrTempFileWorker.Logic");

        public Logic(Context context) {
            super(context);
        }

        @Override
        public Result work() {
            if (removeProcessTempFiles()) {
                return Result.success();
            } else {
                return Result.failure();
            }
        }

        private boolean removeProcessTempFiles() {
            PLog.i(TAG, "removeProcessTempFiles E");
            try {
                // The temp directory sits directly under getFilesDir(), named by
                // PostProcessRequest.TEMP_FILE_DIRECTORY_NAME.
                Path tempDir = getApplicationContext().getFilesDir().toPath().resolve(PostProcessRequest.TEMP_FILE_DIRECTORY_NAME);
                // An absent directory means there is nothing to clean, which counts as success.
                if (!Files.exists(tempDir)) {
                    // nothing to remove
                    return true;
                }

                try (Stream<Path> files = Files.walk(tempDir)) {
                    // skip(1) keeps the temp directory itself. Reverse path order places each
                    // entry before its parent, because a parent path is a prefix of its children's
                    // paths. For example, temp/a/x.jpg comes before temp/a, so directories are
                    // already empty when they are reached. Collecting to a list ends the walk
                    // before any deletion.
                    for (Path path : files.skip(1)
                            .sorted(Comparator.reverseOrder())
                            .collect(Collectors.toList())) {
                        // A cancelled run stops between deletions and reports failure, leaving the
                        // remaining entries in place.
                        if (isStopped()) {
                            PLog.w(TAG, "removeProcessTempFiles : iterating files stopped by canceled work");
                            return false;
                        }
                        FileUtils.deleteFiles(path);
                    }
                }
            } catch (Exception e) {
                // Any exception while walking or deleting ends the run with failure.
                CLog.e(TAG, "removeProcessTempFiles is failed : " + e);
                return false;
            } finally {
                // Logs the exit line on every path, including the early returns.
                PLog.i(TAG, "removeProcessTempFiles X");
            }

            return true;
        }
    }
}
