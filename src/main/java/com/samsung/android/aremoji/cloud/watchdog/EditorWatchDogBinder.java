/*
 * Ties a sync run to the editor app's watchdog service so the sync is cancelled once the editor
 * is, or becomes, active. bind starts the binding, then blocks up to five seconds on a future that
 * WatchDogServiceConnection completes with the service interface. If the editor is idle it
 * registers a callback that later runs cancelSync and unbind; if it is already running it runs
 * cancelSync, unbinds and throws. The fields serviceConnection, watchDogService and callback link
 * bind to unbind, and one instance is shared through the lazy holder.
 */
package com.samsung.android.aremoji.cloud.watchdog;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDog;
import com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDogCallback;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class EditorWatchDogBinder {

    private static final Integer bindTimeoutSeconds = 5;

    private ServiceConnection serviceConnection;
    private IAREmojiEditorWatchDog watchDogService;
    private IAREmojiEditorWatchDogCallback callback;

    /**
     * Bind Editor service and handle the callback when editor service is started.
     *
     * @param context       The context used to bind the service
     * @param cancelSync    The Runnable task object. It can cancel the sync process.
     * @return true if binds successfully.
     */
    public boolean bind(final Context context, final Runnable cancelSync) {
        CompletableFuture<IAREmojiEditorWatchDog> future = new CompletableFuture<>();
        serviceConnection = new WatchDogServiceConnection(future);

        Intent intent = new Intent("com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE");
        intent.setPackage("com.samsung.android.aremojieditor");

        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.i("EditorWatchDogBinder", "Failed to bind WATCH DOG service. Service is not registered");
            return false;
        }

        try {
            // Must not run on the main thread: onServiceConnected is delivered there, so waiting
            // for it from that thread would only end in the timeout.
            watchDogService = future.get(bindTimeoutSeconds, TimeUnit.SECONDS);
            Log.i("EditorWatchDogBinder", "bind WATCH DOG service");

            if (!watchDogService.isEditorRunning()) {
                callback = new IAREmojiEditorWatchDogCallback.Stub() {
                    @Override
                    public void onEditorStarted() {
                        Log.i("EditorWatchDogBinder", "Editor is started. Sync process will be canceled");
                        // Runs on a binder thread when the editor starts; unbind is synchronized
                        // and returns early once serviceConnection is null, so a second call does
                        // nothing.
                        cancelSync.run();
                        unbind(context);
                    }
                };

                watchDogService.registerCallback(callback);
            } else {
                Log.i("EditorWatchDogBinder", "Editor is running");

                cancelSync.run();

                context.unbindService(serviceConnection);
                serviceConnection = null;
                // IllegalStateException is not among the caught types, so it reaches the caller
                // after the connection has already been released.
                throw new IllegalStateException("Editor is running. Cancel Sync process");
            }

            return true;
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            // An ExecutionException means the service disconnected before connecting; every caught
            // failure falls through to the unbind below and returns false.
            Log.e("EditorWatchDogBinder", e.getLocalizedMessage());
        } catch (RemoteException e) {
            Log.e("EditorWatchDogBinder", e.getLocalizedMessage());
        }

        context.unbindService(serviceConnection);
        serviceConnection = null;
        return false;
    }

    public synchronized void unbind(Context context) {
        if (serviceConnection == null) {
            return;
        }

        try {
            watchDogService.unregisterCallback(callback);
            context.unbindService(serviceConnection);
            serviceConnection = null;
            Log.i("EditorWatchDogBinder", "unbind WATCH DOG service");
        } catch (Exception e) {
            Log.e("EditorWatchDogBinder", e.getLocalizedMessage());
        }
    }

    public static EditorWatchDogBinder getInstance() {
        return EditorWatchDogBinder.LazyHolder.getInstance();
    }

    private static class LazyHolder {
        private static final EditorWatchDogBinder INSTANCE = new EditorWatchDogBinder();

        static EditorWatchDogBinder getInstance() {
            return INSTANCE;
        }
    }
}
