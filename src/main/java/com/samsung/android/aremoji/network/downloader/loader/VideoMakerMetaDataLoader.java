/*
 * Builds the video maker catalogue from up to three sources and keeps the result in memory for
 * lookups by content id or content URL. loadMetaData first fetches server entries, a step skipped
 * when offline or when network use is not permitted. onMetaDataLoaded then merges metadata of
 * downloaded items from app storage, appends items bundled in assets and drops entries that need a
 * newer controller version. The shared list is then swapped into metaDataList, the caller's future
 * completes and the delegation receives a success or fail callback. serverDataLoaded carries
 * whether the server step delivered data into the merge step.
 */
package com.samsung.android.aremoji.network.downloader.loader;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.server.VideoMakerMetaData;
import com.samsung.android.aremoji.network.downloader.delegation.MetaDataCallbackDelegation;
import com.samsung.android.aremoji.network.downloader.service.VideoMakerService;
import com.samsung.android.aremoji.network.downloader.util.Constants;
import com.samsung.android.aremoji.network.downloader.util.Util;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

public class VideoMakerMetaDataLoader {
    private final static String TAG = "VideoMakerMetaDataLoader";

    private final ArrayList<VideoMakerMetaData> metaDataList = new ArrayList<>();
    private Disposable subscription;
    private final Context context;
    private final VideoMakerService videoMakerService;
    private MetaDataCallback callback;
    private final MetaDataCallbackDelegation callbackDelegation;
    /**
     * True only when the server list arrived during the current load; reset at the start of each
     * loadServerData and read by mergeDownloadedData.
     */
    private boolean serverDataLoaded;

    public VideoMakerMetaDataLoader(Context context, VideoMakerService videoMakerService, MetaDataCallbackDelegation callbackDelegation) {
        this.context = context;
        this.videoMakerService = videoMakerService;
        this.callbackDelegation = callbackDelegation;
    }

    private static Void nullVoidNoPermission() {
        return null;
    }

    private static Void nullVoidOffline() {
        return null;
    }

    /**
     * Server entries start as not downloaded; the server's contentVersion moves into
     * latestContentVersion so a download can be compared against it, e.g. server version 3 becomes
     * latestContentVersion 3 with contentVersion null.
     */
    private static void resetDownloadState(VideoMakerMetaData data) {
        data.isDownloaded = false;
        data.isPreload = false;
        data.isLatest = false;
        data.latestContentVersion = data.contentVersion;
        data.contentVersion = null;
    }

    /**
     * An entry is unsupported when its minimum controller version exceeds the device's, e.g.
     * minimum 6 against controller version 5.
     */
    private static boolean isUnsupported(int version, VideoMakerMetaData data) {
        return data.minSupportedControllerVersion > version;
    }

    private static void logUnsupported(int version, VideoMakerMetaData data) {
        Log.w(TAG, "data(" + data.contentId + ") does not supported by controller version(" +
                version + "). This minimum supported controller version is " + data.minSupportedControllerVersion);
    }

    private static void logVideoMakerData(VideoMakerMetaData data) {
        Log.i(TAG, "video maker data : " + data);
    }

