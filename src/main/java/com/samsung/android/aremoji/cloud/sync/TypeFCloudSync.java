/*
 * Keeps TypeF sticker packages in step between a local Room table and a cloud record store,
 * through the IRecordDataClient callbacks. prepare must run first: it sets the DAO, sticker
 * center, cache folder, preferences and status handlers, binds the editor watch dog, and marks
 * rows dirty when no sync time is stored. getHeader gathers the local ids to upload, getData packs
 * each as an APK, and setData sends each incoming record to a handler chosen by its header status.
 * finish clears dirty flags on success, saves the server sync time, empties the cache folder and
 * unbinds the watch dog, while DOWN_SYNC_PACKAGES is static state shared across instances.
 */
package com.samsung.android.aremoji.cloud.sync;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.samsung.android.aremoji.cloud.room.TypeF;
import com.samsung.android.aremoji.cloud.room.TypeFDao;
import com.samsung.android.aremoji.cloud.room.TypeFSyncDB;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompleted;
import com.samsung.android.aremoji.cloud.sync.completed.SyncCompletedUtil;
import com.samsung.android.aremoji.cloud.typef.Logger;
import com.samsung.android.aremoji.cloud.typef.MetaData;
import com.samsung.android.aremoji.cloud.typef.SyncDataUtil;
import com.samsung.android.aremoji.cloud.typef.stickercenter.StickerCenter;
import com.samsung.android.aremoji.cloud.watchdog.WatchDogServiceConnection;
import com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDog;
import com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDogCallback;
import com.samsung.android.scloud.lib.storage.api.IRecordDataClient;
import com.samsung.android.scloud.lib.storage.api.IRecordDataHelper;
import com.samsung.android.scloud.lib.storage.data.Header;
import com.samsung.android.scloud.lib.storage.data.RecordDataSet;
import com.samsung.android.scloud.lib.storage.utils.SyncUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

public class TypeFCloudSync implements IRecordDataClient {
    private static final String TAG = "TypeFCloudSync";

    /**
     * Relative path of the cache folder; prepare joins it under the app's files directory to form
     * cacheDir.
     */
    private static final String CACHE_SUBDIR = new File("cloud", "TypeF").toString();
    /**
     * Package names installed or removed by down-sync, filled by handleNormal and handleDelete and
     * emptied by prepare and by a delayed task in finish; its monitor also guards
     * downSyncGeneration.
     */
    public static final Set<String> DOWN_SYNC_PACKAGES = Collections.synchronizedSet(new HashSet<>());
    // Guarded by DOWN_SYNC_PACKAGES; advanced by prepare so a delayed clear of an earlier sync is skipped.
    private static int downSyncGeneration;
    /**
     * Upper bound bindWatchDog waits for the service connection to hand back the watch dog
     * interface.
     */
    private static final Integer WATCH_DOG_TIMEOUT_SECONDS = 5;

    private String cacheDir;

    private TypeFDao typeFDao;
    private StickerCenter stickerCenter;
    private SharedPreferences preferences;

    private Gson jsonParser = new Gson();

    /**
     * Ids gathered by getHeader, cleared of their dirty flag when finish reports success, and
     * emptied in both prepare and finish.
     */
    private List<String> localIds = new ArrayList<>();

    /**
     * Lets each handler throw the checked exceptions of the waits in handleNormal; setData catches
     * them and reports failure.
     */
    @FunctionalInterface
    interface DownSyncHandler {
        void handle(RecordDataSet dataSet, IRecordDataHelper helper)
                throws InterruptedException, ExecutionException, TimeoutException;
    }

    private ServiceConnection serviceConnection;
    private IAREmojiEditorWatchDog watchDog;
    private IAREmojiEditorWatchDogCallback watchDogCallback;

    /**
     * Keyed by the header status string and built in prepare; a status with no entry gives a null
     * handler, whose call throws inside setData's try and so ends that call with false.
     */
    private Map<String, DownSyncHandler> handlers;
    private DownSyncHandler deleteHandler =
            (dataSet, helper) -> handleDelete(dataSet, helper);
    private DownSyncHandler normalHandler =
            (dataSet, helper) -> handleNormal(dataSet, helper);
    private DownSyncHandler uploadCompleteHandler =
            (dataSet, helper) -> clearDirtyRecord(dataSet, helper);

