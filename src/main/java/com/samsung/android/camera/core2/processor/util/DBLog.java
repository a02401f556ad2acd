/*
 * Writes a line for each database query or database error both to PLog and to a per-user text
 * file. A static initializer opens the file once when the class loads, attaching a
 * java.util.logging FileHandler to a named Logger. Every public method then mirrors its message to
 * the PLog call of the same level and writes it to that Logger. If opening the file fails, the
 * Logger stays null, and each later write throws inside its try block, so only a PLog warning
 * results and callers carry on.
 */
package com.samsung.android.camera.core2.processor.util;

import android.net.Uri;
import android.os.Binder;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.SemWrapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logs database queries into a file. Each line of the file has the following format:
 * Date (UTC), calling UID, TID, message.
 * <p>
 * A query message consists of the query type (insert, update, delete), the query Uri and optional detail info.
 */
public class DBLog {
    /**
     * Size limit handed to FileHandler; with a file count of one, reaching it makes the handler
     * start the same file over from empty.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 10 * 1024 * 1024; // 10MB
    private static Logger mDBLogger = null;
    private static final CLog.Tag TAG = new CLog.Tag("DBLog");
    /**
     * Shared by the formatter for every record; its time is reset to the current moment before
     * each line is formatted.
     */
    private static final Date mDate = new Date();
    private static final String SECURE_DBLOG_DIRECTORY_PATH = FileUtils.ROOT_SECURE_DIRECTORY_PATH + "/log";

    public enum QueryType {
        INSERT, UPDATE, DELETE,
    }

    static {
        createLogFile();
    }

