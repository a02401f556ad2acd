/*
 * Base for WorkManager workers that hand their job to a separate Logic object supplied at
 * construction. doWork() runs Logic.work() and returns its Result unchanged. When DebugUtils
 * reports worker dumping enabled, the call is wrapped in timestamped enter and exit lines written
 * to a per-tag text file. onStopped() forwards to the Logic, whose volatile flag lets a running
 * work() notice cancellation.
 */
package com.samsung.android.camera.core2.processor.work.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PostProcessorWorker extends Worker {
    protected final Logic mLogic;

    // The actual work, kept apart from the worker; tracks whether the work was stopped
    public abstract static class Logic {
        private final Context mContext;
        /**
         * Written by onStopped and read by work() loops, possibly on different threads; volatile
         * makes the write visible without locking. Once set, it is never cleared.
         */
        private volatile boolean mIsStopped;

        protected Logic(Context context) {
            mContext = context;
        }

        protected final Context getApplicationContext() {
            return mContext;
        }

        /**
         * Runs synchronously on the worker's thread; implementations can poll isStopped() between
         * steps to end early.
         */
        public abstract Result work();

        protected final boolean isStopped() {
            return mIsStopped;
        }

        public final void onStopped() {
            mIsStopped = true;
        }
    }

    protected PostProcessorWorker(@NonNull Context context, @NonNull WorkerParameters params,
            @NonNull Logic logic) {
        super(context, params);
        mLogic = logic;
    }

    /**
     * Names the dump file and prefixes its lines, so it must not be null.
     */
    protected abstract @NonNull CLog.Tag getTag();

    private void dumpEnterDoWork() {
        // An append flag of false truncates the file, so each run starts a fresh file holding only
        // its own enter line.
        FileUtils.dumpStringToFile(String.format(Locale.UK, "%s doWork E, %s%n", getTag(),
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS z", Locale.UK).format(new Date())),
                String.format(Locale.UK, "%s.txt", getTag()), false);
    }

    private void dumpExitDoWork() {
        // Appends, so the file ends as one enter/exit pair, e.g. "Tag doWork E, ..." then "Tag
        // doWork X, ...". If work() throws, no exit line is written.
        FileUtils.dumpStringToFile(String.format(Locale.UK, "%s doWork X, %s%n", getTag(),
                new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS z", Locale.UK).format(new Date())),
                String.format(Locale.UK, "%s.txt", getTag()), true);
    }

    /**
     * Final so every subclass gets the same dump wrapping; changes in behavior go into
     * Logic.work().
     */
    @Override
    public final @NonNull Result doWork() {
        if (DebugUtils.isCameraPppWorkerDumpEnabled()) {
            dumpEnterDoWork();
            Result result = mLogic.work();
            dumpExitDoWork();
            return result;
        } else {
            return mLogic.work();
        }
    }

    @Override
    public void onStopped() {
        mLogic.onStopped();
    }
}
