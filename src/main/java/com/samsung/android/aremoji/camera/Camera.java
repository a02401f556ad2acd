/*
 * Runs the camera screen as an activity that builds a CommonEngine, the settings, dialogs, the
 * main fragment and several device managers, and drives them through the activity lifecycle.
 * onCreate wires these objects and starts the engine for a facing taken from the intent or the
 * settings. onResume restarts the engine only when onPostCreate has not run in the same launch.
 * onPause stops the engine, unregisters receivers and clears per-session flags through
 * resetSessionState. Hardware keys are mapped to KEYCODE_CAMERA or KEYCODE_MEDIA_RECORD in
 * onKeyDown and onKeyUp, and a shutter key held for 600 ms turns into a recording request through
 * message 8 on MainHandler, which also carries the 120-second inactivity timeout (message 1). Slow
 * work such as media queries, orientation setup and call-state registration runs on one
 * HandlerThread whose handler is shared through getBackgroundHandler.
 */
package com.samsung.android.aremoji.camera;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.engine.CommonEngine;
import com.samsung.android.aremoji.camera.executor.ActionStateSet;
import com.samsung.android.aremoji.camera.executor.CameraExecutorManagerImpl;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraExecutorManager;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.CaptureViewManager;
import com.samsung.android.aremoji.camera.interfaces.CommandInterface;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.interfaces.ProtectedCameraContext;
import com.samsung.android.aremoji.camera.interfaces.RearSelfieManager;
import com.samsung.android.aremoji.camera.interfaces.SoundManager;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerLoader;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.camera.provider.CallStateManager;
import com.samsung.android.aremoji.camera.provider.CameraFlexStateManagerImpl;
import com.samsung.android.aremoji.camera.provider.CameraLocationManager;
import com.samsung.android.aremoji.camera.provider.CameraOrientationEventManager;
import com.samsung.android.aremoji.camera.provider.CameraTemperatureManager;
import com.samsung.android.aremoji.camera.provider.MockFlexModeStateManager;
import com.samsung.android.aremoji.camera.provider.PreviewLayoutManagerImpl;
import com.samsung.android.aremoji.camera.provider.RearSelfieManagerImpl;
import com.samsung.android.aremoji.camera.setting.CameraSettingActivity;
import com.samsung.android.aremoji.camera.setting.CameraSettingsImpl;
import com.samsung.android.aremoji.camera.ui.MainFragment;
import com.samsung.android.aremoji.camera.util.BroadcastUtil;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.util.GalleryIntentHelper;
import com.samsung.android.aremoji.camera.util.RestrictionPolicyUtil;
import com.samsung.android.aremoji.camera.util.ShortcutUtil;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.camera.util.TipsUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.aremoji.databinding.MainBinding;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.view.SemWindowManager;
import com.sec.android.app.TraceWrapper;

import com.samsung.android.analytics.PreferenceBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import com.samsung.android.compat.SemCompat;

/**
 * The engine, dialogs, command receiver, fragment and managers are all built with this activity as
 * their context object, so they call back into it for settings, handlers and capture checks. The
 * activity itself also receives setting changes, flex-state changes and window insets.
 */
