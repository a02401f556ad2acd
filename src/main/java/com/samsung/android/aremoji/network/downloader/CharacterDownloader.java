/*
 * Downloads character apk packages and registers them with the sticker center, tracking each
 * package by its package name in four maps: state, Rx chain, apk file and callback. loadMetaData
 * marks listed packages IDLE. startDownload then moves a package to DOWNLOADING and subscribes a
 * chain that fetches the apk with a Range header, writes it and installs it on an io thread, and
 * reports the outcome on the main thread. pauseDownload disposes the chain but keeps the partial
 * file, so a later start resumes from its length, while stopDownload also clears the maps.
 */
package com.samsung.android.aremoji.network.downloader;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.CharacterMetaData;
import com.samsung.android.aremoji.network.downloader.loader.CharacterMetaDataLoader;
import com.samsung.android.aremoji.network.downloader.response.ProgressListener;
import com.samsung.android.aremoji.network.downloader.retrofit.RetrofitHelper;
import com.samsung.android.aremoji.network.downloader.service.CharacterService;
import com.samsung.android.aremoji.network.downloader.stickercenter.StickerCenterDelegation;
import com.samsung.android.aremoji.network.downloader.util.Constants;
import com.samsung.android.aremoji.network.downloader.util.Util;
import com.samsung.android.stickercenter.IStickerCenterCallback;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class CharacterDownloader extends Downloader {
    private static final String TAG = "CharacterDownloader";

    /**
     * Holds the running Rx subscription for each package, so that pause, stop and onDestroy can
     * dispose it.
     */
    private final HashMap<String, Disposable> downloadChains = new HashMap<>();
    /**
     * Target file for each package; it is kept across a pause, so its length sets the Range offset
     * on resume.
     */
    private final HashMap<String, File> apkFiles = new HashMap<>();
    private final HashMap<String, BackendState> downloadStates = new HashMap<>();
    private final HashMap<String, DownloadCallback> downloadCallbacks = new HashMap<>();

    /**
     * Set by linkRetrofitService while the Downloader constructor runs, before this class's field
     * initializers. It must stay without an initializer here, or that initializer would overwrite
     * the service with null.
     */
    private CharacterService characterService;
    private CharacterMetaDataLoader characterMetaDataLoader;
    private StickerCenterDelegation stickerCenterDelegation;

    public CharacterDownloader(Context context) {
        super(context, BackendType.CHARACTER);
        initStickerAndLoader(context);
    }

    @Override
    protected void linkRetrofitService(RetrofitHelper retrofitHelper, ProgressListener progressListener) {
        // Called from the superclass constructor, while the HashMap fields above are still null,
        // so only characterService may be touched here.
        characterService = retrofitHelper.getCharacterService(progressListener);
    }

    @Override
    public void loadMetaData(MetaDataCallback callback) {
        // Once the list arrives, every listed package that is not downloading is set to IDLE,
        // which is what lets startDownload accept it.
        characterMetaDataLoader.loadMetaData(callback)
                .thenAccept(this::handleMetaDataList);
    }

    @Override
    public boolean isDownloaded(String contentId) {
        return false;
    }

    @Override
    public boolean isLatestVersion(String contentId) {
        return false;
    }

    @Override
    public void startDownload(String currentContentId, int represent, DownloadCallback downloadCallback) {
        // Accepts IDLE and PAUSED only. A package not yet listed by loadMetaData has null state
        // and is refused, as is one that is DOWNLOADING.
        if ((getState(currentContentId) == BackendState.IDLE) || getState(currentContentId) == BackendState.PAUSED) {
            // The state moves to DOWNLOADING first, so a second call for the same package is
            // refused. prepareApkFile must run before requestDownload, because buildDownloadChain
            // reads the file from apkFiles for the Range header.
            changeState(currentContentId, BackendState.DOWNLOADING);
            downloadCallbacks.put(currentContentId, downloadCallback);
            prepareApkFile(currentContentId);
            downloadCallbackDelegation.sendStartCallback(downloadCallback);
            requestDownload(currentContentId, downloadCallback);
        } else {
            Log.w(TAG, "startDownload : State(" + currentContentId + ") is "
                    + getState(currentContentId) + ". Return.");
        }
    }

    @Override
    public void stopDownload(String currentContentId, int represent) {
        if (getState(currentContentId) != BackendState.DOWNLOADING) {
            Log.w(TAG, "stopDownload : State(" + getState(currentContentId) + ") is not downloading. Return.");
            return;
        }
        // Disposing ends the chain, so neither onContentReady nor onContentError runs for it.
        downloadChains.get(currentContentId).dispose();
        changeState(currentContentId, BackendState.IDLE);
        downloadCallbackDelegation.sendStopCallback(downloadCallbacks.get(currentContentId));
        // Unlike a pause, a stop drops the callback, chain and file entries, so the next start
        // builds a new File entry through prepareApkFile.
        clearDownloadState(currentContentId);
        deleteContentFolder(currentContentId);
    }

    @Override
    public void pauseDownload(String currentContentId) {
        if (getState(currentContentId) != BackendState.DOWNLOADING) {
            Log.w(TAG, "pauseDownload : State(" + getState(currentContentId) + ") is not downloading. Return.");
            return;
        }
        // The callback and apk file entries stay in their maps, so a start from PAUSED reuses the
        // partial file. For example, 307200 bytes already written give the Range header
        // bytes=307200-, and a 206 answer is appended to the file.
        downloadChains.get(currentContentId).dispose();
        changeState(currentContentId, BackendState.PAUSED);
        downloadCallbackDelegation.sendPauseCallback(downloadCallbacks.get(currentContentId));
    }

    @Override
    public void onProgress(String url, int type, long current, long max) {
        // Maps the request url back to its package through the loader. Progress is dropped unless
        // that package is DOWNLOADING, which filters out reports that arrive after a pause or
        // stop.
        CharacterMetaData metaData = characterMetaDataLoader.getMetaDataByContentUrl(url);
        if (getState(metaData.packageName) != BackendState.DOWNLOADING) {
            return;
        }
        downloadCallbackDelegation.sendProgressCallback(downloadCallbacks.get(metaData.packageName), 0, type, current, max);
    }

    @Override
    public BackendState getState(String currentContentId) {
        return downloadStates.get(currentContentId);
    }

    @Override
    public void changeState(String currentContentId, BackendState state) {
        downloadStates.put(currentContentId, state);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every running chain so that no result is delivered after teardown; the sticker
        // center binding is released after that.
        for (Disposable downloadChain : downloadChains.values()) {
            downloadChain.dispose();
        }
        stickerCenterDelegation.unbind();
        stickerCenterDelegation = null;
    }

    @Override
    public void deleteDownload(String currentContentId) {
    }

    private void deleteContentFolder(String packageName) {
        String contentFolderPath = context.getFileStreamPath("emoji").getPath()
                + "/" + packageName + "/";
        Util.deleteDirectory(contentFolderPath);
    }

    private void requestDownload(String packageName, DownloadCallback downloadCallback) {
        // The Disposable is stored so that pause, stop and onDestroy can cancel the download; both
        // outcomes are delivered on the main thread through observeOn.
        Disposable downloadChain = buildDownloadChain(packageName)
                .subscribe(result -> onContentReady(packageName, downloadCallback, result),
                        error -> onContentError(packageName, downloadCallback, error));
        downloadChains.put(packageName, downloadChain);
    }

    private Observable<String> buildDownloadChain(String packageName) {
        // The request carries Accept-Ranges and Range headers built from the current length of the
        // package's apk file. The file write and the sticker center registration both run on the
        // io thread; only the result moves to the main thread.
        return characterService.downloadResponseForContent(getHttpHeaderMap(apkFiles.get(packageName)),
                characterMetaDataLoader.getMetaDataByPackageName(packageName).url)
                .subscribeOn(Schedulers.io())
                .map(response -> downloadContentFile(packageName, response))
                .map(downloadedFile -> registerDownloadedApk(packageName, downloadedFile))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void initStickerAndLoader(Context context) {
        stickerCenterDelegation = new StickerCenterDelegation(context);
        stickerCenterDelegation.bind();
        characterMetaDataLoader = new CharacterMetaDataLoader(context, characterService, metaDataCallbackDelegation);
    }

    private void prepareApkFile(String packageName) {
        // Create the emoji folder that holds the downloaded apk files.
        Util.makeDirectory(context.getFileStreamPath("emoji").getPath(), false);
        // An existing file is kept so that a paused download resumes from its current length.
        if (apkFiles.get(packageName) == null || !apkFiles.get(packageName).exists()) {
            String apkFilePath = context.getFileStreamPath("").getAbsolutePath()
                    + "/emoji/" + packageName + ".apk";
            apkFiles.put(packageName, new File(apkFilePath));
        }
    }

    private void handleMetaDataList(List<CharacterMetaData> metaDataList) {
        // Every listed package is set to IDLE, unless it is currently DOWNLOADING.
        metaDataList.forEach(this::resetCompletedState);
    }

    /**
     * A PAUSED package is also reset to IDLE, which startDownload still accepts. Its apk file
     * entry is untouched, so the partial file is still reused.
     */
    private void resetCompletedState(CharacterMetaData metaData){
        if (getState(metaData.packageName) == BackendState.DOWNLOADING) {
            return;
        }
        changeState(metaData.packageName, BackendState.IDLE);
    }

    private void onContentReady(String packageName, DownloadCallback downloadCallback, String registeredPath) {
        handleDownloadSuccess(packageName, downloadCallback);
    }

    private void onContentError(String packageName, DownloadCallback downloadCallback, Throwable throwable) {
        handleDownloadFailure(packageName, downloadCallback, throwable);
    }

    private File downloadContentFile(String packageName, Response response) {
        return downloadWithResponse(response, apkFiles.get(packageName), "Content (" + packageName + ")");
    }

    private String registerDownloadedApk(String packageName, File apkFile) {
        String title = characterMetaDataLoader.getMetaDataByPackageName(packageName).title;
        return registerWithStickerCenter(apkFile, packageName, title);
    }

    /**
     * The state is set to IDLE before the callbacks, so a start issued from the complete callback
     * is accepted. The method then resends the metadata list and drops the package's map entries.
     */
    private void handleDownloadSuccess(String packageName, DownloadCallback downloadCallback) {
        changeState(packageName, BackendState.IDLE);
        downloadCallbackDelegation.sendCompleteCallback(
                downloadCallback,
                characterMetaDataLoader.getMetaDataByPackageName(packageName));
        characterMetaDataLoader.sendMetaDataCallback();
        clearDownloadState(packageName);
    }

    /**
     * Unlike success and stop, a failure keeps the package's callback, chain and apk file entries.
     * The next startDownload replaces the callback and chain, and it keeps the existing apk file
     * if that file is still on disk.
     */
    private void handleDownloadFailure(String packageName, DownloadCallback downloadCallback, Throwable t) {
        t.printStackTrace();
        changeState(packageName, BackendState.IDLE);
        // The failure is reported with code 0, whatever the throwable was.
        downloadCallbackDelegation.sendFailCallback(downloadCallback, 0);
        deleteContentFolder(packageName);
    }

    private String registerWithStickerCenter(File apkFile, String packageName, String title) {
        // A null file skips registration and yields an empty path.
        if (apkFile == null) {
            return "";
        }

        // The apk is handed to the sticker center as a file provider uri; this method returns
        // without waiting for procedureResult.
        stickerCenterDelegation.installContentVer2(Constants.STICKER_CENTER_COST_FREE, Constants.STICKER_CENTER_TYPE_D, title,
                packageName, "Example Vendor",
                Util.getFileProviderUri(context, apkFile),
                new IStickerCenterCallback.Stub() {
                    @Override
                    public void procedureResult(String packageName, int process, int result) {
                        Log.d(TAG, "IStickerCenterCallback - procedureResult - result : "
                                + result + ", packageName : " + packageName + ", process : " + process + ", result : " + result);
                        // The apk is deleted whatever the result, so a failed install leaves no
                        // file to retry from. A negative result is only logged and never reaches
                        // the DownloadCallback.
                        if (apkFile.delete()) {
                            Log.d(TAG, "Delete the apk file after registering at StickerCenter");
                        }
                        if (result < 0) {
                            Log.e(TAG, "Error message from sticker center. error code : " + result);
                        }
                    }
                });
        return apkFile.getPath();
    }

    /**
     * Removes the callback, chain and file entries but leaves the state entry, which the caller
     * has already set.
     */
    private void clearDownloadState(String packageName) {
        downloadCallbacks.remove(packageName);
        downloadChains.remove(packageName);
        apkFiles.remove(packageName);
    }

}
