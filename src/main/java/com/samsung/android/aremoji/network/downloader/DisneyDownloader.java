/*
 * Downloads one content package, unzips it and registers each APK inside it through stickerCenter.
 * A single BackendState tracks progress, and per-type shared preferences keep the download flags
 * and the next polling time. startDownload chains the latest-metadata fetch, onStarted, download,
 * unzip and registerForStickerCenter into one RxJava stream that ends in onCompleted or onError;
 * pause, stop and delete cancel that stream by clearing compositeDisposable. The constructor binds
 * stickerCenter and registers a local broadcast receiver, and onDestroy releases both.
 * loadMetaData builds a new loader with whatever service linkRetrofitService last set.
 */
package com.samsung.android.aremoji.network.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.DisneyMetaData;
import com.samsung.android.aremoji.network.data.server.MetaData;
import com.samsung.android.aremoji.network.data.server.NextPoll;
import com.samsung.android.aremoji.network.downloader.interfaces.PollingInterface;
import com.samsung.android.aremoji.network.downloader.loader.DisneyMetaDataLoader;
import com.samsung.android.aremoji.network.downloader.response.ProgressListener;
import com.samsung.android.aremoji.network.downloader.retrofit.RetrofitHelper;
import com.samsung.android.aremoji.network.downloader.service.DisneyService;
import com.samsung.android.aremoji.network.downloader.stickercenter.StickerCenterDelegation;
import com.samsung.android.aremoji.network.downloader.util.Constants;
import com.samsung.android.aremoji.network.downloader.util.SharedPreferencesHelper;
import com.samsung.android.aremoji.network.downloader.util.Util;
import com.samsung.android.stickercenter.IStickerCenterCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * {@link Downloader} for Disney
 */

public class DisneyDownloader extends Downloader implements PollingInterface {

    private final static String TAG = DisneyDownloader.class.getSimpleName();

    /**
     * Local broadcast action that marks one sticker install as finished; each one received
     * releases installLatch so the next APK can be registered.
     */
    private static final String SC_COMPLETE = "camera.action.REGISTER_TYPE_D_STICKER_COMPLETED_BY_PROVIDER";

    /**
     * Preference keys are stored per backend type. The downloaded and latest flags are set
     * together in onCompleted and cleared together in deleteDownload.
     */
    private static final String KEY_IS_DOWNLOADED = "pref_key_is_downloaded";
    private static final String KEY_IS_LATEST_VERSION = "pref_key_is_latest_version";
    /**
     * Holds the LocalDateTime.toString() text written by updateNextPollPreference, which
     * isPollingNeeded parses back.
     */
    private static final String KEY_NEXT_POLLING_TIME = "pref_key_next_polling_time";
    private static final String KEY_DOWNLOADED_VERSION = "pref_key_downloaded_version";

    private DisneyService service;
    private DisneyMetaDataLoader metaDataLoader;
    private StickerCenterDelegation stickerCenter;
    /**
     * One state covers the whole backend; the url parameters of the interface methods do not
     * select separate states.
     */
    private BackendState state;
    /**
     * Receives the events of the current download; startDownload sets it, and pause, stop and an
     * active delete null it.
     */
    private DownloadCallback downloadCallback;

    /**
     * Holds the running pipeline, its inner transfer and any version check. clear() cancels them
     * and keeps the container usable, while dispose() in onDestroy ends it.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Starts at count zero so the first APK registration does not wait; each registration replaces
     * it with a count-one latch that the completion broadcast releases.
     */
    private CountDownLatch installLatch = new CountDownLatch(0);

    /**
     * Archive file that survives a pause so the next startDownload reuses it; it is deleted and
     * nulled on stop, on delete and on error.
     */
    private @Nullable File downloadingFile;
    /**
     * Set inside onStarted when the stream subscribes, and read by onProgress, download and
     * onCompleted.
     */
    private @Nullable DisneyMetaData downloadingMetaData;

    public DisneyDownloader(@NonNull Context context) {
        super(context, BackendType.DISNEY);
        state = BackendState.IDLE;
        init(context);
    }

    @Override
    public void changeState(String url, BackendState state) {
        this.state = state;
    }

