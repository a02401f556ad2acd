/*
 * Owns the worker threads of a camera device and routes finished picture data to them. The
 * background and session-callback threads start together in startBackgroundHandlerThread. The
 * capture, picture, thumbnail and shutter threads are built on first request through suppliers,
 * which return null before start and after stop. Image reader threads are kept per handler type in
 * a map under their own lock and live until stopImageReaderHandlerThread, apart from the
 * background threads. sendPictureCallback drains a picture's image streams onto the picture or
 * thumbnail thread, closing any stream it cannot post, then prunes the owning device's shared
 * timestamp-to-picture table. All handlers except the image reader ones log messages that run too
 * long.
 */
package com.samsung.android.camera.core2.device;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.CLog;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

class CamDeviceHandlerManager {
    private static final CLog.Tag TAG = new CLog.Tag("CamDeviceHandlerManager");

    // Handler thread's execution time limit
    private static final long HANDLER_EXEC_LIMIT_TIME_MILLIS = TimeUnit.SECONDS.toMillis(5);

    // How many nanoseconds to hold pending picture data before discarding it
    private static final long PENDING_PICTURE_DATA_HOLD_TIMEOUT_NANOS = 5_000_000_000L;

    /**
     * Owning device; supplies the timestamp-to-picture table pruned here and is handed to every
     * send runnable.
     */
    private final CamDeviceImpl mCamDeviceImpl;

    /**
     * Guards only mImageReaderHandlerThreadMap, so image reader threads can be fetched while the
     * background threads are being started or stopped under the other lock.
     */
    private final Object mImageReaderHandlerThreadLock = new Object();
    /**
     * Guards every background thread and handler field, every supplier swap and
     * mIsBackgroundHandlerThreadsStopped.
     */
    private final Object mBackgroundHandlerThreadLock = new Object();
    /**
     * Set by stopBackgroundHandlerThread so a lazy supplier that was never called and so never
     * reset cannot build a new thread after stop; cleared again on the next start.
     */
    private boolean mIsBackgroundHandlerThreadsStopped = false;

    // Related to image callback handler
    private final Map<CamDevice.ImageReaderHandlerType, Pair<HandlerThread, Handler>>
            mImageReaderHandlerThreadMap = new EnumMap<>(CamDevice.ImageReaderHandlerType.class);

    // Lazily created handlers; return null until startBackgroundHandlerThread() is called
    private Supplier<Handler>
            mSendPictureHandlerSupplier = () -> null;
    /**
     * Replaced by a lazy creator in startBackgroundHandlerThread and reset to this null form when
     * its thread is stopped.
     */
    private Supplier<Handler>
            mSendThumbnailHandlerSupplier = () -> null;
    private Supplier<Handler>
            mSendShutterHandlerSupplier = () -> null;
    private Supplier<Handler>
            mCaptureCallbackHandlerSupplier = () -> null;

    // Internal handler thread for sending session callback
    private Handler mSendSessionCallbackHandler;
    private HandlerThread mSendSessionCallbackHandlerThread;

    // Internal handler thread for misc logic
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundHandlerThread;

    // Internal handler thread for sending thumbnail callback
    private Handler mSendThumbnailHandler;
    private HandlerThread mSendThumbnailHandlerThread;

    // Internal handler thread for sending shutter callback
    private Handler mSendShutterHandler;
    private HandlerThread mSendShutterHandlerThread;

    // Internal handler thread for sending capture callback
    private Handler mCaptureCallbackHandler;
    private HandlerThread mCaptureCallbackHandlerThread;

    // Internal handler thread for sending picture-related callback
    private Handler mSendPictureHandler;
    private HandlerThread mSendPictureHandlerThread;

    /**
     * Starts no threads; handlers stay null until startBackgroundHandlerThread or
     * getImageReaderHandler is called.
     */
    CamDeviceHandlerManager(CamDeviceImpl camDeviceImpl) {
        CLog.v(TAG, "CamDeviceManager");
        mCamDeviceImpl = camDeviceImpl;
    }

