/*
 * Runs video recording for the camera engine: it builds a MediaRecorder setup from a
 * MediaRecorderProfile, records into a pending MediaStore entry through a file descriptor, and on
 * stop fills in that entry's metadata, makes a thumbnail and tells listeners the video was saved.
 * Public requests such as startVideoRecording, stopVideoRecording, pauseVideoRecording and
 * cancelVideoRecording change recordingState and queue RequestIds on the engine's request queue;
 * the InternalEngine.RecordingEventListener callbacks (onPrepareMediaRecorder, onRecordingStarted,
 * onRecordingStopped and the rest) then do the work. MediaRecorder info and error callbacks feed
 * the elapsed-time and file-size counters and move STARTING or RESTARTING to RECORDING. start()
 * must run first, because it creates the progress handler and registers the local broadcast
 * receiver, and stop() undoes both. createMediaRecorder must run before onPrepareMediaRecorder,
 * which uses mediaRecorder without a null check.
 */
package com.samsung.android.aremoji.camera.engine;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.camera.interfaces.SoundManager;
import com.samsung.android.aremoji.camera.provider.CallStateManager;
import com.samsung.android.aremoji.camera.provider.CameraLocationManager;
import com.samsung.android.aremoji.camera.util.BroadcastUtil;
import com.samsung.android.aremoji.camera.util.FileUtil;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.camera.util.RecordingUtil;
import com.samsung.android.aremoji.camera.util.RestrictionPolicyUtil;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import com.samsung.android.compat.SemCompat;

/**
 * Implements both MediaRecorder listener interfaces so that onPrepareMediaRecorder can register
 * this object as the recorder's info and error listener.
 */
