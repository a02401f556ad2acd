/*
 * Worker that deletes rows older than 90 days from the core2 files table through the app's content
 * resolver. Rows are matched by comparing their DATETAKEN column against a cutoff computed from
 * the current time. Rows whose SEF_FILE_TYPE equals 2928 are excluded. A SQLiteException yields a
 * failed Result; otherwise the run succeeds.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.database.DatabaseHelper;
import com.samsung.android.camera.core2.database.tables.FilesTable;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public class RemoveExpiredCore2DBDataWorker extends PostProcessorWorker {
    private static final CLog.Tag TAG = new CLog.Tag("RemoveExCore2DBDataWorker");

    public RemoveExpiredCore2DBDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams, new Logic(context));
    }

    @Override
    protected @NonNull CLog.Tag getTag() {
        return TAG;
    }

    public static class Logic extends PostProcessorWorker.Logic {
        private static final CLog.Tag TAG = new CLog.Tag("RemoveExCore2DBDataWorker.Logic");

        /**
         * 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms. It is stored as a long because the value
         * exceeds the int range.
         */
        private static final long CORE2_EXPIRATION_PERIOD = 7776000000L; // 90 days: milliseconds

        public Logic(Context context) {
            super(context);
        }

        @Override
        public Result work() {
            if (removeExpiredCore2DBData()) {
                return Result.success();
            } else {
                return Result.failure();
            }
        }

        private boolean removeExpiredCore2DBData() {
            PLog.i(TAG, "removeExpiredCore2DBData E");
            try {
                // The type value is written into the SQL text, while the cutoff goes through the ?
                // placeholder and is compared against DATETAKEN in epoch milliseconds.
                String selection = String.format(Locale.UK, "%s != %s AND %s < ?",
                        FilesTable.SEF_FILE_TYPE, "2928", FilesTable.DATETAKEN);
                // Example: at now = 10,000,000,000 ms the cutoff string is "2224000000", and rows
                // taken before it qualify.
                String[] selectionArgs =
                        {Long.toString(System.currentTimeMillis() - CORE2_EXPIRATION_PERIOD)};

                // The returned row count is ignored, so zero matching rows still counts as
                // success. There is no isStopped() check around this single call.
                getApplicationContext().getContentResolver().delete(DatabaseHelper.CORE2_FILES_TABLE_URI,
                        selection, selectionArgs);
            } catch (SQLiteException e) {
                // Only SQLiteException is caught here; any other exception propagates out of
                // work().
                PLog.e(TAG, "removeExpiredCore2DBData is failed : %s", e);
                return false;
            } finally {
                PLog.i(TAG, "removeExpiredCore2DBData X");
            }
            return true;
        }
    }
}