    /**
     * Check{@link CamDeviceUtils.PictureData} can be dropped, and if so, drop it.
     *
     * @param pictureData given {@link CamDeviceUtils.PictureData}
     */
    private void checkDiscardPictureData(CamDeviceUtils.PictureData pictureData) {
        // Removes this picture from the shared table once fully drained, then discards every entry
        // older than five seconds before this picture's timestamp.
        final long pictureTimestamp = pictureData.getTimestamp();

        if (pictureData.isDrainedAll()) {
            CLog.i(TAG, "checkDiscardPictureData - timestamp(%d) removed at " +
                    "TimestampToPictureDataMappingTable.", pictureData.getTimestamp());
            mCamDeviceImpl.getTimestampToPictureDataMappingTable().remove(pictureTimestamp);
        }

        // Skips timestamps of 5 s or less, so the cutoff computed below is always positive.
        if (pictureTimestamp <= PENDING_PICTURE_DATA_HOLD_TIMEOUT_NANOS) {
            return;
        }

        // headMap is exclusive and is a live view of the table. For example, timestamp
        // 12_000_000_000 gives cutoff 7_000_000_000: an entry at 6_900_000_000 is discarded, one
        // at exactly 7_000_000_000 is kept.
        ConcurrentNavigableMap<Long, CamDeviceUtils.PictureData> headMap =
                mCamDeviceImpl.getTimestampToPictureDataMappingTable()
                        .headMap(pictureTimestamp - PENDING_PICTURE_DATA_HOLD_TIMEOUT_NANOS);
        if (headMap.isEmpty()) {
            return;
        }

        if (headMap.size() > 20) {
            CLog.w(TAG, "checkDiscardPictureData - warning!! there are too many pending " +
                    "picture data : %d", headMap.size());
        }

        // Each stale entry is forced to drain (argument true) before its removal is logged.
        for (CamDeviceUtils.PictureData data : headMap.values()) {
            data.drainImageStreamGroup(true);
            CLog.e(TAG, "checkDiscardPictureData - %s is discarded", data.dumpDebugString());
        }
        // Clearing the view removes these entries from the underlying table itself.
        headMap.clear();
    }

    /**
     * Returns the handler for this type, creating and starting its thread on the first call. Later
     * calls reuse it until stopImageReaderHandlerThread clears the map. These handlers do not log
     * slow messages.
     */
    Handler getImageReaderHandler(CamDevice.ImageReaderHandlerType type) {
        CLog.i(TAG, "getImageReaderHandler - " + type);
        // Holding the lock across the check and put means two callers asking for the same type get
        // one thread, not two.
        synchronized (mImageReaderHandlerThreadLock) {
            Pair<HandlerThread, Handler> imageReaderHandlerPair =
                    mImageReaderHandlerThreadMap.get(type);
            if (imageReaderHandlerPair == null) {
                HandlerThread handlerThread = new HandlerThread("IReader-" + type.toString());
                CLog.i(TAG, "startImageReaderHandlerThread-" + type);
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                imageReaderHandlerPair = new Pair<>(handlerThread, handler);
                mImageReaderHandlerThreadMap.put(type, imageReaderHandlerPair);
            }
            return imageReaderHandlerPair.second;
        }
    }