    private static void createLogFile() {
        try {
            PLog.i(TAG, "DBLog - createLogFile start");
            int uid = SemWrapper.semGetMyUserId();
            FileUtils.dumpWorkingFolderStatus();
            // The file name starts with the user id, so each device user gets a separate log file
            // in the same directory.
            File logFile = FileUtils.createFile(new File(SECURE_DBLOG_DIRECTORY_PATH, uid + "_com.samsung.android.camera.core2.database.txt"), false);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.UK);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Append mode keeps lines from earlier process runs until the size limit is reached.
            FileHandler fileHandler = new FileHandler(logFile.getAbsolutePath(), LOG_FILE_SIZE_LIMIT, 1, true);
            fileHandler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    mDate.setTime(System.currentTimeMillis());
                    // Each line holds the UTC time as MM-dd HH:mm:ss.SSS with a trailing space,
                    // the binder calling UID (the process's own UID outside a binder call), the
                    // thread id and the message. The record level is not written.
                    return simpleDateFormat.format(mDate) + Binder.getCallingUid() + " " + android.os.Process.myTid() + " " + record.getMessage() + "\n";
                }
            });

            try {
                // Best effort: if the permission change fails, the logger is still set up below.
                Files.setPosixFilePermissions(Paths.get(logFile.getAbsolutePath()), PosixFilePermissions.fromString("rw-rw----"));
            } catch (Exception e) {
                PLog.e(TAG, "DBLog - setPosixFilePermissions is failed. Ignorable: " + e);
            }
            mDBLogger = Logger.getLogger("DBLog");
            mDBLogger.addHandler(fileHandler);
            // Keeps these records out of the root logger's handlers, so they reach only the file.
            mDBLogger.setUseParentHandlers(false);
            PLog.i(TAG, "DBLog - createLogFile end");
        } catch (SecurityException | IOException e) {
            PLog.e(TAG, "DBLog - createLogFile is failed." + e);
            FileUtils.dumpWorkingFolderStatus();
        }
    }

    /**
     * In the query overloads, the PLog line always includes logInfo and prints null when it is
     * absent, while the file line omits a null logInfo.
     */
    public static void d(CLog.Tag plogTag, QueryType queryType, Uri uri, String logInfo) {
        PLog.d(plogTag, queryType + " " + uri + " " + logInfo);
        log(queryType, uri, logInfo);
    }

    public static void e(CLog.Tag plogTag, QueryType queryType, Uri uri, String logInfo) {
        PLog.e(plogTag, queryType + " " + uri + " " + logInfo);
        log(queryType, uri, logInfo);
    }

    public static void i(CLog.Tag plogTag, QueryType queryType, Uri uri, String logInfo) {
        PLog.i(plogTag, queryType + " " + uri + " " + logInfo);
        log(queryType, uri, logInfo);
    }

    public static void v(CLog.Tag plogTag, QueryType queryType, Uri uri, String logInfo) {
        PLog.v(plogTag, queryType + " " + uri + " " + logInfo);
        log(queryType, uri, logInfo);
    }

    /**
     * Builds TYPE, Uri and optional info separated by spaces and writes it at INFO. For example,
     * UPDATE with info rows=1 becomes "UPDATE <uri> rows=1".
     */
    private static void log(QueryType queryType, Uri uri, String logInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(queryType).append(" ").append(uri);
        if (logInfo != null) {
            builder.append(" ").append(logInfo);
        }

        String message = builder.toString();
        try {
            mDBLogger.log(Level.INFO, message);
        } catch (Exception e) {
            PLog.w(TAG, "log is failed : " + e);
        }
    }

    /**
     * In the Throwable overloads, whatever the PLog level, the file record is written at SEVERE as
     * the message followed by the throwable's stack frames as a bracketed list.
     */
    public static void d(CLog.Tag plogTag, String infoString, Throwable e) {
        PLog.d(plogTag, infoString, e);
        try {
            mDBLogger.log(Level.SEVERE, infoString + ": " + Arrays.toString(e.getStackTrace()));
        } catch (Exception ex) {
            PLog.w(TAG, "e log is failed : " + ex);
        }
    }

    public static void e(CLog.Tag plogTag, String infoString, Throwable e) {
        PLog.e(plogTag, infoString, e);
        try {
            mDBLogger.log(Level.SEVERE, infoString + ": " + Arrays.toString(e.getStackTrace()));
        } catch (Exception ex) {
            PLog.w(TAG, "e log is failed : " + ex);
        }
    }

    public static void i(CLog.Tag plogTag, String infoString, Throwable e) {
        PLog.i(plogTag, infoString, e);
        try {
            mDBLogger.log(Level.SEVERE, infoString + ": " + Arrays.toString(e.getStackTrace()));
        } catch (Exception ex) {
            PLog.w(TAG, "e log is failed : " + ex);
        }
    }

    public static void v(CLog.Tag plogTag, String infoString, Throwable e) {
        PLog.v(plogTag, infoString, e);
        try {
            mDBLogger.log(Level.SEVERE, infoString + ": " + Arrays.toString(e.getStackTrace()));
        } catch (Exception ex) {
            PLog.w(TAG, "e log is failed : " + ex);
        }
    }

    public static void d(CLog.Tag plogTag, String format, Object... args) {
        PLog.d(plogTag, format, args);
        log(plogTag, format, args);
    }

    public static void e(CLog.Tag plogTag, String format, Object... args) {
        PLog.e(plogTag, format, args);
        log(plogTag, format, args);
    }

    public static void i(CLog.Tag plogTag, String format, Object... args) {
        PLog.i(plogTag, format, args);
        log(plogTag, format, args);
    }

    public static void v(CLog.Tag plogTag, String format, Object... args) {
        PLog.v(plogTag, format, args);
        log(plogTag, format, args);
    }

    /**
     * Formats with Locale.UK and prefixes the tag, so the file shows which class logged the entry.
     */
    private static void log(CLog.Tag plogTag, String format, Object... args) {
        String message = String.format(Locale.UK, format, args);
        try {
            mDBLogger.log(Level.INFO, plogTag + " " + message);
        } catch (Exception e) {
            PLog.w(TAG, "log is failed : " + e);
        }
    }
}
