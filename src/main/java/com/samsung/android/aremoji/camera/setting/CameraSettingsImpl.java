/*
 * Holds the camera's settings in memory and in shared preferences, and tells registered listeners
 * on the main thread when a value changes. Setters compare against the current value, optionally
 * save under the key's preference name, then post a message whose handler queues the change and
 * delivers it only when an engine is attached and its request queue is empty; otherwise the
 * engine's empty-queue callback delivers the backlog later. Four keys can carry a temporary
 * override that getters prefer over the stored value. Overrides are tracked per key in objects
 * gated by a latch, which the constructor opens from the background handler. So override calls
 * made before that runnable runs block for up to five seconds.
 */
package com.samsung.android.aremoji.camera.setting;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.aremoji.camera.Camera;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.util.ShortcutUtil;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.camera.feature.Feature;
import com.sec.android.app.TraceWrapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CameraSettingsImpl implements CameraSettings, Parcelable,
                                           Engine.RequestQueueEmptyListener {

  static final String TAG = "CameraSettings";

  private static final int MSG_NOTIFY_SETTING_CHANGED = 10;

  /**
   * Parcel support does not carry any state: writeToParcel writes nothing, and createFromParcel
   * ignores the parcel and returns the instance held in the static
   * Camera.mParcelableCameraSettings field.
   */
  public static final Creator<CameraSettingsImpl> CREATOR = new Creator<CameraSettingsImpl>() {
    @Override
    public CameraSettingsImpl createFromParcel(Parcel source) {
      return Camera.mParcelableCameraSettings;
    }

    @Override
    public CameraSettingsImpl[] newArray(int size) {
      return new CameraSettingsImpl[size];
    }
  };

  /**
   * Per-key override slot plus a one-shot gate that starts closed; overrideValue -1 means no
   * override, and every getter treats -1 that way.
   */
  private static class SettingValue {
    Key key;
    int overrideValue;
    CountDownLatch initLatch;
    boolean initialized;

    private SettingValue(Key key) {
      this.key = key;
      this.overrideValue = -1;
      this.initLatch = new CountDownLatch(1);
      this.initialized = false;
    }

    /**
     * Opening the latch before setting initialized means a waiter released by the latch and a
     * later caller checking the flag both pass.
     */
    private void countDown() {
      initLatch.countDown();
      initialized = true;
    }

    /**
     * The flag check skips the latch once it is open. A timeout or interrupt is only logged, so
     * the caller continues and may read or write the slot anyway.
     */
    private void awaitInitialization() {
      try {
        if (!initialized) {
          Log.v(TAG, "waitInitialization. " + key.name());
          if (!initLatch.await(5000, TimeUnit.MILLISECONDS)) {
            Log.w(TAG, "waitInitialization : wait timeout!");
          }
        }
      } catch (InterruptedException e) {
        Log.w(TAG, "Interrupted while waiting latch. " + key.name());
      }
    }

    static void countDownValue(SettingValue value) {
      value.countDown();
    }

    static void awaitValue(SettingValue value) {
      value.awaitInitialization();
    }
  }

  /**
   * Immutable key/value pair queued in pendingNotifyValues until listeners can be called.
   */
  private static class SettingNotifyValue {
    final Key key;
    final int value;

    private SettingNotifyValue(Key key, int value) {
      this.key = key;
      this.value = value;
    }
  }

  /**
   * Runs on the main looper, so every dispatch of a setting change happens on the UI thread
   * whichever thread called the setter. The weak reference lets the settings object be collected
   * while messages are still queued; such messages are then dropped.
   */
  private static class NotificationHandler extends Handler {

    private final WeakReference<CameraSettingsImpl> implRef;

    NotificationHandler(CameraSettingsImpl impl) {
      super(Looper.getMainLooper());
      implRef = new WeakReference<>(impl);
    }

    @Override
    public void handleMessage(Message msg) {
      final CameraSettingsImpl impl = implRef.get();
      if (impl == null) {
        return;
      }

      switch (msg.what) {
        case MSG_NOTIFY_SETTING_CHANGED:
          // arg1 carries the key's ordinal and arg2 the value, matching how sendNotification
          // builds the message.
          CameraSettingsImpl.notifyFromHandler(impl, Key.values()[msg.arg1], msg.arg2);
          break;
      }
    }
  }

  /**
   * Listeners told about every key. Registration skips duplicates, and access is synchronized on
   * the list itself.
   */
  private final List<CameraSettingChangedListener> cameraSettingChangedListeners = new ArrayList<>();
  /**
   * Per-key listener lists, created on first registration for that key. Unlike the global list,
   * the same listener can be added twice and is then called twice.
   */
  private final Map<Key, ArrayList<CameraSettingChangedListener>> keyChangedListeners
          = new EnumMap<>(Key.class);
  /**
   * Guards pendingNotifyValues and makes each dispatch pass atomic with respect to the others.
   */
  private final Object lock = new Object();
  private final Runnable initializeSettingsRunnable = this::markAllSettingsInitialized;
  private CameraContext cameraContext;
  private Engine engine;
  /**
   * One SettingValue for every Key, filled by the constructor before the initialize runnable is
   * posted, so get(key) never returns null afterwards.
   */
  private Map<Key, SettingValue> settingValues = new HashMap<>();
  private int cameraFacing;
  private int cameraIdValue;

  /**
   * Focus mode used when no override is set; 3 when continuous AF is supported, else 1, the same
   * rule getDefaultValue uses.
   */
  private int defaultFocusMode;

  /**
   * -1 until setModeCustomSetting is called; setting it saves nothing and notifies no one.
   */
  private int modeCustomSettingValue = -1;

  private int arEmojiModeValue;
  private int createModeValue;
  private int callStatusValue;

  private int knoxCameraValue;

  /**
   * Background id and type are kept separately for AR emoji modes 2 and 1, and the getters and
   * setters pick the field from getArEmojiMode().
   */
  private int backgroundIdForArEmojiMode2;
  private int backgroundIdForArEmojiMode1;
  private int stickerIdValue;
  private int stickerSoundMuteValue;

  private int backgroundTypeForArEmojiMode2;
  private int backgroundTypeForArEmojiMode1;

  private int subScreenPresentationValue;

  private int rearSelfieValue;

  private PreviewAnimationType previewAnimationType;

  private int backCameraFilterIdValue;
  private int frontCameraFilterIdValue;
  private int backCameraFilterIntensityValue;
  private int frontCameraFilterIntensityValue;

  /**
   * Changes waiting for delivery: kept while the engine is missing, busy or the activity is
   * destroyed, and cleared only after a full delivery pass.
   */
  private List<SettingNotifyValue> pendingNotifyValues = new ArrayList<>();

  private NotificationHandler notificationHandler;

  public CameraSettingsImpl(CameraContext cameraContext) {
    TraceWrapper.traceBegin("Create CameraSettings");

    // Starting values for the fields that are not read from preferences. They live only in memory,
    // so each new instance begins from them.
    this.arEmojiModeValue = 2;
    this.createModeValue = 0;
    this.callStatusValue = 0;
    this.defaultFocusMode = Feature.SUPPORT_CONTINUOUS_AF ? 3 : 1;
    this.cameraIdValue = -1;
    this.knoxCameraValue = 0;
    this.backgroundIdForArEmojiMode2 = 0;
    this.backgroundIdForArEmojiMode1 = 1;
    this.stickerIdValue = 0;
    this.stickerSoundMuteValue = 0;
    this.backgroundTypeForArEmojiMode2 = 0;
    this.backgroundTypeForArEmojiMode1 = 2;
    this.subScreenPresentationValue = 0;
    this.rearSelfieValue = 0;
    this.previewAnimationType = PreviewAnimationType.NONE;
    this.backCameraFilterIdValue = 0;
    this.frontCameraFilterIdValue = 0;
    this.backCameraFilterIntensityValue = 10;
    this.frontCameraFilterIntensityValue = 10;

    this.notificationHandler = new NotificationHandler(this);

    this.cameraContext = cameraContext;
    // Every slot must exist before the runnable is posted, since markAllSettingsInitialized
    // dereferences each one.
    for (Key key : Key.values()) {
      this.settingValues.put(key, new SettingValue(key));
    }

    // Posted at the front of the background queue so the override gates open as early as possible;
    // until then getSettingValueWhenReady blocks its caller.
    this.cameraContext.getBackgroundHandler().postAtFrontOfQueue(initializeSettingsRunnable);

    // Always 0 here, because getDefaultValue returns 0 for CAMERA_FACING.
    cameraFacing = getDefaultValue(Key.CAMERA_FACING);
    TraceWrapper.traceEnd();
  }

  private int getDefaultStorage() {
    // Reads the system-wide setting for default storage, falling back to 0 when it is absent.
    int value = Settings.System.getInt(cameraContext.getContext().getContentResolver(), "csc_pref_setup_storage_key", 0);
    Log.v(TAG, "getDefaultStorage: " + value);
    return value;
  }

  /**
   * Never blocks: before the gates open it reports -1 (no override), and afterwards the wait
   * inside getSettingValueWhenReady returns at once.
   */
  private int getOverriddenValue(Key key) {
    if (settingValues.containsKey(key) && Objects.requireNonNull(settingValues.get(key)).initialized) {
      return getSettingValueWhenReady(key).overrideValue;
    }

    return -1;
  }

  /**
   * Blocks up to five seconds for the background runnable; used by override and reset calls, whose
   * writes are not kept from being lost before initialization.
   */
  private SettingValue getSettingValueWhenReady(Key key) {
    SettingValue value = Objects.requireNonNull(settingValues.get(key));
    SettingValue.awaitValue(value);
    return settingValues.get(key);
  }

  /**
   * Main-thread end of sendNotification. The change is queued first so it is never dropped.
   * Delivery happens here only when context and engine are set, the activity is alive and the
   * engine has no queued requests. Otherwise the backlog waits for onEmpty.
   */
  private void dispatchSettingChanged(Key key, int value) {
    synchronized (lock) {
      pendingNotifyValues.add(new SettingNotifyValue(key, value));

      if (cameraContext == null || engine == null) {
        return;
      }

      if (cameraContext.getActivity().isDestroyed()) {
        Log.v(TAG, "handleNotification : ignore. Camera was destroyed");
        return;
      }

      // if engine is still working on requests, wait until all requests are handled.
      if (!engine.isRequestQueueEmpty()) {
        return;
      }
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < pendingNotifyValues.size(); i++) {
        builder.append(pendingNotifyValues.get(i).key.name()
                        .toLowerCase(Locale.US)).append("=").append(pendingNotifyValues.get(i).value).append(",");
      }
      Log.v(TAG, "handleNotification : key size=" + pendingNotifyValues.size() + ", " + builder);

      // For each queued change, global listeners are called before per-key listeners, and in queue
      // order. Listeners run while lock and the list monitor are held, so a listener that blocks
      // on another thread taking these locks could deadlock.
      for (SettingNotifyValue settingNotifyValue : pendingNotifyValues) {
        synchronized (cameraSettingChangedListeners) {
          for (CameraSettingChangedListener listener : cameraSettingChangedListeners) {
            listener.onCameraSettingChanged(settingNotifyValue.key, settingNotifyValue.value);
          }
        }
        synchronized (keyChangedListeners) {
          ArrayList<CameraSettingChangedListener> listeners = keyChangedListeners
                  .get(settingNotifyValue.key);
          if (listeners == null) {
            // Skips to the next queued change when no listener was ever registered for this key.
            continue;
          }
          for (CameraSettingChangedListener listener : listeners) {
            listener.onCameraSettingChanged(settingNotifyValue.key, settingNotifyValue.value);
          }
        }
      }
      pendingNotifyValues.clear();
    }
  }

  /**
   * Same delivery pass as dispatchSettingChanged, but it adds nothing and does not check the
   * engine queue, because it is called when the queue has just become empty. An empty backlog
   * returns at once. Unlike dispatchSettingChanged, it does not check for a null cameraContext.
   */
  private void dispatchPendingNotifications() {
    synchronized (lock) {
      if (cameraContext.getActivity().isDestroyed()) {
        Log.v(TAG, "handleNotifications : ignore. Camera was destroyed");
        return;
      }
      if (pendingNotifyValues.isEmpty()) {
        return;
      }

      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < pendingNotifyValues.size(); i++) {
        builder.append(pendingNotifyValues.get(i).key.name()
                        .toLowerCase(Locale.US)).append("=").append(pendingNotifyValues.get(i).value).append(",");
      }
      Log.v(TAG, "handleNotifications : key size=" + pendingNotifyValues.size() + ", " + builder);

      for (SettingNotifyValue settingNotifyValue : pendingNotifyValues) {
        synchronized (cameraSettingChangedListeners) {
          for (CameraSettingChangedListener listener : cameraSettingChangedListeners) {
            listener.onCameraSettingChanged(settingNotifyValue.key, settingNotifyValue.value);
          }
        }
        synchronized (keyChangedListeners) {
          ArrayList<CameraSettingChangedListener> listeners = keyChangedListeners
                  .get(settingNotifyValue.key);
          if (listeners == null) {
            continue;
          }
          for (CameraSettingChangedListener listener : listeners) {
            listener.onCameraSettingChanged(settingNotifyValue.key, settingNotifyValue.value);
          }
        }
      }
      pendingNotifyValues.clear();
    }
  }

  /**
   * A key with a null preference name is only notified, not saved. Notification is posted
   * asynchronously, so listeners never run inside the setter.
   */
  private void persistAndNotify(Key key, int value) {
    // Save to preference for persistent values
    if (key.getPreferenceKey() != null) {
      savePreference(key.getPreferenceKey(), value);
    }

    // Notify value change
    sendNotification(key, value);
  }

  /**
   * Background-thread runnable that opens every key's gate, releasing any thread blocked in
   * getSettingValueWhenReady.
   */
  private void markAllSettingsInitialized() {
    Log.v(TAG, "initialization for setting key - START");

    for (Key key : Key.values()) {
      SettingValue.countDownValue(Objects.requireNonNull(settingValues.get(key)));
    }

    Log.v(TAG, "initialization for setting key - END");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  @Override
  public void clear() {
    Log.v(TAG, "clear");
    // Requires setEngine to have been called; otherwise engine is null here.
    engine.unregisterRequestQueueEmptyListener(this);
  }

  @Override
  public int getAppShortcut() {
    // Answered from the enabled state of the shortcut component, not from a stored preference.
    if (ShortcutUtil.isShortcutComponentEnabled(cameraContext.getContext())) {
      return APP_SHORTCUT_ON;
    }
    return APP_SHORTCUT_OFF;
  }

  @Override
  public int getArEmojiMode() {
    // An override wins over arEmojiModeValue; for example, after overrideArEmojiMode(1), this
    // returns 1 even if arEmojiModeValue is 2.
    if (getOverriddenValue(Key.AR_EMOJI_MODE) != -1) {
      return getOverriddenValue(Key.AR_EMOJI_MODE);
    }
    return arEmojiModeValue;
  }

  @Override
  public int getBackCameraFilterId() {
    return backCameraFilterIdValue;
  }

  @Override
  public int getBackCameraFilterIntensity() {
    return backCameraFilterIntensityValue;
  }

  @Override
  public int getBackPreviewRatio() {
    // Override first, then the saved preference, then the default 3.
    if (getOverriddenValue(Key.BACK_PREVIEW_RATIO) != -1) {
      return getOverriddenValue(Key.BACK_PREVIEW_RATIO);
    }
    return loadPreference(Key.BACK_PREVIEW_RATIO.getPreferenceKey(),
            getDefaultValue(Key.BACK_PREVIEW_RATIO));
  }

  @Override
  public int getBackTimer() {
    return loadPreference(Key.BACK_TIMER.getPreferenceKey(),
            getDefaultValue(Key.BACK_TIMER));
  }

  @Override
  public int getBackgroundType() {
    // Only modes 2 and 1 have a background type; any other effective mode yields 0.
    if (getArEmojiMode() == 2) {
      return backgroundTypeForArEmojiMode2;
    } else if (getArEmojiMode() == 1) {
      return backgroundTypeForArEmojiMode1;
    }
    return 0;
  }

  @Override
  public int getCallStatus() {
    return callStatusValue;
  }

  @Override
  public int getCameraFacing() {
    return cameraFacing;
  }

  @Override
  public int getCameraId() {
    return cameraIdValue;
  }

  @Override
  public int getCaptureAndViewMode() {
    return loadPreference(Key.CAPTURE_AND_VIEW_MODE.getPreferenceKey(),
            getDefaultValue(Key.CAPTURE_AND_VIEW_MODE));
  }

  @Override
  public int getCreateMode() {
    return createModeValue;
  }

  /**
   * Mirror and play modes always start on the back camera. Other modes start on the front camera
   * unless the device has an under-display camera and is on its main screen, or rear selfie is on.
   */
  @Override
  public int getDefaultModeFacing(int mode) {
    final int defaultFacing = CAMERA_FACING_FRONT;

    switch (mode) {
      case MODE_MIRROR:
      case MODE_PLAY:
        return CAMERA_FACING_BACK;
      default:
        if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA
                && FoldUtil.isMainLcd(cameraContext.getContext())) {
          return CAMERA_FACING_BACK;
        }
        if (rearSelfieValue == REAR_SELFIE_ON) {
          return CAMERA_FACING_BACK;
        }
        return defaultFacing;
    }
  }

  @Override
  public int getDefaultValue(Key key) {
    // Value used when a preference is missing. STORAGE is read from the system setting on every
    // call. Keys without a case here, such as CAMERA_ID, SWITCH_CAMERA or the filter keys, throw
    // UnsupportedOperationException.
    switch (key) {
      case CREATE_MODE:
      case BACK_TIMER:
      case FRONT_TIMER:
      case CALL_STATUS:
      case CAMERA_FACING:
        return 0;
      case FOCUS_MODE:
        return Feature.SUPPORT_CONTINUOUS_AF ? 3 : 1;
      case KNOX_MODE:
      case LOCATION_TAG:
        return 0;
      case MODE_CUSTOM_SETTING:
        return -1;
      case SHUTTER_SOUND:
        return 1;
      case STICKER:
      case STICKER_SOUND_MUTE:
      case BACKGROUND_OPTION:
        return 0;
      case STORAGE:
        return getDefaultStorage();
      case VOICE_CONTROL:
      case APP_SHORTCUT:
        return 0;
      case VOLUME_KEY_AS:
        return 1;
      case BACK_PREVIEW_RATIO:
      case FRONT_PREVIEW_RATIO:
        return 3;
      case AR_EMOJI_MODE:
        return 2;
      case SUB_SCREEN_PRESENTATION:
      case CAPTURE_AND_VIEW_MODE:
      case REAR_SELFIE:
        return 0;
      default:
        Log.e(TAG, "getDefaultValue : " + key.name() + " is invalid!");
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public int getFilterId() {
    // Facing value 1 selects the back-camera values and anything else selects the front ones;
    // getFilterIntensity, getPreviewRatio and getTimer use the same rule.
    if (getCameraFacing() == 1) {
      return getBackCameraFilterId();
    }
    return getFrontCameraFilterId();
  }

  @Override
  public int getFilterIntensity() {
    if (getCameraFacing() == 1) {
      return backCameraFilterIntensityValue;
    }
    return frontCameraFilterIntensityValue;
  }

  @Override
  public int getFocusMode() {
    if (getOverriddenValue(Key.FOCUS_MODE) != -1) {
      return getOverriddenValue(Key.FOCUS_MODE);
    }
    return defaultFocusMode;
  }

  @Override
  public int getFrontCameraFilterId() {
    return frontCameraFilterIdValue;
  }

  @Override
  public int getFrontCameraFilterIntensity() {
    return frontCameraFilterIntensityValue;
  }

  @Override
  public int getFrontPreviewRatio() {
    if (getOverriddenValue(Key.FRONT_PREVIEW_RATIO) != -1) {
      return getOverriddenValue(Key.FRONT_PREVIEW_RATIO);
    }
    return loadPreference(Key.FRONT_PREVIEW_RATIO.getPreferenceKey(),
            getDefaultValue(Key.FRONT_PREVIEW_RATIO));
  }

  @Override
  public int getFrontTimer() {
    return loadPreference(Key.FRONT_TIMER.getPreferenceKey(),
            getDefaultValue(Key.FRONT_TIMER));
  }

  @Override
  public int getKnoxCamera() {
    return knoxCameraValue;
  }

  @Override
  public int getLocationTag() {
    return loadPreference(Key.LOCATION_TAG.getPreferenceKey(),
            getDefaultValue(Key.LOCATION_TAG));
  }

  @Override
  public int getModeCustomSetting() {
    return modeCustomSettingValue;
  }

  @Override
  public PreviewAnimationType getPreviewAnimationType() {
    return previewAnimationType;
  }

  @Override
  public int getPreviewRatio() {
    if (getCameraFacing() == 1) {
      return getBackPreviewRatio();
    }
    return getFrontPreviewRatio();
  }

  @Override
  public int getRearSelfie() {
    return rearSelfieValue;
  }

  @Override
  public int getSelectedBackgroundId() {
    if (getArEmojiMode() == 2) {
      return backgroundIdForArEmojiMode2;
    } else if (getArEmojiMode() == 1) {
      return backgroundIdForArEmojiMode1;
    }
    return 0;
  }

  @Override
  public int getSettingValue(Key key) {
    // Routes each key to its getter, so overrides and preference lookups apply. CAMERA_ID and
    // SWITCH_CAMERA both answer with the camera id.
    switch (key) {
      case CREATE_MODE:
        return getCreateMode();
      case BACK_TIMER:
        return getBackTimer();
      case FRONT_TIMER:
        return getFrontTimer();
      case CALL_STATUS:
        return getCallStatus();
      case CAMERA_FACING:
        return getCameraFacing();
      case FOCUS_MODE:
        return getFocusMode();
      case KNOX_MODE:
        return getKnoxCamera();
      case LOCATION_TAG:
        return getLocationTag();
      case MODE_CUSTOM_SETTING:
        return getModeCustomSetting();
      case SHUTTER_SOUND:
        return getShutterSound();
      case STICKER:
        return getStickerId();
      case STICKER_SOUND_MUTE:
        return getStickerSoundMute();
      case BACKGROUND_OPTION:
        return getBackgroundType();
      case STORAGE:
        return getStorage();
      case VOICE_CONTROL:
        return getVoiceControl();
      case APP_SHORTCUT:
        return getAppShortcut();
      case VOLUME_KEY_AS:
        return getVolumeKeyAs();
      case BACK_PREVIEW_RATIO:
        return getBackPreviewRatio();
      case FRONT_PREVIEW_RATIO:
        return getFrontPreviewRatio();
      case AR_EMOJI_MODE:
        return getArEmojiMode();
      case SUB_SCREEN_PRESENTATION:
        return getSubScreenPresentationSetting();
      case CAPTURE_AND_VIEW_MODE:
        return getCaptureAndViewMode();
      case REAR_SELFIE:
        return getRearSelfie();
      case CAMERA_ID:
      case SWITCH_CAMERA:
        return getCameraId();
      case FILTER_BACK:
        return getBackCameraFilterId();
      case FILTER_FRONT:
        return getFrontCameraFilterId();
      case FILTER_BACK_INTENSITY:
        return getBackCameraFilterIntensity();
      case FILTER_FRONT_INTENSITY:
        return getFrontCameraFilterIntensity();
      default:
        Log.e(TAG, "getSettingValue : Invalid key - " + key.name());
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public int getShutterSound() {
    return loadPreference(Key.SHUTTER_SOUND.getPreferenceKey(),
            getDefaultValue(Key.SHUTTER_SOUND));
  }

  @Override
  public int getStickerId() {
    return stickerIdValue;
  }

  @Override
  public int getStickerSoundMute() {
    return stickerSoundMuteValue;
  }

  @Override
  public int getStorage() {
    return loadPreference(Key.STORAGE.getPreferenceKey(),
            getDefaultValue(Key.STORAGE));
  }

  @Override
  public int getSubScreenPresentationSetting() {
    return subScreenPresentationValue;
  }

  @Override
  public int getTimer() {
    if (getCameraFacing() == 1) {
      return getBackTimer();
    }
    return getFrontTimer();
  }

  @Override
  public int getVoiceControl() {
    return loadPreference(Key.VOICE_CONTROL.getPreferenceKey(),
            getDefaultValue(Key.VOICE_CONTROL));
  }

  @Override
  public int getVolumeKeyAs() {
    return loadPreference(Key.VOLUME_KEY_AS.getPreferenceKey(),
            getDefaultValue(Key.VOLUME_KEY_AS));
  }

  @Override
  public boolean isCharacterDownloadable(int characterIndex) {
    // True only for indexes 2 to 99 inclusive; for example, 1 and 100 both give false.
    return (characterIndex > 1 && characterIndex < 100);
  }

  @Override
  public boolean isKnoxCamera() {
    return getKnoxCamera() == 1;
  }

  @Override
  public boolean isNotificationExist() {
    // Reports whether a change message is still waiting in the handler; entries already moved to
    // pendingNotifyValues are not counted.
    return notificationHandler.hasMessages(MSG_NOTIFY_SETTING_CHANGED);
  }

  @Override
  public void onEmpty() {
    dispatchPendingNotifications();
  }

  @Override
  public void overrideArEmojiMode(int override) {
    // Override setters only write the slot. They neither save nor notify, so listeners learn of
    // the new effective value only from a later change.
    getSettingValueWhenReady(Key.AR_EMOJI_MODE).overrideValue = override;
  }

  @Override
  public void overrideBackPreviewRatio(int override) {
    getSettingValueWhenReady(Key.BACK_PREVIEW_RATIO).overrideValue = override;
  }

  @Override
  public void overrideFocusMode(int override) {
    getSettingValueWhenReady(Key.FOCUS_MODE).overrideValue = override;
  }

  @Override
  public void overrideFrontPreviewRatio(int override) {
    getSettingValueWhenReady(Key.FRONT_PREVIEW_RATIO).overrideValue = override;
  }

  /**
   * A listener already in the list is not added again.
   */
  @Override
  public void registerAllCameraSettingsChangedListener(CameraSettingChangedListener listener) {
    synchronized (cameraSettingChangedListeners) {
      if (!cameraSettingChangedListeners.contains(listener)) {
        cameraSettingChangedListeners.add(listener);
      }
    }
  }

  @Override
  public void registerCameraSettingChangedListener(Key key,
          CameraSettingChangedListener listener) {
    synchronized (keyChangedListeners) {
      ArrayList<CameraSettingChangedListener> listeners = keyChangedListeners.get(key);
      if (listeners != null) {
        listeners.add(listener);
      } else {
        ArrayList<CameraSettingChangedListener> newListeners = new ArrayList<>();
        newListeners.add(listener);
        keyChangedListeners.put(key, newListeners);
      }
      // The new listener immediately receives the current effective value, synchronously and on
      // the caller's thread, while the per-key lock is held.
      listener.onCameraSettingChanged(key, getSettingValue(key));
    }
  }

  @Override
  public void resetOverriddenArEmojiMode() {
    Key key = Key.AR_EMOJI_MODE;
    getSettingValueWhenReady(key).overrideValue = -1;
    sendNotification(key, getArEmojiMode());
  }

  @Override
  public void resetOverriddenBackPreviewRatio() {
    getSettingValueWhenReady(Key.BACK_PREVIEW_RATIO).overrideValue = -1;
  }

  @Override
  public void resetOverriddenFocusMode() {
    getSettingValueWhenReady(Key.FOCUS_MODE).overrideValue = -1;
  }

  @Override
  public void resetOverriddenFrontPreviewRatio() {
    getSettingValueWhenReady(Key.FRONT_PREVIEW_RATIO).overrideValue = -1;
  }

  @Override
  public void setAppShortcut(int appShortcut) {
    // Nothing is saved or notified when the component state already matches. The method only
    // records the preference and notifies; it does not change the component here.
    if (getAppShortcut() == appShortcut) {
      return;
    }
    Log.v(TAG, "setAppShortcut : " + appShortcut);
    persistAndNotify(Key.APP_SHORTCUT, appShortcut);
  }

  @Override
  public void setArEmojiMode(int arEmojiMode) {
    // Compared with the stored value, not the effective one. The mode is notified but not passed
    // to persistAndNotify, so it is not saved.
    if (arEmojiModeValue == arEmojiMode) {
      return;
    }
    Log.d(TAG, "setArEmojiMode : " + arEmojiMode);

    arEmojiModeValue = arEmojiMode;

    sendNotification(Key.AR_EMOJI_MODE, arEmojiMode);
  }

  @Override
  public void setBackCameraFilterId(int filterId) {
    if (backCameraFilterIdValue == filterId) {
      return;
    }
    backCameraFilterIdValue = filterId;
    Log.d(TAG, "setBackCameraFilterId = " + backCameraFilterIdValue);
    persistAndNotify(Key.FILTER_BACK, filterId);
  }

  @Override
  public void setBackCameraFilterIntensity(final int value) {
    if (backCameraFilterIntensityValue == value) {
      return;
    }
    backCameraFilterIntensityValue = value;
    persistAndNotify(Key.FILTER_BACK_INTENSITY, value);
  }

  @Override
  public void setBackPreviewRatio(int newRatio) {
    // Compared with the effective ratio, override included: if an override already equals
    // newRatio, nothing is saved and no notification is sent.
    if (getBackPreviewRatio() == newRatio) {
      return;
    }
    Log.v(TAG, "setBackPreviewRatio " + newRatio);
    persistAndNotify(Key.BACK_PREVIEW_RATIO, newRatio);
  }

  @Override
  public void setBackTimer(int newTimer) {
    if (getBackTimer() == newTimer) {
      return;
    }
    Log.v(TAG, "setBackTimer : " + newTimer);
    persistAndNotify(Key.BACK_TIMER, newTimer);
  }

  @Override
  public void setBackgroundId(int backgroundId) {
    // Stored only for the current mode (2 or 1) and only in memory. No listener is notified, and
    // other modes ignore the call.
    if (getArEmojiMode() == 2) {
      if (backgroundIdForArEmojiMode2 == backgroundId) {
        return;
      }
      backgroundIdForArEmojiMode2 = backgroundId;
    } else if (getArEmojiMode() == 1) {
      if (backgroundIdForArEmojiMode1 == backgroundId) {
        return;
      }
      backgroundIdForArEmojiMode1 = backgroundId;
    }
  }

  @Override
  public void setBackgroundType(int backgroundType) {

    // Always notifies for modes 2 and 1, even if the type did not change; other modes leave both
    // fields unchanged.
    if (getArEmojiMode() == 2) {
      backgroundTypeForArEmojiMode2 = backgroundType;
      sendNotification(Key.BACKGROUND_OPTION, backgroundType);
    } else if (getArEmojiMode() == 1) {
      backgroundTypeForArEmojiMode1 = backgroundType;
      sendNotification(Key.BACKGROUND_OPTION, backgroundType);
    }
  }

  @Override
  public void setCallStatus(int callStatus) {
    if (getCallStatus() == callStatus) {
      return;
    }
    callStatusValue = callStatus;
    persistAndNotify(Key.CALL_STATUS, callStatus);
  }

  @Override
  public void setCameraId(int cameraId) {
    // Negative ids are rejected before any state changes.
    if (cameraId < 0) {
      Log.e(TAG, "wrong camera id, so return setCameraId");
      return;
    }
    if (cameraIdValue != cameraId) {
      Log.v(TAG, "setCameraId : " + cameraId);
      this.cameraIdValue = cameraId;
      persistAndNotify(Key.CAMERA_ID, cameraId);
    }
    // Runs even when the id is unchanged, so facing follows the engine's answer for this id.
    // Without force it notifies only when the facing actually changed. Requires engine to be set.
    setCameraFacingInternal(engine.getCameraFacing(cameraId), false);
  }

  @Override
  public void setCaptureAndViewMode(int captureAndViewMode) {
    if (getCaptureAndViewMode() == captureAndViewMode) {
      return;
    }
    Log.d(TAG, "setCaptureAndViewMode : " + captureAndViewMode);
    persistAndNotify(Key.CAPTURE_AND_VIEW_MODE,
            captureAndViewMode);
  }

  @Override
  public void setCreateMode(int mode) {
    if (createModeValue == mode) {
      return;
    }
    createModeValue = mode;
    persistAndNotify(Key.CREATE_MODE, mode);
  }

  @Override
  public void setEngine(Engine engine) {
    // Registering here is what allows onEmpty to flush deferred notifications; clear undoes it.
    this.engine = engine;
    this.engine.registerRequestQueueEmptyListener(this);
  }

  @Override
  public void setFocusMode(int focusMode) {

    // The comparison uses the effective mode, so with an override equal to focusMode nothing is
    // stored. For example, with the override at 1 and the default at 3, setFocusMode(1) skips the
    // update. The reset that follows then makes getFocusMode return 3.
    if (getFocusMode() != focusMode) {
      Log.v(TAG, "setFocusMode " + focusMode);
      this.defaultFocusMode = focusMode;
      persistAndNotify(Key.FOCUS_MODE, focusMode);
    }

    // Always clears the focus override, so an explicit set takes precedence over a temporary
    // override.
    resetOverriddenFocusMode();
  }

  @Override
  public void setFrontCameraFilterId(int filterId) {
    if (frontCameraFilterIdValue == filterId) {
      return;
    }
    frontCameraFilterIdValue = filterId;
    Log.d(TAG, "setFrontCameraFilterId = " + frontCameraFilterIdValue);
    persistAndNotify(Key.FILTER_FRONT, filterId);
  }

  @Override
  public void setFrontCameraFilterIntensity(final int value) {
    if (frontCameraFilterIntensityValue == value) {
      return;
    }
    frontCameraFilterIntensityValue = value;
    persistAndNotify(Key.FILTER_FRONT_INTENSITY, value);
  }

  @Override
  public void setFrontPreviewRatio(int newRatio) {
    if (getFrontPreviewRatio() == newRatio) {
      return;
    }
    Log.v(TAG, "setFrontPreviewRatio " + newRatio);
    persistAndNotify(Key.FRONT_PREVIEW_RATIO, newRatio);
  }

  @Override
  public void setFrontTimer(int newTimer) {
    if (getFrontTimer() == newTimer) {
      return;
    }
    Log.v(TAG, "setFrontTimer : " + newTimer);
    persistAndNotify(Key.FRONT_TIMER, newTimer);
  }

  @Override
  public void setKnoxCamera(int knoxMode) {
    if (knoxCameraValue == knoxMode) {
      return;
    }
    knoxCameraValue = knoxMode;
    Log.v(TAG, "setKnoxCamera " + knoxMode);
    persistAndNotify(Key.KNOX_MODE, knoxMode);
  }

  @Override
  public void setLocationTag(int newLocation) {
    if (getLocationTag() == newLocation) {
      return;
    }
    Log.v(TAG, "setLocationTag : " + newLocation);
    persistAndNotify(Key.LOCATION_TAG, newLocation);
  }

  @Override
  public void setModeCustomSetting(int value) {
    this.modeCustomSettingValue = value;
  }

  @Override
  public void setPreviewAnimationType(PreviewAnimationType type) {
    previewAnimationType = type;
  }

  @Override
  public void setRearSelfie(int rearSelfie) {
    if (rearSelfieValue == rearSelfie) {
      return;
    }
    Log.v(TAG, "setRearSelfie : " + rearSelfie);
    rearSelfieValue = rearSelfie;
    // Notified but not passed to persistAndNotify, so it lasts only for this instance.
    sendNotification(Key.REAR_SELFIE, rearSelfie);
  }

  @Override
  public void setSettingValue(Key key, int value) {
    // Keys without a case throw UnsupportedOperationException. These include CREATE_MODE,
    // CAMERA_FACING, BACKGROUND_OPTION, SWITCH_CAMERA and the filter keys, even though
    // getSettingValue accepts them.
    switch (key) {
      case BACK_TIMER:
        setBackTimer(value);
        break;
      case FRONT_TIMER:
        setFrontTimer(value);
        break;
      case CALL_STATUS:
        setCallStatus(value);
        break;
      case FOCUS_MODE:
        setFocusMode(value);
        break;
      case KNOX_MODE:
        setKnoxCamera(value);
        break;
      case LOCATION_TAG:
        setLocationTag(value);
        break;
      case MODE_CUSTOM_SETTING:
        setModeCustomSetting(value);
        break;
      case SHUTTER_SOUND:
        setShutterSound(value);
        break;
      case STICKER:
        setStickerId(value);
        break;
      case STICKER_SOUND_MUTE:
        setStickerSoundMute(value);
        break;
      case STORAGE:
        setStorage(value);
        break;
      case VOICE_CONTROL:
        setVoiceControl(value);
        break;
      case APP_SHORTCUT:
        setAppShortcut(value);
        break;
      case VOLUME_KEY_AS:
        setVolumeKeyAs(value);
        break;
      case AR_EMOJI_MODE:
        setArEmojiMode(value);
        break;
      case SUB_SCREEN_PRESENTATION:
        setSubScreenPresentationSetting(value);
        break;
      case CAPTURE_AND_VIEW_MODE:
        setCaptureAndViewMode(value);
        break;
      case REAR_SELFIE:
        setRearSelfie(value);
        break;
      case CAMERA_ID:
        setCameraId(value);
        break;
      default:
        Log.e(TAG, "setSettingValue : Invalid key - " + key.name());
        throw new UnsupportedOperationException();
    }
  }

  @Override
  public void setShutterSound(int soundOnOff) {
    if (getShutterSound() == soundOnOff) {
      return;
    }
    Log.v(TAG, "setShutterSound " + soundOnOff);
    persistAndNotify(Key.SHUTTER_SOUND, soundOnOff);
  }

  @Override
  public void setStickerId(int stickerId) {
    if (stickerIdValue == stickerId) {
      return;
    }
    Log.d(TAG, "setStickerId : " + stickerId);
    stickerIdValue = stickerId;
    // Sticker id and mute state stay in memory only; listeners are notified but nothing is saved.
    sendNotification(Key.STICKER, stickerId);
  }

  @Override
  public void setStickerSoundMute(int value) {
    if (stickerSoundMuteValue == value) {
      return;
    }
    Log.d(TAG, "setStickerSoundMute : " + value);
    stickerSoundMuteValue = value;
    sendNotification(Key.STICKER_SOUND_MUTE, value);
  }

  @Override
  public void setStorage(int newMedia) {
    if (getStorage() == newMedia) {
      return;
    }
    Log.v(TAG, "setStorage : " + newMedia);
    persistAndNotify(Key.STORAGE, newMedia);
  }

  @Override
  public void setSubScreenPresentationSetting(int mode) {
    if (subScreenPresentationValue == mode) {
      return;
    }
    Log.v(TAG, "setSubScreenPresentationSetting : " + mode);

    subScreenPresentationValue = mode;
    sendNotification(Key.SUB_SCREEN_PRESENTATION, mode);
  }

  @Override
  public void setVoiceControl(int value) {
    if (getVoiceControl() == value) {
      return;
    }
    Log.v(TAG, "setVoiceControl : " + value);
    persistAndNotify(Key.VOICE_CONTROL, value);
  }

  @Override
  public void setVolumeKeyAs(int newValue) {
    if (getVolumeKeyAs() == newValue) {
      return;
    }
    Log.v(TAG, "setVolumeKeyAs " + newValue);
    persistAndNotify(Key.VOLUME_KEY_AS, newValue);
  }

  @Override
  public void unregisterAllCameraSettingsChangedListener(
          CameraSettingChangedListener listener) {
    synchronized (cameraSettingChangedListeners) {
      cameraSettingChangedListeners.remove(listener);
    }
  }

  @Override
  public void unregisterCameraSettingChangedListener(Key key,
          CameraSettingChangedListener listener) {
    synchronized (keyChangedListeners) {
      // Removes only the first matching entry, so a listener registered twice for a key stays
      // registered once.
      ArrayList<CameraSettingChangedListener> listeners = keyChangedListeners.get(key);
      if (listeners == null) {
        Log.w(TAG, "Could not find listener. return.");
      } else {
        listeners.remove(listener);
      }
    }
  }

  @Override
  public void updateCameraFacing() {
    int currentCameraId = getCameraId();
    int cameraFacing = engine.getCameraFacing(currentCameraId);
    // force is true exactly when the engine reports a facing different from the stored one.
    setCameraFacingInternal(cameraFacing, cameraFacing != getCameraFacing());
  }

  private void setCameraFacingInternal(int cameraFacing, boolean force) {
    // Only 0 and 1 are accepted; any other value, such as -1 for an unknown id, is logged and
    // ignored.
    if (cameraFacing != 1 && cameraFacing != 0) {
      Log.e(TAG, "setCameraFacing - wrong camera facing : " + cameraFacing);
      return;
    }
    // force lets a caller notify even when the facing is unchanged.
    if (this.cameraFacing == cameraFacing && !force) {
      return;
    }
    Log.v(TAG, "setCameraFacing : " + cameraFacing);
    this.cameraFacing = cameraFacing;
    persistAndNotify(Key.CAMERA_FACING, cameraFacing);
  }

  /**
   * Static bridge so the handler, which holds only a weak reference, can reach the private
   * dispatcher.
   */
  static void notifyFromHandler(CameraSettingsImpl impl, Key key, int value) {
    impl.dispatchSettingChanged(key, value);
  }

  private void savePreference(String key, int value) {
    SharedPreferencesHelper.savePreferences(cameraContext.getContext(), key, value);
  }

  private int loadPreference(String key, int defValue) {
    return SharedPreferencesHelper.loadPreferences(cameraContext.getContext(), key, defValue);
  }

  /**
   * Packs the key's ordinal and value into the message's int arguments. Delivery therefore always
   * happens later on the main looper, even when called on the main thread.
   */
  void sendNotification(Key key, int value) {
    notificationHandler.sendMessage(
            Message.obtain(notificationHandler, MSG_NOTIFY_SETTING_CHANGED, key.ordinal(), value));
  }
}