    /**
     * Sends every ready image stream of one picture to its callback thread, then marks the picture
     * drained and prunes old entries.
     */
    void sendPictureCallback(CamDeviceUtils.PictureData pictureData) {
        // Locking on the picture keeps two threads from draining the same picture's streams at
        // once.
        synchronized (pictureData) {
            // Returns without pruning when the picture's streams are not yet ready, so nothing is
            // sent early.
            if (!pictureData.isPossibleToDrainImageStreamGroup()) {
                return;
            }

            CLog.i(TAG, "sendPictureCallback - pictureData timestamp %d",
                    pictureData.getTimestamp());
            // getImageStream returning null ends the loop; each pass handles one stream.
            while (true) {
                CamDeviceUtils.PictureData.ImageStream imageStream = pictureData.getImageStream();
                if (imageStream == null) break;

                CLog.i(TAG, "sendPictureCallback : ImageStream - type(%s), format(%s), " +
                        "priority(%s) ", imageStream.getType(),
                        imageStream.getImageBuffer().getImageInfo().getFormat(),
                        imageStream.getPriority().name());

                switch (imageStream.getType()) {
                    case PICTURE: {
                        // The supplier may lazily start the send-picture thread here, or return
                        // null if background threads are not started or already stopped.
                        Handler sendPictureHandler = mSendPictureHandlerSupplier.get();
                        // post returns false once the target looper is quitting. In that case, as
                        // when the handler is null, the stream is closed here because no runnable
                        // will ever run for it.
                        if (sendPictureHandler == null
                                || !sendPictureHandler.post(new CamDeviceSendPictureRunnable(
                                mCamDeviceImpl,
                                imageStream,
                                pictureData))) {
                            CLog.e(TAG, "sendPictureCallback - sendPictureHandler(%s) is null or "
                                            + "can't post imageStream(timestamp %d) "
                                            + "via sendPictureRunnable",
                                    sendPictureHandler, pictureData.getTimestamp());
                            imageStream.close();
                        }
                        break;
                    }
                    case THUMBNAIL: {
                        Handler sendThumbnailHandler = mSendThumbnailHandlerSupplier.get();
                        if (sendThumbnailHandler == null
                                || !sendThumbnailHandler.post(new CamDeviceSendThumbnailRunnable(
                                mCamDeviceImpl,
                                imageStream,
                                pictureData.getCallbackHolder().getThumbnailCallback()))) {
                            CLog.e(TAG, "sendPictureCallback - sendThumbnailHandler(%s) is null " +
                                            "or can't post imageStream(timestamp %d) " +
                                            "via sendThumbnailRunnable",
                                    sendThumbnailHandler, pictureData.getTimestamp());
                            imageStream.close();
                        }
                        break;
                    }
                    case DEPTH: {
                        // Depth streams share the send-picture thread with PICTURE streams, so
                        // both run in posting order on one thread.
                        Handler sendPictureHandler = mSendPictureHandlerSupplier.get();
                        if (sendPictureHandler == null
                                || !sendPictureHandler.post(
                                    new CamDeviceSendPictureDepthRunnable(
                                    mCamDeviceImpl,
                                    imageStream,
                                    pictureData.getCallbackHolder().getPictureDepthCallback()))) {
                            CLog.e(TAG, "sendPictureCallback - sendPictureHandler(%s) is null "
                                            + "or can't post "
                                            + "imageStream(timestamp %d) via sendPictureDepthRunnable",
                                    sendPictureHandler, pictureData.getTimestamp());
                            imageStream.close();
                        }
                        break;
                    }
                    // Any type not listed above has no consumer, so its stream is closed at once.
                    default: {
                        CLog.e(TAG, "sendPictureCallback - invalid imageStream(timestamp %d) type(%s)",
                                pictureData.getTimestamp(), imageStream.getType());
                        imageStream.close();
                        break;
                    }
                }
            }
            // Runs after the loop, still under the picture lock, so the drained state is recorded
            // only once every stream has been posted or closed.
            pictureData.drainImageStreamGroup(false);
        }
        // Called outside the picture lock, since pruning may drain and remove other pictures from
        // the table.
        checkDiscardPictureData(pictureData);
    }

