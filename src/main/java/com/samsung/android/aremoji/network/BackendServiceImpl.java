/*
 * Answers BackendService calls by looking up the Downloader registered for the given BackendType
 * and passing the id, position and callback through unchanged. The map is filled in onCreate and
 * emptied in onDestroy, and the binder handed out by onBind reads it on every call. When a type
 * has no downloader, each call falls back: queries answer NONE or false, pause, stop and delete do
 * nothing, and the two callback-driven calls report failure at once.
 */
package com.samsung.android.aremoji.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.downloader.CharacterDownloader;
import com.samsung.android.aremoji.network.downloader.Downloader;
import com.samsung.android.aremoji.network.downloader.VideoMakerDownloader;
import com.samsung.android.aremoji.network.downloader.delegation.DownloadCallbackDelegation;
import com.samsung.android.aremoji.network.downloader.delegation.MetaDataCallbackDelegation;

import java.util.EnumMap;

/**
 * Bound service that backend.BackendServiceManager binds by class name. It keeps one Downloader
 * per BackendType for its lifetime and hands every call to the downloader of the type named.
 */
public class BackendServiceImpl extends Service {
    private static final String TAG = "BackendServiceImpl";

    /**
     * Only CHARACTER and VIDEO_MAKER get an entry, so a call naming DISNEY finds no downloader and
     * takes the fallback path.
     */
    private final EnumMap<BackendType, Downloader> downloaders = new EnumMap<>(BackendType.class);

    /**
     * The same binder instance is returned to every client that binds, so all clients share these
     * downloaders.
     */
    private final BackendService.Stub binder = new BackendService.Stub() {
        @Override
        public void deleteDownload(BackendType type, String id) {
            Downloader downloader = getDownloader(type);
            if (downloader != null) {
                downloader.deleteDownload(id);
            }
        }

        @Override
        public BackendState getState(BackendType type, String id) {
            Downloader downloader = getDownloader(type);
            return downloader != null ? downloader.getState(id) : BackendState.NONE;
        }

        @Override
        public boolean isDownloaded(BackendType type, String id) {
            Downloader downloader = getDownloader(type);
            return downloader != null && downloader.isDownloaded(id);
        }

        @Override
        public boolean isLatestVersion(BackendType type, String id) {
            Downloader downloader = getDownloader(type);
            return downloader != null && downloader.isLatestVersion(id);
        }

        @Override
        public void loadMetaData(BackendType type, MetaDataCallback callback) {
            Downloader downloader = getDownloader(type);
            if (downloader != null) {
                downloader.loadMetaData(callback);
            } else {
                // The callback goes to the delegation's failure path rather than being dropped, so
                // a client waiting on loadMetaData for an unhandled type is not left without any
                // callback.
                new MetaDataCallbackDelegation().sendFailCallback(callback);
            }
        }

        @Override
        public void pauseDownload(BackendType type, String id) {
            Downloader downloader = getDownloader(type);
            if (downloader != null) {
                downloader.pauseDownload(id);
            }
        }

        @Override
        public void startDownload(BackendType type, String id, int position, DownloadCallback callback) {
            Downloader downloader = getDownloader(type);
            if (downloader != null) {
                downloader.startDownload(id, position, callback);
            } else {
                // The position is passed along so the failure carries the same position the caller
                // gave startDownload.
                new DownloadCallbackDelegation().sendFailCallback(callback, position);
            }
        }

        @Override
        public void stopDownload(BackendType type, String id, int position) {
            Downloader downloader = getDownloader(type);
            if (downloader != null) {
                downloader.stopDownload(id, position);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        // The service lifecycle runs onCreate before onBind, so the map is filled before any
        // client can call through the binder.
        downloaders.put(BackendType.CHARACTER, new CharacterDownloader(this));
        downloaders.put(BackendType.VIDEO_MAKER, new VideoMakerDownloader(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Each downloader gets its onDestroy before the map is cleared; a binder call arriving
        // afterwards finds no downloader and gets the fallback answer.
        for (Downloader downloader : downloaders.values()) {
            downloader.onDestroy();
        }
        downloaders.clear();
        super.onDestroy();
    }

    /**
     * Null for a type that has no downloader in this build; the call is then only logged.
     */
    private Downloader getDownloader(BackendType type) {
        Downloader downloader = downloaders.get(type);
        if (downloader == null) {
            Log.w(TAG, "No downloader for type : " + type);
        }
        return downloader;
    }
}
