/*
 * Fetches character metadata from the server and keeps the latest result in memory for lookups by
 * content URL or package name. loadMetaData creates a fresh list and loadServerData fills it
 * through an RxJava subscription on the IO scheduler. The inner future completes whether the fetch
 * succeeds, fails or is skipped for lack of network. onMetaDataLoaded then swaps the list into
 * metaDataList, completes the caller's future and reports success or failure through the
 * delegation. Lookups only find entries once a load has finished.
 */
package com.samsung.android.aremoji.network.downloader.loader;

import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.server.CharacterMetaData;
import com.samsung.android.aremoji.network.downloader.delegation.MetaDataCallbackDelegation;
import com.samsung.android.aremoji.network.downloader.service.CharacterService;
import com.samsung.android.aremoji.network.downloader.util.Constants;
import com.samsung.android.aremoji.network.downloader.util.Util;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CharacterMetaDataLoader {
    private final static String TAG = "CharacterMetaDataLoader";

    /**
     * Holds the result of the last completed load; replaceMetaData swaps its contents wholesale
     * instead of appending.
     */
    private final ArrayList<CharacterMetaData> metaDataList = new ArrayList<>();
    /**
     * Kept so the server subscription can be disposed once the load has finished.
     */
    private Disposable subscription;
    private final Context context;
    private final CharacterService characterService;
    /**
     * Set by each loadMetaData call; a later call replaces the target of every following callback,
     * including sendMetaDataCallback.
     */
    private MetaDataCallback callback;
    private final MetaDataCallbackDelegation callbackDelegation;

    public CharacterMetaDataLoader(Context context, CharacterService characterService, MetaDataCallbackDelegation callbackDelegation) {
        this.context = context;
        this.characterService = characterService;
        this.callbackDelegation = callbackDelegation;
    }

    /**
     * Supplier for the skipped-load path, so callers still get a future that completes with null.
     */
    private static Void supplyNull() {
        return null;
    }

    /**
     * Success path: appends the server entries to the shared list and releases the waiting chain.
     */
    private static void addServerData(ArrayList<CharacterMetaData> list, CompletableFuture<Void> future, List<CharacterMetaData> serverList) {
        list.addAll(serverList);
        future.complete(null);
    }
    /**
     * A failed fetch still completes the future normally, so the chain continues with an empty
     * list and the failure shows up as the empty-list fail callback.
     */
    private static void onServerDataError(CompletableFuture<Void> future, Throwable throwable) {
        Log.e(TAG, "loadServerData Error to get the Meta data = ", throwable);
        future.complete(null);
    }

    private CompletableFuture<Void> loadServerData(ArrayList<CharacterMetaData> list) {
        if (!Util.isNetworkConnectionAvailable(context)) {
            Log.d(TAG, "loadServerData : internet is not available. Skip to load server data.");
            // Completes with null on the common pool, leaving the list empty, which later leads to
            // the fail callback.
            return CompletableFuture.supplyAsync(CharacterMetaDataLoader::supplyNull);
        }
        CompletableFuture<Void> future = new CompletableFuture<>();
        subscription = characterService.loadMetaData( Constants.SUPPORTED_D_TYPE_CHARACTER,Constants.STICKER_CENTER_TYPE_D,null, Constants.SERVER_QUERY_STATE_ACTIVE)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(serverList -> addServerData(list, future, serverList),
                        throwable -> onServerDataError(future, throwable));
        return future;
    }

    private void replaceMetaData(ArrayList<CharacterMetaData> list) {
        metaDataList.clear();
        metaDataList.addAll(list);
    }

    /**
     * Linear scan returning the first entry whose url equals the argument; throws when nothing
     * matches, which includes any call before the first load completes.
     */
    public CharacterMetaData getMetaDataByContentUrl(String url) {
        for (CharacterMetaData data : metaDataList) {
            if (data.url.equals(url)) {
                return data;
            }
        }
        throw new IllegalStateException("getMetaDataByContentUrl : meta data is not loaded yet or url(" + url + ") is not supported.");
    }

    public CharacterMetaData getMetaDataByPackageName(String pkgName) {
        for (CharacterMetaData data : metaDataList) {
            if (data.packageName.equals(pkgName)) {
                return data;
            }
        }
        throw new IllegalStateException("getMetaDataByContentId : meta data is not loaded yet or packagedName("+ pkgName + ") is not supported.");
    }

    private static void logCharacterData(CharacterMetaData data) {
        Log.d(TAG, "character data : " + data);
    }

    /**
     * metaDataList is replaced before the callback is sent, so sendMetaDataCallback reports the
     * new data rather than the previous load's.
     */
    private void onMetaDataLoaded(ArrayList<CharacterMetaData> list, CompletableFuture<ArrayList<CharacterMetaData>> future, Void v) {
        replaceMetaData(list);
        future.complete(list);

        sendMetaDataCallback();
        // no subscription exists when the server load was skipped
        if (subscription != null) {
            subscription.dispose();
        }

        logAllMetaData();
    }

    public CompletableFuture<ArrayList<CharacterMetaData>> loadMetaData(MetaDataCallback callback) {
        this.callback = callback;
        ArrayList<CharacterMetaData> list = new ArrayList<>();
        CompletableFuture<ArrayList<CharacterMetaData>> future = new CompletableFuture<>();

        loadServerData(list)
                .thenAccept(v -> onMetaDataLoaded(list, future, v));

        return future;
    }

    public void sendMetaDataCallback() {
        Log.v(TAG, "sendMetaDataCallback : " + metaDataList.size());
        if (!metaDataList.isEmpty()) {
            // A copy is passed so the receiver cannot change metaDataList.
            callbackDelegation.sendSuccessCallback(callback, new ArrayList<>(metaDataList));
        } else {
            Log.w(TAG, "sendMetaDataCallback : meta data is empty.");
            callbackDelegation.sendFailCallback(callback);
        }
    }
    private void logAllMetaData() {
        metaDataList.forEach(CharacterMetaDataLoader::logCharacterData);
    }
}