    @Override
    public void deleteDownload(String url) {
        // Cancels any running download or version check before the state is reset.
        compositeDisposable.clear();
        // Only an active download, including the FOLLOW_UP registration phase, gets a stop
        // callback; a PAUSED download already dropped its callback in pauseDownload, so it only
        // loses its file.
        if (state == BackendState.DOWNLOADING || state == BackendState.FOLLOW_UP) {
            state = BackendState.IDLE;
            downloadCallbackDelegation.sendStopCallback(downloadCallback);
            downloadCallback = null;
        }
        if (downloadingFile != null && downloadingFile.exists()) {
            Log.d(TAG, "Delete downloading file");
            if (!downloadingFile.delete()) {
                Log.e(TAG, "Failed to delete downloading file.");
            }
            downloadingFile = null;
        }
        // With both flags cleared, isDownloaded and isLatestVersion report false until a new
        // download completes.
        SharedPreferencesHelper.savePreferences(context, type, KEY_IS_DOWNLOADED, false);
        SharedPreferencesHelper.savePreferences(context, type, KEY_IS_LATEST_VERSION, false);
    }

    @Override
    public BackendState getState(String url) {
        return state;
    }

    @Override
    public boolean isDownloaded(String url) {
        return SharedPreferencesHelper.loadPreferences(context, type, KEY_IS_DOWNLOADED, false);
    }

    @Override
    public boolean isLatestVersion(String url) {
        // Content that was never downloaded is never the latest version, and no network check is
        // started.
        if (!isDownloaded(url)) {
            return false;
        }
        // The result of this refresh is ignored here. The return reads the preference as stored at
        // call time, so it does not wait for the refresh.
        compositeDisposable.add(metaDataLoader.downloadLatestMetaData()
                        .subscribe(
                                s -> { },
                                e -> Log.w(TAG, "Error during checking latest version  : " + e))
        );
        return SharedPreferencesHelper.loadPreferences(context, type, KEY_IS_LATEST_VERSION, false);
    }

    @Override
    public boolean isPollingNeeded() {
        try {
            // An unset key loads the empty default, which fails to parse and lands in the catch,
            // so polling is not needed until updateNextPollPreference has stored a time.
            LocalDateTime nextPollingTime = LocalDateTime.parse(
                    SharedPreferencesHelper.loadPreferences(context, type, KEY_NEXT_POLLING_TIME, ""));
            // A strict comparison: a stored 10:00:00 with now at 10:00:01 gives true, and now at
            // exactly 10:00:00 gives false.
            return (LocalDateTime.now().isAfter(nextPollingTime));
        } catch (DateTimeParseException e) {
            Log.w(TAG, "isPollingNeeded - DateTimeParseException : " + e);
            return false;
        }
    }

    @Override
    public void linkRetrofitService(@NonNull RetrofitHelper retrofit, ProgressListener listener) {
        service = retrofit.getDisneyService(listener);
    }

    @Override
    public void loadMetaData(@NonNull MetaDataCallback callback) {
        // A new loader is built on each call so it holds the current service; startDownload and
        // isLatestVersion use whichever loader was set last.
        metaDataLoader = new DisneyMetaDataLoader(context, service, this);
        metaDataLoader.loadMetaData(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose(), later add() calls dispose their argument at once; the receiver and the
        // binding made in init are released next.
        compositeDisposable.dispose();
        unregisterLocalBroadcast();
        stickerCenter.unbind();
        stickerCenter = null;
    }

    @Override
    public void onProgress(String url, int progressInPercentage, long read, long total) {
        // Progress is forwarded only while bytes are being fetched, not in PAUSED, FOLLOW_UP or
        // IDLE.
        if (state != BackendState.DOWNLOADING) return;
        Log.d(TAG, "onProgress : url = " + url
                + ", progress = " + progressInPercentage
                + ", read = " + read
                + ", total = " + total);

        // Progress reported for any URL other than the current archive's is dropped.
        if (!url.equals(downloadingMetaData.zipUrl)) {
            Log.w(TAG, "onProgress : Downloading URL is not matched. Return.");
            return;
        }

        downloadCallbackDelegation.sendProgressCallback(
                downloadCallback, progressInPercentage, read, total);
    }

    @Override
    public void pauseDownload(String url) {
        if (state != BackendState.DOWNLOADING) {
            Log.w(TAG, "pauseDownload : State(" + state + ") is not downloading. Return.");
            return;
        }
        // Cancelling keeps downloadingFile and its partial content on disk; startDownload reuses
        // that file and passes it to getHttpHeaderMap.
        compositeDisposable.clear();

        state = BackendState.PAUSED;

        downloadCallbackDelegation.sendPauseCallback(downloadCallback);

        // The callback is dropped, so the caller supplies one again when it calls startDownload.
        downloadCallback = null;
    }

    @Override
    public void startDownload(String url, DownloadCallback callback) {
        // Starting is allowed only from IDLE or PAUSED; a call during DOWNLOADING or FOLLOW_UP is
        // ignored.
        if (state != BackendState.IDLE && state != BackendState.PAUSED) {
            Log.w(TAG, "startDownload : State is " + state + ". Return.");
            return;
        }
        this.downloadCallback = callback;
        // Clearing first drops any pending version check, so only this pipeline is held.
        compositeDisposable.clear();
        // The latest metadata feeds onStarted, which downloads the archive on an io thread. unzip
        // (given url and "emoji") yields a directory, registerForStickerCenter installs its APKs
        // and returns the path, and the outcome reaches onCompleted or onError on the main thread.
        compositeDisposable.add(metaDataLoader.downloadLatestMetaData()
                .observeOn(Schedulers.io())
                .flatMap(metaData -> onStarted(metaData))  // download
                .map(s -> unzip(url, s, "emoji"))      // unzip
                .map(this::registerForStickerCenter)       // registerForStickerCenter
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        s -> onCompleted(downloadingMetaData, s),
                        this::onError,
                        () -> Log.i(TAG, "Downloading and unzipping data are complete.")));
    }

