/*
 * Fetches Disney character metadata from the server and keeps the chosen entry in memory, reusing
 * it unless none exists yet or the polling interface says a new poll is due.
 * downloadLatestMetaData wraps this in an Observable, saveLatestMetaData runs the request on the
 * io scheduler and delivers on the main thread, and selectLatestMetaData picks the entry. Picking
 * an entry also stores whether that version is already downloaded and passes the response's
 * next-poll data to the polling interface. loadMetaData adapts the Observable to a callback.
 */
package com.samsung.android.aremoji.network.downloader.loader;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.DisneyMetaData;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.aremoji.network.downloader.interfaces.PollingInterface;
import com.samsung.android.aremoji.network.downloader.response.DisneyResponse;
import com.samsung.android.aremoji.network.downloader.service.DisneyService;
import com.samsung.android.aremoji.network.downloader.util.SharedPreferencesHelper;
import com.samsung.android.aremoji.network.downloader.util.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class DisneyMetaDataLoader {
    private static final String TAG = DisneyMetaDataLoader.class.getSimpleName();

    private final Context context;
    private final DisneyService service;
    private final PollingInterface pollingInterface;

    /**
     * Tracks subscriptions started here; both download result handlers clear it after emitting.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Last entry chosen by selectLatestMetaData, held in memory only; null until a download
     * succeeds.
     */
    private MetaData latestMetadata;

    public DisneyMetaDataLoader(Context context, DisneyService service, PollingInterface pollingInterface) {
        this.context = context;
        this.service = service;
        this.pollingInterface = pollingInterface;
    }

    public Observable<MetaData> downloadLatestMetaData() {
        return Observable.create(emitter -> {
            // The create lambda runs again for each subscriber, so the cache is rechecked each
            // time; on a download it returns without emitting and saveLatestMetaData's handlers
            // finish the emitter.
            if (latestMetadata == null || pollingInterface.isPollingNeeded()) {
                compositeDisposable.add(saveLatestMetaData(emitter));
                return;
            }
            Log.d(TAG, "downloadLatestMetaData - Previous meta data already exists. Skip to download from server.");
            emitter.onNext(latestMetadata);
            emitter.onComplete();
        });
    }

    public void loadMetaData(MetaDataCallback metaDataCallback) {
        // The single entry is wrapped in a one-element mutable list, and any error reaches
        // onFailure without details. No scheduler is set, so a cache hit calls onSuccess on the
        // calling thread.
        compositeDisposable.add(downloadLatestMetaData().subscribe(
                metaData -> metaDataCallback.onSuccess(new ArrayList<>(Collections.singletonList(metaData))),
                error -> metaDataCallback.onFailure()));
    }

    private Disposable saveLatestMetaData(ObservableEmitter<MetaData> emitter) {
        // The request and selection run on io, and the result handlers run on the main thread, so
        // latestMetadata is written there.
        return service.downloadMetaData().subscribeOn(Schedulers.io())
                .map(response -> selectLatestMetaData(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.isPresent()) {
                        latestMetadata = data.get();
                        emitter.onNext(latestMetadata);
                        emitter.onComplete();
                    } else emitter.onError(new NullPointerException());
                    compositeDisposable.clear();
                }, error -> {
                    Log.w(TAG, "saveLatestMetaData - Error to get the Meta data", error);
                    emitter.onError(error);
                    compositeDisposable.clear();
                });
    }

    /**
     * 설치된 앱 버전과 Disney meta data에 기재된 minAppVersion에 따라
     * 적합한(validation) data가 있다면 선택하고 version으로 최신 data를 return
     * (적합한 data가 없으면 첫 번째 data를 return)
     *
     * @param response 서버로부터 받은 전체 Meta data
     * @return 선택된 MetaData
     */
    private Optional<DisneyMetaData> selectLatestMetaData(DisneyResponse response) {
        // A missing baseAssets array yields empty without touching preferences or the poll
        // schedule.
        if (response.metaDataList == null) {
            Log.e(TAG, "selectLatestMetaData - response data is null.");
            return Optional.empty();
        }
        DisneyMetaData selectedData = null;
        for (DisneyMetaData nextData : response.metaDataList) {
            if (Util.isSupportedPackageVersion(context, nextData.minAppVersion)) {
                if (selectedData == null) {
                    selectedData = nextData;
                    continue;
                }
                // Versions compare as integers, so "10" beats "9"; a non-numeric version throws,
                // and map turns that into an error. Supported versions 3, 7, 5 select 7; a tie
                // keeps the earlier entry.
                if (Integer.parseInt(nextData.version) > Integer.parseInt(selectedData.version)) {
                    selectedData = nextData;
                }
            }
        }
        if (selectedData == null) {
            Log.e(TAG, "No applicable meta data for this model. It should be checked again.");
            if (response.metaDataList.isEmpty()) {
                return Optional.empty();
            }
            // When no entry supports the installed app version, the first entry is used regardless
            // of its minAppVersion.
            selectedData = response.metaDataList.get(0);
        }
        updateLatestVersionPreference(selectedData.version);
        pollingInterface.updateNextPollPreference(response.nextPoll);

        Log.d(TAG, "selectLatestMetaData : " + selectedData.toString());
        return Optional.of(selectedData);
    }

    private void updateLatestVersionPreference(String latestVersion) {
        // True when the selected version is not newer than the stored downloaded version: selected
        // 7 with stored 7 gives true, with stored 6 gives false.
        boolean isLatestVersionInstalled = Integer.parseInt(latestVersion) <=
                Integer.parseInt(SharedPreferencesHelper.loadPreferences(context,
                        BackendType.DISNEY,
                        SharedPreferencesHelper.KEY_DOWNLOADED_VERSION, SharedPreferencesHelper.DEFAULT_DOWNLOADED_VERSION));
        SharedPreferencesHelper.savePreferences(context, BackendType.DISNEY,
                SharedPreferencesHelper.KEY_IS_LATEST_VERSION, isLatestVersionInstalled);
        Log.v(TAG, "updateLatestVersionPreference - isLatestVersionInstalled : " + isLatestVersionInstalled);
    }
}