public class Camera extends AppCompatActivity implements ProtectedCameraContext,
        CameraSettings.CameraSettingChangedListener,
        CameraFlexStateManager.FlexStateChangedListener,
        View.OnApplyWindowInsetsListener {
    private static final String TAG = "ARCamera";

    private CameraBroadcastReceiver cameraBroadcastReceiver;
    private CallStateManager callStateManager;
    private CameraSettings settings;
    private LatestMediaContent latestMediaContent;
    private CommandInterface commandReceiver;
    /**
     * Carries message 1 (inactivity timeout) and message 8 (shutter long press) plus posted UI
     * work. onPause removes every pending message and callback on it, and onDestroy drops the
     * reference.
     */
    private MainHandler mainHandler = new MainHandler(this);
    /**
     * Created by startBackgroundThread, which onCreate and onResume both call; the null check
     * makes the second call do nothing. The thread is quit and joined only in onDestroy, so it
     * lives across pause and resume.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private Engine engine;
    private MainBinding binding;
    private MainFragment mainFragment;
    private CameraFlexStateManager flexStateManager;
    private SoundManagerImpl soundManager;
    private CameraExecutorManager executorManager;
    private DvfsManager dvfsManager;
    private VoiceRecognizer voiceRecognizer;
    private PowerManager powerManager;
    private PlugInStickerLoader plugInStickerLoader;
    private Toast toast = null;
    /**
     * Caches only a positive ArCoreChecker result; while it is false, each isArCoreAvailable call
     * checks again. connectOrReconnectMaker reads this field directly instead of calling the
     * method.
     */
    private boolean arCoreAvailable = false;

    private boolean sPenPressed = false;
    /**
     * Set in onPostCreate and cleared in resetSessionState during onPause. onResume uses it to
     * tell the first resume after onCreate, which has already started the engine, from later
     * resumes that must start it again.
     */
    private boolean postCreated = false;
    /**
     * True when the intent asked for maker mode. A successful maker result then finishes the
     * activity with that result, and the back key skips the fragment's own back handling.
     */
    private boolean makerModeLaunched = false;
    /**
     * Set when the intent's ar_emoji_mode is 5. The sticker refresh receiver then opens the filter
     * panel after updating the sticker.
     */
    private boolean emojiCreateSticker = false;
    /**
     * Set when the under-display-camera rule overrode an intent facing that already equalled the
     * default facing. It suppresses one UDC limitation toast.
     */
    private boolean showUdcGuide = false;
    private boolean headsetPlugged = false;
    /**
     * -1 means the rotation is not yet known, so the first rotation comparison in the
     * configuration handlers always triggers a preview layout update. resetSessionState sets it
     * back to -1 on pause.
     */
    private int displayRotation = -1;
    private boolean needSwitchCamera = false;
    private boolean recordKeyPressed = false;
    /**
     * Cleared at the start of onPause and set again in onCreate and onResume. MainHandler,
     * lazyLoadComponents, sendInAppBroadcasts and finishIfInMultiWindow read it to ignore work
     * that arrives while the activity is not in the foreground.
     */
    private boolean running = false;
    /**
     * Records that suppressScreenNotification changed the system value from 1 to 0, so
     * restoreScreenNotification writes 1 back only in that case.
     */
    private boolean screenNotificationSaved = false;
    private boolean volumeKeyLongPressed = false;
    private boolean volumeKeyPressed = false;
    private boolean customKeyPressed = false;
    private boolean hideCameraNotch = false;
    private boolean launchedFromBixby;

    private boolean subDisplay = false;
    /**
     * These launch flags are set when another screen is being opened and cleared in onResume.
     * onPause reads them to keep the sub-screen presentation setting on while the user goes to the
     * gallery, settings or create screen.
     */
    private boolean galleryLaunching = false;
    private boolean settingActivityLaunching = false;
    private boolean createModeActivityLaunching = false;
    private boolean emojiDeleteLaunching = false;

    private CameraDialogManager dialogManager = null;
    private CaptureViewManager captureViewManager = null;
    private PreviewLayoutManager previewLayoutManager = null;
    private RearSelfieManager rearSelfieManager = null;
    private final CameraGenericEventHandler genericEventHandler = new CameraGenericEventHandler(this);
    private final CameraErrorEventHandler errorEventHandler = new CameraErrorEventHandler(this);

    /**
     * Points at the live settings object while the activity is resumed (set in onResume) and is
     * cleared in onDestroy.
     */
    public static CameraSettingsImpl mParcelableCameraSettings;

    /**
     * Holds the activity only through a WeakReference, so a delayed message such as the two-minute
     * timeout does not keep a destroyed activity reachable. Each message is dropped when the
     * activity is gone or not running.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<Camera> cameraRef;

        private MainHandler(Camera cameraInstance) {
            this.cameraRef = new WeakReference<>(cameraInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage - msg.what : " + msg.what);

            Camera camera = cameraRef.get();
            if (camera == null || !camera.isRunning()) {
                Log.w(TAG, "handleMessage - activity is not running, return.");
                return;
            }

            TraceWrapper.traceBegin("handleMessage(" + msg.what + ")");
            switch (msg.what) {
                // When the task is pinned, the timer is restarted instead of closing, so the
                // pinned screen stays up. Otherwise an analytics event with the current mode is
                // logged and the activity finishes.
                case 1: // inactivity timeout
                    if (camera.isInLockTaskMode()) {
                        Log.v(TAG, "Keep camera app for screen pinning");
                        camera.restartInactivityTimer();
                    } else {
                        Log.v(TAG, "Inactivity timer is expired. finish.");
                        SamsungAnalyticsLogUtil.sendSALog("0008", String
                                .valueOf(camera.settings.getArEmojiMode()));
                        camera.finish();
                    }
                    break;
                // Fires 600 ms after handleShutterKeyPressed, but only acts if a shutter source is
                // still held and capture is allowed. A key released earlier has already removed
                // this message through cancelShutterPressedTimer.
                case 8: // shutter key long press
                    if (camera.isShutterPressed() && camera.isCaptureAvailable()) {
                        camera.handleShutterKeyLongPressed();
                    }
                    break;
            }
            TraceWrapper.traceEnd();
            Log.v(TAG, "handleMessage done :: msg.what = " + msg.what);
        }
    }

    /**
     * Registered in loadPlugInStickers during onCreate and unregistered in onDestroy, so it keeps
     * receiving sticker refreshes while the activity is paused.
     */
    private final BroadcastReceiver stickerRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive - action : " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_REFRESH_STICKERS:
                    Log.d(TAG, "ACTION_REFRESH_STICKERS");
                    // When the legacy delete screen is started, the refresh is not applied to the
                    // fragment. launchLegacyEmojiDeleteActivity returns true at most once per
                    // activity instance.
                    if (launchLegacyEmojiDeleteActivity()) {
                        return;
                    }
                    mainFragment.updateStickerId(intent, makerModeLaunched);
                    if (emojiCreateSticker) {
                        mainFragment.openFilterPanel();
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so these actions are only handled while
     * the activity is in the foreground.
     */
    private final BroadcastReceiver cameraActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive - action : " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CAMERA_DISABLED:
                    // If the overheat dialog is already showing, returning here avoids a second
                    // dialog and a second delayed finish.
                    if (dialogManager.isCameraDialogVisible(CameraDialogManager.DialogId.OVERHEAT)) {
                        return;
                    }

                    dialogManager.showCameraDialog(CameraDialogManager.DialogId.OVERHEAT,
                            getString(R.string.warning_msg),
                            getString(R.string.temperature_too_high_camera_off,
                                    getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.app_name_camera)));
                    // Finishes five seconds later so the dialog can be read. The runnable sits on
                    // mainHandler, and onPause clears that handler, so the finish is dropped if
                    // the activity pauses first.
                    mainHandler.postDelayed(() -> finishCamera(), 5000L);
                    break;
                case EmojiLocalBroadcastManager.ACTION_AR_CAMERA_DISABLED:
                    CameraToast.makeText(getContext(),
                            getString(R.string.temperature_too_high_ar_camera_disable,
                                    getResources().getString(R.string.app_name_camera)),
                            Toast.LENGTH_LONG).show(false);
                    Camera.this.finish();
                    break;
                case EmojiLocalBroadcastManager.ACTION_HEADSET_PLUG:
                    headsetPlugged = intent.getBooleanExtra(EmojiLocalBroadcastManager.EXTRA_HEADSET_PLUGGED_VALUE, false);
                    break;
                case EmojiLocalBroadcastManager.ACTION_AR_CAMERA_WARNING:
                    CameraToast.makeText(getContext(),
                            getString(R.string.temperature_too_high_ar_camera_warning, getResources().getString(R.string.app_name_camera)),
                            Toast.LENGTH_LONG).show(false);
                    break;
                // Only a real rotation change re-lays out the preview. Example: displayRotation is
                // -1 after a resume and the display reports 1, so the layout updates once and 1 is
                // stored for the next comparison.
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    int rotation = ScreenUtil.getDisplayRotation(Camera.this);
                    if (displayRotation != rotation) {
                        previewLayoutManager.updatePreviewLayout(settings.getPreviewRatio());
                        displayRotation = rotation;
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED:
                    boolean isForcedUpdateRequired = intent.getBooleanExtra("app_forced_update_required", false);
                    if (isForcedUpdateRequired) {
                        dialogManager.showCameraDialog(CameraDialogManager.DialogId.FORCED_UPDATE_DLG);
                    }
                    break;
                default:
                    break;
            }
        }

        private void finishCamera() {
            Camera.this.finish();
        }
    };

    /**
     * The order of steps matters. Settings come first because nearly every later step reads them.
     * The engine is built before the dialog manager, command receiver, fragment and preview layout
     * manager, which all take it. The intent extras are applied before the facing is chosen and
     * the engine is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TraceWrapper.traceBegin("onCreate");
        Log.i("VerificationLog", "onCreate");
        long startTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Launch - onCreate : Start[" + startTime + "]");
        // Set before any handler work is posted so that MainHandler and lazyLoadComponents accept
        // it.
        running = true;
        startBackgroundThread();
        settings = new CameraSettingsImpl(this);
        settings.registerAllCameraSettingsChangedListener(this);

        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.baseLayout.setSystemUiVisibility(binding.baseLayout.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        binding.baseLayout.setOrientationEventListener(degree -> rotateMainView(degree));

        initEngine();
        initRearSelfieManager();
        // postCreated is still false here, so on a fresh create this runs the desktop-mode check
        // and the Knox and keyguard setup.
        initializeCameraMode();

        dialogManager = new CameraDialogManagerImpl(this);
        commandReceiver = new CommandReceiver(this, settings, engine);

        initMainFragment();

        previewLayoutManager = new PreviewLayoutManagerImpl(this, engine, binding.cameraPreview);

        if (FoldUtil.isFlexModeSupported(getContext())) {
            flexStateManager = new CameraFlexStateManagerImpl(this);
        } else {
            flexStateManager = new MockFlexModeStateManager();
        }

        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            initCaptureViewManager();
        }

        if (FoldUtil.isCaptureAndViewSupported(getContext())) {
            engine.getSurfaceView().setZOrderMediaOverlay(true);
        }

        checkMakerModeLaunch();
        applyIntentExtras();
        applyCameraFacingFilters();

        // Picks the facing to start with. Example: the intent has no camera_facing (-1), so the
        // default facing for the current AR emoji mode is used. Example: the intent asks for 1 on
        // a device with an under-display camera while on the main LCD, and the default is also 1;
        // the default wins and showUdcGuide is set, which suppresses one limitation toast.
        int intentCameraFacing = getIntent().getIntExtra("camera_facing", -1);
        int cameraFacing;
        if (intentCameraFacing == -1 || (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(getApplicationContext()))) {
            CameraSettings settings = this.settings;
            cameraFacing = settings.getDefaultModeFacing(settings.getArEmojiMode());
            if (intentCameraFacing == cameraFacing) {
                showUdcGuide = true;
            }
        } else {
            cameraFacing = intentCameraFacing;
        }

        // The maker connection is made only when every start check in tryStartEngine passed; on a
        // refused start it is skipped.
        if (tryStartEngine(cameraFacing)) {
            connectOrReconnectMaker(true);
        }

        dvfsManager = new DvfsManager(this);
        soundManager = new SoundManagerImpl(this);
        voiceRecognizer = new VoiceRecognizer(this);
        cameraBroadcastReceiver = new CameraBroadcastReceiver(this);
        cameraBroadcastReceiver.registerEntireLifetimeReceiver();
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // Storage volume setup and orientation manager creation run on the background thread so
        // they do not delay the first frame.
        backgroundHandler.post(() -> setExternalSdVolume());
        backgroundHandler.post(() -> initOrientationManager());

        // Also registers stickerRefreshReceiver, which onDestroy unregisters through
        // unregisterStickerRefreshReceiver.
        loadPlugInStickers();
        Util.setupEmojiMakerDir(getApplicationContext());

        long endTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Launch - onCreate : End[" + endTime + "] [" + (endTime - startTime) + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * Tears down in a set order. The background thread is quit safely and joined before settings
     * are cleared and the engine released, so background tasks that were already due run to
     * completion while the settings and engine still exist. The engine is released last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ARCameraPerformance", "Exit - onDestroy : Start[" + System.currentTimeMillis() + "]");
        running = false;
        stopInactivityTimer();
        // startCameraSettingActivity uses REQUEST_CODE_MORE_SETTING, so an open settings screen is
        // closed with this activity.
        finishActivity(Constants.REQUEST_CODE_MORE_SETTING);
        settings.unregisterAllCameraSettingsChangedListener(this);
        cameraBroadcastReceiver.unregisterEntireLifetimeReceiver();
        stopBackgroundThread();
        unregisterStickerRefreshReceiver();
        releaseCaptureViewManager();
        if (flexStateManager != null) {
            flexStateManager.clear();
            flexStateManager = null;
        }
        // Drops the static reference so the settings are no longer reachable through the class
        // after this activity ends.
        mParcelableCameraSettings = null;
        settings.clear();
        settings = null;
        if (commandReceiver != null) {
            commandReceiver = null;
        }
        mainHandler = null;
        releaseEngine();
        Log.i("ARCameraPerformance", "Exit - onDestroy : End[" + System.currentTimeMillis() + "]");
    }

    /**
     * running is set before finishIfInMultiWindow so that method shows its explanatory toast
     * before finishing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        finishIfInMultiWindow();

        TraceWrapper.traceBegin("onResume");
        Log.i("VerificationLog", "onResume");
        long startTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Launch - onResume : Start[" + startTime + "]");
        subDisplay = FoldUtil.isSubDisplay(this);
        // These launch flags are cleared here because returning to this screen means the gallery,
        // settings or create screen has closed.
        galleryLaunching = false;
        settingActivityLaunching = false;
        createModeActivityLaunching = false;

        mParcelableCameraSettings = (CameraSettingsImpl) settings;
        startBackgroundThread();
        initializeCameraMode();

        // Only resumes that did not follow onCreate restart the engine. The facing is re-read from
        // the settings, and the maker is reconnected rather than connected.
        if (!postCreated) {
            Log.d(TAG, "onResume - Not launched from onCreate");
            updateCameraFacingId();
            tryStartEngine(settings.getCameraFacing());
            connectOrReconnectMaker(false);
        }

        checkLocationTag();
        dialogManager.checkExternalSdStorage();
        // Stores the current call state in the settings when the activity comes to the front;
        // call-state listeners are registered later from lazyLoadComponents.
        settings.setCallStatus(CallStateManager.isCalling(this) ? CameraSettings.CALL_STATUS_ON : CameraSettings.CALL_STATUS_OFF);
        cameraBroadcastReceiver.registerForegroundLifetimeReceiver();
        registerCameraActionReceiver();
        dialogManager.initialize();
        flexStateManager.registerFlexStateChangedListener(this);
        // The rear selfie manager exists only on devices with the sub-screen preview feature, so
        // Optional skips this step elsewhere.
        Optional.ofNullable(rearSelfieManager).ifPresent(manager -> startRearSelfie(manager));
        suppressScreenNotification();
        requestSystemKeyEvents(false);
        soundManager.startThreadPool();
        CameraTemperatureManager.getInstance(this).start();
        // The CPU clock lock is taken on the background thread and released in onPause through
        // releaseDvfs.
        backgroundHandler.post(() -> boostCpuClock());
        binding.cameraPreview.setKeepScreenOn(true);
        updateLatestMedia();
        // Arms the two-minute inactivity finish. Every user interaction restarts it through
        // onUserInteraction.
        restartInactivityTimer();

        long endtime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Launch - onResume : End[" + endtime + "] [" + (endtime - startTime) + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * Finishes whenever the activity is in multi-window mode. The toast that picks split-screen,
     * pop-up or generic wording is shown only while running, so a multi-window change that arrives
     * while paused finishes without a toast.
     */
    private void finishIfInMultiWindow() {
        if (!isInMultiWindowMode()) {
            return;
        }
        if (running) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(Camera.this, this.getResources().getString(R.string.not_support_splitscreen),
                        Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(Camera.this, this.getResources().getString(R.string.not_support_popupscreen),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(Camera.this,
                        this.getResources().getString(R.string.not_support_multiwindow,
                                this.getResources().getString(R.string.app_name_camera)),
                        Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
        // Window flags and the insets listener are applied on every start, not only on create.
        configureWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ARCameraPerformance", "Exit - onStop : Start[" + System.currentTimeMillis() + "]");
        stopInactivityTimer();
        soundManager.release();
        stopVoiceRecognizer();
        // Runs after onPause has already stopped the engine; this is the later, fuller shutdown
        // step.
        engine.shutdownEngine();
        Log.i("ARCameraPerformance", "Exit - onStop : End[" + System.currentTimeMillis() + "]");
    }

    /**
     * running is cleared first so handler messages and late callbacks see the activity as stopped.
     * The engine is told to prepare before it is stopped.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ARCameraPerformance", "Exit - onPause : Start[" + System.currentTimeMillis() + "]");
        running = false;
        engine.prepareToStopEngine();
        stopEngineAndNotify();

        cameraBroadcastReceiver.unregisterForegroundLifetimeReceiver();
        CameraOrientationEventManager.getInstance(getContext()).disable();
        CameraLocationManager.getInstance(this).stopReceivingLocationUpdates();
        CameraTemperatureManager.getInstance(this).stop();
        // The singleton managers are cleared after they are disabled or stopped, so the next
        // resume gets fresh instances from getInstance.
        CameraLocationManager.clear();
        CameraOrientationEventManager.clear();
        CameraTemperatureManager.clear();
        unregisterCallStateListeners();
        unregisterCameraActionReceiver();
        dialogManager.clear();
        flexStateManager.unregisterFlexStateChangedListener(this);
        Optional.ofNullable(rearSelfieManager).ifPresent(manager -> stopRearSelfie(manager));
        releaseExecutorManager();
        // Passing null removes every pending message and runnable, including the inactivity
        // timeout, the long-press message and a pending overheat finish.
        mainHandler.removeCallbacksAndMessages(null);
        soundManager.abandonAudioFocus();
        CameraToast.cancelAll();
        requestSystemKeyEvents(false);
        restoreScreenNotification();
        releaseDvfs();

        // The sub-screen presentation setting is turned off only when the pause is not caused by
        // opening the gallery, settings or create screen from here.
        if (Feature.SUPPORT_SUB_SCREEN_PRESENTATION
                && !galleryLaunching && !settingActivityLaunching && !createModeActivityLaunching) {
            settings.setSubScreenPresentationSetting(CameraSettings.SUB_SCREEN_PRESENTATION_OFF);
        }

        binding.cameraPreview.setKeepScreenOn(false);
        // Runs last so the flags read above, such as the launching flags, still hold their session
        // values.
        resetSessionState();
        Log.i("ARCameraPerformance", "Exit - onPause : End[" + System.currentTimeMillis() + "]");
    }

    /**
     * Runs after onCreate on a fresh launch, and the flag tells the onResume that follows not to
     * start the engine a second time.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.v(TAG, "onPostCreate");
        postCreated = true;
    }

    /**
     * Stores the AR emoji mode and background selection before the framework saves the rest of the
     * state; nothing is written when the settings have already been cleared.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        if (settings != null) {
            outState.putInt("ar_emoji_mode", settings.getArEmojiMode());
            outState.putInt("background_option", settings.getBackgroundType());
            outState.putInt("background_id", settings.getSelectedBackgroundId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!ScreenUtil.isTabletUXSupported(getContext())) {
            // The dead zone is set only on non-tablet UX devices.
            CameraUtil.setDeadZone(getWindow());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "--onActivityResult--requestCode: " + requestCode);
        Log.v(TAG, "--onActivityResult--resultCode: " + resultCode);
        Log.v(TAG, "--onActivityResult--data: " + data);
        // Both the helper and the fragment see every result before this activity's own handling
        // below.
        ActivityResultHelper.handleActivityResult(this, requestCode, resultCode, data);
        mainFragment.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The settings screen. A RESULT_CODE_RETURN_TO_CAMERA_FROM_BIXBY result puts from-bixby back on
            // the intent, where initBixbyExecutor reads and removes it and also picks up needSwitchCamera.
            case Constants.REQUEST_CODE_MORE_SETTING:
                if (resultCode == Constants.RESULT_CODE_RETURN_TO_CAMERA_FROM_BIXBY) {
                    getIntent().putExtra("from-bixby", true);
                    if (data.getBooleanExtra("isNeedToSwitchCamera", false)) {
                        needSwitchCamera = true;
                    }
                }
                break;
            // A successful maker result either passes the result to the caller and finishes, when
            // this activity was opened for maker mode, or turns create mode off and drops the mode
            // and preview-ratio overrides so the normal camera comes back.
            case Constants.REQUEST_CODE_MYEMOJI_MAKER:
                if (resultCode == RESULT_OK) {
                    if (makerModeLaunched) {
                        setResult(resultCode);
                        finish();
                    } else {
                        settings.setCreateMode(CameraSettings.CREATE_MODE_OFF);
                        settings.resetOverriddenArEmojiMode();
                        settings.resetOverriddenBackPreviewRatio();
                        settings.resetOverriddenFrontPreviewRatio();
                    }
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged - orientation : " + newConfig.orientation
                + ", sw" + newConfig.smallestScreenWidthDp + "dp"
                + ", w" + newConfig.screenWidthDp + "dp"
                + ", h" + newConfig.screenHeightDp + "dp");
        // Desktop mode is refused at runtime as it is on launch: a toast is shown and the activity
        // finishes.
        if (Util.isDesktopMode(this)) {
            Log.d(TAG, "Configuration changed. Desk mode enabled");
            CameraToast.makeText(getContext(),
                    getString(R.string.dex_not_supported, getString(R.string.app_name_camera)),
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // On fold devices a switch between the main and sub display restarts the activity through
        // recreate, carrying the current state on the intent.
        if (Feature.DEVICE_FOLDABLE_TYPE_FOLD && subDisplay != FoldUtil.isSubDisplay(this)) {
            Log.d(TAG, "onConfigurationChanged - Display size changed");
            if (!isFinishing()) {
                restartApplicationForFlexibleDisplay();
                return;
            }
        }

        getTheme().rebase();
        final int flexState = flexStateManager.getFlexState();
        if (FoldUtil.isFlexModeSupported(getContext()) && Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            // Compares whole-number width-to-height ratios of the configuration and the current
            // window. Example: 400x800 dp gives 0 and 1080x2340 px gives 0, so the layout is
            // updated at once. When the two differ, the update waits until the next draw pass.
            int configRatio = newConfig.screenWidthDp / newConfig.screenHeightDp;
            int windowRatio = ScreenUtil.getScreenWidthPixels(getContext()) / ScreenUtil.getScreenHeightPixels(getContext());
            if (configRatio == windowRatio) {
                mainFragment.updateMainFragmentLayout(flexState);
            } else {
                binding.baseLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        Log.e(TAG, "configRatio and windowRatio are not the same");
                        mainFragment.updateMainFragmentLayout(flexState);
                        binding.baseLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The listener removes itself so it runs once. Returning false cancels the
                        // current draw pass, so the frame is drawn again with the updated layout.
                        return false;
                    }
                });
            }
        }

        // On tablet UX the preview layout follows display rotation here; the
        // ACTION_CONFIGURATION_CHANGED broadcast runs the same check.
        if (ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            int rotation = ScreenUtil.getDisplayRotation(Camera.this);
            if (displayRotation != rotation) {
                previewLayoutManager.updatePreviewLayout(settings.getPreviewRatio());
                displayRotation = rotation;
            }
        }
    }

    /**
     * Many paths call finish (timeout, receivers, back key, maker result), so repeated calls are
     * ignored once the activity is already finishing.
     */
    @Override
    public void finish() {
        Log.v(TAG, "finish");
        if (isFinishing()) {
            Log.v(TAG, "finish : return. Activity is finishing.");
            return;
        }
        super.finish();
    }

    private void releaseExecutorManager() {
        if (executorManager != null) {
            executorManager.deInitialize();
            executorManager = null;
        }
    }

    private void registerCameraActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(EmojiLocalBroadcastManager.ACTION_HEADSET_PLUG);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_CAMERA_DISABLED);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_AR_CAMERA_DISABLED);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_AR_CAMERA_WARNING);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED);
        EmojiLocalBroadcastManager.register(getContext(), cameraActionReceiver, filter);
    }

    private void unregisterCameraActionReceiver() {
        EmojiLocalBroadcastManager.unregister(getContext(), cameraActionReceiver);
    }

    /**
     * Only marks the press. The matching key-up in onKeyUp acts only while this flag is set.
     */
    @Override
    public void handleRecordKeyPressed() {
        recordKeyPressed = true;
    }

    @Override
    public void handleRecordKeyReleased(CameraContext.CaptureMethod captureMethod) {
        Log.v(TAG, "handleRecordKeyReleased - capture method : " + captureMethod);
        // Recording is refused, with a toast on the UI thread, while no usable sticker is
        // selected: none, the create entry, or a character that is still downloadable.
        if (settings.getStickerId() == CameraSettings.STICKER_NONE
                || settings.getStickerId() == CameraSettings.STICKER_CREATE || settings.isCharacterDownloadable(settings.getStickerId())) {
            Log.w(TAG, "handleRecordKeyReleased : Returning because stickerId is 'none' or 'create'");
            runOnUiThread(() -> showSelectStickerToast());
            return;
        }

        if (engine.getRecordingManager().isRecordingRestricted()) {
            Log.w(TAG, "handleRecordKeyReleased : Returning because voice call is active.");
            runOnUiThread(() -> showVideoNotRecordingToast());
            return;
        }

        // isRecording is read before the engine call, so the analytics event reports a start when
        // no recording is running yet and a stop otherwise.
        recordKeyPressed = false;
        sendRecordVideoAnalytics(!isRecording(), captureMethod);
        engine.handleRecordingReleased(captureMethod);
    }

    @Override
    public void handleShutterKeyReleased(CameraContext.CaptureMethod captureMethod) {
        Log.v(TAG, "handleShutterKeyReleased - capture method : " + captureMethod);
        // The sticker requirement applies only outside create mode; in create mode the shutter
        // works without a selected sticker.
        if (settings.getCreateMode() == CameraSettings.CREATE_MODE_OFF) {
            if (settings.getStickerId() == CameraSettings.STICKER_NONE
                    || settings.getStickerId() == CameraSettings.STICKER_CREATE || settings.isCharacterDownloadable(settings.getStickerId())) {
                Log.w(TAG, "handleShutterKeyReleased : Returning because stickerId is 'none' or 'create'");
                runOnUiThread(() -> showSelectStickerToastForShutter());
                return;
            }
        }

        // A short press that reaches here cancels the pending 600 ms long-press message so it
        // cannot also start a recording.
        cancelShutterPressedTimer();
        // Capture needs the cached storage status to be OK. Otherwise the storage dialog is shown,
        // unless it is already visible.
        if (StorageUtils.getCachedStorageStatus(settings.getStorage()) == StorageUtils.STORAGE_STATUS_OK) {
            if (settings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
                if (captureMethod == CameraContext.CaptureMethod.VOLUME_KEY) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_TAKE_SHOT, "2");
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_TAKE_SHOT_VIEW, Integer
                            .toString(settings.getCameraFacing() + 1));
                }
            } else {
                sendTakePictureAnalytics(captureMethod);
            }
            engine.handleShutterReleased(captureMethod);
        } else if (!dialogManager.isCameraDialogVisible(CameraDialogManager.DialogId.STORAGE_STATUS)) {
            dialogManager.showStorageDialog();
        }
    }

    @Override
    public boolean isInLockTaskMode() {
        // Any lock-task state other than LOCK_TASK_MODE_NONE counts, and a missing ActivityManager
        // counts as not pinned.
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        return activityManager != null && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    @Override
    public void setVoiceIndicatorVisibility(boolean visibility) {
        mainFragment.setVoiceIndicatorVisibility(visibility);
    }

    @Override
    public boolean isArCoreAvailable() {
        if (!arCoreAvailable) {
            arCoreAvailable = ArCoreChecker.ensureArCoreInstalled(this);
        }
        return arCoreAvailable;
    }

    @Override
    public boolean isCapturing() {
        // Covers the four transitional capture states; RECORDING is checked separately by
        // isRecording.
        return engine.isCurrentCaptureState(Engine.CaptureState.PREPARING)
                || engine.isCurrentCaptureState(Engine.CaptureState.CAPTURING)
                || engine.isCurrentCaptureState(Engine.CaptureState.STARTING)
                || engine.isCurrentCaptureState(Engine.CaptureState.STOPPING);
    }

    @Override
    public void onEnterAnimationComplete() {
        Log.v(TAG, "onEnterAnimationComplete");
    }

    /**
     * Starts the legacy delete screen when either old-version preference set is not empty and
     * create mode is off. emojiDeleteLaunching is set only after a successful start and is not
     * reset in this class, so later calls return false and the refresh goes ahead normally.
     */
    private boolean launchLegacyEmojiDeleteActivity() {
        if (emojiDeleteLaunching) {
            Log.w(TAG, "launchLegacyEmojiDeleteActivity : returned because emoji delete activity is already launching.");
            return false;
        }

        Set<String> oldStickerSet = SharedPreferencesHelper
                .loadPreferences(getContext(), "pref_old_version_my_emoji", new HashSet<>());
        Set<String> newStickerSet = SharedPreferencesHelper
                .loadPreferences(getContext(), "pref_old_version_character", new HashSet<>());
        if ((oldStickerSet.size() > 0 || newStickerSet.size() > 0)
                && settings.getCreateMode() == CameraSettings.CREATE_MODE_OFF) {
            Log.v(TAG, "launchLegacyEmojiDeleteActivity");
            Intent intent = new Intent();
            intent.setClassName("com.samsung.android.aremoji",
                    "com.samsung.android.aremoji.camera.LegacyEmojiDeleteActivity");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Activity is not found");
                return false;
            }
            emojiDeleteLaunching = true;
            return true;
        }
        return false;
    }

    @Override
    public void onFlexStateChanged(int state, Rect windowRect) {
        Log.v(TAG, "onFlexStateChanged, flexState = " + state);
        // Re-lays out the preview for the new fold posture, passing whether the first preview has
        // completed as reported by the generic event handler.
        previewLayoutManager.updatePreviewLayout(
                genericEventHandler.isPreviewCompleted());
    }

    /**
     * Mirrors the start path in tryStartEngine: the engine stops and the same two notifications
     * are sent with false.
     */
    private void stopEngineAndNotify() {
        engine.stopEngine();
        BroadcastUtil.sendCameraStartBroadcast(getApplicationContext(), false);
        BroadcastUtil.notifyCameraInfo(getApplicationContext(), "Camera_preview", false);
    }

    /**
     * Checks run in order and any failure returns false without starting the engine. A restriction
     * policy or a device policy camera block ends in finishOnError(-4). Missing runtime permission
     * answers the pending action callback with null. A finishing activity is skipped. An ongoing
     * video call shows a dialog instead. Only then are the start broadcasts sent and the engine
     * started with the given facing.
     */
    private boolean tryStartEngine(int cameraFacing) {
        if (RestrictionPolicyUtil.isCameraRestricted(this)) {
            Log.w(TAG, "Camera is restricted.");
            errorEventHandler.finishOnError(-4);
            return false;
        }

        if (((DevicePolicyManager) getBaseContext().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .getCameraDisabled(null)) {
            Log.w(TAG, "Camera is disabled by DevicePolicyManager.");
            errorEventHandler.finishOnError(-4);
            return false;
        }

        if (!PermissionUtils.checkRuntimePermission(this, false)) {
            ActionStateSet.responseCallback(null);
            return false;
        }

        if (isFinishing()) {
            return false;
        }

        if (CallStateManager.isVTCallOngoing(getApplicationContext())) {
            dialogManager.showCameraDialog(CameraDialogManager.DialogId.UNABLE_TO_USE_CAMERA_DURING_VIDEO_CALL);
            return false;
        } else {
            TraceWrapper.traceBegin("StartEngine");
            BroadcastUtil.sendCameraStartBroadcast(getApplicationContext(), true);
            BroadcastUtil.notifyCameraInfo(getApplicationContext(), "Camera_preview", true);
            engine.startEngine(cameraFacing);
            TraceWrapper.traceEnd();
        }

        return true;
    }

    private void releaseEngine() {
        engine.release();
        engine = null;
    }

    /**
     * The fragment gets this activity and the engine before it is placed in main_ui_layout.
     * commitAllowingStateLoss lets the commit go through even after the state has been saved.
     */
    private void initMainFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mainFragment = new MainFragment();
        mainFragment.init(this, engine);
        transaction.replace(R.id.main_ui_layout, mainFragment, "uiFragment");
        transaction.commitAllowingStateLoss();
    }

    void enableAudioRestriction(boolean enable) {
        engine.enableCameraAudioRestriction(enable);
    }

    MainFragment getMainFragment() {
        return mainFragment;
    }

    /**
     * The CallStateManager is created once and reused. This runs on the background thread, posted
     * from lazyLoadComponents.
     */
    private void registerCallStateListeners() {
        if (callStateManager == null) {
            callStateManager = new CallStateManager(this);
        }
        callStateManager.registerCallStateListeners();
    }

    private void unregisterCallStateListeners() {
        if (callStateManager != null) {
            callStateManager.unregisterCallStateListeners();
        }
    }

    /**
     * Capture is blocked while the shutter countdown runs or a gallery launch is in progress.
     */
    private boolean isShootingAvailable() {
        if (engine.getShutterTimerManager().isTimerRunning()) {
            Log.w(TAG, "Shooting is not available - Timer is running.");
            return false;
        }
        if (galleryLaunching) {
            Log.w(TAG, "Shooting is not available - Gallery is launching.");
            return false;
        }
        return true;
    }

    /**
     * Runs on the background thread through updateLatestMedia. The LatestMediaContent is built on
     * first use and its refresh queries the content resolver.
     */
    private void updateLatestMediaContent() {
        long startTime = System.currentTimeMillis();
        TraceWrapper.traceBegin("UpdateLatestMedia");
        Log.i("ARCameraPerformance", "Update - UpdateLatestMedia : Start[" + startTime + "]");
        if (latestMediaContent == null) {
            latestMediaContent = new LatestMediaContent(getContext().getContentResolver());
        }
        latestMediaContent.refresh();
        Log.i("ARCameraPerformance", "Update - UpdateLatestMedia : End[" + System.currentTimeMillis() + "] [" + (System.currentTimeMillis() - startTime) + "]");
        TraceWrapper.traceEnd();
    }

    private void updateLatestMediaWithCaptureView() {
        long startTime = System.currentTimeMillis();
        TraceWrapper.traceBegin("UpdateLatestMedia");
        Log.i("ARCameraPerformance", "Update - UpdateLatestMedia : Start[" + startTime + "]");
        if (latestMediaContent == null) {
            latestMediaContent = new LatestMediaContent(getContext().getContentResolver());
        }
        latestMediaContent.refresh();
        // The refresh runs on the background thread, and the capture-view item is added on the
        // main thread afterwards, so the list is only changed from the UI thread.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mainHandler.post(() -> addRecentItemToCaptureView());
        }
        Log.i("ARCameraPerformance", "Update - UpdateLatestMedia : End[" + System.currentTimeMillis() + "] [" + (System.currentTimeMillis() - startTime) + "]");
        TraceWrapper.traceEnd();
    }

    /**
     * Does nothing when location tagging is off. Without a network location provider it shows
     * either the guide dialog or a toast, worded according to whether GPS is on. With a network
     * provider it requests updates. In both enabled cases a preference is then saved as true.
     */
    private void checkLocationTag() {
        if (settings.getLocationTag() == CameraSettings.LOCATION_TAG_OFF) {
            return;
        }

        if (!CameraLocationManager.getInstance(this).isNetworkLocationProviderEnabled()) {
            if (CameraDialog.isLocationTagDialogEnabled(getContext(), false)) {
                dialogManager.showCameraDialog(CameraDialogManager.DialogId.LOCATION_TAG_GUIDE_LAUNCH_CAMERA);
            } else {
                if (CameraLocationManager.getInstance(this).isGPSProviderEnabled()) {
                    CameraToast.makeLocationToast(this,
                            getString(R.string.location_tag_toast_message_need_improve_location_accuracy),
                            Toast.LENGTH_LONG).show();
                } else {
                    CameraToast.makeLocationToast(this,
                            getString(R.string.location_tag_toast_message),
                            Toast.LENGTH_LONG).show();
                }
            }
        } else {
            CameraLocationManager.getInstance(this).setLocationRequest();
        }
        SharedPreferencesHelper.savePreferences(getContext(), "pref_network_permission_enabled", true);
    }

    @Override
    public void requestHighAccuracyLocationMode() {
        Log.v(TAG, "requestHighAccuracyLocationMode");
        if (CameraLocationManager.getInstance(this).isNetworkLocationProviderEnabled()) {
            Log.v(TAG, "network provider enabled is true. Set location tag on.");
            settings.setLocationTag(CameraSettings.LOCATION_TAG_ON);
            return;
        }
        if (Feature.COUNTRY_CHINA && !CameraUtil.isGooglePlayServicesEnabled(getApplicationContext())) {
            Log.v(TAG, "Google Play services is disabled, ignore to request high accuracy location mode");
            settings.setLocationTag(CameraSettings.LOCATION_TAG_ON);
            return;
        }
        CameraLocationManager.requestHighAccuracyLocationMode(this);
    }

    @Override
    public void restartApplicationForFlexibleDisplay() {
        Log.d(TAG, "restartApplicationForFlexibleDisplay");
        Intent intent = getIntent();
        intent.putExtra("ar_emoji_mode", settings.getArEmojiMode());
        intent.putExtra("camera_facing", settings.getCameraFacing());
        intent.putExtra("background_option", settings.getBackgroundType());
        intent.putExtra("background_id", settings.getSelectedBackgroundId());
        intent.putExtra("sticker_sound_mode", settings.getStickerSoundMute());
        intent.putExtra("filter_id", settings.getFilterId());
        intent.putExtra("filter_intensity", settings.getFilterIntensity());
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            intent.putParcelableArrayListExtra("capture_view_repository_list",
                    new ArrayList<CaptureViewItem>(captureViewManager.getList()));
        }
        intent.putExtra("rear_selfie", settings.getRearSelfie());
        binding.cameraPreview.setVisibility(View.INVISIBLE);
        binding.baseLayout.setVisibility(View.INVISIBLE);
        recreate();
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    @Override
    public CameraDialogManager getCameraDialogManager() {
        return dialogManager;
    }

    @Override
    public CameraSettings getCameraSettings() {
        return settings;
    }

    @Override
    public CaptureViewManager getCaptureViewManager() {
        return captureViewManager;
    }

    @Override
    public CommandInterface getCommandReceiver() {
        return commandReceiver;
    }

    /**
     * Returns the application context, so toasts, preferences and receivers started through this
     * context are not tied to the activity window.
     */
    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public int getDisplayRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    @Override
    public Engine getEngine() {
        return engine;
    }

    @Override
    public CameraFlexStateManager getFlexStateManager() {
        return flexStateManager;
    }

    @Override
    public CameraContext.LatestMedia getLatestMedia() {
        return latestMediaContent;
    }

    @Override
    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public PreviewLayoutManager getPreviewManager() {
        return previewLayoutManager;
    }

    @Override
    public SoundManager getSoundManager() {
        return soundManager;
    }

    @Override
    public boolean isCaptureAvailable() {
        return isShootingAvailable();
    }

    @Override
    public boolean isHideCameraNotch() {
        return hideCameraNotch;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isRecordKeyPressed() {
        return recordKeyPressed;
    }

    @Override
    public boolean isRecording() {
        return engine.isCurrentCaptureState(Engine.CaptureState.RECORDING);
    }

    @Override
    public boolean isShutterPressed() {
        // True while any of the three shutter sources (volume key in shutter mode, pen button,
        // custom key) is held down.
        return volumeKeyPressed || sPenPressed || customKeyPressed;
    }

    @Override
    public boolean isStickerSupported() {
        // Stickers are turned off in the Knox and work-profile modes.
        return !Util.isKNOXMode() && !Util.isAFWMode(this);
    }

    /**
     * Ignored while a launch is in progress or during recording. A null item opens the latest
     * media, otherwise the item is opened at its index in the capture-view list. No matching
     * intent shows the no-gallery toast. The flag is set before startActivity so repeated taps do
     * nothing, and it is cleared again when the start fails or in onResume.
     */
    @Override
    public void launchGallery(ImageView view, CaptureViewItem item) {
        if (galleryLaunching) {
            Log.w(TAG, "launchGallery - Gallery is launching already.");
            return;
        }

        if (isRecording()) {
            return;
        }

        Intent intent;
        if (item == null) {
            intent = GalleryIntentHelper.getGalleryIntent(this, view);
        } else {
            intent = GalleryIntentHelper.getGalleryIntent(this, view, item, captureViewManager.indexOf(item));
        }
        if (intent == null) {
            Log.w(TAG, "launchGallery : returned because there is no image or video to show");
            showNoGalleryToast();
            return;
        }

        Log.v(TAG, "launchGallery - startActivity. dateTaken : " + intent.getLongExtra("date", 0L)
                + ", orientation : " + intent.getIntExtra("orientation", -1)
                + ", data : " + intent.getDataString());
        galleryLaunching = true;
        try {
            startActivity(intent, (Feature.SUPPORT_SCALE_UP_ANIMATION_FOR_QUICKVIEW ?
                    ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()) :
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.activity_enter, R.anim.activity_exit))
                    .toBundle());
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Gallery was disabled!!");
            galleryLaunching = false;
            Toast.makeText(getContext(), R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        Log.i(TAG, "onApplyWindowInsets");
        // Records whether the camera cutout is hidden; on flex UI devices the fragment layout is
        // redone only when it is hidden.
        hideCameraNotch = ScreenUtil.isHideCameraCutout(v, insets);
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW && hideCameraNotch) {
            mainFragment.updateMainFragmentLayout(flexStateManager.getFlexState());
        }
        return insets;
    }

    /**
     * Work that can wait until after the first frame. It returns early if the activity stopped
     * meanwhile, and otherwise enables orientation events, registers call-state listeners in the
     * background, sets up the command executor and voice control, starts the update check, and
     * shows first-run guides or the forced-update dialog.
     */
    void lazyLoadComponents() {
        Log.i("VerificationLog", "Executed");
        long startTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Launch - LazyLoading : Start[" + startTime + "]");
        if (!running) {
            return;
        }
        if (Feature.SUPPORT_VOICE_COMMAND && Util.isScreenReaderActive(this) && settings.getVoiceControl() == CameraSettings.VOICE_CONTROL_OFF) {
            dialogManager.showCameraDialog(CameraDialogManager.DialogId.TALK_BACK_GUIDE);
        }
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            Optional.ofNullable(captureViewManager).ifPresent(CaptureViewManager::updateRecentMediaContents);
        }
        CameraOrientationEventManager.getInstance(getContext()).enable(getDisplayRotation());
        postRegisterCallStateListeners();
        initBixbyExecutor();
        startVoiceRecognizer();
        backgroundHandler.post(() -> startUpdateCheck());
        registerStatusLogging();

        if (Feature.SUPPORT_MODE_PLAY && settings.getCreateMode() == CameraSettings.CREATE_MODE_OFF) {
            showJustInTipsIfFirst();
        }

        // postCreated is true only on the launch that followed onCreate, so the
        // under-display-camera toast is considered once per launch, not on each resume.
        if (postCreated && Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(getApplicationContext())) {
            showUdcLimitationToast();
        }

        if (Util.isForcedUpdateRequired(getApplicationContext())) {
            dialogManager.showCameraDialog(CameraDialogManager.DialogId.FORCED_UPDATE_DLG);
        }

        long endTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Launch - LazyLoading : End[" + endTime + "] [" + (endTime - startTime) + "]");
    }

    private void postRegisterCallStateListeners() {
        backgroundHandler.post(() -> registerCallStateListeners());
    }

    /**
     * The executor is created only when the floating feature is on and none exists; onPause
     * releases it, so it is rebuilt on each resume. A from-bixby extra is consumed here, and the
     * result is sent at once when the engine has no queued requests, or after they drain.
     */
    private void initBixbyExecutor() {
        if (SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_BIXBY")
                && executorManager == null) {
            executorManager = new CameraExecutorManagerImpl(getContext(), settings);
            executorManager.initialize(this, engine);
            if (getIntent().getBooleanExtra("from-bixby", false)) {
                getIntent().removeExtra("from-bixby");
                launchedFromBixby = true;
                executorManager.setLaunchedFromBixby(true);
                if (needSwitchCamera) {
                    needSwitchCamera = false;
                    executorManager.setIsNeedToSwitchCamera(true);
                }
                if (engine.isRequestQueueEmpty()) {
                    executorManager.sendResult();
                } else {
                    executorManager.waitEmptyRequest();
                }
            }
        }
    }

    /**
     * Skipped on resumes that follow onCreate, since onCreate already ran it. In desktop mode the
     * activity finishes after a toast. Otherwise the Knox flag is stored, and a from-bixby launch
     * asks the keyguard to dismiss.
     */
    private void initializeCameraMode() {
        if (postCreated) {
            return;
        }
        if (Util.isDesktopMode(this)) {
            Log.v(TAG, "Desk mode enabled");
            CameraToast.makeText(getContext(),
                    getString(R.string.dex_not_supported, getString(R.string.app_name)),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            settings.setKnoxCamera(Util.isKNOXMode() ? CameraSettings.KNOX_MODE_ON : CameraSettings.KNOX_MODE_OFF);
            Log.v(TAG, "initializeCameraMode - Knox : " + settings.isKnoxCamera());
            if (getIntent().getBooleanExtra("from-bixby", false)) {
                KeyguardManager keyguardManager = (KeyguardManager) getApplicationContext()
                        .getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            }
        }
    }

    /**
     * On create, play mode with ARCore available switches the engine into ARCore mode, and
     * anything else connects the maker. On later resumes the maker is reconnected, after putting
     * the create sticker back when create mode is on.
     */
    private void connectOrReconnectMaker(boolean fromCreate) {
        if (fromCreate) {
            // arCoreAvailable is true here only if applyIntentExtras already checked ARCore for a
            // play-mode intent, so both conditions come from the same intent extra.
            if (arCoreAvailable && getIntent().getIntExtra("ar_emoji_mode", -1) == CameraSettings.MODE_PLAY) {
                engine.setArCoreMode(true, false);
            } else {
                engine.connectMaker(false, false);
            }
        } else {
            if (settings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
                settings.setStickerId(CameraSettings.STICKER_CREATE);
            }
            engine.reconnectMaker();
        }
    }

    /**
     * Keeps a single toast: while one is showing, further calls do nothing, and the hide callback
     * clears the field so the next call can show again.
     */
    private void showNoGalleryToast() {
        String text = CameraUtil.isMediaScannerScanning(getApplicationContext()) ?
                getString(R.string.loading_gallery_images) : getString(R.string.no_images_in_gallery);
        if (toast == null) {
            toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            toast.addCallback(new Toast.Callback() {
                @Override
                public void onToastHidden() {
                    toast.removeCallback(this);
                    toast = null;
                }
            });
            toast.show();
        }
    }

    private void showJustInTipsIfFirst() {
        // The flag is saved before the notification, so the tip is posted on the first
        // create-mode-off launch only.
        if (!SharedPreferencesHelper.loadPreferences(getContext(), "pref_drawing_guide_tips_first_enter", false)) {
            SharedPreferencesHelper.savePreferences(getContext(), "pref_drawing_guide_tips_first_enter", true);
            TipsUtil.showJustInTipsNotification(getApplicationContext());
        }
    }

    /**
     * In create mode the toast shows every time. Otherwise it is capped by a saved count: with
     * count 2 the toast shows and 3 is saved, after which no more are shown. When showUdcGuide is
     * set, one display is skipped without raising the count, and the flag is cleared.
     */
    private void showUdcLimitationToast() {
        if (settings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            CameraToast.makeText(getContext(),
                    getContext().getString(R.string.udc_limitation_msg, getContext().getString(R.string.app_name)),
                    Toast.LENGTH_SHORT).show();
        } else {
            int count = SharedPreferencesHelper.loadPreferences(getContext(),
                    "pref_udc_limitation_guide_count", 0);
            if (count < 3) {
                if (!showUdcGuide) {
                    CameraToast.makeText(getContext(),
                            getContext().getString(R.string.udc_limitation_msg, getContext().getString(R.string.app_name)),
                            Toast.LENGTH_SHORT).show();
                    SharedPreferencesHelper.savePreferences(getContext(), "pref_udc_limitation_guide_count", ++count);
                }
                showUdcGuide = false;
            }
        }
    }

    void sendInAppBroadcasts() {
        if (!running) {
            return;
        }
        updateLatestMedia();
        BroadcastUtil.sendAppInAppBroadcast(getApplicationContext());
        BroadcastUtil.stopVoiceRecorder(getApplicationContext());
    }

    /**
     * Any touch or key restarts the two-minute inactivity timer before normal handling.
     */
    @Override
    public void onUserInteraction() {
        restartInactivityTimer();
        super.onUserInteraction();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * First maps shutter-like keys to KEYCODE_CAMERA: volume keys only when the volume-key setting
     * is shutter, plus the pen button and two custom key codes, marking which source is held. When
     * the volume-key setting is unset, false is returned so the system handles the volume key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown");
        TraceWrapper.traceBegin("onKeyDown");
        TraceWrapper.traceEnd();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int keyAs = settings.getVolumeKeyAs();
            if (keyAs == CameraSettings.VOLUME_KEY_AS_UNSET) {
                return false;
            } else if (keyAs == CameraSettings.VOLUME_KEY_AS_SHUTTER) {
                volumeKeyPressed = true;
                keyCode = KeyEvent.KEYCODE_CAMERA;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            sPenPressed = true;
            keyCode = KeyEvent.KEYCODE_CAMERA;
        } else if (keyCode == 1015 || keyCode == 1079) {
            // device specific shutter keys
            customKeyPressed = true;
            keyCode = KeyEvent.KEYCODE_CAMERA;
        }

        Log.v(TAG, "handling onKeyDown event from Activity class");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_CAMERA:
                // Auto-repeat events of a held key are swallowed so a hold is handled only by the
                // long-press timer.
                if (event != null && event.getRepeatCount() > 0) {
                    return true;
                }
                // While recording, a shutter press is treated as a record press, so the key-up can
                // stop the recording.
                if (isRecording()) {
                    handleRecordKeyPressed();
                    return true;
                }
                if (!isCaptureAvailable()) {
                    return true;
                }
                // Starts the 600 ms long-press timer; the photo itself is taken on key up in
                // onKeyUp.
                handleShutterKeyPressed();
                return true;
            case KeyEvent.KEYCODE_C:
                if (Util.DEBUG) {
                    engine.dumpCapability();
                }
                break;
            case KeyEvent.KEYCODE_R:
                if (Util.DEBUG) {
                    engine.dumpLastCaptureResult();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                return false;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                if (!isRecordingAvailable(true)) {
                    return true;
                }
                // A record press is marked unless a long press already started the recording,
                // except on the first event of a new press.
                if (!volumeKeyLongPressed || (event != null && event.getRepeatCount() == 0)) {
                    handleRecordKeyPressed();
                }
                return true;
            case KeyEvent.KEYCODE_POWER:
                return true;
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R2:
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
                return true;
            // The pen's BUTTON_Z toggles recording on key down, and its key-up is swallowed.
            case KeyEvent.KEYCODE_BUTTON_Z:
                if (!isRecordingAvailable(false)) {
                    recordKeyPressed = false;
                    return true;
                }
                handleRecordKeyReleased(CameraContext.CaptureMethod.S_PEN);
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-maps the released key by the current state: a shutter source maps to KEYCODE_MEDIA_RECORD
     * while recording and to KEYCODE_CAMERA otherwise, and its pressed flag is cleared. The
     * original keyCode is kept to pick the capture method.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyUp");
        TraceWrapper.traceBegin("onKeyUp");
        TraceWrapper.traceEnd();
        // keyCode keeps the original key to tell the capture method apart
        int mappedKeyCode = keyCode;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int keyAs = settings.getVolumeKeyAs();
            if (keyAs == CameraSettings.VOLUME_KEY_AS_UNSET) {
                return false;
            } else if (keyAs == CameraSettings.VOLUME_KEY_AS_SHUTTER) {
                if (isRecording()) {
                    mappedKeyCode = KeyEvent.KEYCODE_MEDIA_RECORD;
                } else {
                    mappedKeyCode = KeyEvent.KEYCODE_CAMERA;
                }
                volumeKeyPressed = false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            if (isRecording()) {
                mappedKeyCode = KeyEvent.KEYCODE_MEDIA_RECORD;
            } else {
                mappedKeyCode = KeyEvent.KEYCODE_CAMERA;
            }
            sPenPressed = false;
        } else if (keyCode == 1015 || keyCode == 1079) {
            if (isRecording()) {
                mappedKeyCode = KeyEvent.KEYCODE_MEDIA_RECORD;
            } else {
                mappedKeyCode = KeyEvent.KEYCODE_CAMERA;
            }
            customKeyPressed = false;
        }

        Log.v(TAG, "handling onKeyUp event from Activity class");

        switch (mappedKeyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_CAMERA:
                if (event != null && event.isCanceled()) {
                    return true;
                }
                // A release during the shutter countdown cancels the countdown, except after a
                // long press.
                if (engine.getShutterTimerManager().isTimerRunning() && !volumeKeyLongPressed) {
                    engine.getShutterTimerManager().cancelShutterTimer();
                    return true;
                }

                volumeKeyLongPressed = false;

                // The releasing key's own flag is already cleared above, so this is true only when
                // another shutter source is still held; the long-press timer is cancelled and no
                // photo is taken.
                if (isShutterPressed()) {
                    cancelShutterPressedTimer();
                    return true;
                }

                if (!isCaptureAvailable()) {
                    return true;
                }

                // Example: volume up in shutter mode, not recording, maps to KEYCODE_CAMERA and is
                // reported as VOLUME_KEY. An executor in the middle of a bixby capture is reported
                // as BIXBY_COMMAND, and any other key as BUTTON.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    handleShutterKeyReleased(CameraContext.CaptureMethod.VOLUME_KEY);
                } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                    handleShutterKeyReleased(CameraContext.CaptureMethod.S_PEN);
                } else if (executorManager != null && executorManager.isBixbyCapturing()) {
                    handleShutterKeyReleased(CameraContext.CaptureMethod.BIXBY_COMMAND);
                } else {
                    handleShutterKeyReleased(CameraContext.CaptureMethod.BUTTON);
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                Log.d(TAG, "BACK KEY PRESSED!");
                if (event != null && event.isCanceled()) {
                    Log.d(TAG, "Ignore back key - The back key event is consumed by framework to enable MultiWindow");
                    return true;
                }

                // Back is ignored until the preview runs, cancels a running countdown, and is
                // ignored during capture. The fragment may consume it unless this is maker mode;
                // otherwise the activity finishes.
                if (!engine.isCurrentState(Engine.State.PREVIEWING)) {
                    Log.w(TAG, "Ignore back key - preview has not started yet.");
                    return true;
                }

                if (engine.getShutterTimerManager().isTimerRunning()) {
                    engine.getShutterTimerManager().cancelShutterTimer();
                    return true;
                }

                if (isCapturing()) {
                    Log.w(TAG, "Ignore back key - isCapturing");
                    return true;
                }

                if (!makerModeLaunched && mainFragment.processBackKey()) {
                    return true;
                }

                finish();
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (isCapturing() || isRecording()) {
                    Log.w(TAG, "Ignore menu key - Capture state is CAPTURING or RECORDING");
                }
                return true;

            // Acts only when a matching record press was marked. Example: a long press started
            // recording through handleShutterKeyLongPressed, which cleared recordKeyPressed, so
            // the key-up of that same press is ignored and recording continues until the next
            // press and release.
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                if (event != null && event.isCanceled()) {
                    recordKeyPressed = false;
                    return true;
                }
                if (!recordKeyPressed) {
                    Log.w(TAG, "Ignore record key up - not pressed");
                    return true;
                }
                if (!isRecordingAvailable(false)) {
                    recordKeyPressed = false;
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    handleRecordKeyReleased(CameraContext.CaptureMethod.VOLUME_KEY);
                } else if (launchedFromBixby) {
                    handleRecordKeyReleased(CameraContext.CaptureMethod.BIXBY_COMMAND);
                    launchedFromBixby = false;
                } else {
                    handleRecordKeyReleased(CameraContext.CaptureMethod.BUTTON);
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R2:
                // Game-pad style buttons are handed to the fragment with the mapped key code.
                mainFragment.onKeyUp(mappedKeyCode, event);
                return true;
            case KeyEvent.KEYCODE_BUTTON_Z:
                return true;
            case KeyEvent.KEYCODE_BUTTON_R1:
                commandReceiver.onSwitchCameraSelect();
                return true;
            case KeyEvent.KEYCODE_POWER:
                // The device is put to sleep 250 ms after the power key is released, then the key
                // is passed to the default handling.
                mainHandler.postDelayed(() -> sleepDevice(), 250L);
                break;
            default:
                break;
        }

        return super.onKeyUp(mappedKeyCode, event);
    }

    private void sleepDevice() {
        SemCompat.semGoToSleep(powerManager, SystemClock.uptimeMillis());
    }

    /**
     * Reached from message 8 once the shutter key has been held 600 ms. When recording is allowed,
     * it marks a long press and starts recording as a volume-key capture.
     */
    private void handleShutterKeyLongPressed() {
        Log.v(TAG, "handleShutterKeyLongPressed");
        if (!isRecordingAvailable(false)) {
            return;
        }

        volumeKeyLongPressed = true;
        handleRecordKeyReleased(CameraContext.CaptureMethod.VOLUME_KEY);
    }

    /**
     * Maker mode is requested by the myemoji extra or forced on lite builds. It needs the
     * attach-camera create feature to be off: create mode is turned on and normal preview ratios
     * and the mask mode override the user's settings. Otherwise the activity finishes.
     */
    private void checkMakerModeLaunch() {
        String launchMakerModeName = getIntent().getStringExtra("key_launch_maker_mode");
        if ("myemoji".equals(launchMakerModeName) || Util.isLiteVersion()) {
            if (!Feature.SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA) {
                Log.d(TAG, "launch maker mode from other app");
                makerModeLaunched = true;
                settings.setCreateMode(CameraSettings.CREATE_MODE_ON);
                settings.overrideFrontPreviewRatio(CameraSettings.PREVIEW_RATIO_NORMAL);
                settings.overrideBackPreviewRatio(CameraSettings.PREVIEW_RATIO_NORMAL);
                settings.overrideArEmojiMode(CameraSettings.MODE_MASK);
            } else {
                Log.e(TAG, "Can not launch maker mode");
                finish();
            }
        }
    }

    private void applyIntentExtras() {
        int arEmojiMode = getIntent().getIntExtra("ar_emoji_mode", -1);
        String stickerInfo = getIntent().getStringExtra("current_my_emoji");

        if (arEmojiMode != -1) {
            // Play mode without ARCore falls back to the default AR emoji mode.
            if (arEmojiMode == CameraSettings.MODE_PLAY && !isArCoreAvailable()) {
                arEmojiMode = settings.getDefaultValue(CameraSettings.Key.AR_EMOJI_MODE);
            }
            // A mode value of 5 is not stored in the settings; it only sets emojiCreateSticker.
            if (arEmojiMode == Integer.parseInt("5")) {
                emojiCreateSticker = true;
            } else {
                settings.setArEmojiMode(arEmojiMode);
            }
        }

        if (stickerInfo != null) {
            SharedPreferencesHelper.savePreferences(getContext(),
                    "selected_sticker_info", stickerInfo);
        }

        int backgroundOption = getIntent().getIntExtra("background_option", -1);
        if (backgroundOption != -1) {
            settings.setBackgroundType(backgroundOption);
        }

        int backgroundId = getIntent().getIntExtra("background_id", -1);
        if (backgroundId != -1) {
            settings.setBackgroundId(backgroundId);
        }
    }

    /**
     * Works out the facing with the same rule onCreate uses, then applies the intent's filter id
     * and intensity to the back or front camera. Any facing other than back counts as front, and
     * -1 leaves a value unchanged.
     */
    private void applyCameraFacingFilters() {
        int cameraFacing = getIntent().getIntExtra("camera_facing", -1);
        if (cameraFacing == -1 || (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(getApplicationContext()))) {
            cameraFacing = settings.getDefaultModeFacing(settings.getArEmojiMode());
        }

        int filterId = getIntent().getIntExtra("filter_id", -1);
        int intensity = getIntent().getIntExtra("filter_intensity", -1);
        if (filterId != -1) {
            if (cameraFacing == CameraSettings.CAMERA_FACING_BACK) {
                settings.setBackCameraFilterId(filterId);
            } else {
                settings.setFrontCameraFilterId(filterId);
            }
        }
        if (intensity != -1) {
            if (cameraFacing == CameraSettings.CAMERA_FACING_BACK) {
                settings.setBackCameraFilterIntensity(intensity);
            } else {
                settings.setFrontCameraFilterIntensity(intensity);
            }
        }
    }

    /**
     * Refreshes the stored facing and writes the engine's camera id for it, only when that id
     * changed.
     */
    private void updateCameraFacingId() {
        settings.updateCameraFacing();
        int cameraId;
        if (settings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
            cameraId = engine.getBackCameraId();
        } else {
            cameraId = engine.getFrontCameraId();
        }
        if (settings.getCameraId() != cameraId) {
            settings.setCameraId(cameraId);
        }
    }

    void updateLatestMediaAndCapture() {
        backgroundHandler.post(() -> updateLatestMediaWithCaptureView());
    }

    private void handleShutterKeyPressed() {
        Log.v(TAG, "handleShutterKeyPressed");

        TraceWrapper.asyncTraceBegin("TakePictureSequence", 0);
        Log.i("ARCameraPerformance", "Capture - TakePictureSequence : Start[" + System.currentTimeMillis() + "]");

        // A bad storage status shows the dialog and no long-press timer starts.
        if (StorageUtils.getCachedStorageStatus(settings.getStorage()) != StorageUtils.STORAGE_STATUS_OK) {
            dialogManager.showStorageDialog();
            return;
        }

        startShutterPressedTimer();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.v(TAG, "onMultiWindowModeChanged");
        finishIfInMultiWindow();
    }

    /**
     * The query runs on the background thread; see updateLatestMediaContent.
     */
    @Override
    public void updateLatestMedia() {
        backgroundHandler.post(() -> updateLatestMediaContent());
    }

    @Override
    public void updateThumbnail() {
        backgroundHandler.post(() -> updateThumbnailView());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged : " + hasFocus);
        // Voice control follows window focus, so it pauses while a dialog or another window has
        // focus.
        voiceRecognizer.setVoiceControlEnabled(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean isRecordingAvailable(boolean checkCaptureAvailable) {
        if (checkCaptureAvailable) {
            if (!isShootingAvailable()) {
                return false;
            }
        }
        if (!engine.getRecordingManager().isRecordingAvailable(checkCaptureAvailable)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSettingActivityLaunching() {
        return settingActivityLaunching;
    }

    @Override
    public void setIsCreateModeActivityLaunching() {
        createModeActivityLaunching = true;
    }

    @Override
    public void requestSystemKeyEvents(boolean enable) {
        // Passes the same flag for the power, home, recent-apps and back keys.
        SemWindowManager.getInstance().requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, getComponentName(), enable);
        SemWindowManager.getInstance().requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, getComponentName(), enable);
        SemWindowManager.getInstance().requestSystemKeyEvent(KeyEvent.KEYCODE_APP_SWITCH, getComponentName(), enable);
        SemWindowManager.getInstance().requestSystemKeyEvent(KeyEvent.KEYCODE_BACK, getComponentName(), enable);
    }

    @Override
    public void startVoiceRecognizer() {
        if (settings.getVoiceControl() == CameraSettings.VOICE_CONTROL_ON) {
            voiceRecognizer.startVoiceRecognition();
        }
    }

    @Override
    public void stopVoiceRecognizer() {
        voiceRecognizer.stopVoiceRecognition();
    }

    /**
     * Not armed after destroy or while recording, and fires 120000 ms (two minutes) later.
     */
    private void startInactivityTimer() {
        if (isDestroyed() || isRecording()) {
            return;
        }

        Log.v(TAG, "startInactivityTimer");
        mainHandler.sendEmptyMessageDelayed(1, 120000L);
    }

    @Override
    public void stopInactivityTimer() {
        if (isDestroyed()) {
            return;
        }

        Log.v(TAG, "stopInactivityTimer");
        mainHandler.removeMessages(1);
    }

    /**
     * Removes any pending timeout before arming a new one, so at most one message 1 is queued.
     */
    @Override
    public void restartInactivityTimer() {
        stopInactivityTimer();
        startInactivityTimer();
    }

    /**
     * Logs method, timer, ratio, mode and filter. The sticker type is logged only for a real
     * sticker: TypeD2 as 1, preload as 2 plus its offset from the preload base id, others as 3.
     * Orientation 0 or 180 logs 1 and 90 or 270 logs 2, because only multiples of 180 leave no
     * remainder.
     */
    @Override
    public void sendTakePictureAnalytics(CameraContext.CaptureMethod captureMethod) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_METHOD, String
                .valueOf(captureMethod.ordinal()));
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_TIMER, String.valueOf(settings.getTimer()));
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_RESOLUTION, String
                .valueOf(settings
                        .getPreviewRatio()));
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_EMOJI_MODE, String
                .valueOf(settings.getArEmojiMode()));
        if (settings.getStickerId() != CameraSettings.STICKER_NONE
                && settings.getStickerId() != CameraSettings.STICKER_CREATE
                && !settings.isCharacterDownloadable(settings.getStickerId())) {
            PlugInStickerStorage.StickerItem sticker = PlugInStickerStorage.getStickerItem(settings.getStickerId());
            if ("TypeD2".equals(sticker.type)) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_EMOJI_TYPE, "1");
            } else if (sticker.isPreload) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_EMOJI_TYPE, "2");
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_PRELOAD_CHARACTER, String.valueOf(
                        settings.getStickerId() - CameraSettings.STICKER_ID_CHARACTER_PRELOAD));
            } else {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_EMOJI_TYPE, "3");
            }
        }
        if (CameraOrientationEventManager.getInstance(getContext()).getLastOrientation() % 180 == 0) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_VERTICAL_OR_HORIZONTAL, "1");
        } else {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_VERTICAL_OR_HORIZONTAL, "2");
        }
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TAKE_PICTURE_FILTER_EFFECT, String.valueOf(settings.getFilterId()));
    }

    /**
     * A start logs the same details as a photo and sets the recording screen id for the facing and
     * fold posture. A stop logs a bucket for the total recording time and sets the screen id back
     * to the one for the current mode.
     */
    @Override
    public void sendRecordVideoAnalytics(boolean isStarted, CameraContext.CaptureMethod captureMethod) {
        if (isStarted) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_START);
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_METHOD, String
                    .valueOf(captureMethod.ordinal()));
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_RESOLUTION, String
                    .valueOf(settings
                            .getPreviewRatio()));
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_EMOJI_MODE, String
                    .valueOf(settings.getArEmojiMode()));
            if (settings.getStickerId() != CameraSettings.STICKER_NONE
                    && settings.getStickerId() != CameraSettings.STICKER_CREATE
                    && !settings.isCharacterDownloadable(settings.getStickerId())) {
                PlugInStickerStorage.StickerItem sticker = PlugInStickerStorage.getStickerItem(settings.getStickerId());
                if ("TypeD2".equals(sticker.type)) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_EMOJI_TYPE, "1");
                } else if (sticker.isPreload) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_EMOJI_TYPE, "2");
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_PRELOAD_CHARACTER, String.valueOf(
                            settings.getStickerId() - CameraSettings.STICKER_ID_CHARACTER_PRELOAD));
                } else {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_EMOJI_TYPE, "3");
                }
            }
            if (CameraOrientationEventManager.getInstance(getContext()).getLastOrientation() % 180 == 0) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_VERTICAL_OR_HORIZONTAL, "1");
            } else {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_VERTICAL_OR_HORIZONTAL, "2");
            }

            SamsungAnalyticsLogUtil.setSAScreenId((settings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT ?
                    SamsungAnalyticsLogIdMap.SCREEN_RECORDING_FRONT : SamsungAnalyticsLogIdMap.SCREEN_RECORDING_REAR) +
                    SamsungAnalyticsLogIdMap.getFoldFeaturePostfix(getContext(), flexStateManager.getFlexState()));
        } else {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RECORD_VIDEO_STOP,
                    SamsungAnalyticsLogIdMap.getDetailByRecordingTime(engine.getRecordingManager().getTotalRecordingTime()));
            SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.getScreenIdByArEmojiMode(getContext(),
                    settings.getArEmojiMode(), settings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT, flexStateManager.getFlexState()));
        }
    }

    @Override
    public boolean startCameraSettingActivity() {
        Intent intent = new Intent(getContext(), CameraSettingActivity.class);
        Bundle bundle = new Bundle();
        // The request code REQUEST_CODE_MORE_SETTING is matched in onActivityResult and onDestroy.
        // settingActivityLaunching is set only after the start succeeded.
        bundle.putParcelable("setting", (CameraSettingsImpl) settings);
        // The settings go in as a Parcelable under "setting", inside a bundle stored under
        // "camera-parcel".
        intent.putExtra("camera-parcel", bundle);

        try {
            startActivityForResult(intent, Constants.REQUEST_CODE_MORE_SETTING);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "CameraSettingActivity not found");
            return false;
        }
        settingActivityLaunching = true;
        return true;
    }

    /**
     * Turns the system screen_notification value off only if it was 1, and remembers doing so so
     * that onPause restores it.
     */
    private void suppressScreenNotification() {
        if (Settings.System.getInt(getContentResolver(),
                "screen_notification", 0) == 1) {
            screenNotificationSaved = true;
            Settings.System.putInt(getContentResolver(),
                    "screen_notification", 0);
        }
    }

    private void restoreScreenNotification() {
        if (screenNotificationSaved) {
            screenNotificationSaved = false;
            Settings.System.putInt(getContentResolver(),
                    "screen_notification", 1);
        }
    }

    /**
     * The animation type and target rect are stored before the snapshot is requested, so they are
     * in place when the snapshot arrives.
     */
    @Override
    public void preparePreviewAnimation(CameraSettings.PreviewAnimationType type, Rect cropRect) {
        settings.setPreviewAnimationType(type);
        getPreviewManager().setNextPreviewLayoutRect(cropRect);
        engine.takePreviewSnapshot();
    }

    private void unregisterStickerRefreshReceiver() {
        EmojiLocalBroadcastManager.unregister(getContext(), stickerRefreshReceiver);
        if (plugInStickerLoader != null) {
            plugInStickerLoader.unregisterObserver();
            plugInStickerLoader = null;
        }
    }

    /**
     * The loader is created, run and observed on first call and asked to reload afterwards, only
     * when stickers are supported. The refresh receiver is registered in every case.
     */
    private void loadPlugInStickers() {
        Log.v(TAG, "loadPlugInStickers");
        if (isStickerSupported()) {
            if (plugInStickerLoader == null) {
                plugInStickerLoader = new PlugInStickerLoader(this);
                plugInStickerLoader.execute(new Void[0]);
                plugInStickerLoader.registerObserver();
            } else {
                plugInStickerLoader.loadStickers();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(EmojiLocalBroadcastManager.ACTION_REFRESH_STICKERS);
        EmojiLocalBroadcastManager.register(getContext(), stickerRefreshReceiver, filter);
    }

    /**
     * Clears per-session handler flags and key and press state at the end of onPause, so a resume
     * starts with no key held and an unknown rotation.
     */
    private void resetSessionState() {
        genericEventHandler.resetPreviewFlags();
        errorEventHandler.clearErrorHandled();
        postCreated = false;
        emojiCreateSticker = false;
        needSwitchCamera = false;
        screenNotificationSaved = false;
        volumeKeyLongPressed = false;
        volumeKeyPressed = false;
        customKeyPressed = false;
        sPenPressed = false;
        recordKeyPressed = false;
        displayRotation = -1;
    }

    private void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("BackgroundHandlerThread");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        Log.v(TAG, "stopBackgroundHandler - start");
        if (backgroundThread != null) {
            // quitSafely delivers messages already due and drops delayed ones, and join waits for
            // them. An interrupt is only logged, and the field is still cleared.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "stopBackgroundHandler : interrupted - " + e.getMessage());
            }
            backgroundThread = null;
        }
        Log.v(TAG, "stopBackgroundHandler - end");
    }

    private void cancelShutterPressedTimer() {
        Log.v(TAG, "cancelShutterPressedTimer");
        // Removing message 8 prevents a released shutter key from later becoming a recording.
        if (mainHandler.hasMessages(8)) {
            mainHandler.removeMessages(8);
        }
    }

    private void startShutterPressedTimer() {
        Log.v(TAG, "startShutterPressedTimer");
        // The hasMessages check keeps one timer per press even if this is reached again while the
        // key is held.
        if (!mainHandler.hasMessages(8)) {
            mainHandler.sendEmptyMessageDelayed(8, 600L);
        }
    }

    private void configureWindow() {
        final Window window = getWindow();
        // Lays the content out under the navigation bar, routes insets to onApplyWindowInsets,
        // rotates seamlessly and drops the window background. Recents screenshots are off, so the
        // camera view is not captured as a task thumbnail.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | window.getDecorView().getSystemUiVisibility());
        window.getDecorView().setOnApplyWindowInsetsListener(this);
        window.setNavigationBarContrastEnforced(false);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_SEAMLESS;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(null);
        setRecentsScreenshotEnabled(false);
    }

    private void releaseCaptureViewManager() {
        if (captureViewManager != null) {
            captureViewManager.release();
            captureViewManager = null;
        }
    }

    private void initEngine() {
        // The engine reports normal and error events through the two handler objects this activity
        // owns.
        engine = new CommonEngine(this, genericEventHandler, errorEventHandler);
    }

    private void initOrientationManager() {
        // Only creates the singleton, on the background thread; it is enabled later in
        // lazyLoadComponents.
        CameraOrientationEventManager.getInstance(getApplicationContext());
    }

    private void updateThumbnailView() {
        mainFragment.updateThumbnail();
    }

    private void addRecentItemToCaptureView() {
        Optional.ofNullable(captureViewManager).ifPresent(manager -> addRecentCaptureViewItem(manager));
    }

    private void addRecentCaptureViewItem(CaptureViewManager manager) {
        manager.addCaptureViewItem(latestMediaContent);
    }

    private void showVideoNotRecordingToast() {
        CameraToast.makeText(getContext(), R.string.video_not_recording_during_voice_call, Toast.LENGTH_SHORT).show();
    }

    private void showSelectStickerToast() {
        CameraToast.makeText(getContext(), R.string.select_sticker_to_capture_msg, Toast.LENGTH_SHORT).show();
    }

    private void showSelectStickerToastForShutter() {
        CameraToast.makeText(getContext(), R.string.select_sticker_to_capture_msg, Toast.LENGTH_SHORT).show();
    }

    private void startUpdateCheck() {
        dialogManager.startUpdateCheck();
    }

    private void rotateMainView(int degree) {
        mainFragment.rotateView(degree);
    }

    private void setExternalSdVolume() {
        StorageUtils.setExternalSDStorageVolume(getApplicationContext());
    }

    private void boostCpuClock() {
        dvfsManager.acquireCpuLock(Feature.CONFIG_DVFS_CPU_MIN_CLOCK);
    }

    private void releaseDvfs() {
        dvfsManager.releaseCpuLock();
    }

    /**
     * Only on fold devices with sub-screen preview; the manager is created once and its status
     * refreshed on each call.
     */
    private void initRearSelfieManager() {
        if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE) {
            if (rearSelfieManager == null) {
                rearSelfieManager = new RearSelfieManagerImpl(this);
            }
            rearSelfieManager.updateStatus();
        }
    }

    private static void startRearSelfie(RearSelfieManager rearSelfieManager) {
        rearSelfieManager.start();
    }

    private static void stopRearSelfie(RearSelfieManager rearSelfieManager) {
        rearSelfieManager.stop();
    }

    /**
     * Restores the capture-view list from the extra written by
     * restartApplicationForFlexibleDisplay, or starts empty.
     */
    private void initCaptureViewManager() {
        ArrayList<CaptureViewItem> captureViewRepository =
                getIntent().getParcelableArrayListExtra("capture_view_repository_list");
        if (captureViewRepository == null) {
            captureViewRepository = new ArrayList<>();
        }
        captureViewManager = new CaptureViewManagerImpl(captureViewRepository);
    }

    /**
     * The shortcut and sticker-count preferences are refreshed on every call. The key registration
     * and status log run only until the pref_register_status_logging flag is saved by
     * saveStatusLoggingDefaults.
     */
    private void registerStatusLogging() {
        Log.d(TAG, "registerStatusLogging : enter");
        PreferenceBuilder builder;

        savePreferencesForShortcutAndStickers();

        if (!SharedPreferencesHelper.loadPreferences(getContext(), "pref_register_status_logging", false)) {
            Log.d(TAG, "registerStatusLogging : start");
            saveStatusLoggingDefaults();

            String authorityName = getPackageName() + "_preferences";
            builder = new PreferenceBuilder();

            CameraSettings.Key[] statusLogArray = SamsungAnalyticsLogIdMap.getStatusPreferenceKeyArray();
            for (CameraSettings.Key key : statusLogArray) {
                String analyticsId = key.getPreferenceKey();
                if (analyticsId != null) {
                    Log.d(TAG, "addKey = " + authorityName + ", StatusID = " + analyticsId);
                    builder.addKey(authorityName, analyticsId);

                    // Any status key still missing after the defaults pass is set to 0 so it is
                    // present when reported.
                    if (!SharedPreferencesHelper.contains(getContext(), analyticsId)) {
                        SharedPreferencesHelper.savePreferences(getContext(), analyticsId, 0);
                    }
                }
            }
            builder.addKey(authorityName, CameraSettings.PREF_KEY_APP_SHORTCUT);
            builder.addKey(authorityName, "downloaded_contents_count");
            SamsungAnalyticsLogUtil.sendStatusSALog(builder.build());
        }
    }

    private void savePreferencesForShortcutAndStickers() {
        Log.d(TAG, "savePreferencesForDoesNotHaveSettingKey");

        if (!ShortcutUtil.isShortcutComponentEnabled(getContext())) {
            SharedPreferencesHelper.savePreferences(getContext(), CameraSettings.PREF_KEY_APP_SHORTCUT, "0");
        } else {
            SharedPreferencesHelper.savePreferences(getContext(), CameraSettings.PREF_KEY_APP_SHORTCUT, "1");
        }

        // Counts installed packages that are neither TypeD2 nor preloaded, and saves that count as
        // downloaded_contents_count.
        Collection<PlugInStickerStorage.StickerPackage> stickerSet = PlugInStickerStorage.getAllStickers().values();
        int count = 0;
        for (PlugInStickerStorage.StickerPackage sticker : stickerSet) {
            if (!sticker.type.equals("TypeD2") && !sticker.isPreloaded) {
                count++;
            }
        }
        SharedPreferencesHelper.savePreferences(getContext(), "downloaded_contents_count", count);
    }

    private void saveStatusLoggingDefaults() {
        Log.d(TAG, "savePreferencesForStatusLoggingFirstLaunch");
        CameraSettings.Key[] statusLogArray = SamsungAnalyticsLogIdMap.getStatusPreferenceKeyArray();
        for (CameraSettings.Key key : statusLogArray) {
            String analyticsId = key.getPreferenceKey();
            // Writes a setting's default value only when its key has no saved value, so existing
            // user values are kept.
            if (analyticsId != null && !SharedPreferencesHelper.contains(getContext(), analyticsId)) {
                Log.v(TAG, "savePreferences int : " + analyticsId);
                SharedPreferencesHelper.savePreferences(getContext(), analyticsId, settings.getDefaultValue(key));
            }
        }
        SharedPreferencesHelper.savePreferences(getContext(), "pref_register_status_logging", true);
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        // Of all setting changes, only a storage change is handled, by calling
        // StorageUtils.getAvailableStorage for the new storage value.
        if (key == CameraSettings.Key.STORAGE) {
            StorageUtils.getAvailableStorage(value);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.w(TAG, "onTrimMemory : " + level);
        super.onTrimMemory(level);
    }

    @Override
    public void handleBatteryChanged(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, scale);
        int battPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int battTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Converts the level to a percentage of the scale: level 90 on scale 200 gives 45.
        // Charging means USB or AC power, and it is used only in the log line.
        int batteryLevel = level * 100 / scale;
        Log.v(TAG, "handleBatteryChanged - Level : " + level + "/" + scale
                + ", Status : " + status + ", battPlugged : " + battPlugged
                + ", battTemp : " + battTemp
                + ", batteryLevel : " + batteryLevel
                + ", isCharging : " + (battPlugged == BatteryManager.BATTERY_PLUGGED_USB
                || battPlugged == BatteryManager.BATTERY_PLUGGED_AC));

        // The battery intent is passed on unchanged to local receivers.
        EmojiLocalBroadcastManager.send(getContext(), intent);
    }

    /**
     * Reflects the last ACTION_HEADSET_PLUG broadcast seen while the action receiver was
     * registered.
     */
    boolean isHeadsetPlugged() {
        return headsetPlugged;
    }
}