    /**
     * Starts the background and session-callback threads at once and installs lazy creators for
     * the other four. Call before any getter that should return a handler; until then those
     * getters return null.
     */
    void startBackgroundHandlerThread() {
        CLog.i(TAG, "[CAMFWKPI] startBackgroundHandlerThread E");
        long startTimeMillis = System.currentTimeMillis();

        synchronized (mBackgroundHandlerThreadLock) {
            // Reset first so the lazy suppliers installed below are allowed to create their
            // threads.
            mIsBackgroundHandlerThreadsStopped = false;
            mBackgroundHandlerThread = new HandlerThread("Background");
            CLog.i(TAG, "startBackgroundHandlerThread for backgroundHandlerThread");
            mBackgroundHandlerThread.start();
            mBackgroundHandler = new ExecTimeLoggingHandler(mBackgroundHandlerThread.getLooper(),
                    HANDLER_EXEC_LIMIT_TIME_MILLIS);

            mSendSessionCallbackHandlerThread = new HandlerThread("SendSessionCallback");
            CLog.i(TAG, "startBackgroundHandlerThread for sendSessionCallbackHandlerThread");
            mSendSessionCallbackHandlerThread.start();
            mSendSessionCallbackHandler =
                    new ExecTimeLoggingHandler(mSendSessionCallbackHandlerThread.getLooper(),
                            HANDLER_EXEC_LIMIT_TIME_MILLIS);

            // The remaining handler threads are created on first use
            mCaptureCallbackHandlerSupplier = () -> {
                synchronized (mBackgroundHandlerThreadLock) {
                    // Builds the thread only if none exists and stop has not run; otherwise
                    // returns the current field, which is null after stop.
                    if (mCaptureCallbackHandlerThread == null
                            && mIsBackgroundHandlerThreadsStopped == false) {
                        mCaptureCallbackHandlerThread = new HandlerThread("CaptureCallback");
                        CLog.i(TAG, "startBackgroundHandlerThread for captureCallbackHandlerThread");
                        mCaptureCallbackHandlerThread.start();
                        mCaptureCallbackHandler =
                                new ExecTimeLoggingHandler(mCaptureCallbackHandlerThread.getLooper(),
                                        HANDLER_EXEC_LIMIT_TIME_MILLIS);
                    }
                    return mCaptureCallbackHandler;
                }
            };

            mSendPictureHandlerSupplier = () -> {
                synchronized (mBackgroundHandlerThreadLock) {
                    if (mSendPictureHandlerThread == null
                            && mIsBackgroundHandlerThreadsStopped == false) {
                        mSendPictureHandlerThread = new HandlerThread("SendPicture");
                        CLog.i(TAG, "startBackgroundHandlerThread for sendPictureHandlerThread");
                        mSendPictureHandlerThread.start();
                        mSendPictureHandler =
                                new ExecTimeLoggingHandler(mSendPictureHandlerThread.getLooper(),
                                        HANDLER_EXEC_LIMIT_TIME_MILLIS);
                    }
                    return mSendPictureHandler;
                }
            };

            mSendThumbnailHandlerSupplier = () -> {
                synchronized (mBackgroundHandlerThreadLock) {
                    if (mSendThumbnailHandlerThread == null
                            && mIsBackgroundHandlerThreadsStopped == false) {
                        mSendThumbnailHandlerThread = new HandlerThread("SendThumbnail");
                        CLog.i(TAG,
                                "startBackgroundHandlerThread for sendThumbnailHandlerThread");
                        mSendThumbnailHandlerThread.start();
                        mSendThumbnailHandler =
                                new ExecTimeLoggingHandler(mSendThumbnailHandlerThread.getLooper(),
                                        HANDLER_EXEC_LIMIT_TIME_MILLIS);
                    }
                    return mSendThumbnailHandler;
                }
            };

            mSendShutterHandlerSupplier = () -> {
                synchronized (mBackgroundHandlerThreadLock) {
                    if (mSendShutterHandlerThread == null
                            && mIsBackgroundHandlerThreadsStopped == false) {
                        mSendShutterHandlerThread = new HandlerThread("SendShutter");
                        CLog.i(TAG, "startBackgroundHandlerThread for sendShutterHandlerThread");
                        mSendShutterHandlerThread.start();
                        mSendShutterHandler =
                                new ExecTimeLoggingHandler(mSendShutterHandlerThread.getLooper(),
                                        HANDLER_EXEC_LIMIT_TIME_MILLIS);
                    }
                    return mSendShutterHandler;
                }
            };

        }

        long stopTimeMillis = System.currentTimeMillis();
        CLog.i(TAG, "[CAMFWKPI] startBackgroundHandlerThread X - %d ms",
                stopTimeMillis - startTimeMillis);
    }