    @Override
    public void stopDownload(String url) {
        // Unlike deleteDownload, this ignores a stop during PAUSED or FOLLOW_UP.
        if (state != BackendState.DOWNLOADING) {
            Log.w(TAG, "stopDownload : State(" + state + ") is not downloading. Return.");
            return;
        }
        compositeDisposable.clear();

        // With the partial archive deleted, the next start downloads from the beginning into a
        // newly chosen file.
        if (downloadingFile.exists()) {
            Log.d(TAG, "Delete downloading file.");
            if (!downloadingFile.delete()) {
                Log.e(TAG, "Failed to delete downloading file.");
            }
            downloadingFile = null;
        }

        state = BackendState.IDLE;

        downloadCallbackDelegation.sendStopCallback(downloadCallback);

        downloadCallback = null;
    }

    @Override
    public void updateNextPollPreference(NextPoll nextPoll) {
        // If nextLaunch is true, the stored time is now, so the next check after any elapsed time
        // reports polling needed. Otherwise it is now plus seconds; for example, 3600 gives a time
        // one hour ahead.
        LocalDateTime nextPollingTime = LocalDateTime.now();

        if (!nextPoll.nextLaunch){
            nextPollingTime = nextPollingTime.plusSeconds(nextPoll.seconds);
        } // else exactly the nextPollingTime is now.

        SharedPreferencesHelper.savePreferences(context, type, KEY_NEXT_POLLING_TIME, nextPollingTime.toString());
    }

    /**
     * Streams downloadingMetaData.zipUrl into downloadingFile, then passes the file and
     * completion, or an error, to the emitter of onStarted's Observable. The returned Disposable
     * goes into compositeDisposable, so clearing it stops the transfer itself.
     */
    private Disposable download(ObservableEmitter<File> emitter) {
        return service.downloadResponseForContentData(
                getHttpHeaderMap(downloadingFile),
                downloadingMetaData.zipUrl)
                .subscribeOn(Schedulers.io())
                .map(
                        response ->
                                downloadWithResponse(response, downloadingFile, null))
                .observeOn(Schedulers.io())
                .subscribe(
                        (File file) -> {
                            emitter.onNext(file);
                            emitter.onComplete();
                        },
                        emitter::onError);
    }

    /**
     * The binding and receiver registration made here pair with the unbind and unregister in
     * onDestroy.
     */
    private void init(Context context) {
        stickerCenter = new StickerCenterDelegation(context);
        stickerCenter.bind();

        metaDataLoader = new DisneyMetaDataLoader(context, service, this);

        registerLocalBroadcast();
    }

    /**
     * The version and both flags are saved before the callback, so a callback that queries
     * isDownloaded or isLatestVersion already sees true; the state then returns from FOLLOW_UP to
     * IDLE.
     */
    private void onCompleted(DisneyMetaData downloadedMetaData, String downloadedPath) {
        Log.d(TAG, "onCompleted : downloadedMetaData = " + downloadedMetaData
                + ", downloadedPath = " + downloadedPath);

        SharedPreferencesHelper.savePreferences(context, type, KEY_DOWNLOADED_VERSION, downloadedMetaData.version);
        SharedPreferencesHelper.savePreferences(context, type, KEY_IS_LATEST_VERSION, true);
        SharedPreferencesHelper.savePreferences(context, type, KEY_IS_DOWNLOADED, true);

        // downloadingMetaData is the same object that startDownload passed in as
        // downloadedMetaData.
        downloadCallbackDelegation.sendCompleteCallback(downloadCallback, downloadingMetaData);

        state = BackendState.IDLE;
    }

