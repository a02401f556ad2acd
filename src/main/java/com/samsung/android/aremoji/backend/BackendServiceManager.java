/*
 * Wraps a remote download and metadata service bound over Android IPC, and exposes it to the app
 * as one shared instance. bind connects to a fixed service component. The ServiceConnection then
 * stores the binder proxy in service, pushes it into connectionSubject and tells the listener. The
 * query and download methods use that stored proxy directly, so they expect a connection to exist,
 * and they turn a RemoteException into a log entry or a default value. loadMetaData instead waits
 * on connectionSubject, so a request made before the connection runs once the proxy arrives.
 * Download events from the service are relayed to whichever DownloadCallback is registered when
 * each event fires.
 */
package com.samsung.android.aremoji.backend;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import io.reactivex.subjects.BehaviorSubject;

import com.samsung.android.aremoji.network.BackendService;
import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;
import com.samsung.android.aremoji.network.data.server.MetaData;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * One instance is shared through getInstance, so the connection state, listener and download
 * callback below are shared by all callers.
 */
public class BackendServiceManager {
    /**
     * Holds null until onServiceConnected runs, and is cleared again on disconnect and in unbind.
     * bind, unbind and isServiceConnected all decide from this field alone.
     */
    private BackendService service;

    /**
     * Read at the moment each download event arrives, so replacing or clearing it also affects
     * downloads that have already started.
     */
    private DownloadCallback downloadCallback;
    private ServiceConnectionListener listener;

    private static BackendServiceManager instance;
    /**
     * Hands each newly connected service to pending metadata requests, and stays open across
     * disconnects so a later reconnection is delivered too.
     */
    private final BehaviorSubject<BackendService> connectionSubject = BehaviorSubject.create();
    private Disposable loadDisposable;

    public interface ServiceConnectionListener {
        void onServiceConnected();
        void onServiceDisconnected();
    }
    /**
     * The same instance must be passed to both bindService and unbindService, because Android
     * matches the binding by this object.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.v(TAG, "onServiceConnected");
            service = BackendService.Stub.asInterface(binder);
            // BehaviorSubject delivers to its subscribers synchronously here, so pending metadata
            // requests are sent before the listener hears of the connection.
            connectionSubject.onNext(service);
            if (listener != null) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "onServiceDisconnected");
            // Nothing is pushed to connectionSubject here, so it keeps the last proxy and replays
            // it at once to any new loadMetaData subscriber.
            service = null;
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }
    };

    private static final String TAG = "BackendServiceManager";

    private BackendServiceManager(){
        // singleton constructor
    }

    /**
     * synchronized so that two threads calling this for the first time still create a single
     * instance.
     */
    public synchronized static BackendServiceManager getInstance() {
        if (instance == null) {
            instance = new BackendServiceManager();
        }
        return instance;
    }

    public void bind(Context context) {
        // This only reflects a completed connection; between bindService and the connection
        // callback, service is still null.
        if (service != null) {
            Log.w(TAG, "Already bind. return");
            return;
        }
        Log.v(TAG, "bind");
        boolean isConnected;
        Intent intent = new Intent();
        // An explicit package and class name makes the intent resolve to exactly one service.
        intent.setComponent(new ComponentName("com.samsung.android.aremoji",
                "com.samsung.android.aremoji.network.BackendServiceImpl"));
        // BIND_AUTO_CREATE starts the service if needed; a false result means no connection
        // callback will follow.
        isConnected = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (!isConnected) {
            Log.e(TAG, "fail to bind the service");
        }
    }

    public void deleteDownload(BackendType type, String objectId) {
        Log.v(TAG, "deleteDownload : " + type + ", detail : " + objectId);
        try {
            service.deleteDownload(type, objectId);
        } catch (RemoteException e) {
            Log.w(TAG, "deleteDownload - RemoteException : " + type);
        }
    }

    public BackendState getState(BackendType type, String objectId) {
        try {
            return service.getState(type, objectId);
        } catch (RemoteException e) {
            Log.w(TAG, "getState - RemoteException : " + type);
            // NONE is the fallback state when the remote call fails.
            return BackendState.NONE;
        }
    }

    public boolean isDownloaded(BackendType type, String objectId) {
        try {
            return service.isDownloaded(type, objectId);
        } catch (RemoteException e) {
            Log.w(TAG, "isDownloaded - RemoteException : " + type);
            // A failed remote call reports the object as not downloaded.
            return false;
        }
    }

    public boolean isLatestVersion(BackendType type, String objectId) {
        try {
            return service.isLatestVersion(type, objectId);
        } catch (RemoteException e) {
            Log.w(TAG, "isLatestVersion - RemoteException : " + type);
            // A failed remote call reports the object as not up to date.
            return false;
        }
    }

    @SuppressLint("CheckResult")
    public Observable<List<MetaData>> loadMetaData(BackendType type) {
        Log.i(TAG, "loadMetaData : " + type);
        // A new subject per call; being a BehaviorSubject, a caller that subscribes after the
        // result arrives still receives the last list.
        final BehaviorSubject<List<MetaData>> subject = BehaviorSubject.create();
        // Drop any pending request before waiting for the service again
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        // If a proxy is already held the load starts at once; otherwise it waits. Because the
        // subscription stays open, each later reconnection issues the load again into the same
        // subject. For example, a call made before bind completes does nothing until
        // onServiceConnected pushes the proxy, which then triggers loadMetaDataFromService.
        loadDisposable = connectionSubject.subscribe(service -> loadMetaDataFromService(type, subject, service));
        return subject;
    }