    /**
     * Quits and joins every running background thread in a fixed order, then marks the manager
     * stopped. Calling it twice is harmless, since each block checks for null first.
     */
    void stopBackgroundHandlerThread() {
        CLog.i(TAG, "stopBackgroundHandlerThread E");

        // The lock is held across every join, so lazy suppliers and start block until all threads
        // have ended.
        synchronized (mBackgroundHandlerThreadLock) {
            if (mBackgroundHandlerThread != null) {
                CLog.i(TAG, "stopBackgroundHandlerThread for backgroundThread");
                // quitSafely lets messages already due finish; join then waits for the thread to
                // end before fields are cleared.
                mBackgroundHandlerThread.quitSafely();
                try {
                    mBackgroundHandlerThread.join();
                } catch (InterruptedException e) {
                    CLog.i(TAG, "stopBackgroundHandlerThread fail for backgroundThread - " + e);
                    // If the wait is interrupted, quit() discards whatever is still queued so the
                    // thread can end, without waiting for it.
                    mBackgroundHandlerThread.quit();
                } finally {
                    // Cleared in finally so the fields are null whether the join finished or was
                    // interrupted; getBackgroundHandler then returns null.
                    mBackgroundHandlerThread = null;
                    mBackgroundHandler = null;
                }
            }

            if (mSendSessionCallbackHandlerThread != null) {
                CLog.i(TAG, "stopBackgroundHandlerThread for sendSessionCallbackHandlerThread");
                mSendSessionCallbackHandlerThread.quitSafely();
                try {
                    mSendSessionCallbackHandlerThread.join();
                } catch (InterruptedException e) {
                    CLog.i(TAG, "stopBackgroundHandlerThread fail for " +
                            "sendSessionCallbackHandlerThread - " + e);
                    mSendSessionCallbackHandlerThread.quit();
                } finally {
                    mSendSessionCallbackHandlerThread = null;
                    mSendSessionCallbackHandler = null;
                }
            }

            if (mCaptureCallbackHandlerThread != null) {
                CLog.i(TAG, "stopBackgroundHandlerThread for captureCallbackHandlerThread");
                mCaptureCallbackHandlerThread.quitSafely();
                try {
                    mCaptureCallbackHandlerThread.join();
                } catch (InterruptedException e) {
                    CLog.i(TAG, "stopBackgroundHandlerThread fail for " +
                            "captureCallbackHandlerThread - " + e);
                    mCaptureCallbackHandlerThread.quit();
                } finally {
                    mCaptureCallbackHandlerThread = null;
                    mCaptureCallbackHandler = null;
                    // Resetting the supplier makes later calls return null without touching the
                    // lock.
                    mCaptureCallbackHandlerSupplier = () -> null;
                }
            }

            if (mSendPictureHandlerThread != null) {
                CLog.i(TAG, "stopBackgroundHandlerThread for sendPictureHandlerThread");
                mSendPictureHandlerThread.quitSafely();
                try {
                    mSendPictureHandlerThread.join();
                } catch (InterruptedException e) {
                    CLog.i(TAG, "stopBackgroundHandlerThread fail for sendPictureHandlerThread - " + e);
                    mSendPictureHandlerThread.quit();
                } finally {
                    mSendPictureHandlerThread = null;
                    mSendPictureHandler = null;
                    mSendPictureHandlerSupplier = () -> null;
                }
            }

            if (mSendThumbnailHandlerThread != null) {
                CLog.i(TAG, "stopBackgroundHandlerThread for sendThumbnailHandlerThread");
                mSendThumbnailHandlerThread.quitSafely();
                try {
                    mSendThumbnailHandlerThread.join();
                } catch (InterruptedException e) {
                    CLog.i(TAG, "stopBackgroundHandlerThread fail for sendThumbnailHandlerThread - " + e);
                    mSendThumbnailHandlerThread.quit();
                } finally {
                    mSendThumbnailHandlerThread = null;
                    mSendThumbnailHandler = null;
                    mSendThumbnailHandlerSupplier = () -> null;
                }
            }

            if (mSendShutterHandlerThread != null) {
                CLog.i(TAG, "stopBackgroundHandlerThread for sendShutterHandlerThread");
                mSendShutterHandlerThread.quitSafely();
                try {
                    mSendShutterHandlerThread.join();
                } catch (InterruptedException e) {
                    CLog.i(TAG, "stopBackgroundHandlerThread fail for sendShutterHandlerThread - " + e);
                    mSendShutterHandlerThread.quit();
                } finally {
                    mSendShutterHandlerThread = null;
                    mSendShutterHandler = null;
                    mSendShutterHandlerSupplier = () -> null;
                }
            }
            // Set last, after all threads are gone, so suppliers never called since start, and so
            // not reset above, still refuse to create threads.
            mIsBackgroundHandlerThreadsStopped = true;
        }

        CLog.i(TAG, "stopBackgroundHandlerThread X");
    }

