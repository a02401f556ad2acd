/*
 * Logs post-processing messages to CLog and keeps the latest formatted lines in an in-memory
 * queue, which is written to a file only when an error is logged. Each level method adds its line
 * to the queue and forwards it to CLog; debug and verbose do both only when CLog allows that
 * level. The error methods also flush the queue: the first successful flush creates a timestamped
 * file in the log directory, and later flushes in the same process append to it. The queue and the
 * file path are static and touched only inside methods synchronized on the class.
 */
package com.samsung.android.camera.core2.processor.util;

import android.util.Log;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.Locale;

/**
 * Log util for post-processing
 */
public class PLog {

    /**
     * Bounds the queue so memory use stays fixed and a flush carries only the lines leading up to
     * the error.
     */
    private static final int CACHE_MAX_SIZE = 200;
    private static final CLog.Tag TAG = new CLog.Tag("PLog");
    private static final Deque<String> CACHE = new ArrayDeque<>(CACHE_MAX_SIZE);
    public static final Path SECURE_DIRECTORY_PATH = Paths.get(FileUtils.ROOT_SECURE_DIRECTORY_PATH + "/log");
    public static final String LOG_FILE_PREFIX = "camera_log-";
    /**
     * Null until the first successful file creation; after that, every flush in this process
     * appends to that one file.
     */
    private static Path mFilePath;

    /**
     * Drops the oldest line when the queue is over its bound, then adds one line made of time,
     * PID, TID, level letter, tag and message, ending with the platform line separator.
     */
    private static synchronized void cachePLog(CLog.Tag plogTag, String header, String message) {
        if (CACHE.size() > CACHE_MAX_SIZE) {
            CACHE.poll();
        }
        String log = String.format(Locale.UK, "%s %d %d %s %s: %s%n",
                        new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.UK).format(Calendar.getInstance().getTime()), // Date time
                        android.os.Process.myPid(), android.os.Process.myTid(), // PID, TID
                        header, plogTag, // level, tag
                        message);
        CACHE.add(log);
    }

    /**
     * Logs only when CLog is loggable at DEBUG level.
     */
    public static void d(CLog.Tag plogTag, String message) {
        if (CLog.isCLoggable(Log.DEBUG)) {
            cachePLog(plogTag, "D", message);
            CLog.d(plogTag, message);
        }
    }

    /**
     * Write PLog to file if e log is called.
     */
    public static void e(CLog.Tag plogTag, String message) {
        // Caching before flushing makes the error line itself part of what is written to the file.
        cachePLog(plogTag, "E", message);
        flushPLogToFile();
        CLog.e(plogTag, message);
    }

    /**
     * An empty queue writes nothing and creates no file. If creating the directory or file fails,
     * the method returns with the queue intact and mFilePath still null, so the next error call
     * tries again.
     */
    private static synchronized void flushPLogToFile() {
        if (CACHE.isEmpty()) {
            return;
        }

        if (mFilePath == null) {
            try {
                FileUtils.createDirectories(SECURE_DIRECTORY_PATH);
                Path fileName = SECURE_DIRECTORY_PATH.resolve(String.format("%s%s.txt", LOG_FILE_PREFIX, new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.UK).format(Calendar.getInstance().getTime())));
                mFilePath = FileUtils.createFile(fileName, "rw-rw----");
            } catch (Exception e) {
                CLog.e(TAG, "flushPLogToFile is failed : " + e);
                FileUtils.dumpWorkingFolderStatus();
                return;
            }
        }

        // The queue is cleared only after every line has been appended; if writing throws, the
        // lines stay queued for the next flush.
        try (BufferedWriter writer = Files.newBufferedWriter(mFilePath, StandardOpenOption.WRITE, StandardOpenOption.APPEND)) {
            for (String plog : CACHE) {
                writer.append(plog);
            }
            CACHE.clear();
        } catch (Exception e) {
            CLog.w(TAG, "flushPLogToFile is failed : " + e);
            FileUtils.dumpWorkingFolderStatus();
        }
    }

    public static void i(CLog.Tag plogTag, String message) {
        cachePLog(plogTag, "I", message);
        CLog.i(plogTag, message);
    }

    public static void v(CLog.Tag plogTag, String message) {
        if (CLog.isCLoggable(Log.VERBOSE)) {
            cachePLog(plogTag, "V", message);
            CLog.v(plogTag, message);
        }
    }

    public static void w(CLog.Tag plogTag, String message) {
        cachePLog(plogTag, "W", message);
        CLog.w(plogTag, message);
    }

    public static void i(CLog.Tag plogTag, String message, Throwable throwable) {
        cachePLog(plogTag, "I", message);
        CLog.i(plogTag, message, throwable);
    }

    public static void w(CLog.Tag plogTag, String message, Throwable throwable) {
        cachePLog(plogTag, "W", message);
        CLog.w(plogTag, message, throwable);
    }


    public static void d(CLog.Tag plogTag, String message, Throwable throwable) {
        if (CLog.isCLoggable((Log.DEBUG))) {
            cachePLog(plogTag, "D", message);
            CLog.d(plogTag, message, throwable);
        }
    }

    public static void e(CLog.Tag plogTag, String message, Throwable throwable) {
        cachePLog(plogTag, "E", message);
        flushPLogToFile();
        CLog.e(plogTag, message, throwable);
    }

    public static void v(CLog.Tag plogTag, String message, Throwable throwable) {
        if (CLog.isCLoggable(Log.VERBOSE)) {
            cachePLog(plogTag, "V", message);
            CLog.v(plogTag, message, throwable);
        }
    }

    /**
     * The format overloads format once with Locale.UK for the queue, while CLog receives the raw
     * format and arguments.
     */
    public static void i(CLog.Tag plogTag, String format, Object... args) {
        cachePLog(plogTag, "I", String.format(Locale.UK, format, args));
        CLog.i(plogTag, format, args);
    }

    public static void w(CLog.Tag plogTag, String format, Object... args) {
        cachePLog(plogTag, "W", String.format(Locale.UK, format, args));
        CLog.w(plogTag, format, args);
    }

    /**
     * Debug is checked before formatting, so a disabled level skips the String.format call.
     */
    public static void d(CLog.Tag plogTag, String format, Object... args) {
        if (CLog.isCLoggable(Log.DEBUG)) {
            cachePLog(plogTag, "D", String.format(Locale.UK, format, args));
            CLog.d(plogTag, format, args);
        }
    }

    public static void e(CLog.Tag plogTag, String format, Object... args) {
        cachePLog(plogTag, "E", String.format(Locale.UK, format, args));
        flushPLogToFile();
        CLog.e(plogTag, format, args);
    }

    public static void v(CLog.Tag plogTag, String format, Object... args) {
        if (CLog.isCLoggable(Log.VERBOSE)) {
            cachePLog(plogTag, "V", String.format(Locale.UK, format, args));
            CLog.v(plogTag, format, args);
        }
    }
}