class RecordingManagerImpl implements RecordingManager, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener,
        InternalEngine.RecordingEventListener {
    private static final String TAG = "RecordingManagerImpl";

    private CommonEngine engine;
    private CameraContext cameraContext;
    private CameraSettings cameraSettings;
    private MediaRecorder mediaRecorder;
    /**
     * Null until onPrepareMediaRecorder builds it. The broadcast receiver, sendRecordingBroadcast
     * and isAudioRecordingDisabled check for null and fall back; isPauseRecordingAvailable,
     * isStopRecordingAvailable and updateVideoThumbnail use it directly.
     */
    private MediaRecorderProfile profile = null;
    /**
     * File path of the pending MediaStore row that the recorder writes into.
     * onPrepareMediaRecorder sets it from createVideoFile, then tempInsertToDB replaces it with
     * the _data path the provider reports; it is deleted on stop, cancel and restart.
     */
    private String recordingPath;
    /**
     * Path made when recording starts, and again for each restarted segment. registerVideo hands
     * it to makeHighLightVideoFile and uses it for the saved title and the thumbnail.
     */
    private String videoFilePath;
    /**
     * Together with displayName and mimeType, this is written by createVideoFile and used by the
     * tempInsertToDB and updateToDB rows.
     */
    private String title;
    private String displayName;
    private String mimeType;
    /**
     * Opened in "rw" mode on the writing URI of the pending row and handed to the recorder as its
     * output. updateToDB also reads it for metadata, so it is closed only after that step.
     */
    private ParcelFileDescriptor recordingFileDescriptor;
    /**
     * Keeps the reading URI (the first insert) and the writing URI (the video row) of the
     * recording being made, plus the final file path.
     */
    private LastContentData pendingContent = new LastContentData();
    /**
     * Guards reset and release so the recorder is released once and then set to null.
     */
    private final Object mediaRecorderLock = new Object();
    private RecordingProgressHandler progressHandler;
    private RecordingState recordingState = RecordingState.IDLE;
    private final List<RecordingManagerEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Total recording time at the last tick sent by updateProgress. It is used to limit ticks to
     * about one per interval.
     */
    private long lastTickTime = 0;
    /**
     * Size reported by info code 900, masked to an unsigned 32-bit value.
     */
    private long currentFileSize = 0;
    /**
     * currentSegmentTime is the time reported for the current recorder instance by info code 901.
     * previousSegmentsTime adds up the earlier segments when a recording is restarted.
     */
    private long currentSegmentTime = 0;
    private long previousSegmentsTime = 0;
    /**
     * Set by off-hook call broadcasts and by the call status read in start(). It also stops a "not
     * restricted" notice from reaching listeners while a call is still active.
     */
    private boolean inCall = false;
    private boolean remainingTimeLow = false;
    /**
     * Despite its name, this is set when the profile's maximum duration is not -1.
     */
    private boolean maxFileSizeSet = false;
    /**
     * This flag and wifiDisplayNotAllowed are only recorded by the receiver. handleRecordingError
     * reads and clears them to choose how a start failure is handled.
     */
    private boolean videoCapabilityChanged = false;
    private boolean wifiDisplayNotAllowed = false;
    private long maxFileSizeBytes = 0;
    /**
     * -1 means no duration limit. MediaRecorder.setMaxDuration treats zero or negative values as
     * turning the limit off.
     */
    private int maxRecordingTimeMs = -1;
    private int tickIntervalMs = 1000;
    /**
     * Set when the recorder reports RECORDING_FAIL_NO_INPUT_FRAME, so that the next
     * onRecordingStopped deletes the file instead of saving it. It is cleared after that use.
     */
    private boolean discardOnStop = false;
    /**
     * Set by info code 905 and cleared by releaseMediaRecorder. The pause and stop availability
     * checks require these flags.
     */
    private boolean videoTrackStarted = false;
    private boolean audioTrackStarted = false;

    /**
     * Registered with EmojiLocalBroadcastManager in start() and removed in stop(). It turns system
     * events into listener requests, toasts, or flags for later error handling.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + "action = " + action);

            // Until a profile has been prepared, every action is dropped, including the call-state
            // updates to inCall.
            if (profile == null) {
                Log.w(TAG, "onReceive return - MediaRecorderProfile is null");
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_HEADSET_PLUG:
                    boolean plugged = intent.getBooleanExtra(EmojiLocalBroadcastManager.EXTRA_HEADSET_PLUGGED_VALUE, false);
                    // The earphone-mic toast is shown only while a recording is active and the
                    // profile records audio.
                    if (plugged && getRecordingState() != RecordingState.IDLE
                            && !profile.isAudioDisabled()) {
                        CameraToast.makeText(cameraContext.getContext(),
                                R.string.recording_using_earphone_mic, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_AUDIOFOCUS_LOSS:
                    // Audio focus loss asks for a stop only while a video call is ongoing. Other
                    // focus losses leave the recording running.
                    if (CallStateManager.isVTCallOngoing(context)) {
                        for (RecordingManagerEventListener listener : listeners) {
                            listener.onStopRecordingRequested();
                        }
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_MEDIA_UNMOUNTED:
                    // When media is unmounted, the recording is cancelled rather than stopped, so
                    // no save to the removed storage is attempted.
                    if (getRecordingState() != RecordingState.IDLE) {
                        for (RecordingManagerEventListener listener : listeners) {
                            listener.onCancelRecordingRequested();
                        }
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_CALL_STATE_IDLE:
                    // inCall is cleared before notifying, because notifyRecordingRestricted(false)
                    // passes the update on only when inCall is false.
                    inCall = false;
                    notifyRecordingRestricted(false);
                    break;
                case EmojiLocalBroadcastManager.ACTION_CALL_STATE_RINGING:
                    if (getRecordingState() != RecordingState.IDLE) {
                        // The toast is posted through the activity's UI thread.
                        cameraContext.getActivity().runOnUiThread(() ->
                                showRingingToast());
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_CALL_STATE_OFFHOOK:
                    inCall = true;
                    notifyRecordingRestricted(true);
                    break;
                case EmojiLocalBroadcastManager.ACTION_SHUTDOWN:
                    // Shutdown asks for a stop whatever the current state; listeners decide what
                    // to do with it.
                    for (RecordingManagerEventListener listener : listeners) {
                        listener.onStopRecordingRequested();
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_VIDEO_CAPABILITY:
                    videoCapabilityChanged = true;
                    break;
                case EmojiLocalBroadcastManager.ACTION_WIFI_DISPLAY_NOT_ALLOWED:
                    wifiDisplayNotAllowed = true;
                    break;
            }
        }

        private void showRingingToast() {
            CameraToast.makeText(cameraContext.getContext(),
                    R.string.recording_call_rinning_msg, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only caches collaborators. Receiver and handler setup wait until start().
     */
    RecordingManagerImpl(CommonEngine engine) {
        this.engine = engine;
        cameraContext = engine.getCameraContext();
        cameraSettings = engine.getCameraContext().getCameraSettings();
    }

    @Override
    public RecordingState getRecordingState() {
        return recordingState;
    }

    @Override
    public int getRecordingStorage() {
        return cameraSettings.getStorage();
    }

    @Override
    public long getTotalRecordingTime() {
        // For example, a restart after 12000 ms of recording followed by 3000 ms in the new
        // segment gives 12000 + 3000 = 15000.
        return previousSegmentsTime + currentSegmentTime;
    }

    @Override
    public boolean isRecordingControlAvailable() {
        // Any transitional state blocks user control, so another request cannot be queued while
        // one is still being carried out.
        if (recordingState == RecordingState.RECORD_STARTING
                || recordingState == RecordingState.RECORD_STOPPING
                || recordingState == RecordingState.RECORD_CANCELLING
                || recordingState == RecordingState.RECORD_RESTARTING) {
            return false;
        }
        return true;
    }

    private void notifyRecordingPaused() {
        for (RecordingManagerEventListener listener : listeners) {
            listener.onRecordingEvent(RecordingEvent.RECORD_PAUSED);
        }
    }

    private void notifyRecordingResumed() {
        for (RecordingManagerEventListener listener : listeners) {
            listener.onRecordingEvent(RecordingEvent.RECORD_RESUMED);
        }
    }

    private void notifyRecordingStarted() {
        for (RecordingManagerEventListener listener : listeners) {
            listener.onRecordingEvent(RecordingEvent.RECORD_STARTED);
        }
    }

    private void notifyRecordingStopped() {
        for (RecordingManagerEventListener listener : listeners) {
            listener.onRecordingEvent(RecordingEvent.RECORD_STOPPED);
        }
    }

    /**
     * Sends nothing until a profile exists. Any facing other than back is reported as 1.
     */
    private void sendRecordingBroadcast(boolean recording) {
        if (profile == null) {
            Log.d(TAG, "notifyRecordingInfo return - MediaRecorder is not prepared yet");
            return;
        }

        if (recording) {
            int facing = (cameraSettings.getCameraFacing() != CameraSettings.CAMERA_FACING_BACK) ? 1 : 0;
            BroadcastUtil.notifyRecordingInfo(cameraContext.getContext(), "Camera_recording",
                    true, facing);
        } else {
            BroadcastUtil.notifyCameraInfo(cameraContext.getContext(), "Camera_recording",
                    false);
        }
    }

    /**
     * A restricted notice is always passed on. An unrestricted notice is dropped while inCall is
     * true, so a call still in progress keeps recording blocked.
     */
    private void notifyRecordingRestricted(boolean restricted) {
        if (restricted == true) {
            Log.v(TAG, "onRecordingRestricted : true");
            for (RecordingManagerEventListener listener : listeners) {
                listener.onRecordingRestricted(true);
            }
        } else if (inCall == false) {
            Log.v(TAG, "onRecordingRestricted : false");
            for (RecordingManagerEventListener listener : listeners) {
                listener.onRecordingRestricted(false);
            }
        }
    }

    /**
     * The order matters. The DB update reads metadata through recordingFileDescriptor, so the
     * descriptor is closed only afterwards. The highlight file and the thumbnail both come from
     * videoFilePath, and the pending recording file is deleted once its row has been updated.
     */
    private void registerVideo() {
        Log.v(TAG, "registerVideo");
        RecordingUtil.makeHighLightVideoFile(videoFilePath);
        pendingContent.setFilePath(videoFilePath);
        updateToDB();
        RecordingUtil.cleanupFile(recordingPath);
        recordingPath = null;
        updateVideoThumbnail();
        closeFileDescriptor();
        // Listeners are notified on the UI thread, using the last-content data that updateToDB has
        // just filled in.
        engine.postToUiThread(() -> notifyVideoSaved());
    }

    private void notifyVideoSaved() {
        engine.getGenericEventListener().onVideoSaved(engine.getLastContentData());
    }

    /**
     * The video table row gets a relative path instead of an absolute _data path. The same helper
     * runs before both the insert and the update of that row.
     */
    private static void setRelativePathValues(ContentValues values) {
        values.remove("_data");
        values.put("relative_path", "DCIM/AR Emoji camera");
    }

    /**
     * The limit is the free space on the chosen storage. It is recomputed before each recorder
     * setup and each restart, so every segment gets the space left at that moment.
     */
    private void refreshMaxFileSize() {
        maxFileSizeBytes = StorageUtils.getAvailableStorage(getRecordingStorage());

        // The maximum file size is capped at 4294967295 bytes,
        // even if more storage is available.
        if (maxFileSizeBytes > 4294967295L) {
            maxFileSizeBytes = 4294967295L;
        }
    }

    /**
     * Reports the total time with a size of 0 and stops the inactivity timer, so the
     * screen-timeout logic does not fire while recording.
     */
    private void notifyRecordingTick() {
        cameraContext.stopInactivityTimer();
        for (RecordingManagerEventListener listener : listeners) {
            listener.onRecordingTick(getTotalRecordingTime(), 0);
        }
    }

    /**
     * Makes two pending rows. The first goes to the extended media URI with recording codec keys,
     * and its ID becomes the group ID. The second goes to the video table without those keys and
     * with a relative path. If the first insert returns null, or an exception is caught,
     * pendingContent and recordingPath keep their earlier values.
     */
    private void tempInsertToDB() {
        Log.i(TAG, "tempInsertToDB start");

        ContentValues values = new ContentValues();
        values.put("is_pending", 1);
        values.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put(DB_KEY_RECORDING_TYPE, "0");
        values.put(DB_KEY_RECORDING_AUDIO_CODEC_INFO, "AAC");
        values.put(DB_KEY_RECORDING_VIDEO_CODEC_INFO, "H.264");
        values.put("title", title);
        values.put("_display_name", displayName);
        values.put("mime_type", mimeType);
        values.put("_data", recordingPath);
        Size size = engine.calculateFixedSurfaceSize(cameraContext.getPreviewManager()
                .calculatePreviewLayoutRect(cameraSettings.getPreviewRatio()));
        // If no surface size can be computed, the resolution, width and height columns are left
        // out.
        if (size != null) {
            values.put("resolution", size.getWidth() + "x" + size.getHeight());
            values.put("width", size.getWidth());
            values.put("height", size.getHeight());
        }

        try {
            Uri contentUri = StorageUtils.getContentUri(ImageUtils.DB_SEC_MEDIA_URI, getRecordingStorage());
            Uri secUri = cameraContext.getContext().getContentResolver().insert(contentUri, values);
            if (secUri == null) {
                Log.e(TAG, "insert failed");
                return;
            }
            // The first row's ID is stored as the group ID so the second row refers back to it.
            values.put(ImageUtils.DB_GROUP_ID, ContentUris.parseId(secUri));

            // The recording-specific keys are removed so that only the shared columns and the
            // group ID reach the video table.
            for (String key : RecordingManager.DB_SEC_MP_RECORDING_KEY_ARRAY) {
                values.remove(key);
            }

            setRelativePathValues(values);
            contentUri = StorageUtils.getContentUri(Uri.parse("content://media/external/video/media"),
                    getRecordingStorage());
            Uri uri = cameraContext.getContext().getContentResolver().insert(contentUri, values);

            // pendingContent is cleared before new URIs are set, so no file path from an earlier
            // recording remains.
            pendingContent.clear();
            pendingContent.setContentUriForReading(secUri);
            pendingContent.setContentUriForWriting(uri);

            // From here on recordingPath is the file the provider picked for the video row, or
            // null if the query finds no row.
            recordingPath = queryDataPath(cameraContext.getContext(), uri);
        } catch (SQLiteFullException e) {
            Log.e(TAG, "Not enough space in database");
            CameraToast.makeText(cameraContext.getContext(),
                    R.string.low_database_storage_view_text, Toast.LENGTH_SHORT).show();
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "insert failed");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "ContentResolver insert failed");
        }

        Log.i(TAG, "tempInsertToDB end");
    }

    /**
     * Computes the duration limit as the smaller of the storage-based time and the profile
     * maximum, each counted only when it applies. Example: 1800 s of space left gives 1800000 ms,
     * which is under 3600000 (one hour), so the time is low. With a profile maximum of 600000 the
     * result is 600000. With two hours left and a maximum of -1, it stays -1, meaning no limit.
     */
    private void updateMaxRecordingTime(int maxDuration) {
        maxRecordingTimeMs = -1;

        // When isAudioDisabled() is false, onPrepareMediaRecorder sets an audio source and encoder,
        // so the audio bit rate is added to the estimate of how fast storage fills.
        int videoBitRate = profile.getVideoBitRate();
        if (!profile.isAudioDisabled()) {
            videoBitRate += profile.getAudioBitRate();
        }
        // The remaining time for the combined bit rate is multiplied by 1000 into the millisecond
        // unit of maxRecordingTimeMs.
        int remainTimeMs = StorageUtils.getRemainTime(getRecordingStorage(), videoBitRate) * 1000;

        if (remainTimeMs < 3600000) {
            remainingTimeLow = true;
        } else {
            remainingTimeLow = false;
        }

        if (maxDuration != -1) {
            maxFileSizeSet = true;
        } else {
            maxFileSizeSet = false;
        }

        if (remainingTimeLow) {
            // maxRecordingTimeMs was just reset to -1, so this branch takes remainTimeMs whenever
            // the time is low.
            if (maxRecordingTimeMs == -1) {
                maxRecordingTimeMs = remainTimeMs;
            } else if (remainTimeMs < maxRecordingTimeMs) {
                maxRecordingTimeMs = remainTimeMs;
            }
        }

        if (maxFileSizeSet) {
            if (maxRecordingTimeMs == -1) {
                maxRecordingTimeMs = maxDuration;
            } else if (maxDuration < maxRecordingTimeMs) {
                maxRecordingTimeMs = maxDuration;
            }
        }

        Log.v(TAG, "updateMaxRecordingTime : " + maxRecordingTimeMs);
    }

    /**
     * Turns the pending rows into final ones. The title comes from videoFilePath: the part after
     * the last slash gives the display name, and that name without its extension gives the title.
     * Duration and rotation are read from the recorded descriptor. The engine's last-content data
     * is updated even if the DB updates fail.
     */
    private void updateToDB() {
        Log.i(TAG, "updateToDB start");

        String filePath = videoFilePath;
        String title = filePath.substring(filePath.lastIndexOf("/") + 1);
        String filenameWithoutExtension = FileUtil.getFileNameWithoutExtension(title);

        ContentValues values = new ContentValues();
        values.put("is_pending", 0);
        values.put("datetaken", Util.getCurrentTimeInMillis());
        values.put("_display_name", title);
        values.put("mime_type", mimeType);
        values.put("title", filenameWithoutExtension);

        // The retriever reads through the still-open descriptor and is closed by
        // try-with-resources.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(recordingFileDescriptor.getFileDescriptor());
            values.put("duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            values.put("orientation", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException | IOException ex) {
            Log.e(TAG, "setDataSource failed");
            // If reading fails, the current segment's elapsed time is used as the duration and no
            // orientation is written.
            values.put("duration", currentSegmentTime);
        }

        // The copy is taken before the relative path is added, so the reading-URI row is updated
        // without relative_path.
        ContentValues pendingValues = new ContentValues(values);
        setRelativePathValues(values);

        try {
            cameraContext.getContext().getContentResolver().update(pendingContent.getContentUriForWriting(),
                    values, null, null);

            // MATCH_ONLY limits this update to rows that are still pending, which matches the
            // is_pending row made by tempInsertToDB.
            Bundle pendingQueryArgs = new Bundle();
            pendingQueryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_ONLY);
            cameraContext.getContext().getContentResolver().update(pendingContent.getContentUriForReading(),
                    pendingValues, pendingQueryArgs);
        } catch (SQLiteFullException e) {
            Log.e(TAG, "Not enough space in database");
            CameraToast.makeText(cameraContext.getContext(),
                    R.string.low_database_storage_view_text, Toast.LENGTH_SHORT).show();
        } catch (UnsupportedOperationException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "update failed");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "ContentResolver update failed");
        }

        LastContentData lastContentData = (LastContentData) engine.getLastContentData();
        lastContentData.setContentUriForReading(pendingContent.getContentUriForReading());
        lastContentData.setContentUriForWriting(pendingContent.getContentUriForWriting());
        lastContentData.setContent(null, pendingContent.getFilePath(), 0);

        Log.i(TAG, "updateToDB end");
    }

    /**
     * The thumbnail is built at the profile's frame size from the finished file. A null bitmap
     * leaves the existing thumbnail unchanged.
     */
    private void updateVideoThumbnail() {
        Log.d(TAG, "updateVideoThumbnail, width = " + profile.getVideoFrameWidth()
                + ", height = " + profile.getVideoFrameHeight());

        Bitmap bitmap = ImageUtils.getVideoThumbnail(videoFilePath,
                profile.getVideoFrameWidth(), profile.getVideoFrameHeight());

        if (bitmap != null) {
            engine.getThumbnailProcessor().processBitmap(bitmap, 0);
        } else {
            Log.w(TAG, "video thumbnail is not updated because bitmap is null");
        }
    }

    private void changeRecordingState(RecordingState state) {
        Log.d(TAG, "changeRecordingState : " + recordingState.name() + " -> " + state.name());
        recordingState = state;
    }

    /**
     * A tick is sent when tickIntervalMs has passed or a whole-second boundary has been crossed.
     * Example: last 900, now 1000 gives a gap of 100, under 1000, but 1000/1000 = 1 differs from
     * 900/1000 = 0, so a tick is sent. The method reschedules itself every 100 ms while the state
     * is RECORDING or RECORD_PAUSING.
     */
    private void updateProgress() {
        if (getTotalRecordingTime() - lastTickTime >= tickIntervalMs ||
                (getTotalRecordingTime() / 1000) != (lastTickTime / 1000)) {
            lastTickTime = getTotalRecordingTime();

            for (RecordingManagerEventListener listener : listeners) {
                listener.onRecordingTick(lastTickTime, currentFileSize);
            }
        }

        if (getRecordingState() == RecordingState.RECORDING || getRecordingState() == RecordingState.RECORD_PAUSING) {
            if (progressHandler != null) {
                progressHandler.sendEmptyMessageDelayed(RecordingProgressHandler.MSG_PROGRESS_UPDATE, 100L);
            }
        }
    }

    /**
     * Checks in the order video, audio, microphone. The first restriction found shows its toast,
     * if asked, and returns false.
     */
    private boolean checkRestrictionPolicyForRecording(boolean showToast) {
        if (RestrictionPolicyUtil.isVideoRecordRestricted(cameraContext.getContext())) {
            if (showToast) {
                CameraToast.makeText(cameraContext.getContext(), RestrictionPolicyUtil.getVideoRecordingRestrictedStringId(),
                        Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "checkRestrictionPolicyForRecording - Video recording is restricted.");
            return false;
        } else if (RestrictionPolicyUtil.isAudioRecordRestricted(cameraContext.getContext())){
            if (showToast) {
                CameraToast.makeText(cameraContext.getContext(), RestrictionPolicyUtil.getAudioRecordRestrictedStringId(),
                        Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "checkRestrictionPolicyForRecording - Audio recording is restricted,");
            return false;
        } else if (RestrictionPolicyUtil.isMicroPhoneRestricted(cameraContext.getContext())) {
            if (showToast) {
                CameraToast.makeText(cameraContext.getContext(), RestrictionPolicyUtil.getMicrophoneRestrictedStringId(),
                        Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "checkRestrictionPolicyForRecording - Microphone is restricted.");
            return false;
        }
        return true;
    }

    /**
     * The SD-card write policy applies only to STORAGE_MMC. After that, the storage status must be
     * OK and at least 20971520 bytes (20 MiB) must be free. With showToast, the storage dialog is
     * shown instead of a toast.
     */
    private boolean checkStorageForRecording(boolean showToast) {
        int storage = engine.getRecordingManager().getRecordingStorage();

        if ((storage == CameraSettings.STORAGE_MMC) && RestrictionPolicyUtil.isSdCardWriteRestricted(cameraContext.getContext())) {
            if (showToast) {
                CameraToast.makeText(cameraContext.getContext(), RestrictionPolicyUtil.getSdCardWriteRestrictedStringId(),
                        Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "checkStorageForRecording - SD card writing is restricted.");
            return false;
        }

        if (StorageUtils.getCachedStorageStatus(storage) != StorageUtils.STORAGE_STATUS_OK
                || StorageUtils.getAvailableStorage(storage) < 20971520L) {
            if (showToast) {
                cameraContext.getCameraDialogManager().showStorageDialog();
            }
            Log.w(TAG, "checkStorageForRecording - Storage status is not ok (Available storage : "
                    + StorageUtils.getAvailableStorage(storage) + ")");
            return false;
        }

        return true;
    }

    /**
     * Deletes both the recorder's pending file and the final video path, and clears both, so later
     * cleanups have nothing left to delete.
     */
    private void cleanupRecordingFiles() {
        RecordingUtil.cleanupFile(recordingPath);
        recordingPath = null;

        RecordingUtil.cleanupFile(videoFilePath);
        videoFilePath = null;
    }

    /**
     * Close errors are ignored, and the field is always cleared so a later close is a no-op.
     */
    private void closeFileDescriptor() {
        try {
            if (recordingFileDescriptor != null) {
                recordingFileDescriptor.close();
            }
        } catch (IOException ignored) {
        }
        recordingFileDescriptor = null;
    }

    /**
     * Returns null, without touching title, displayName or mimeType, if the directory cannot be
     * made. Any MIME type other than video/3gpp becomes video/mp4 with .mp4. The name is the
     * yyyyMMdd_HHmmss timestamp plus the extension. If that file exists, the loop tries "(0)",
     * "(1)" and so on after the same timestamp, while displayName stays the name without the
     * suffix.
     */
    private String createVideoFile(int storage, String mimeType) {
        String subDir = RecordingUtil.createVideoDirectory(storage);
        if (subDir == null) {
            Log.e(TAG, "recording directory make fail");
            return null;
        }

        String extension;
        if (mimeType.equals("video/3gpp")) {
            extension = ".3gp";
        } else {
            mimeType = "video/mp4";
            extension = ".mp4";
        }
        long timeTaken = Util.getCurrentTimeInMillis();
        Date date = new Date(timeTaken);
        String videoTitle = DateFormat.format("yyyyMMdd_HHmmss", date).toString();
        String filename = videoTitle + extension;
        String videoPath = subDir + "/" + filename;

        File video = new File(videoPath);
        for (int i = 0; video.exists(); i++) {
            date.setTime(timeTaken);
            videoTitle = DateFormat.format("yyyyMMdd_HHmmss", date).toString();
            videoPath = subDir + "/" + videoTitle + "(" + i + ")" + extension;
            filename = videoTitle + extension;

            video = new File(videoPath);
        }

        title = videoTitle;
        displayName = filename;
        this.mimeType = mimeType;
        return videoPath;
    }

    /**
     * Returns the DATA column of the first row, or null if there is no cursor or no row. The
     * cursor is closed by try-with-resources.
     */
    @SuppressLint("Range")
    private String queryDataPath(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Files.FileColumns.DATA},
                null, null, null)) {

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            }
        }
        return null;
    }

    /**
     * The recorder is always released first, so every branch below runs without a live
     * MediaRecorder.
     */
    private void handleRecordingError(int errorCode) {
        Log.e(TAG, "handleRecordingError : " + errorCode);
        releaseMediaRecorder();

        switch (errorCode) {
            case Engine.ERROR_PREPARE_MEDIA_RECORDER_PROFILE_FAIL:
                // A profile preparation failure closes the activity, but only while the camera is
                // running.
                if (cameraContext.isRunning()) {
                    cameraContext.getActivity().finish();
                }
                break;
            case Engine.ERROR_RECORDING_STOP_FAIL: {
                // A failed stop leaves nothing to save: the files are deleted and the counters
                // reset before listeners hear RECORD_STOPPED and the error finish is triggered.
                cleanupRecordingFiles();
                lastTickTime = 0;
                currentFileSize = 0;
                currentSegmentTime = 0;
                previousSegmentsTime = 0;

                if (cameraContext.isRunning()) {
                    for (RecordingManagerEventListener listener : listeners) {
                        listener.onRecordingEvent(RecordingEvent.RECORD_STOPPED);
                    }
                    engine.getCameraErrorEventListener().finishOnError(Engine.ERROR_RECORDING_FAIL);
                }
                break;
            }
            case Engine.ERROR_RECORDING_START_FAIL:
                // A Wi-Fi display denial is checked before a capability change, and each branch
                // clears the flags it uses. A cancel is requested only from an active state that
                // is not already stopping or cancelling. The capability branch also shows the
                // start-failure dialog. Without either flag, the failure finishes with
                // ERROR_RECORDING_FAIL.
                if (wifiDisplayNotAllowed) {
                    wifiDisplayNotAllowed = false;
                    videoCapabilityChanged = false;
                    if (cameraContext.getActivity().isFinishing()) {
                        Log.w(TAG, "Return, camera is finishing");
                        return;
                    }

                    if (getRecordingState() != RecordingState.IDLE &&
                            getRecordingState() != RecordingState.RECORD_STOPPING &&
                            getRecordingState() != RecordingState.RECORD_CANCELLING) {
                        for (RecordingManagerEventListener listener : listeners) {
                            listener.onCancelRecordingRequested();
                        }
                    }
                } else if (videoCapabilityChanged) {
                    videoCapabilityChanged = false;
                    if (cameraContext.getActivity().isFinishing()) {
                        Log.w(TAG, "Return, camera is finishing");
                        return;
                    }

                    if (getRecordingState() != RecordingState.IDLE &&
                            getRecordingState() != RecordingState.RECORD_STOPPING &&
                            getRecordingState() != RecordingState.RECORD_CANCELLING) {
                        for (RecordingManagerEventListener listener : listeners) {
                            listener.onCancelRecordingRequested();
                        }
                    }
                    cameraContext.getCameraDialogManager().showCameraDialog(
                            CameraDialogManager.DialogId.ERROR_RECORDING_START_FAIL);
                } else {
                    engine.getCameraErrorEventListener()
                            .finishOnError(Engine.ERROR_RECORDING_FAIL);
                }
                break;
            case Engine.ERROR_RECORDING_FAIL: {
                if (cameraContext.isRunning()) {
                    engine.getCameraErrorEventListener()
                            .finishOnError(Engine.ERROR_RECORDING_FAIL);
                }
                break;
            }
            default: {
                Log.e(TAG, "handleRecordingError - Unknown Error");
                if (cameraContext.isRunning()) {
                    engine.getCameraErrorEventListener()
                            .finishOnError(Engine.ERROR_RECORDING_FAIL);
                }
                break;
            }
        }
    }

    /**
     * Queues a full teardown and rebuild: stop recording, stop preview, close and reopen the
     * camera, prepare the maker and the recorder, restart preview, then start recording again.
     * RECORD_RESTARTING keeps the max-duration and max-size info callbacks from acting, and info
     * code 901 with 0 later moves the state back to RECORDING.
     */
    void restartVideoRecordingOnEsdError() {
        Log.d(TAG, "restartVideoRecordingOnEsdError");
        changeRecordingState(RecordingState.RECORD_RESTARTING);

        engine.getRequestQueue().addRequest(RequestId.STOP_VIDEO_RECORDING);
        engine.getRequestQueue().addRequest(RequestId.STOP_PREVIEW);
        engine.getRequestQueue().addRequest(RequestId.CLOSE_CAMERA, cameraSettings.getCameraId());

        engine.getRequestQueue().addRequest(RequestId.OPEN_CAMERA, cameraSettings.getCameraId());
        engine.getRequestQueue().addRequest(RequestId.START_CONNECTING_MAKER);
        engine.getRequestQueue().addRequest(RequestId.PREPARE_MAKER, cameraSettings.getArEmojiMode());

        engine.getRequestQueue().addRequest(RequestId.PREPARE_MEDIA_RECORDER);
        engine.getRequestQueue().addRequest(RequestId.CONNECT_MAKER);
        engine.getRequestQueue().addRequest(RequestId.PREPARE_START_PREVIEW);
        engine.getRequestQueue().addRequest(RequestId.START_PREVIEW);
        engine.getRequestQueue().addRequest(RequestId.START_VIDEO_RECORDING);
    }

    @Override
    public void cancelVideoRecording() {
        Log.d(TAG, "cancelVideoRecording");
        // The state changes before the request is queued, so a recorder error that arrives
        // meanwhile is ignored by onError.
        changeRecordingState(RecordingState.RECORD_CANCELLING);
        engine.getRequestQueue().addRequest(RequestId.CANCEL_VIDEO_RECORDING);
    }

    @Override
    public void createMediaRecorder() {
        // Releasing first means the null check below always passes, so each call leaves a new
        // MediaRecorder in the field.
        releaseMediaRecorder();
        if (mediaRecorder == null) {
            mediaRecorder = new MediaRecorder();
        }
    }

    @Override
    public boolean isAudioRecordingDisabled() {
        if (profile == null) {
            return false;
        } else {
            return profile.isAudioDisabled();
        }
    }

    /**
     * When the profile records audio, both track-started flags are required. When audio is
     * disabled, only audioTrackStarted is checked. A prepared profile is required.
     */
    @Override
    public boolean isPauseRecordingAvailable() {
        if (!audioTrackStarted) {
            return false;
        }
        if (!profile.isAudioDisabled() && !videoTrackStarted) {
            return false;
        }
        return isRecordingControlAvailable();
    }

    @Override
    public boolean isRecordingAvailable(boolean showToast) {
        // The checks run in a fixed order and stop at the first failure. Only the policy, Smart
        // View and storage checks use showToast. The PREVIEWING state check applies only when
        // showToast is true.
        if (cameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_OFF) {
            Log.w(TAG, "Recording is not available - Create mode.");
            return false;
        }

        if (cameraContext.isCapturing()) {
            Log.w(TAG, "Recording is not available - Capturing.");
            return false;
        }

        if (cameraContext.isSettingActivityLaunching()) {
            Log.w(TAG, "Recording is not available - setting activity launching.");
            return false;
        }

        if (!checkRestrictionPolicyForRecording(showToast)) {
            Log.w(TAG, "Recording is not available - Restricted by recording policy");
            return false;
        }

        if (Feature.LIMITATION_VIDEO_RECORDING_DURING_SMARTVIEW
                && ScreenUtil.isSmartViewConnected(cameraContext.getContext())) {
            if (showToast) {
                CameraToast.makeText(cameraContext.getContext(),
                        cameraContext.getContext().getString(
                                R.string.cant_use_ps_while_using_smart_view,
                                cameraContext.getContext().getString(
                                        R.string.ble_spen_record_video)),
                        Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "Recording is not available - Can't use Video recording while using Smart View");
            return false;
        }

        if (!checkStorageForRecording(showToast)) {
            Log.w(TAG, "Recording is not available - Storage is not available for recording.");
            return false;
        }

        if (showToast && !engine.isCurrentState(Engine.State.PREVIEWING)) {
            Log.w(TAG, "Recording is not available - current state is not PREVIEWING");
            return false;
        }

        return true;
    }

    @Override
    public boolean isRecordingRestricted() {
        boolean restricted = false;

        // Either the receiver-tracked call flag or the settings' call status is enough to restrict
        // recording.
        if (inCall || cameraSettings.getCallStatus() == CameraSettings.CALL_STATUS_ON) {
            restricted = true;
        }

        if (restricted) {
            Log.d(TAG, "RecordingRestricted - calling");
        }

        return restricted;
    }

    @Override
    public boolean isStopRecordingAvailable() {
        // Uses the same conditions as isPauseRecordingAvailable: the track-started flags for the
        // profile's audio setting, then the control-availability states.
        if (!audioTrackStarted) {
            return false;
        }
        if (!profile.isAudioDisabled() && !videoTrackStarted) {
            return false;
        }
        return isRecordingControlAvailable();
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN: {
                // During a cancel, an unknown error is expected from tearing the recorder down and
                // is ignored.
                if (recordingState == RecordingState.RECORD_CANCELLING) {
                    Log.w(TAG, "onError - MEDIA_RECORDER_ERROR_UNKNOWN ignored : cancel recording is in progress.");
                    return;
                }
                Log.e(TAG, "onError - MEDIA_RECORDER_ERROR_UNKNOWN : " + extra);
                engine.handleCameraError(Engine.ERROR_RECORDING_FAIL);

                // With no input frames there is nothing usable to keep, so the coming stop
                // discards the file.
                if (extra == RECORDING_FAIL_NO_INPUT_FRAME) {
                    discardOnStop = true;
                }
                break;
            }
        }
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                Log.i(TAG, "onInfo - MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
                // While stopping, cancelling or restarting, the limit callbacks are ignored so
                // that no second stop is started.
                if (getRecordingState() == RecordingState.RECORD_STOPPING
                        || getRecordingState() == RecordingState.RECORD_CANCELLING
                        || getRecordingState() == RecordingState.RECORD_RESTARTING) {
                    Log.w(TAG, "onInfo - returned so recording is stopping or restarting.");
                    return;
                }

                // Each listener gets a final tick with the current size before the max-duration
                // notice.
                for (RecordingManagerEventListener listener : listeners) {
                    listener.onRecordingTick(getTotalRecordingTime(), currentFileSize);
                    listener.onRecordingMaxDurationReached();
                }
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                Log.i(TAG, "onInfo - MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
                if (getRecordingState() == RecordingState.RECORD_STOPPING
                        || getRecordingState() == RecordingState.RECORD_CANCELLING
                        || getRecordingState() == RecordingState.RECORD_RESTARTING) {
                    Log.w(TAG, "onInfo - returned so recording is stopping or restarting.");
                    return;
                }

                for (RecordingManagerEventListener listener : listeners) {
                    listener.onRecordingMaxFileSizeReached();
                }
                break;
            case 901: // duration progress
                // The segment time is always updated. A report of 0 while STARTING or RESTARTING
                // means the recorder has really begun: the state becomes RECORDING, a first tick
                // is sent and the 100 ms progress loop starts.
                currentSegmentTime = extra;
                Log.i(TAG, "onInfo - MEDIA_RECORDER_INFO_DURATION_PROGRESS " + extra);
                if (extra == 0
                        && (getRecordingState() == RecordingState.RECORD_STARTING
                        || getRecordingState() == RecordingState.RECORD_RESTARTING)) {
                    changeRecordingState(RecordingState.RECORDING);
                    notifyRecordingTick();
                    updateProgress();
                }
                break;
            case 900: // file size progress
                // Only the low 32 bits are kept, so an int that has turned negative past 2^31 is
                // read as unsigned. Example: extra -1 becomes 4294967295.
                currentFileSize = extra & 0x0000FFFFFFFFL;
                break;
            case 905: // track started
                Log.i(TAG, "onInfo - SEM_MEDIA_RECORDER_TRACK_INFO_STARTED " + extra);
                // Here extra 0 marks the video track and extra 1 the audio track. Other values
                // change neither flag.
                if (extra == 0) {
                    videoTrackStarted = true;
                } else if (extra == 1) {
                    audioTrackStarted = true;
                }
                // With isAudioDisabled() false, listeners are told only once both the audio and
                // video tracks have started. With it true, every track event after the audio start
                // notifies, so listeners may hear it more than once.
                if (audioTrackStarted) {
                    if (profile.isAudioDisabled() || videoTrackStarted) {
                        for (RecordingManagerEventListener listener : listeners) {
                            listener.onRecordingTrackStarted();
                        }
                    }
                }
                break;
            default:
        }
    }

    /**
     * Needs a recorder from createMediaRecorder. When no surface size can be computed, it returns
     * true and leaves the recorder and profile untouched. Otherwise it makes the output file and
     * pending rows, then sets up the recorder. Sources are set before setOutputFormat, and the
     * encoders, size and bit rates after it, as MediaRecorder requires for those calls.
     */
    @Override
    @SuppressLint("WrongConstant")
    public boolean onPrepareMediaRecorder() {
        // The default frame rate is the upper end of the effect-recording FPS range.
        int frameRate = engine.getCapability().getAvailableEffectRecordingFpsRange().getUpper();
        Size size = engine.calculateFixedSurfaceSize(cameraContext.getPreviewManager()
                .calculatePreviewLayoutRect(cameraSettings.getPreviewRatio()));
        if (size == null) {
            return true;
        }
        MediaRecorderProfile.Builder builder = new MediaRecorderProfile.Builder(size);

        Log.i(TAG, "onPrepareMediaRecorder");
        builder.videoFrameRate(frameRate);

        if (cameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
            int videoRecordingFPS = Feature.CAMERA_RECORDING_VIDEO_FPS_NORMAL_FRONT;
            // The front-camera feature rate overrides the default only when it is not 30.
            if (30 != videoRecordingFPS) {
                builder.videoFrameRate(videoRecordingFPS);
            }
        }

        profile = builder.build();
        profile.dump();

        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);

        // The recording is tagged with the location only when one is available.
        Location location = CameraLocationManager.getInstance(cameraContext).getCurrentLocation();
        if (location != null) {
            mediaRecorder.setLocation(
                    (float) location.getLatitude(),
                    (float) location.getLongitude());
        }

        // Deletes any file left from an earlier preparation before the new path is made.
        RecordingUtil.cleanupFile(recordingPath);
        recordingPath = createVideoFile(getRecordingStorage(), "video/mp4");

        tempInsertToDB();

        // Record into the pending media store entry
        Uri contentUri = pendingContent.getContentUriForWriting();
        // If opening fails, the descriptor stays null and no output file is set on the recorder.
        try {
            recordingFileDescriptor = cameraContext.getContext().getContentResolver()
                    .openFileDescriptor(contentUri,"rw");
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "file not found:" + ex.getMessage());
        }

        if (recordingFileDescriptor != null) {
            mediaRecorder.setOutputFile(recordingFileDescriptor.getFileDescriptor());
        }

        refreshMaxFileSize();
        try {
            // An IllegalArgumentException from the size limit is only logged, and setup goes on.
            mediaRecorder.setMaxFileSize(maxFileSizeBytes);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "setMaxFileSize failed (maxFileSize: " + maxFileSizeBytes + ")");
        }
        mediaRecorder.setVideoSource(profile.getVideoSource());
        // No audio source is set when audio is disabled.
        if (!profile.isAudioDisabled()) {
            mediaRecorder.setAudioSource(profile.getAudioSource());
        }
        SemCompat.semSetAuthor(mediaRecorder, 0);
        SemCompat.semSetDurationInterval(mediaRecorder, 500);
        SemCompat.semSetFileSizeInterval(mediaRecorder, profile.getFileSizeInterval(), 903);
        mediaRecorder.setOutputFormat(profile.getFileFormat());

        // Order matters here: updateMaxRecordingTime runs before the duration is read, so
        // setMaxDuration gets the value just computed, which is also kept in maxRecordingTimeMs.
        updateMaxRecordingTime(profile.getMaxDuration());
        mediaRecorder.setMaxDuration(maxRecordingTimeMs);

        // set the recording mode
        SemCompat.semSetRecordingMode(mediaRecorder, profile.getRecordingMode());
        mediaRecorder.setVideoFrameRate(profile.getVideoFrameRate());
        mediaRecorder.setVideoSize(profile.getVideoFrameWidth(), profile.getVideoFrameHeight());
        mediaRecorder.setVideoEncodingBitRate(profile.getVideoBitRate());
        mediaRecorder.setVideoEncoder(profile.getVideoCodec());

        // The audio bit rate, channels and sample rate are set in both cases, while the audio
        // encoder is set only when audio is enabled.
        mediaRecorder.setAudioEncodingBitRate(profile.getAudioBitRate());
        mediaRecorder.setAudioChannels(profile.getAudioChannels());
        mediaRecorder.setAudioSamplingRate(profile.getAudioSampleRate());
        if (!profile.isAudioDisabled()) {
            mediaRecorder.setAudioEncoder(profile.getAudioCodec());
        }

        return true;
    }

    /**
     * Teardown order: give up audio focus, release the recorder, close the descriptor, then delete
     * both files. After that the state becomes IDLE, listeners are told on the UI thread, counters
     * are reset and recording is broadcast as off.
     */
    @Override
    public void onRecordingCancelled() {
        Log.i(TAG, "onRecordingCancelled");

        cameraContext.getSoundManager().abandonAudioFocus();
        releaseMediaRecorder();
        closeFileDescriptor();
        cleanupRecordingFiles();
        changeRecordingState(RecordingState.IDLE);
        engine.postToUiThread(() -> notifyRecordingCancelled());

        lastTickTime = 0;
        currentFileSize = 0;
        currentSegmentTime = 0;
        previousSegmentsTime = 0;

        sendRecordingBroadcast(false);
    }

    @Override
    public void onRecordingFailed(int recorderError) {
        Log.e(TAG, "onRecordingFailed : " + recorderError);
        handleRecordingError(recorderError);
    }

    @Override
    public void onRecordingPaused() {
        Log.i(TAG, "onRecordingPaused");
        // RECORD_PAUSING is the paused state in this class. updateProgress keeps polling in it, so
        // ticks continue while paused.
        changeRecordingState(RecordingState.RECORD_PAUSING);
        engine.postToUiThread(() -> notifyRecordingPaused());
    }

    private void notifyRecordingCancelled() {
        for (RecordingManagerEventListener listener : listeners) {
            listener.onRecordingEvent(RecordingEvent.RECORD_CANCELLED);
        }
    }

    /**
     * Attaches the new recorder's surface to the effect pipeline. It folds the finished segment's
     * time into previousSegmentsTime, but only when a progress handler exists, after removing its
     * pending updates. The duration limit is then raised by the earlier time. Example: limit
     * 600000 with 12000 ms already recorded gives 612000.
     */
    @Override
    public void onRecordingRestarted() {
        Log.i(TAG, "onRecordingRestarted");

        if (engine.isArEmojiProcessorActivated()) {
            Surface recordingSurface = mediaRecorder.getSurface();
            if (recordingSurface != null) {
                engine.getEffectController().setRecordingSurface(recordingSurface);
            }
        }

        if (progressHandler != null) {
            if (progressHandler.hasMessages(RecordingProgressHandler.MSG_PROGRESS_UPDATE)) {
                progressHandler.removeMessages(RecordingProgressHandler.MSG_PROGRESS_UPDATE);
            }
            previousSegmentsTime += currentSegmentTime;
        }

        maxRecordingTimeMs += previousSegmentsTime;
    }

    @Override
    public void onRecordingResumed() {
        Log.i(TAG, "onRecordingResumed");
        changeRecordingState(RecordingState.RECORDING);
        engine.postToUiThread(() -> notifyRecordingResumed());
    }

    @Override
    public void onRecordingStarted() {
        Log.i(TAG, "onRecordingStarted");

        // The broadcast is sent before listeners are told. The state stays RECORD_STARTING until
        // info code 901 reports 0.
        sendRecordingBroadcast(true);

        if (engine.isArEmojiProcessorActivated()) {
            Surface recordingSurface = mediaRecorder.getSurface();
            if (recordingSurface != null) {
                engine.getEffectController().setRecordingSurface(recordingSurface);
            }
        }
        engine.postToUiThread(() -> notifyRecordingStarted());
    }

    /**
     * Each segment before a restart is saved as its own video through registerVideo. A new path
     * and a fresh size limit are then prepared for the next segment, and the recording state is
     * not changed here.
     */
    @Override
    public void onRecordingStopAndRestarting() {
        Log.i(TAG, "onRecordingRestarting");
        releaseMediaRecorder();
        registerVideo();

        refreshMaxFileSize();
        videoFilePath = createVideoFile(getRecordingStorage(), "video/mp4");
    }

    @Override
    public void onRecordingStopped() {
        Log.i(TAG, "onRecordingStopped");
        cameraContext.getSoundManager().playSound(SoundManager.SoundId.RECORDING_STOP, 0);
        cameraContext.getSoundManager().abandonAudioFocus();

        // A discarded recording deletes only the recorder file and does not run registerVideo, so
        // no save notice is posted. The flag is one-shot.
        if (discardOnStop) {
            RecordingUtil.cleanupFile(recordingPath);
            recordingPath = null;
            discardOnStop = false;
        } else {
            registerVideo();
        }

        changeRecordingState(RecordingState.IDLE);
        engine.postToUiThread(() -> notifyRecordingStopped());

        // The counters are reset after IDLE so the next recording starts from zero.
        lastTickTime = 0;
        currentFileSize = 0;
        currentSegmentTime = 0;
        previousSegmentsTime = 0;

        sendRecordingBroadcast(false);
    }

    @Override
    public void pauseVideoRecording() {
        Log.i(TAG, "pauseVideoRecording");
        // Only queues the request. The state changes when the engine calls onRecordingPaused.
        engine.getRequestQueue().addRequest(RequestId.PAUSE_VIDEO_RECORDING);
    }

    @Override
    public void prepareVideoRecording() {
        Log.i(TAG, "prepareVideoRecording");
        engine.getRequestQueue().addRequest(RequestId.PREPARE_MEDIA_RECORDER);
    }

    @Override
    public void register(RecordingManagerEventListener listener) {
        Log.v(TAG, "register : " + listener);
        // A listener that is already present is not added twice, so it never gets duplicate
        // events.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void releaseMediaRecorder() {
        Log.i(TAG, "releaseMediaRecorder");

        // The effect pipeline drops the recording surface before the recorder that owns it is
        // reset and released.
        if (engine.isArEmojiProcessorActivated()) {
            engine.getEffectController().setRecordingSurface(null);
        }

        synchronized (mediaRecorderLock) {
            if (mediaRecorder != null) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
        // Clearing the track flags makes the pause and stop checks fail until the next recorder
        // reports both tracks again.
        videoTrackStarted = false;
        audioTrackStarted = false;
    }

    @Override
    public void resumeVideoRecording() {
        Log.d(TAG, "resumeVideoRecording");
        engine.getRequestQueue().addRequest(RequestId.RESUME_VIDEO_RECORDING);
    }

    @Override
    public void start() {
        Log.v(TAG, "start");
        // A new handler is made on each start, and stop() releases it.
        progressHandler = new RecordingProgressHandler(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_AUDIOFOCUS_LOSS);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_PREVIEW_TIMEOUT);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_HEADSET_PLUG);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CALL_STATE_IDLE);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CALL_STATE_OFFHOOK);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CALL_STATE_RINGING);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_VIDEO_CAPABILITY);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_WIFI_DISPLAY_NOT_ALLOWED);
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_SHUTDOWN);

        EmojiLocalBroadcastManager.register(cameraContext.getContext(), broadcastReceiver, intentFilter);

        // The state starts at IDLE, and the call flag is seeded from settings, since the receiver
        // only sees later call-state changes.
        changeRecordingState(RecordingState.IDLE);
        inCall = false;
        if (cameraSettings.getCallStatus() == CameraSettings.CALL_STATUS_ON) {
            inCall = true;
        }
    }

    @Override
    public void startVideoRecording() {
        Log.i(TAG, "startVideoRecording");

        // Only IDLE can start a recording. Any other state logs and returns without queuing
        // anything.
        if (recordingState != RecordingState.IDLE) {
            Log.d(TAG, "It cannot be run in the current state.(" + recordingState + ")");
            return;
        }

        cameraContext.getSoundManager().requestAudioFocus();
        cameraContext.getSoundManager().playSound(SoundManager.SoundId.RECORDING_START, 0);
        changeRecordingState(RecordingState.RECORD_STARTING);

        // The final video path is chosen now. The recorder's own output path is made later in
        // onPrepareMediaRecorder.
        videoFilePath = createVideoFile(getRecordingStorage(), "video/mp4");

        engine.getRequestQueue().addRequest(RequestId.PREPARE_MEDIA_RECORDER);
        engine.getRequestQueue().addRequest(RequestId.NOTIFY_START_VIDEO_RECORDING_PREPARED);
        engine.getRequestQueue().addRequest(RequestId.START_VIDEO_RECORDING);
    }

    /**
     * Clears the flags and the duration limit and releases the handler's reference. Messages still
     * queued then find no manager and do nothing. Leftover pending recorder files are also
     * deleted.
     */
    @Override
    public void stop() {
        if (broadcastReceiver != null) {
            EmojiLocalBroadcastManager.unregister(cameraContext.getContext(), broadcastReceiver);
        }

        inCall = false;
        videoCapabilityChanged = false;
        wifiDisplayNotAllowed = false;
        tickIntervalMs = 1000;
        maxRecordingTimeMs = -1;

        if (progressHandler != null) {
            RecordingProgressHandler.release(progressHandler);
            progressHandler = null;
        }

        RecordingUtil.cleanupFile(recordingPath);
        recordingPath = null;
    }

    @Override
    public void stopVideoRecording() {
        Log.i(TAG, "stopVideoRecording");
        // STOPPING is set before queuing, so isRecordingControlAvailable returns false and late
        // limit callbacks are ignored.
        changeRecordingState(RecordingState.RECORD_STOPPING);
        engine.getRequestQueue().addRequest(RequestId.STOP_VIDEO_RECORDING);
        engine.getRequestQueue().addRequest(RequestId.RELEASE_MEDIA_RECORDER);
    }

    @Override
    public void unregister(RecordingManagerEventListener listener) {
        Log.v(TAG, "unregister in " + recordingState + " state");
        listeners.remove(listener);
    }

    /**
     * Package-level access to the current recorder. It is null after releaseMediaRecorder.
     */
    MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    /**
     * Runs on the main looper and holds the manager through a WeakReference, so queued progress
     * messages do not keep it alive. After release() they are ignored.
     */
    private static class RecordingProgressHandler extends Handler {
        static final int MSG_PROGRESS_UPDATE = 1;

        private final WeakReference<RecordingManagerImpl> managerRef;

        private RecordingProgressHandler(RecordingManagerImpl recordingManagerImpl) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(recordingManagerImpl);
        }

        @Override
        public void handleMessage(Message msg) {
            RecordingManagerImpl recordingManager = managerRef.get();
            if (recordingManager == null) {
                return;
            }

            switch (msg.what) {
                case MSG_PROGRESS_UPDATE:
                    // The state is checked again when the message arrives, so a message that
                    // arrives after a stop or cancel does not restart the loop.
                    if (recordingManager.getRecordingState() == RecordingState.RECORDING
                            || recordingManager.getRecordingState() == RecordingState.RECORD_PAUSING) {
                        recordingManager.updateProgress();
                    }
                    break;
            }
        }

        /**
         * Clears the reference without removing queued messages; handleMessage then returns at its
         * null check.
         */
        static void release(RecordingProgressHandler handler) {
            handler.clearManagerRef();
        }

        private void clearManagerRef() {
            managerRef.clear();
        }
    }

    /**
     * True only in RECORD_RESTARTING, the state set by restartVideoRecordingOnEsdError until info
     * code 901 reports the new segment's start.
     */
    boolean isRestarting() {
        return (getRecordingState() == RecordingState.RECORD_RESTARTING);
    }
}
