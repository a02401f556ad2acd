/*
 * Bridges the local avatar database and the cloud record-storage library by implementing
 * IRecordDataClient. prepare binds the editor watchdog and AvatarInstallManager, which finish
 * later unbinds. prepare also hands over the stored last sync time, and finish saves the new one
 * after a successful run. Outgoing data flows from Avatar rows through buildHeaderFromAvatar and
 * buildBodyFromAvatar into Header, Body and RecordDataSet objects. Incoming records are sorted by
 * timestamp and applied one by one by applyRecordDataSet, which deletes, clears dirty flags, or
 * downloads and installs an APK. The Room avatar table, the preferences and the APK folder are the
 * state shared across these callbacks.
 */
package com.samsung.android.aremoji.cloud.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.cloud.provider.AvatarInstallManager;
import com.samsung.android.aremoji.cloud.room.AppDatabase;
import com.samsung.android.aremoji.cloud.room.Avatar;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompleted;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompletedUtil;
import com.samsung.android.aremoji.cloud.util.AvatarSyncUtil;
import com.samsung.android.aremoji.cloud.util.CloudLocalBroadcastManager;
import com.samsung.android.aremoji.cloud.util.FileUtil;
import com.samsung.android.aremoji.cloud.util.PreferenceUtil;
import com.samsung.android.aremoji.cloud.watchdog.EditorWatchDogBinder;
import com.samsung.android.scloud.lib.storage.api.IRecordDataClient;
import com.samsung.android.scloud.lib.storage.api.IRecordDataHelper;
import com.samsung.android.scloud.lib.storage.data.Body;
import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.scloud.lib.storage.data.RecordDataSet;
import com.samsung.android.scloud.lib.storage.utils.SyncUtil;
import com.samsung.android.scloud.oem.lib.utils.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AvatarCloudSync implements IRecordDataClient {

    private static final String TAG = "AvatarCloudSync";

    /**
     * Sets up everything the later callbacks depend on, then returns a bundle with the stored last
     * sync time under "last_sync_time" and a fixed "data_version" of "1.0".
     */
    @Override
    public Bundle prepare(Context context, String metaVersion) {
        Log.i(TAG, "prepare");

        // The watchdog gets a callback that cancels the running sync for the
        // "com.samsung.android.aremoji.cloud" authority; finish releases this binding.
        EditorWatchDogBinder.getInstance().bind(context, () -> cancelSync(context));
        AvatarInstallManager.bind(context);
        FileUtil.createTypeFolder(context);
        // This database reconciliation runs before the bundle is returned, so any row changes it
        // makes are already in place when prepare completes.
        AvatarInstallManager.updateSyncDBComparingStickerCenter(context);

        Bundle data = new Bundle();
        long lastSyncTime = PreferenceUtil.getInstance(context).getLastSyncTime();
        Log.i(TAG, "prepare - lastSyncTime : " + lastSyncTime);
        data.putLong("last_sync_time", lastSyncTime);
        data.putString("data_version", "1.0");
        return data;
    }

    /**
     * Returns one Header per Avatar from getAllForSync, in the order the DAO returns them.
     */
    @Override
    public List<Header> getHeader(Context context, Bundle bundle) {
        Log.i(TAG, "getHeader");

        // The flag defaults to false when absent; when true, every row is marked dirty first, so
        // the following read sees the whole table as changed.
        if (bundle.getBoolean("need_cold_start", false)) {
            Log.w(TAG, "need cold start");
            AppDatabase.getInstance(context).avatarDao().updateAllDirty();
        }

        List<Avatar> avatars = AppDatabase.getInstance(context).avatarDao().getAllForSync();
        List<Header> data = buildHeadersFromAvatars(avatars);

        Log.i(TAG, "getHeader - data size : " + data.size());
        return data;
    }

    /**
     * The ids are the local ids that buildHeaderFromAvatar wrote with Integer.toString, so "7"
     * maps back to row 7; an empty list returns an empty result without touching the database.
     */
    @Override
    public List<RecordDataSet> getData(Context context, List<String> idList) {
        Log.i(TAG, "getData : " + idList.size());

        List<RecordDataSet> datas = new ArrayList<>();
        if (idList.size() > 0) {
            // A non-numeric id makes Integer.parseInt throw NumberFormatException here, and it is
            // not caught in this method.
            List<Integer> localIdList = parseLocalIds(idList);

            List<Avatar> avatars = AppDatabase.getInstance(context).avatarDao().getAllFromId(localIdList);
            for (Avatar avatar: avatars) {
                datas.add(buildRecordDataSet(context, avatar));
            }
        }
        return datas;
    }

    // No custom download paths are provided.
    @Override
    public Map<String, String> getDownloadPathMap(Context context, List<RecordDataSet> recordDataSets) {
        return null;
    }

    @Override
    public boolean setData(Context context, List<RecordDataSet> recordDataSets,
        IRecordDataHelper recordDataHelper) {
        Log.i(TAG, "setData : " + recordDataSets.size());
        // Records are applied oldest first by header timestamp, so timestamps 300, 100 and 200 are
        // applied as 100, 200, 300, and a later change to the same avatar wins. Only the download
        // branch catches its own exceptions; the delete and upload-complete branches are not
        // wrapped.
        recordDataSets.stream()
                      .sorted(
                          (first, second) -> Long
                              .compare(first.getHeader().getTimeStamp(), second.getHeader().getTimeStamp()))
                      .forEach(recordDataSet -> applyRecordDataSet(context, recordDataHelper, recordDataSet));
        return true;
    }

    private List<Integer> parseLocalIds(List<String> idList) {
        List<Integer> localIdList = new ArrayList<>();
        for (String id: idList) {
            localIdList.add(Integer.parseInt(id));
        }
        return localIdList;
    }

    /**
     * Picks one of three actions from the header status: "delete", "uploadComplete", or anything
     * else, which is treated as a download.
     */
    private static void applyRecordDataSet(Context context, IRecordDataHelper recordDataHelper,
        RecordDataSet recordDataSet) {
        Header header = recordDataSet.getHeader();
        if ("delete".equals(header.getStatus())) {
            Log.i(TAG, "setData (Delete) : " + header.getRecordId());

            // The row is looked up by the server record id, not by local id; if none exists the
            // delete is only logged.
            Avatar avatar = AppDatabase.getInstance(context).avatarDao().getAvatarByRecordId(header.getRecordId());
            if (avatar != null) {
                // The package is uninstalled before its row is removed, so the package name is
                // still available from the fetched Avatar.
                AvatarInstallManager.uninstallAvatar(avatar.getPackageName());
                AppDatabase.getInstance(context).avatarDao().delete(header.getRecordId());
            } else {
                Log.w(TAG, "avatar is already null. skip to delete avatar");
            }

        } else if ("uploadComplete".equals(header.getStatus())) {
            Log.i(TAG, "setData (Upload complete) : " + header.getRecordId() + ", local id : " + header.getLocalId());
            // The header carries the local id as a string, so it is parsed back to the integer row
            // id to clear that row's dirty flag.
            AppDatabase.getInstance(context).avatarDao().clearDirty(Integer.parseInt(header.getLocalId()));

        } else {
            Log.i(TAG, "setData (Download)");
            // Every field read below is required: a missing key makes JSONObject throw, the catch
            // at the end logs it, and the record is skipped without any database change.
            JSONObject jsonData = recordDataSet.getBody().getItemData();
            String recordId = header.getRecordId();
            try {
                String cost = jsonData.getString("cost");
                String type = jsonData.getString("type");
                String category = jsonData.getString("cp_name");
                String title = jsonData.getString("title");
                String packageName = jsonData.getString("package_name");
                String version = jsonData.getString("version");
                long timestamp = jsonData.getLong("timestamp");

                Log.d(TAG,
                    "recordId : " + recordId + ", packageName : " + packageName + ", timestamp : " + timestamp);

                // When the sticker center already has what this record describes, only the dirty
                // flag is cleared, by package name, and nothing is downloaded.
                if (!AvatarSyncUtil.isNeedToInstallAvatarToStickerCenter(context, packageName, timestamp)) {
                    Log.i(TAG, "no need to install avatar to sticker center");
                    AppDatabase.getInstance(context).avatarDao().clearDirty(packageName);
                    return; // skip download and install
                }

                String fileRootHash = null;
                // "apk_file" is optional; without it no download happens and no row is written.
                if (jsonData.has("apk_file")) {
                    fileRootHash = jsonData.getString("apk_file");
                }
                if (fileRootHash != null) {
                    String apkDownloadPath = FileUtil.getApkFilePath(context, packageName);
                    Log.i(TAG, "apkFilePath : " + apkDownloadPath);
                    // The hash from the record identifies which file to fetch, and it is saved at
                    // the package's APK path from FileUtil.
                    File apkFile = recordDataHelper.downloadFile(recordId, fileRootHash, apkDownloadPath);
                    if (apkFile.exists()) {
                        Log.i(TAG, "download success");
                        Avatar avatar = new Avatar(cost, type, category, title, packageName, timestamp, version);
                        avatar.setRecordId(recordId);
                        // A valid file is stored with dirty 0; an existing package is updated in
                        // place and the update time is recorded, otherwise a new row is inserted,
                        // and the APK is installed in either case.
                        if (FileUtil.isValidDownloadFile(apkFile)) {
                            avatar.setDirty(0);
                            if (AppDatabase.getInstance(context).avatarDao().isAvatarExist(packageName)) {
                                Log.i(TAG, "avatar (" + packageName + ") is updated");
                                PreferenceUtil.getInstance(context)
                                              .setLastDownSyncTimeForUpdate(System.currentTimeMillis());
                                AppDatabase.getInstance(context).avatarDao().updateFromServer(cost, type, category,
                                                                                              title, packageName,
                                                                                              timestamp, version,
                                                                                              recordId);
                            } else {
                                Log.i(TAG, "new avatar (" + packageName + ") is installed");
                                AppDatabase.getInstance(context).avatarDao().insert(avatar);
                            }
                            AvatarInstallManager.installAvatar(context, packageName, title, apkFile);
                        } else {
                            Log.w(TAG, "setData - " + packageName
                                + " downloadedApkFile is not valid avatar. It will be deleted from Server.");
                            // Store the invalid avatar locally marked as deleted so that it is removed
                            // from the server on sync.
                            avatar.setDeleted(1);
                            AppDatabase.getInstance(context).avatarDao().insert(avatar);
                        }
                    } else {
                        Log.e(TAG, "download fail : " + apkFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
                Log.w(TAG, "setData - Download fail : " + e);
            }
        }
    }

    /**
     * Runs cleanup, unbinding and the finished broadcast whether or not the sync succeeded; the
     * sync time is saved only on success.
     */
    @Override
    public void finish(Context context, String metaVersion, Bundle bundle) {
        boolean result = bundle.getBoolean("is_success");
        Log.i(TAG, "finish : " + result);

        if (result) {
            // Bundle.getLong returns 0 if the key is missing, so a success bundle without a time
            // stores 0.
            long lastSyncTime = bundle.getLong("last_sync_time");
            Log.i(TAG, "sync success - lastSyncTime : " + lastSyncTime);

            PreferenceUtil.getInstance(context).setLastSyncTime(lastSyncTime);
        } else {
            Log.e(TAG, "sync fail : " + bundle.getString("error_code"));
        }

        FileUtil.cleanupFile(context);
        // Unbinding runs in the reverse order of the binding in prepare.
        AvatarInstallManager.unBind(context);
        EditorWatchDogBinder.getInstance().unbind(context);

        Intent intent = new Intent("cloud.action.ACTION_SYNC_FINISHED");
        CloudLocalBroadcastManager.send(context, intent);
    }

    private RecordDataSet buildRecordDataSet(Context context, Avatar avatar) {
        return new RecordDataSet(buildHeaderFromAvatar(avatar), buildBodyFromAvatar(context, avatar));
    }

    /**
     * Builds the JSON that the download branch of applyRecordDataSet reads back, adding
     * "record_id" and, when the APK exists, its SHA-256 as "apk_file". If an exception is thrown
     * partway, the partly filled JSON and any assets already added are still returned.
     */
    private Body buildBodyFromAvatar(Context context, Avatar avatar) {
        Log.i(TAG, "getBodyFromAvatar - title : " + avatar.getTitle() + ", packageName : " + avatar.getPackageName());

        List<File> assets = new ArrayList<>();
        JSONObject itemData = new JSONObject();
        try {
            itemData.put("record_id", avatar.getRecordId());
            itemData.put("timestamp", avatar.getTimestamp());
            itemData.put("cost", avatar.getCost());
            itemData.put("type", avatar.getType());
            itemData.put("cp_name", avatar.getCpName());
            itemData.put("title", avatar.getTitle());
            itemData.put("package_name", avatar.getPackageName());
            itemData.put("version", avatar.getVersion());

            File apkFile = AvatarInstallManager.getAvatarApkFile(context, avatar.getPackageName(),
                FileUtil.getApkFilePath(context, avatar.getPackageName()));
            Log.i(TAG, "apkFile file size : " + apkFile.length());

            // append the sync-completed marker with the avatar timestamp to the apk
            SyncCompleted syncCompleted = new SyncCompleted(avatar.getTimestamp());
            // The marker is appended before hashing, so the hash covers the exact bytes that are
            // uploaded.
            SyncCompletedUtil.appendSyncCompletedToApk(apkFile, syncCompleted);

            // Without an APK file, neither an asset nor "apk_file" is added, so a device receiving
            // this record skips download and install.
            if (apkFile.exists()) {
                assets.add(apkFile);
                String rootHash = HashUtil.getFileSHA256(apkFile);
                itemData.put("apk_file", rootHash);
            } else {
                Log.e(TAG, "apk file does not exist : " + avatar.getPackageName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getBodyFromAvatar - exception : " + e);
        }
        return new Body(itemData, assets);
    }

    /**
     * Local id 12 with deleted 1 gives a Header with local id "12" and status "delete"; any other
     * deleted value gives "normal".
     */
    private Header buildHeaderFromAvatar(Avatar avatar) {
        int localId = avatar.getId();
        String recordId = avatar.getRecordId();
        long timeStamp = avatar.getTimestamp();
        String status = (avatar.getDeleted() == 1) ? "delete" : "normal";

        Log.i(TAG, "getHeaderFromAvatar - id : " + localId + ", packageName : " + avatar.getPackageName()
            + ", record id : " + recordId + ", timestamp : " + timeStamp + ", status : " + status);

        return new Header(recordId, Integer.toString(localId), timeStamp, status);
    }

    private List<Header> buildHeadersFromAvatars(List<Avatar> avatars) {
        List<Header> headers = new ArrayList<>();
        for (Avatar avatar: avatars) {
            headers.add(buildHeaderFromAvatar(avatar));
        }
        return headers;
    }

    private static void cancelSync(Context context) {
        SyncUtil.cancelSync(context, "com.samsung.android.aremoji.cloud");
    }
}