    /**
     * Resets the stored sync time to 0 and deletes every row, so the next prepare reports a last
     * sync time of 0 and takes its first-sync path.
     */
    public static void clearLastSyncTimestamp(Context context) {
        context.getSharedPreferences("aremoji_sync_type_f", Context.MODE_PRIVATE).edit()
                .putLong("KEY_SYNC_TIMESTAMP", 0).apply();
        TypeFSyncDB.getInstance(context).getTypeFDao().deleteAll();
    }

    private static void cancelCloudSync(Context context) {
        SyncUtil.cancelSync(context, "com.samsung.android.aremoji.cloud");
    }

    private static void deleteFiles(File[] files) {
        Arrays.stream(files).forEach(file -> file.delete());
    }

    private static void clearDownSyncPackages() {
        DOWN_SYNC_PACKAGES.clear();
    }

    // Binds the editor watch dog; the sync is cancelled if the editor is or becomes running.
    private boolean bindWatchDog(final Context context, Runnable onCancel) {
        // The connection receives this future, and get below waits up to WATCH_DOG_TIMEOUT_SECONDS
        // for it to hold the bound interface.
        CompletableFuture<IAREmojiEditorWatchDog> future = new CompletableFuture<>();
        serviceConnection = new WatchDogServiceConnection(future);

        Intent intent = new Intent("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        intent.setPackage("com.samsung.android.aremojieditor");
        // When binding fails this returns false without cancelling; prepare ignores the result, so
        // the sync goes on without a watch dog.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Logger.I(TAG, "Failed to bind WATCH DOG service. Service is not registered");
            return false;
        }

        try {
            watchDog = future.get(WATCH_DOG_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            Logger.I(TAG, "bind WATCH DOG service");

            // A running editor cancels the sync, drops the binding and throws; prepare catches the
            // IllegalStateException and returns null.
            if (watchDog.isEditorRunning()) {
                Logger.I(TAG, "Editor is running");
                onCancel.run();
                context.unbindService(serviceConnection);
                serviceConnection = null;
                throw new IllegalStateException("Editor is running. Cancel Sync process");
            } else {
                // Cancels the sync if the editor starts later; unbindWatchDog nulls
                // serviceConnection, so finish's later call to it returns at once.
                watchDogCallback = new IAREmojiEditorWatchDogCallback.Stub() {
                    @Override
                    public void onEditorStarted() {
                        Logger.I(TAG, "Editor is started. Sync process will be canceled");
                        onCancel.run();
                        unbindWatchDog(context);
                    }
                };
                watchDog.registerCallback(watchDogCallback);
                return true;
            }
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Logger.E(TAG, e.getLocalizedMessage());
        } catch (RemoteException e) {
            Logger.E(TAG, e.getLocalizedMessage());
        }
        // Timeout, interruption or a remote error all reach here, leaving no binding and returning
        // false.
        context.unbindService(serviceConnection);
        serviceConnection = null;
        return false;
    }

    /**
     * Synchronized with a null guard because the editor callback and finish may both try to unbind
     * the same connection.
     */
    private synchronized void unbindWatchDog(Context context) {
        if (serviceConnection == null) return;

        try {
            watchDog.unregisterCallback(watchDogCallback);
            context.unbindService(serviceConnection);
            serviceConnection = null;
            Logger.I(TAG, "unbind WATCH DOG service");
        } catch (Exception e) {
            Logger.E(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Creates the cache folder if needed, then deletes every entry directly inside it; a null
     * listFiles result skips the deletion.
     */
    private void prepareFolder() {
        File folder = new File(cacheDir);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.w(TAG, "prepareFolder - Failed to create directory");
            }
        }
        Optional.ofNullable(folder.listFiles()).ifPresent(files -> deleteFiles(files));
    }

    @Override
    public void finish(Context context, String dataType, Bundle option) {
        Logger.I(TAG, "finish type : %s | success %b | sync time %d",
                dataType, option.getBoolean("is_success"),
                option.getLong("last_sync_time"));
        boolean isSuccess = option.getBoolean("is_success");
        // Runs before the success check, so it happens whether or not the sync succeeded.
        stickerCenter.cleanUp();

        // Cleared on the main looper 5 seconds after finish, so the down-synced package names stay
        // readable for a short while after the sync ends. Skipped if another sync has started since.
        final int generation;
        // Captures the generation now, so the delayed task below can tell whether prepare has run
        // again before it fires.
        synchronized (DOWN_SYNC_PACKAGES) {
            generation = downSyncGeneration;
        }
        // Example: finish sees generation 3; if prepare runs within five seconds it makes it 4,
        // and the task compares 3 with 4 and leaves the new sync's names alone.
        new Handler(context.getMainLooper()).postDelayed(() -> {
            synchronized (DOWN_SYNC_PACKAGES) {
                if (generation == downSyncGeneration) {
                    clearDownSyncPackages();
                }
            }
        }, 5000L);

        // Only a successful sync clears dirty flags and stores last_sync_time, which the next
        // prepare returns to the cloud library as the point to sync from.
        if (isSuccess) {
            localIds.stream().forEach(typeFDao::clearDirty);
            long lastSyncTime = option.getLong("last_sync_time");
            preferences.edit().putLong("KEY_SYNC_TIMESTAMP", lastSyncTime)
                    .apply();
        }

        // Removes the APKs getData packed and any leftover download file.
        prepareFolder();
        localIds.clear();
        unbindWatchDog(context);
    }

    @Override
    public List<RecordDataSet> getData(Context context, List<String> localId) {
        Logger.I(TAG, "getData ; %s", localId.toString());
        // Each result pairs a row with an APK written to cacheDir as the package name plus .apk,
        // with a sync-completed record added to it.
        List<RecordDataSet> dataSets = new ArrayList<>();
        // Skips any local id with no database row and goes on with the rest. A
        // failure on a single package is logged and that package is left out.
        for (String packageName : localId) {
            TypeF typeF = typeFDao.getTypeFByPackageName(packageName);
            if (typeF == null) {
                continue;
            }

            String targetPath = cacheDir + File.separator + typeF.getPackageName() + ".apk";
            File cacheFile = stickerCenter.getTypeFPackagingApk(typeF.getPackageName(), targetPath);
            try {
                // readSyncCompleted never throws to here, falling back to the row's own timestamp
                // when the sticker center's file can't be read.
                SyncCompletedUtil.appendSyncCompletedToApk(cacheFile, readSyncCompleted(typeF));
                dataSets.add(SyncDataUtil.convertRecordDataSetFromSyncDB(typeF, cacheFile));
            } catch (Exception e) {
                Logger.E(TAG, e.getLocalizedMessage());
            }
        }
        return dataSets;
    }

    private SyncCompleted readSyncCompleted(TypeF typeF) {
        try {
            return SyncCompletedUtil.readSyncCompletedFromStickerCenterF(typeF.getPackageName());
        } catch (Exception e) {
            Logger.I(TAG, "Failed to read .sync_completed file : " + e.getLocalizedMessage());
            return new SyncCompleted(typeF.getTimestamp());
        }
    }

    @Override
    public List<Header> getHeader(Context context, Bundle option) {
        Logger.D(TAG, "getHeader");
        boolean needColdStart = option.getBoolean("need_cold_start", false);
        // A cold start sends headers for every row; otherwise only dirty rows are sent.
        List<TypeF> typeFList = needColdStart ? typeFDao.getAll(): typeFDao.getAllDirty();

        List<Header> headers = typeFList.stream()
                .map(SyncDataUtil::convertHeaderFromSyncDB)
                .collect(Collectors.toList());
        // Saves the ids so finish can clear their dirty flags once the sync reports success.
        localIds.addAll(headers.stream().map(Header::getLocalId).collect(Collectors.toList()));

        StringBuilder builder = new StringBuilder();
        for (Header header : headers) {
            Logger.D(TAG, header);
            builder.append(header.getLocalId())
                    .append(" , ")
                    .append(header.getRecordId())
                    .append(" , ")
                    .append(header.getTimeStamp())
                    .append("\n");
        }
        Logger.I(TAG, "getHeader : %s", builder.toString());
        return headers;
    }

    @Override
    public Bundle prepare(Context context, String dataType) {
        Logger.D(TAG, "prepare");
        // These fields must be set before any other callback runs, since getHeader, getData,
        // setData and finish all use them.
        stickerCenter = new StickerCenter(context, true);
        typeFDao = TypeFSyncDB.getInstance(context).getTypeFDao();
        cacheDir = context.getFilesDir() + File.separator + CACHE_SUBDIR;
        preferences = context.getSharedPreferences("aremoji_sync_type_f",
                Context.MODE_PRIVATE);

        // Raising the generation under the set's lock stops a pending clear from the previous
        // finish from emptying this sync's set.
        synchronized (DOWN_SYNC_PACKAGES) {
            downSyncGeneration++;
            DOWN_SYNC_PACKAGES.clear();
        }
        localIds.clear();

        try {
            // Only an IllegalStateException, thrown when the editor is already running, ends
            // prepare early, returning null before the handler map is built.
            bindWatchDog(context, () -> cancelCloudSync(context));
        } catch (IllegalStateException e) {
            Log.e(TAG, e.getLocalizedMessage());
            return null;
        }

        prepareFolder();

        handlers = new HashMap<>();
        handlers.put("delete", deleteHandler);
        handlers.put("normal", normalHandler);
        handlers.put("uploadComplete", uploadCompleteHandler);

        // A stored time of 0, the default when the key is absent, means no sync has completed yet.
        long lastSyncTime = preferences.getLong("KEY_SYNC_TIMESTAMP", 0);
        Bundle returnDataType = new Bundle();
        returnDataType.putLong("last_sync_time", lastSyncTime);
        returnDataType.putString("data_version", "1.0");

        StickerCenter.refreshAll(context);

        // Without a previous sync, mark every stored package dirty with its completed timestamp.
        if (lastSyncTime == 0) {
            List<TypeF> oldTypeFList = typeFDao.getAll();
            for (TypeF typeF : oldTypeFList) {
                try {
                    SyncCompleted syncCompleted =
                            SyncCompletedUtil.readSyncCompletedFromStickerCenterF(
                                    typeF.getPackageName());
                    typeFDao.setDirty(typeF.getPackageName(), syncCompleted.timeStamp);
                } catch (Exception e) {
                    Logger.E(TAG,
                            "Failed to read .sync_completed : " +
                                    e.getLocalizedMessage());
                }
            }
        }
        Logger.I(TAG, "prepare - last sync time %d", lastSyncTime);
        return returnDataType;
    }

    @Override
    public boolean setData(Context context, List<RecordDataSet> dataSets,
            IRecordDataHelper helper) {
        Logger.D(TAG, "setData");
        StringBuilder builder = new StringBuilder();
        for (RecordDataSet dataSet : dataSets) {
            try {
                Logger.D(TAG,
                        "record ID : %s / local ID : %s / status : %s / timestamp : %d",
                        dataSet.getHeader().getRecordId(),
                        dataSet.getHeader().getLocalId(), dataSet.getHeader().getStatus(),
                        dataSet.getHeader().getTimeStamp());
                builder.append(dataSet.getHeader().getRecordId())
                        .append(" , ")
                        .append(dataSet.getHeader().getTimeStamp())
                        .append(" , ")
                        .append(dataSet.getHeader().getStatus())
                        .append("\n");

                // Statuses handled are delete, normal and uploadComplete.
                DownSyncHandler handler = handlers.get(dataSet.getHeader().getStatus());
                handler.handle(dataSet, helper);
            } catch (Exception e) {
                Logger.E(TAG, e.getLocalizedMessage());
                // The first failing record stops the loop, so later records in the list are not
                // handled in this call.
                return false;
            }
        }
        Logger.I(TAG, "setData : %s", builder.toString());
        return true;
    }

    private void handleDelete(RecordDataSet dataSet, IRecordDataHelper helper) {
        // A record id with no matching row is ignored.
        TypeF targetTypeF = typeFDao.getTypeFByRecordId(dataSet.getHeader().getRecordId());
        if (targetTypeF != null) {
            // Added before uninstalling, so the name is recorded even if the uninstall fails.
            DOWN_SYNC_PACKAGES.add(targetTypeF.getPackageName());
            uninstallPackage(targetTypeF.getPackageName());
        }
    }

    private void handleNormal(RecordDataSet dataSet, IRecordDataHelper helper) throws
            InterruptedException, ExecutionException, TimeoutException {
        MetaData serverData = parseMetaData(jsonParser, dataSet);
        TypeF myData = typeFDao.getTypeFByPackageName(serverData.getPackage_name());
        // Example: local timestamp 100 and header 100 only clears the dirty flag; local 120
        // against header 100 returns without change; local 80 against header 100 downloads and
        // installs.
        if (isSameTimestamp(myData, dataSet.getHeader().getTimeStamp())) {
            typeFDao.clearDirty(serverData.getPackage_name(), serverData.getTimestamp());
            return;
        }

        if (isUpToDate(myData, dataSet.getHeader().getTimeStamp())) {
            return;
        }

        // The download goes to a single fixed file name, so any leftover copy is deleted first.
        String targetPath = cacheDir + File.separator + "down_sync_type_f.apk";
        File tempFile = new File(targetPath);
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                Log.e(TAG, "failed to delete the temp file!");
            }
        }

        File downloadFile = helper.downloadFile(serverData.getRecord_id(),
                serverData.getApk_file(), targetPath);

        // A package with no row gets a new TypeF built from the server metadata, inserted only
        // after its install succeeds.
        boolean isNew = myData == null;
        if (isNew) {
            myData = new TypeF(serverData.getPackage_name(), serverData.getTitle(),
                    serverData.getType(), serverData.getCost(), serverData.getCp_name(),
                    serverData.getTimestamp(), 0, 0);
        }

        // Recorded before the install result is known, so a failed install still lists the
        // package.
        DOWN_SYNC_PACKAGES.add(serverData.getPackage_name());

        // Waits at most 3 seconds for the install; a timeout propagates to setData, which returns
        // false.
        Integer result = stickerCenter.installTypeFApk(myData, downloadFile).get(3,
                TimeUnit.SECONDS);
        if (result.equals(StickerCenter.RESULT_OK)) {
            if (isNew) {
                typeFDao.insert(myData);
            }
            // Stores the server timestamp with the cleared flag, so a repeat of this record takes
            // the same-timestamp path above.
            typeFDao.clearDirty(myData.getPackageName(), serverData.getTimestamp());
        }

        if (!downloadFile.delete()) {
            Log.e(TAG, "Fail to delete the download file");
        }
    }

