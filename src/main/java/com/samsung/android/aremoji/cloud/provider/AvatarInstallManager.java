/*
 * Keeps a local avatar database in step with the D2 avatar packages the sticker center reports,
 * and drives installs and removals through a shared AREmojiPackFunctions connection. bind must run
 * before getAvatarApkFile, installAvatar, uninstallAvatar or unBind, since those use the static
 * packFunctions field that bind creates. Package events (installed, uninstalled, updated) write
 * rows or flags through the avatar DAO and then start a sync. updateSyncDBComparingStickerCenter
 * reconciles the whole database against a fresh sticker center query, adding missing avatars and
 * marking newer ones dirty.
 */
package com.samsung.android.aremoji.cloud.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.aremojipack.AREmojiPackFunctions;
import com.samsung.android.aremoji.cloud.room.AppDatabase;
import com.samsung.android.aremoji.cloud.room.Avatar;
import com.samsung.android.aremoji.cloud.room.AvatarDao;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompleted;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompletedUtil;
import com.samsung.android.aremoji.cloud.util.AvatarSyncUtil;
import com.samsung.android.aremoji.cloud.util.Constants;
import com.samsung.android.aremoji.cloud.util.FileUtil;
import com.samsung.android.aremoji.cloud.util.SyncTrigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class AvatarInstallManager {
    /**
     * Set by bind and null until then, so the methods that call into it throw NullPointerException
     * if bind has not run.
     */
    private static AREmojiPackFunctions packFunctions;
    /**
     * Projection shared by both sticker center queries; each column is read back by name through
     * getColumnIndexOrThrow.
     */
    private static final String queryColumns[] = {"PKG_NAME", "CONTENT_NAME", "CP_NAME", "COST"};

    /**
     * Creates a fresh pack functions instance on each call and binds it; the connection callbacks
     * only log, so nothing here waits for the connection before later calls use it.
     */
    public static void bind(Context context) {
        packFunctions = new AREmojiPackFunctions();
        packFunctions.bindSCConnection(context, new AREmojiPackFunctions.IBindConnectionResult() {
            @Override
            public void onConnected() {
                Log.i("AvatarInstallManager", "AREmoji pack functions are connected");
            }

            @Override
            public void onDisconnected() {
                Log.i("AvatarInstallManager", "AREmoji pack functions are disconnected");
            }
        });
    }

    public static void unBind(Context context) {
        packFunctions.unbindSCConnection(context);
    }

    /**
     * Builds one Avatar per D2 row the sticker center lists, using the sync-completed record's
     * timestamp when it can be read and the package's last-modified time otherwise. A query
     * failure is logged and yields the avatars gathered so far, possibly none.
     */
    private static List<Avatar> queryStickerCenterAvatars(Context context) {
        final List<Avatar> avatars = new ArrayList<>();

        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeD2/*"), queryColumns,
                null, null, null)) {

            long lastModifiedTime;
            // A null cursor leaves the list empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        SyncCompleted syncCompleted = SyncCompletedUtil.readSyncCompletedFromStickerCenterD2(cursor.getString(cursor.getColumnIndexOrThrow("PKG_NAME")));
                        lastModifiedTime = syncCompleted.timeStamp;
                        Log.i("AvatarInstallManager", "syncCompleted exist, timestamp : " + lastModifiedTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        lastModifiedTime = FileUtil.getLastModifiedTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("PKG_NAME")));
                        Log.i("AvatarInstallManager", "syncCompleted does not exist, timestamp : " + lastModifiedTime);
                    }

                    Avatar avatar = new Avatar(cursor.getString(cursor.getColumnIndexOrThrow("COST")),
                            Constants.STICKER_TYPE_D2,
                            cursor.getString(cursor.getColumnIndexOrThrow("CP_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("CONTENT_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("PKG_NAME")),
                            lastModifiedTime,
                            "-1");
                    avatars.add(avatar);
                    Log.d("AvatarInstallManager", "getInstalledAvatarsFromStickerCenter - packageName : " + cursor.getString(cursor.getColumnIndexOrThrow("PKG_NAME")));
                }
            }
        } catch (Exception e) {
            Log.e("AvatarInstallManager", "getInstalledAvatarsFromStickerCenter - StickerCenter typeD2 query exception : " + e.toString());
        }

        return avatars;
    }

    /**
     * Deletes any file already at outFilePath, then asks the sticker center to write the package
     * there through packageStickerSync and returns a File for that path. The result code is only
     * logged, so the returned file may not exist; a failed delete is logged and the export still
     * runs.
     */
    public static File getAvatarApkFile(Context context, String packageName, String outFilePath) {
        Log.v("AvatarInstallManager", "getAvatarApkFile : " + outFilePath);

        File file = new File(outFilePath);
        if (file.exists()) {
            Log.v("AvatarInstallManager", "getAvatarApkFile : file exists. deleted");
            boolean isDeleted = file.delete();

            if (!isDeleted) {
                Log.e("AvatarInstallManager", "Failed to delete file.");
            }
        }

        // The packageStickerSync call sits inside the log message, so removing or guarding this
        // log line would also remove the export.
        Log.d("AvatarInstallManager", "packageStickerSync - packageName : " + packageName + ", outFilePath : " + outFilePath + ", result : "
                + packFunctions.packageStickerSync(context, packageName, Uri.parse(outFilePath)));

        return new File(outFilePath);
    }

    /**
     * A package already in the database is skipped, so an install event never replaces an existing
     * row.
     */
    public static void handleInstalled(Context context, String packageName) {
        Log.i("AvatarInstallManager", "handleInstalled - packageName : " + packageName);
        if (AppDatabase.getInstance(context).avatarDao().isAvatarExist(packageName)) {
            Log.w("AvatarInstallManager", "handleInstalled : Return, it is downSync package.");
            return;
        }

        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.samsung.android.stickercenter.provider/sticker/TypeD2/*"), queryColumns,
                "PKG_NAME=?", new String[]{packageName}, null)) {

            // An empty cursor is handled like a null one: nothing is inserted and no sync starts.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Unlike the bulk query, this path uses only the file's last-modified time,
                    // not the sync-completed record.
                    long time = FileUtil.getLastModifiedTimestamp(packageName);
                    Avatar avatar = new Avatar(cursor.getString(cursor.getColumnIndexOrThrow("COST")),
                            Constants.STICKER_TYPE_D2,
                            cursor.getString(cursor.getColumnIndexOrThrow("CP_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("CONTENT_NAME")),
                            cursor.getString(cursor.getColumnIndexOrThrow("PKG_NAME")),
                            time,
                            "-1");
                    Log.i("AvatarInstallManager", "handleInstalled - new time : " + time);
                    AppDatabase.getInstance(context).avatarDao().insert(avatar);
                    SyncTrigger.sync(context);
                }
            } else {
                Log.e("AvatarInstallManager", "handleInstalled - cursor is null");
            }
        } catch (Exception e) {
            Log.e("AvatarInstallManager", "handleInstalled - StickerCenter typeD2 query exception : " + e.toString());
        }
    }

    /**
     * Marks a known package deleted with the current wall-clock time instead of removing its row,
     * then syncs; unknown packages are ignored.
     */
    public static void handleUninstalled(Context context, String packageName) {
        Log.i("AvatarInstallManager", "handleUninstalled - packageName : " + packageName);
        if (AppDatabase.getInstance(context).avatarDao().isAvatarExist(packageName)) {
            Log.d("AvatarInstallManager", "Uninstalled avatar : " + packageName);
            AppDatabase.getInstance(context).avatarDao().setDeleted(packageName, System.currentTimeMillis());
            SyncTrigger.sync(context);
        }
    }

    /**
     * A known package is marked dirty with its new file timestamp and synced only when
     * AvatarSyncUtil says the update happened on this device; otherwise the row is left alone.
     */
    public static void handleUpdated(Context context, String packageName) {
        Log.i("AvatarInstallManager", "handleUpdated - packageName : " + packageName);
        if (AppDatabase.getInstance(context).avatarDao().isAvatarExist(packageName)) {
            if (AvatarSyncUtil.isUpdatedInSameDevice(context)) {
                Log.i("AvatarInstallManager", "Updated avatar in same device. set dirty and sync");
                long time = FileUtil.getLastModifiedTimestamp(packageName);
                Log.i("AvatarInstallManager", "handleUpdated - new time : " + time);
                AppDatabase.getInstance(context).avatarDao().setDirty(packageName, time);
                SyncTrigger.sync(context);
            } else {
                Log.w("AvatarInstallManager", "handleUpdated : Return, it is downSync package.");
            }
        }
    }

    /**
     * Returns a future that completes with the sticker center's result code when the callback
     * fires; nothing here times out, so a callback that never arrives leaves it pending. If the
     * file cannot be shared, a null URI is passed on.
     */
    public static CompletableFuture<Integer> installAvatar(Context context, String packageName, String title, File apkFile) {
        Log.i("AvatarInstallManager", "installAvatar - packageName : " + packageName);
        CompletableFuture<Integer> future = new CompletableFuture<>();
        packFunctions.installStickerPackage(AREmojiPackFunctions.InstallType.TYPE_D2, packageName, title, "", AvatarFileProvider.getFileProviderUri(context, apkFile), new FutureInstallCallback(future));
        return future;
    }

    /**
     * Same future pattern as installAvatar, using deleteContent for the D2 package.
     */
    public static CompletableFuture<Integer> uninstallAvatar(String packageName) {
        Log.i("AvatarInstallManager", "uninstallAvatar - packageName : " + packageName);
        CompletableFuture<Integer> future = new CompletableFuture<>();
        packFunctions.deleteContent(AREmojiPackFunctions.InstallType.TYPE_D2, packageName, new FutureInstallCallback(future));
        return future;
    }

    /**
     * Packages only the sticker center lists are inserted; for known packages whose file is newer
     * than the stored timestamp, the row is marked dirty with the sync-completed time when that
     * time is newer still. Rows the sticker center no longer lists are not touched here.
     */
    public static void updateSyncDBComparingStickerCenter(Context context) {
        long currentTime = System.currentTimeMillis();
        Log.i("AvatarInstallManager", "updateSyncDBComparingStickerCenter : Start[" + currentTime + "]");
        AvatarDao avatarDao = AppDatabase.getInstance(context).avatarDao();

        Map<String, Avatar> syncedAvatars = avatarDao
                .getAll()
                .stream()
                .collect(Collectors.toMap(Avatar::getPackageName, avatar -> avatar, (avatar1, avatar2) -> avatar1));

        List<Avatar> stickerCenterAvatars = queryStickerCenterAvatars(context);
        for (Avatar avatar : stickerCenterAvatars) {
            if (!syncedAvatars.containsKey(avatar.getPackageName())) {
                Log.i("AvatarInstallManager", "sync DB doesnt' have any info about avatar. add to sync DB from StickerCenter: " + avatar.getPackageName());
                // The inserted avatar already carries the timestamp chosen in
                // queryStickerCenterAvatars.
                avatarDao.insert(avatar);
                continue;
            }

            Avatar syncDBAvatar = syncedAvatars.get(avatar.getPackageName());

            Date dateFromSyncDB = new Date(syncDBAvatar.getTimestamp());
            Date dateFromInstalledFile = new Date(FileUtil.getLastModifiedTimestamp(avatar.getPackageName()));
            // Example: stored 1000, file modified 2000, record 1500 sets dirty with 1500; record
            // 1000 leaves the row as is; record 800 only logs a warning. A file time at or before
            // 1000 skips the record read.
            if (dateFromInstalledFile.after(dateFromSyncDB)) {
                Log.d("AvatarInstallManager", "modified file is after than syncDB : " + avatar.getPackageName());

                try {
                    SyncCompleted dataFromSyncCompleted = SyncCompletedUtil.readSyncCompletedFromStickerCenterD2(syncDBAvatar.getPackageName());
                    Date stickerCenterOldDate = new Date(dataFromSyncCompleted.timeStamp);
                    Log.d("AvatarInstallManager", "dataFromSyncCompleted : " + stickerCenterOldDate.getTime() + ", dataFromSyncCompleted : " + stickerCenterOldDate.getTime());

                    if (stickerCenterOldDate.after(dateFromSyncDB)) {
                        Log.i("AvatarInstallManager", "dataFromSyncCompleted is after. setDirty : " + dataFromSyncCompleted.timeStamp);
                        avatarDao.setDirty(syncDBAvatar.getPackageName(), dataFromSyncCompleted.timeStamp);
                    } else if (stickerCenterOldDate.equals(dateFromSyncDB)) {
                        Log.i("AvatarInstallManager", "dataFromSyncCompleted and dateFromSyncDB are same");
                    } else {
                        Log.w("AvatarInstallManager", "dataFromSyncCompleted is older");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("AvatarInstallManager", "updateSyncDBComparingStickerCenter - fail to read sync_completed : " + e.getLocalizedMessage());
                }
            }
        }

        long now = System.currentTimeMillis();
        Log.i("AvatarInstallManager", "updateSyncDBComparingStickerCenter : End[" + now + "] [" + (now - currentTime) + "]");
    }
}
