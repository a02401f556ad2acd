/*
 * Turns the asynchronous bind callbacks into the result of a CompletableFuture that
 * EditorWatchDogBinder waits on.
 */
package com.samsung.android.aremoji.cloud.watchdog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDog;

import java.util.concurrent.CompletableFuture;

/**
 * Handle the connection state of bound service.
 */
public class WatchDogServiceConnection implements ServiceConnection {

    private final CompletableFuture<IAREmojiEditorWatchDog> future;

    public WatchDogServiceConnection(CompletableFuture<IAREmojiEditorWatchDog> future) {
        this.future = future;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        future.complete(IAREmojiEditorWatchDog.Stub.asInterface(binder));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A future completes only once, so a disconnect after a successful connection leaves the
        // interface result in place; before it, waiters get an ExecutionException.
        future.completeExceptionally(new IllegalStateException("AREmojiEditorWatchDogService is disconnected"));
    }
}
