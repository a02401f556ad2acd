/*
 * Loads the JNI library and bridges the native engine to Java. Native code reports events through
 * postEventFromNative, which turns them into Messages on a Handler's looper, where they reach the
 * configured listener. Render-state events from Java take the same path via postEvent. After
 * release, the listener is gone and pending messages are cleared.
 */
package com.samsung.android.camera.aremoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

class Engine {
    private static final String TAG = "Engine";

    static {
        // Runs when the class loads, so the native methods below resolve before any Engine is
        // constructed.
        System.loadLibrary("ARCameraProcessor_v3_jni");
    }

    /* Picture events from JNI, carrying the encoded image */
    private static final int SNAPSHOT_TAKEN = 2;
    private static final int PICTURE_TAKEN = 3;

    /* Render state event */
    private static final int AROBJ_RENDER_STATE = 4097;

    private final AssetManager assets;

    private AREmojiListener listener;

    /**
     * Checked by the event handler: once it is 0, queued events are dropped.
     */
    private long mNativeContext; // accessed by native methods

    private final EventHandler eventHandler;

    protected Engine(Context context, Looper looper) {
        // Chooses the event looper in order: the one passed in, the calling thread's, then the
        // main looper. With none available, events are only logged.
        if (looper != null) {
            eventHandler = new EventHandler(this, looper);

        } else if ((looper = Looper.myLooper()) != null) {
            eventHandler = new EventHandler(this, looper);

        } else if ((looper = Looper.getMainLooper()) != null) {
            eventHandler = new EventHandler(this, looper);

        } else {
            eventHandler = null;
        }
        this.listener = null;
        this.assets = context.getAssets();
        // Receives a weak reference to this Engine plus the asset manager.
        this.nSetup(new WeakReference<Engine>(this), assets);
    }

    /*
     * called from the native code when an interesting event happens.
     * this method just uses the EventHandler system to post the event back to the
     * main app thread. We use a weak reference to the original Engine object
     * to give the native code a hint that the object may be GC'd at any time.
     */
    private static void postEventFromNative(Object selfRef, int what, int arg1, int arg2, Object obj) {
        if (selfRef == null) {
            return;
        }

        Engine cameraProcessor = (Engine) ((WeakReference) selfRef).get();
        if (cameraProcessor == null) {
            return;
        }

        if (cameraProcessor.eventHandler != null) {
            Message m = cameraProcessor.eventHandler.obtainMessage(what, arg1, arg2, obj);
            cameraProcessor.eventHandler.sendMessage(m);
        } else {
            Log.e(TAG, "mEventHandler is null");
        }
    }

    protected synchronized void setListener(AREmojiConfig config) {
        this.listener = config.mAREmojiProcessorListener;
    }

    /**
     * Wraps the event as arg1 of an AROBJ_RENDER_STATE (4097) message, so the listener receives it
     * through onInfo.
     */
    protected void postEvent(int event) {
        if (this.eventHandler != null) {
            Message m = this.eventHandler.obtainMessage(AROBJ_RENDER_STATE, event, 0);
            this.eventHandler.sendMessage(m);
        } else {
            Log.e(TAG, "mEventHandler is null");
        }
    }

    protected void postEventWithObject(int event, Object obj) {
        if (this.eventHandler != null) {
            Message m = this.eventHandler.obtainMessage(AROBJ_RENDER_STATE, event, 0, obj);
            this.eventHandler.sendMessage(m);
        } else {
            Log.e(TAG, "mEventHandler is null");
        }
    }

    private native void nSetup(Object cameraProcessor_weak_this, Object callingContext);

    private native void nRelease();

    protected native void nStart(long drawContextHandle, long eglDisplay);

    protected native void nStop();

    protected native void nDraw(long drawContextHandle, long background, long sceneComposer, long postProcessor);

    protected native void nSnapShot(long drawContextHandle, long background, long sceneComposer, long postProcessor, int snapMode);

    protected native void nSetSoundMute(boolean value);

    /**
     * Releases native state, drops the listener, and removes every queued message and callback
     * from this handler, so no listener call happens for events posted earlier.
     */
    protected synchronized void release() {
        nRelease();
        this.listener = null;
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
    }

    private class EventHandler extends Handler {
        private final Engine engine;

        public EventHandler(Engine engine, Looper looper) {
            super(looper);
            this.engine = engine;
        }

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage, what = " + msg.what + " arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);

            // Messages that arrive after the native context is gone are dropped before any
            // listener call.
            if (this.engine.mNativeContext == 0) {
                Log.w(TAG, "Engine went away with unhandled events");
                return;
            }

            switch (msg.what) {
                case SNAPSHOT_TAKEN:
                case PICTURE_TAKEN:
                    // Picture messages (2 or 3) without data are ignored. ByteBuffer.wrap shares
                    // the byte array without copying, and a listener exception is only printed.
                    if (msg.obj == null)
                        break;

                    if (listener != null) {
                        try {
                            listener.onPictureTaken(msg.what, ByteBuffer.wrap((byte[]) msg.obj));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case AROBJ_RENDER_STATE:
                    // The field is read once, so the null check and the call use the same
                    // reference.
                    AREmojiListener stateListener = listener;
                    if (stateListener != null) {
                        stateListener.onInfo(msg.arg1, 0, msg.obj);
                    }
                    break;

                default:
                    Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }
}