    /**
     * Quits and joins every image reader thread, then empties the map so the next
     * getImageReaderHandler call creates a fresh thread for its type.
     */
    void stopImageReaderHandlerThread() {
        CLog.i(TAG, "stopImageReaderHandlerThread E");

        synchronized (mImageReaderHandlerThreadLock) {
            for (Map.Entry<CamDevice.ImageReaderHandlerType, Pair<HandlerThread, Handler>> entry :
                    mImageReaderHandlerThreadMap.entrySet()) {
                CamDevice.ImageReaderHandlerType type = entry.getKey();
                CLog.i(TAG, "stopImageReaderHandlerThread " + type);

                HandlerThread thread = entry.getValue().first;
                thread.quitSafely();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    CLog.e(TAG, "stopImageReaderHandlerThread fail for %s - %s", type, e);
                    // After an interrupted join the thread is told to quit at once and left
                    // without waiting; its entry is still removed by the clear below.
                    thread.quit();
                }
            }
            mImageReaderHandlerThreadMap.clear();
        }

        CLog.i(TAG, "stopImageReaderHandlerThread X");
    }

    /**
     * Null before startBackgroundHandlerThread and after stopBackgroundHandlerThread.
     */
    Handler getBackgroundHandler() {
        return mBackgroundHandler;
    }

    /**
     * May create and start the capture callback thread on first call after start; returns null
     * when not started or stopped.
     */
    Handler getCaptureCallbackHandler() {
        return mCaptureCallbackHandlerSupplier.get();
    }

    Handler getSendPictureHandler() {
        return mSendPictureHandlerSupplier.get();
    }

    Handler getSendSessionCallbackHandler() {
        return mSendSessionCallbackHandler;
    }

    Handler getSendShutterHandler() {
        return mSendShutterHandlerSupplier.get();
    }

    /**
     * Handler that times each dispatched message and logs an error when one takes longer than the
     * given limit, in milliseconds; the message still runs to completion.
     */
    private static class ExecTimeLoggingHandler extends Handler {
        private static final CLog.Tag TAG = new CLog.Tag("ExecTimeLoggingHandler");
        private final long mExecutionTimeLimit;

        public ExecTimeLoggingHandler(Looper looper, long executionTimeLimit) {
            super(looper);
            mExecutionTimeLimit = executionTimeLimit;
        }

        @Override
        public void dispatchMessage(Message msg) {
            // elapsedRealtime is monotonic, so wall-clock changes cannot distort the measured
            // time.
            long msgExecStartTime = SystemClock.elapsedRealtime();
            super.dispatchMessage(msg);
            long msgExecTime = SystemClock.elapsedRealtime() - msgExecStartTime;
            // The check is strict: with the 5000 ms limit, a message taking 5000 ms is not logged
            // but one taking 6200 ms is.
            if (msgExecTime > mExecutionTimeLimit) {
                CLog.e(TAG, "Execution time exceeds normal range (%d ms) : %d ms for thread (%s)",
                        mExecutionTimeLimit, msgExecTime, getLooper().getThread().getName());
            }
        }
    }
}