    /**
     * Parses one metadata file with Gson and appends it; an IOException is logged and only that
     * file is skipped.
     */
    private static void loadJsonFile(List<VideoMakerMetaData> list, File file) {
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonReader jsonReader = new JsonReader(isr);
            Gson mapper = new Gson();
            list.add(mapper.fromJson(jsonReader, VideoMakerMetaData.class));
        } catch (IOException e) {
            Log.e(TAG, "Fail to read downloaded data : " + e);
        }
    }

    private static boolean isSameContentId(VideoMakerMetaData downloadedData, VideoMakerMetaData meta) {
        return meta.contentId.equals(downloadedData.contentId);
    }

    private static boolean matchesContentId(VideoMakerMetaData downloadedData, VideoMakerMetaData data) {
        return data.contentId.equals(downloadedData.contentId);
    }

    /**
     * Marks the matching server entry as downloaded and takes the local paths and version from the
     * file; isLatest compares the downloaded version with the server's, e.g. latest 3 and
     * downloaded 2 gives false.
     */
    private static void copyDownloadedState(VideoMakerMetaData downloadedData, VideoMakerMetaData meta) {
        meta.thumbnailPath = downloadedData.thumbnailPath;
        meta.contentFolderPath = downloadedData.contentFolderPath;
        meta.isDownloaded = true;
        meta.isPreload = false; // downloaded data clear preload state.
        meta.contentVersion = downloadedData.contentVersion;
        meta.isLatest = meta.latestContentVersion.equals(downloadedData.contentVersion);
    }

    private static void onServerDataLoaded(ArrayList<VideoMakerMetaData> list, CompletableFuture<Void> future, List<VideoMakerMetaData> serverList) {
        serverList.forEach(VideoMakerMetaDataLoader::resetDownloadState);
        list.addAll(serverList);
        Log.i(TAG, "server loading completed : data size = " + serverList.size());
        future.complete(null);
    }

    private static void onServerDataError(CompletableFuture<Void> future, Throwable throwable) {
        Log.e(TAG, "loadServerData : Error to get the Meta data = ", throwable);
        future.complete(null);
    }

    private CompletableFuture<Void> loadServerData(ArrayList<VideoMakerMetaData> list) {
        Log.i(TAG, "loadServerData");
        // Reset before the early returns, so a skipped load never reuses the previous load's
        // result.
        serverDataLoaded = false;
        if (!Util.isNetworkConnectionAvailable(context)) {
            Log.i(TAG, "loadServerData : internet is not available. Skip to load server data.");
            // Offline: completes with null on the common pool, and the chain goes on with an empty
            // server list.
            return CompletableFuture.supplyAsync(VideoMakerMetaDataLoader::nullVoidOffline);
        }
        if (!Util.isNetworkPermissionEnabled(context)) {
            Log.i(TAG, "loadServerData - User has not yet agreed to use the data. Skip to load server data.");
            // The same shortcut applies when the user has not allowed network use; this is checked
            // only after connectivity.
            return CompletableFuture.supplyAsync(VideoMakerMetaDataLoader::nullVoidNoPermission);
        }
        CompletableFuture<Void> future = new CompletableFuture<>();
        // The query passes the device controller version along with the active-state filter.
        subscription = videoMakerService.loadMetaData(Util.getControllerVersion(context), Constants.SERVER_QUERY_STATE_ACTIVE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(serverList -> {
                    // Set before the future completes, so mergeDownloadedData, which runs after
                    // completion, sees it.
                    serverDataLoaded = true;
                    onServerDataLoaded(list, future, serverList);
                },
                   throwable -> onServerDataError(future, throwable));
        return future;
    }

    private void replaceMetaData(ArrayList<VideoMakerMetaData> list) {
        metaDataList.clear();
        metaDataList.addAll(list);
    }

    private List<VideoMakerMetaData> searchDownloadedData() {
        List<VideoMakerMetaData> list = new ArrayList<>();
        // Each subfolder name under the video maker folder is taken as a content id; list() yields
        // null when the folder is missing, leaving the result empty.
        String[] contentId_list = context.getFileStreamPath(Constants.VIDEO_MAKER_FOLDER).list();
        if (contentId_list != null) {
            for (String contentId : contentId_list) {
                String contentFolderPath = context.getFilesDir() + "/video_maker/" + contentId;
                try {
                    // Blocks until every JSON file in the folder is read; a failure in one folder
                    // is logged and the next folder is still searched.
                    Util.searchJsonFiles(contentFolderPath)
                        .doOnNext(file -> loadJsonFile(list, file))
                        .blockingSubscribe();
                } catch (Exception e) {
                    Log.e(TAG, "searchDownloadedData : fail to load json file = " + e);
                }
            }
        }
        Log.i(TAG, "downloaded data size : " + list.size());
        return list;
    }

    private void loadDownloadedData(ArrayList<VideoMakerMetaData> list) {
        Log.i(TAG, "loadDownloadedData");
        // Each downloaded entry is merged in turn into a list that already holds the server
        // entries.
        searchDownloadedData().forEach(data -> mergeDownloadedData(list, data));
    }

    private boolean hasPreloadAsset(String contentId) {
        return Util.isAssetDirectory(context, "video_maker/" + contentId);
    }
    /**
     * Reads the bundled metadata JSON and marks it as a preloaded, downloaded, latest item whose
     * paths are relative to the assets, taking the first file listed in the thumbnail folder.
     */
    private void loadPreloadItem(ArrayList<VideoMakerMetaData> list, String contentId) {
        String preloadItem = "video_maker/" + contentId;
        VideoMakerMetaData data = new Gson().fromJson(Util.getAssetJsonData(context, preloadItem + "/" + Constants.VIDEO_MAKER_PRELOAD_META_JSON), VideoMakerMetaData.class);
        data.isDownloaded = true;
        data.isPreload = true;
        data.isLatest = true;
        data.contentFolderPath = preloadItem + "/content";
        data.thumbnailPath = preloadItem + "/thumbnail/" + Util.getAssetFiles(context, preloadItem + "/thumbnail")[0];
        list.add(data);
    }
    private void loadPreloadData(ArrayList<VideoMakerMetaData> list) {
        Log.i(TAG, "loadPreloadData");
        int count = list.size();
        // Only asset entries under the video maker folder that are directories become preload
        // items; they are appended after the server and downloaded entries.
        Arrays.stream(Util.getAssetFiles(context, Constants.VIDEO_MAKER_FOLDER))
                .filter(this::hasPreloadAsset)
                .forEach(id -> loadPreloadItem(list, id));
        // The size difference gives the number of preload items added.
        Log.i(TAG, "preload data size : " + (list.size() - count));
    }

    private void removeUnsupportedData(ArrayList<VideoMakerMetaData> list) {
        int version = Util.getControllerVersion(context);
        ArrayList<VideoMakerMetaData> removeList = new ArrayList<>();

        // Matches are collected first and removed afterwards, so the list is not changed while the
        // stream walks it.
        list.stream()
                .filter(data -> isUnsupported(version, data))
                .forEach(removeList::add);
        if (removeList.size() != 0) {
            Log.w(TAG, "removed data size : " + removeList.size());
            removeList.forEach(data -> logUnsupported(version, data));
            list.removeAll(removeList);
        }
        Log.i(TAG, "[total] supported data size : " + list.size());
    }

    private void processLoadedList(ArrayList<VideoMakerMetaData> list) {
    }

    /**
     * A downloaded entry updates every entry with the same contentId. If none matches, it is
     * appended with its own fields. When server data was loaded, its URLs are cleared because the
     * server no longer lists it. Otherwise every download is kept with its URLs.
     */
    private void mergeDownloadedData(ArrayList<VideoMakerMetaData> list, VideoMakerMetaData downloadedData) {
        list.stream()
                .filter(meta -> isSameContentId(downloadedData, meta))
                .forEach(meta -> copyDownloadedState(downloadedData, meta));
        // Checked after the copy step; copying leaves contentId unchanged, so this is true only
        // when no entry matched.
        if (list.stream().noneMatch(data -> matchesContentId(downloadedData, data))) {
            if (serverDataLoaded) {
                downloadedData.thumbnailUrl = null;
                downloadedData.contentUrl = null;

                Log.i(TAG, "downloaded data(" + downloadedData.contentId + ") is not supported in server anymore. Add to list after server list");
            }
            list.add(downloadedData);
        }
    }

    /**
     * Order matters: merging needs the server entries in place, and the controller-version filter
     * runs last so it also covers downloaded and preloaded items.
     */
    private void onMetaDataLoaded(ArrayList<VideoMakerMetaData> list, CompletableFuture<ArrayList<VideoMakerMetaData>> future, Void v) {
        loadDownloadedData(list);
        loadPreloadData(list);
        processLoadedList(list);
        removeUnsupportedData(list);

        // The merged list replaces metaDataList before the future completes and the callback is
        // sent, so both see the new result.
        replaceMetaData(list);
        future.complete(list);

        sendMetaDataCallback();
        // no subscription exists when the server load was skipped
        if (subscription != null) {
            subscription.dispose();
        }

        logAllMetaData();
    }

    /**
     * Returns the first entry with this content id; throws IllegalStateException when none
     * matches, including before any load finishes.
     */
    public VideoMakerMetaData getMetaDataByContentId(String contentId) {
        for (VideoMakerMetaData data : metaDataList) {
            if (data.contentId.equals(contentId)) {
                return data;
            }
        }
        throw new IllegalStateException("getMetaDataByContentId : meta data is not loaded yet or contentId(" + contentId + ") is not supported.");
    }

    public VideoMakerMetaData getMetaDataByContentUrl(String contentUrl) {
        for (VideoMakerMetaData data : metaDataList) {
            // Entries with a null contentUrl, such as downloads the server no longer lists, are
            // skipped and cannot be found by URL.
            if (data.contentUrl != null && data.contentUrl.equals(contentUrl)) {
                return data;
            }
        }
        throw new IllegalStateException("getMetaDataByContentUrl : meta data is not loaded yet or contentUrl(" + contentUrl + ") is not supported.");
    }

    public CompletableFuture<ArrayList<VideoMakerMetaData>> loadMetaData(MetaDataCallback callback) {
        Log.i(TAG, "loadMetaData");
        this.callback = callback;
        ArrayList<VideoMakerMetaData> list = new ArrayList<>();
        CompletableFuture<ArrayList<VideoMakerMetaData>> future = new CompletableFuture<>();

        loadServerData(list)
                .thenAccept(v -> onMetaDataLoaded(list, future, v))
                .exceptionally(throwable -> onMetaDataError(future, throwable));

        return future;
    }

    private Void onMetaDataError(CompletableFuture<ArrayList<VideoMakerMetaData>> future, Throwable throwable) {
        Log.e(TAG, "loadMetaData : fail to load meta data = ", throwable);
        // completeExceptionally returns false when the future already holds a result, so the fail
        // callback is sent only if the caller has not yet been given one.
        if (future.completeExceptionally(throwable)) {
            callbackDelegation.sendFailCallback(callback);
        }
        return null;
    }

    public void sendMetaDataCallback() {
        Log.i(TAG, "sendMetaDataCallback : " + metaDataList.size());
        if (!metaDataList.isEmpty()) {
            // A copy is passed so the receiver cannot change metaDataList.
            callbackDelegation.sendSuccessCallback(callback, new ArrayList<>(metaDataList));
        } else {
            Log.w(TAG, "sendMetaDataCallback : meta data is empty.");
            callbackDelegation.sendFailCallback(callback);
        }
    }

    private void logAllMetaData() {
        metaDataList.forEach(VideoMakerMetaDataLoader::logVideoMakerData);
    }
}