    /**
     * Success emits the list without completing the subject, and failure emits an error. A
     * RemoteException is logged and emitted as an error too.
     */
    private void loadMetaDataFromService(BackendType type, BehaviorSubject<List<MetaData>> subject, BackendService service) {
        try {
            service.loadMetaData(type, new MetaDataCallback.Stub() {
                @Override
                public void onFailure() {
                    Log.w(TAG, "loadMetaData - onFailure");
                    subject.onError(new IllegalStateException("onFailure"));
                }

                @Override
                public void onSuccess(List<MetaData> metaData) {
                    Log.d(TAG, "loadMetaData - onSuccess");
                    subject.onNext(metaData);
                }
            });
        } catch (RemoteException e) {
            Log.w(TAG, "loadMetaData - RemoteException : " + type);
            subject.onError(e);
        }
    }

    public void pauseDownload(BackendType type, String objectId) {
        Log.v(TAG, "pauseDownload : " + type);
        try {
            service.pauseDownload(type, objectId);
        } catch (RemoteException e) {
            Log.w(TAG, "pauseDownload - RemoteException : " + type);
        }
    }

    public void startDownload(BackendType type, String objectId, int progress) {
        Log.v(TAG, "startDownload : " + type + ", detail : " + objectId);
        try {
            // Each callback method forwards to the current downloadCallback and catches a
            // RemoteException from it. The error is logged and not thrown back to the service's
            // calling thread.
            service.startDownload(type, objectId, progress, new DownloadCallback.Stub() {
                @Override
                public void onCompleted(MetaData metaData) {
                    Log.d(TAG, "DownloadCallback - onCompleted : " + type);
                    try {
                        if (downloadCallback != null) {
                            downloadCallback.onCompleted(metaData);
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "DownloadCallback - onCompleted : " + e);
                    }
                }

                @Override
                public void onFailure(int error) {
                    Log.d(TAG, "DownloadCallback - onFailure : " + type);
                    try {
                        if (downloadCallback != null) {
                            downloadCallback.onFailure(error);
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "DownloadCallback - onFailure : " + e);
                    }
                }

                @Override
                public void onPaused() {
                    Log.d(TAG, "DownloadCallback - onPaused : " + type);
                    try {
                        if (downloadCallback != null) {
                            downloadCallback.onPaused();
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "DownloadCallback - onPaused : " + e);
                    }
                }

                @Override
                public void onProgress(int percent, int totalCount, long readBytes, long totalBytes) {
                    Log.d(TAG, "DownloadCallback - onProgress : " + type +
                            ", position : " + percent + ", progress : " + totalCount +
                            ", read : " + readBytes + ", total : " + totalBytes);
                    try {
                        if (downloadCallback != null) {
                            downloadCallback.onProgress(percent, totalCount, readBytes, totalBytes);
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "DownloadCallback - onProgress : " + e);
                    }
                }

                @Override
                public void onStarted() {
                    Log.d(TAG, "DownloadCallback - onStarted : " + type);
                    try {
                        if (downloadCallback != null) {
                            downloadCallback.onStarted();
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "DownloadCallback - onStarted : " + e);
                    }
                }

                @Override
                public void onStopped() {
                    Log.d(TAG, "DownloadCallback - onStopped : " + type);
                    try {
                        if (downloadCallback != null) {
                            downloadCallback.onStopped();
                        }
                    } catch (RemoteException e) {
                        Log.w(TAG, "DownloadCallback - onStopped : " + e);
                    }
                }
            });
        } catch (RemoteException e) {
            // When the start call itself fails, only a log entry is written and no callback method
            // is invoked.
            Log.w(TAG, "onStarted - RemoteException : " + type);
        }
    }

    public void stopDownload(BackendType type, String objectId, int position) {
        Log.v(TAG, "stopDownload : " + type + ", detail : " + objectId + ", position : " + position);
        try {
            service.stopDownload(type, objectId, position);
        } catch (RemoteException e) {
            Log.w(TAG, "stopDownload - RemoteException : " + type);
        }
    }

    public void unbind(Context context) {
        if (service == null) {
            Log.w(TAG, "Already unbind. return");
            return;
        }
        Log.v(TAG, "unbind");
        // Android does not call onServiceDisconnected for an explicit unbind, so the listener is
        // not notified. The field is cleared on the next line instead.
        context.unbindService(serviceConnection);
        service = null;
    }

    public boolean isServiceConnected() {
        return service != null;
    }

    public void registerDownloadCallback(DownloadCallback callback) {
        // Only one callback is kept at a time, and a new registration replaces the previous one
        // for all running downloads.
        this.downloadCallback = callback;
    }

    /**
     * A single listener is kept; it is called from the connection callbacks, and null disables
     * notification.
     */
    public void setServiceConnectionListener(ServiceConnectionListener listener) {
        this.listener = listener;
    }

    public void unregisterDownloadCallback() {
        this.downloadCallback = null;
    }
}
