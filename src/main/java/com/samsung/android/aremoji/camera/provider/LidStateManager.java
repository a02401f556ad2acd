/*
 * Receives lid state notifications from the input manager and forwards each state to a single
 * settable listener. Construction registers the object through SemCompat with a handler on the
 * given looper, the main looper by default, so callbacks arrive on that looper. When that looper
 * is not the main one, each state is reposted to the main thread through MainThreadExecutor;
 * otherwise the listener is called inline. release unregisters and drops the listener, handler,
 * input manager and executor.
 */
package com.samsung.android.aremoji.camera.provider;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.compat.SemOnLidStateChangedListener;

import java.util.Optional;
import java.util.concurrent.Executor;
import com.samsung.android.compat.SemCompat;

class LidStateManager implements SemOnLidStateChangedListener {
    private LidStateListener listener;
    private Handler handler;
    private InputManager inputManager;
    private MainThreadExecutor mainThreadExecutor;

    public interface LidStateListener {
        void onLidStateChanged(int state);
    }

    public LidStateManager(Context context) {
        this(context, Looper.getMainLooper());
    }

    public LidStateManager(Context context, Looper looper) {
        init(context, looper);
    }

    private void init(Context context, Looper looper) {
        handler = new Handler(looper);
        // The executor exists only for non-main loopers, and notifyListener checks for it to
        // decide whether to switch threads.
        if (!looper.equals(Looper.getMainLooper())) {
            mainThreadExecutor = new MainThreadExecutor();
        }
        inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        SemCompat.semRegisterOnLidStateChangedListener(inputManager, this, handler);
    }

    private static void dispatchLidState(LidStateListener listener, int lidState) {
        listener.onLidStateChanged(lidState);
    }

    private void notifyListener(int state, LidStateListener listener) {
        MainThreadExecutor executor = this.mainThreadExecutor;
        if (null != executor) {
            executor.execute(() -> dispatchLidState(listener, state));
        } else {
            listener.onLidStateChanged(state);
        }
    }

    public void setListener(LidStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLidStateChanged(long whenNanos, int state) {
        // The listener is read when the callback fires, so events before setListener or after
        // release are dropped.
        Optional.ofNullable(listener)
                .ifPresent(l -> {
                    notifyListener(state, l);
                });
    }

    public void release() {
        handler = null;
        listener = null;
        // Unregistering needs inputManager, so it must run before that field is cleared.
        SemCompat.semUnregisterOnLidStateChangedListener(inputManager, this);
        inputManager = null;
        MainThreadExecutor executor = this.mainThreadExecutor;
        if (executor != null) {
            MainThreadExecutor.release(executor);
        }
        mainThreadExecutor = null;
    }

    private static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        static void release(MainThreadExecutor mainThreadExecutor) {
            mainThreadExecutor.clearHandler();
        }

        private void clearHandler() {
            handler = null;
        }

        @Override
        public void execute(Runnable task) {
            // Tasks run on the main looper in the order they were posted.
            handler.post(task);
        }
    }
}