    /**
     * A failure at any stage (metadata fetch, download, unzip or registration) deletes the
     * archive, so the next start cannot resume it, and returns the state to IDLE.
     */
    private void onError(Throwable t) {
        Log.e(TAG, "onError", t);

        if (downloadingFile != null && downloadingFile.exists()) {
            Log.d(TAG, "Delete downloading file");
            if (!downloadingFile.delete()) {
                Log.e(TAG, "Failed to delete downloading file.");
            }
            downloadingFile = null;
        }
        // Cancels the inner transfer as well as the outer pipeline.
        compositeDisposable.clear();

        downloadCallbackDelegation.sendFailCallback(downloadCallback);

        state = BackendState.IDLE;
    }

    /**
     * Work is deferred: the state change, file choice, transfer and start callback run only when
     * flatMap subscribes, on an io thread.
     */
    private Observable<File> onStarted(MetaData latestMetaData) {
        Log.v(TAG, "onStarted : " + latestMetaData);

        return Observable.create(emitter -> {
            state = BackendState.DOWNLOADING;
            downloadingMetaData = (DisneyMetaData) latestMetaData;

            // A partial file left by pauseDownload is reused; otherwise the archive is named after
            // the metadata name, so "pack" gives pack.zip in the app's private files directory.
            if (downloadingFile == null || !downloadingFile.exists()) {
                downloadingFile = context.getFileStreamPath(downloadingMetaData.name + ".zip");
            }

            compositeDisposable.add(download(emitter));

            downloadCallbackDelegation.sendStartCallback(downloadCallback);
        });
    }

    /**
     * Runs on an io thread and blocks it: each APK waits up to 60 seconds for the previous
     * install's completion broadcast before the next one goes to stickerCenter.
     */
    private String registerForStickerCenter(File unzippedDirectory) {
        // FOLLOW_UP makes startDownload, pauseDownload and stopDownload ignore calls while
        // registration runs, but deleteDownload still acts.
        state = BackendState.FOLLOW_UP;
        File[] listFiles = unzippedDirectory.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                // Only files whose path ends in .apk are registered; other files stay in the
                // directory.
                if (!file.getPath().endsWith(".apk")) {
                    Log.w(TAG, "Not supported apk file("
                            + file.getPath() + "). Continue for loop.");
                    continue;
                }

                String packageName;
                String title;
                try {
                    // Names follow packageName_title.apk, so com.a.b_Hello.apk gives package
                    // com.a.b and title Hello; with no underscore, index 1 throws and the file is
                    // skipped.
                    packageName = file.getName().split("_")[0];
                    // to remove .apk extension.
                    title = file.getName().split("_")[1].substring(0, file.getName().split("_")[1].length() - 4);
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "The format of apk name (packageName_title.apk) does not matched : "
                            + file.getName());
                    continue;
                }

                // A nonzero count means the previous install is unconfirmed. After a timeout the
                // loop still continues with this file, and an interrupt stops the remaining files.
                if (installLatch.getCount() != 0) {
                    try {
                        if (!installLatch.await(60 * 1000, TimeUnit.MILLISECONDS)) {
                            Log.w(TAG, "Fail to get results from sticker center, wait timeout!");
                        }
                    } catch (InterruptedException e) {
                        Log.w(TAG, "Interrupted while waiting mStickerInstallLatch.");
                        // Restores the interrupt flag that throwing InterruptedException cleared.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
                // The latch is armed before the install call, so a completion broadcast for this
                // file counts down this latch rather than an older one.
                installLatch = new CountDownLatch(1);

                String stickerType = Constants.STICKER_CENTER_TYPE_D;
                String vendorName = "Example Vendor";
                stickerCenter.installContentVer2(Constants.STICKER_CENTER_COST_FREE, stickerType, title, packageName, vendorName, Util.getFileProviderUri(context, file),
                        new IStickerCenterCallback.Stub() {
                            @Override
                            public void procedureResult(String pkg, int process, int result) {
                                Log.d(TAG, "IStickerCenterCallback - procedureResult" +
                                        " - result : " + result + ", packageName : " + pkg +
                                        ", process : " + process + ", result : " + result);
                                if(file.delete()) {
                                    Log.d(TAG, "Delete the apk file after registering at StickerCenter");
                                }
                                if (result < 0) {
                                    Log.e(TAG, "Error message from sticker center. error code : " + result);
                                }
                            }
                        });
            }
        }

        // This path is the value onCompleted receives.
        return unzippedDirectory.getPath();
    }

    private void registerLocalBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SC_COMPLETE);
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(context).registerReceiver(localBroadcastReceiver, filter);
    }

    private void unregisterLocalBroadcast() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localBroadcastReceiver);
    }

    private final BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive : action = " + action);

            if (action == null) {
                return;
            }

            switch (action) {
                case SC_COMPLETE:
                    // Releases the wait in registerForStickerCenter on the latch created most
                    // recently.
                    installLatch.countDown();
                    break;
                default:
                    break;
            }
        }
    };
}