    /**
     * Runs for uploadComplete records and clears the dirty flag of the header's local id.
     */
    private void clearDirtyRecord(RecordDataSet dataSet, IRecordDataHelper helper) {
        typeFDao.clearDirty(dataSet.getHeader().getLocalId());
    }

    private MetaData parseMetaData(Gson jsonParser, RecordDataSet dataSet) {
        try {
            // The record body's item data is read as a JSON string into MetaData; any failure
            // becomes an IllegalStateException, which setData catches.
            String jsonStr = dataSet.getBody().getItemData().toString();
            return jsonParser.fromJson(jsonStr, MetaData.class);
        } catch (Exception e) {
            Logger.E(TAG, e.getLocalizedMessage());
            throw new IllegalStateException("Failed to get meta data from DataSet");
        }

    }

    private void uninstallPackage(String packageName) {
        try {
            // A Resources.NotFoundException from this lookup is taken to mean the package isn't
            // installed, so its row is deleted without uninstalling.
            stickerCenter.getDressMakerAsset(packageName);
            Integer result = stickerCenter.uninstallTypeFApk(packageName).get(3,
                    TimeUnit.SECONDS);
            // Any other result keeps the row, and so do errors other than NotFoundException, which
            // are only logged.
            if (result.equals(StickerCenter.RESULT_OK)) {
                typeFDao.delete(packageName);
            }
        } catch (Resources.NotFoundException e) {
            Logger.I(TAG, String.format(Locale.US, "Package %s is not installed", packageName));
            typeFDao.delete(packageName);
        } catch (Exception e) {
            Logger.E(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * False for a missing row, so a new package is always downloaded; otherwise true when the
     * local timestamp is equal to or newer than the server's.
     */
    private boolean isUpToDate(TypeF data, long timeStamp) {
        if (data == null) {
            return false;
        }
        return (data.getTimestamp() >= timeStamp);
    }

    /**
     * False for a missing row; true only when local and server timestamps are equal.
     */
    private boolean isSameTimestamp(TypeF data, long timeStamp) {
        if (data == null) {
            return false;
        }
        return (data.getTimestamp() == timeStamp);
    }

    /**
     * Returns null for every call, giving no download path map.
     */
    @Override
    public Map<String, String> getDownloadPathMap(Context context,
            List<RecordDataSet> dataSets) {
        return null;
    }
}
