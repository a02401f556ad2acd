/*
 * Tracks which camera settings must be greyed out (dimmed) and tells listeners when that changes.
 * On each setting change, updateDim first restores the keys this key dimmed last time, then dims
 * keys again from the new value and remembers them in mSettingValuesDimMap. updateDimArray then
 * rebuilds mCurrentDimArray from the shared SettingValue dim counts. Queued value changes are
 * delivered to their SettingValue objects, and listeners hear only about keys whose state differs
 * from what they were last told (mNotifyDimArray). initialize applies the rules once for a fixed
 * set of keys from their stored values.
 */
package com.samsung.android.aremoji.camera.setting;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.util.RestrictionPolicyUtil;
import com.samsung.android.aremoji.common.Util;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DimController implements CameraSettings.CameraSettingChangedListener {

    private static final String TAG = "DimController";

    /**
     * Every listener passed to registerAllDimChangedListener is added to the list of every key, so
     * one listener hears about all keys.
     */
    private final Map<CameraSettings.Key, ArrayList<CameraSettings.DimChangedListener>> mDimChangedListenerMap =
            new EnumMap<>(CameraSettings.Key.class);
    /**
     * Dim state per key, indexed by Key ordinal and rebuilt in full by updateDimArray.
     */
    private boolean[] mCurrentDimArray = new boolean[CameraSettings.Key.values().length];
    /**
     * State last sent to listeners per key; notifyDimChanged compares it with mCurrentDimArray and
     * only calls listeners where the two differ.
     */
    private boolean[] mNotifyDimArray = new boolean[CameraSettings.Key.values().length];

    private CameraSettings mCameraSettings;
    private CameraContext mCameraContext;

    // key = key
    // value : dimmed-key list
    private ConcurrentHashMap<CameraSettings.Key, ArrayList<CameraSettings.Key>> mSettingValuesDimMap
            = new ConcurrentHashMap<>();

    /**
     * SettingValue objects shared with the caller; their dim count, saved value and override drive
     * everything this class decides.
     */
    private Map<CameraSettings.Key, CameraSettingsImpl.SettingValue> mSettingValueMap;
    /**
     * Keys listed here are marked dimmed in updateDimArray even when their dim count is zero.
     */
    private ArrayList<CameraSettings.Key> mShootingModeDimArrayList = new ArrayList<>();
    private ArrayList<CameraSettings.Key> mShootingModeSettingArrayList = new ArrayList<>();

    /**
     * Pending value changes, at most one per key, guarded by mSettingChangedNotificationLock and
     * emptied by notifySettingChanged.
     */
    private List<SettingChangedNotification> mSettingChangedNotificationList = new ArrayList<>();
    private final Object mSettingChangedNotificationLock = new Object();
    DimController(CameraContext context, CameraSettings cameraSettings,
            Map<CameraSettings.Key, CameraSettingsImpl.SettingValue> settingValueMap) {
        mCameraContext = context;
        mCameraSettings = cameraSettings;
        mSettingValueMap = settingValueMap;
    }

    /**
     * mNotifyDimArray is not reset, so after clear the next notifyDimChanged reports only keys
     * whose rebuilt state differs from what listeners last heard.
     */
    public synchronized void clear() {
        mSettingValuesDimMap.clear();
        synchronized (mSettingChangedNotificationLock) {
            mSettingChangedNotificationList.clear();
        }
        mDimChangedListenerMap.clear();
        mShootingModeDimArrayList.clear();
        mShootingModeSettingArrayList.clear();
        for (int i = 0; i < mCurrentDimArray.length; i++) {
            mCurrentDimArray[i] = false;
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int newValue) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + newValue + " - START");
        // updateDim must run first: it changes dim counts and queues value changes that the next
        // three steps read and deliver, and value changes go out before dim changes.
        updateDim(key, newValue, mCameraSettings.getCameraFacing());

        // The value to be dimmed can be changed by this value change
        updateDimArray();

        // notify settings changed
        notifySettingChanged();
        // notify dim state change
        notifyDimChanged();

        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + newValue + " - END");

    }

    /**
     * The caller's array is indexed by Key ordinal and should hold at least Key.values().length
     * entries.
     */
    void getDimArray(boolean[] dimArray) {
        if (dimArray.length < mCurrentDimArray.length) {
            Log.w(TAG, "getDimArray : array is too short");
        }

        System.arraycopy(mCurrentDimArray, 0, dimArray, 0, mCurrentDimArray.length);
    }

    /**
     * Of the keys listed below, only CALL_STATUS and STORAGE have dim rules in updateDim; the rest
     * just record an empty dim list.
     */
    void initialize() {
        TraceWrapper.traceBegin("initialize DimController");

        ArrayList<CameraSettings.Key> keyList = new ArrayList<>();
        keyList.add(CameraSettings.Key.BACK_TIMER);
        keyList.add(CameraSettings.Key.FRONT_TIMER);
        keyList.add(CameraSettings.Key.FOCUS_MODE);
        keyList.add(CameraSettings.Key.LOCATION_TAG);
        keyList.add(CameraSettings.Key.STORAGE);
        //call status
        keyList.add(CameraSettings.Key.CALL_STATUS);
        keyList.add(CameraSettings.Key.SHUTTER_SOUND);
        keyList.add(CameraSettings.Key.VOICE_CONTROL);
        //app shortcut
        keyList.add(CameraSettings.Key.APP_SHORTCUT);
        //sub-screen presentation
        keyList.add(CameraSettings.Key.SUB_SCREEN_PRESENTATION);

        for (CameraSettings.Key key : keyList) {
            // Each call first restores whatever this key dimmed earlier, so dims recorded for
            // these keys before are released before being worked out again.
            updateDim(key, mCameraSettings.getSettingValue(key), mCameraSettings.getCameraFacing());
        }
        TraceWrapper.traceEnd();
    }

    /**
     * Registering the same listener twice adds it twice per key, and it is then called twice.
     */
    void registerAllDimChangedListener(CameraSettings.DimChangedListener listener) {
        Log.v(TAG, "registerAllDimChangedListener : listener=" + listener);

        synchronized (mDimChangedListenerMap) {
            for (CameraSettings.Key key : CameraSettings.Key.values()) {
                ArrayList<CameraSettings.DimChangedListener> listenerArray = mDimChangedListenerMap.get(key);
                if (listenerArray != null) {
                    listenerArray.add(listener);
                } else {
                    listenerArray = new ArrayList<>();
                    listenerArray.add(listener);
                    mDimChangedListenerMap.put(key, listenerArray);
                }

                // The new listener gets the current state for every key at once, and that state is
                // recorded as notified so notifyDimChanged does not send it again.
                listener.onDimChanged(key, mCurrentDimArray[key.ordinal()]);
                mNotifyDimArray[key.ordinal()] = mCurrentDimArray[key.ordinal()];
            }
        }
    }

    /**
     * Removes one occurrence of the listener from each key's list; keys that never had a list are
     * logged and skipped.
     */
    void unregisterAllDimChangedListener(CameraSettings.DimChangedListener listener) {
        Log.v(TAG, "unregisterDimChangedListener : listener=" + listener);

        synchronized (mDimChangedListenerMap) {
            for (CameraSettings.Key key : CameraSettings.Key.values()) {
                ArrayList<CameraSettings.DimChangedListener> listenerArray = mDimChangedListenerMap.get(key);
                if (listenerArray == null) {
                    Log.w(TAG, "Could not find listener. return.");
                    continue;
                }

                listenerArray.remove(listener);
            }
        }
    }

    /**
     * One queued value change for a key.
     */
    private static class SettingChangedNotification {
        final CameraSettings.Key mKey;
        final int mValue;

        private SettingChangedNotification(CameraSettings.Key key, int value) {
            mKey = key;
            mValue = value;
        }
    }

    // register setting changed notification list
    private void addSettingChangedNotification(CameraSettings.Key key, int value) {
        // An earlier entry for the same key is dropped, so only the latest value is delivered:
        // with (STORAGE, 2) queued, adding (STORAGE, 0) leaves a single entry holding 0 at the end
        // of the list.
        synchronized (mSettingChangedNotificationLock) {
            for (int i = 0; i < mSettingChangedNotificationList.size(); i++) {
                if (mSettingChangedNotificationList.get(i).mKey.equals(key)) {
                    mSettingChangedNotificationList.remove(i);
                }
            }
            mSettingChangedNotificationList.add(
                    new SettingChangedNotification(key, value));
        }
    }

    private void notifyDimChanged() {
        if (Util.DEBUG) {
            StringBuilder key = new StringBuilder();
            for (CameraSettings.Key value : CameraSettings.Key.values()) {
                if (mNotifyDimArray[value.ordinal()] != mCurrentDimArray[value.ordinal()]) {
                    key.append(value.name().toLowerCase(Locale.US));
                    key.append("=");
                    key.append(mCurrentDimArray[value.ordinal()]);
                    key.append(", ");
                }
            }
            if (key.length() > 0) {
                Log.v(TAG, "notifyDimChanged : " + key);
            }
        }

        for (CameraSettings.Key key : CameraSettings.Key.values()) {
            // The lock is taken per key, so a registration can run between two keys of this loop.
            synchronized (mDimChangedListenerMap) {
                ArrayList<CameraSettings.DimChangedListener> listenerArray = mDimChangedListenerMap.get(key);
                if (mNotifyDimArray[key.ordinal()] == mCurrentDimArray[key.ordinal()]) {
                    continue;
                }
                if (listenerArray != null) {
                    for (CameraSettings.DimChangedListener listener : listenerArray) {
                        listener.onDimChanged(key, mCurrentDimArray[key.ordinal()]);
                    }
                }
                // The state is recorded as notified only after every listener for the key has been
                // called.
                mNotifyDimArray[key.ordinal()] = mCurrentDimArray[key.ordinal()];
            }
        }
    }

    private void notifySettingChanged() {
        // The lock is held while each queued value goes to SettingValue.notifyValue in queue
        // order, so new entries from other threads wait until the queue is emptied.
        synchronized (mSettingChangedNotificationLock) {
            if (mSettingChangedNotificationList.isEmpty()) {
                return;
            }

            if (Util.DEBUG) {
                StringBuilder key = new StringBuilder();
                for (int i = 0; i < mSettingChangedNotificationList.size(); i++) {
                    key.append(mSettingChangedNotificationList.get(i).mKey.name().toLowerCase(Locale.US));
                    key.append("=");
                    key.append(mSettingChangedNotificationList.get(i).mValue);
                    key.append(", ");
                }
                Log.v(TAG, "notifySettingChanged : key size=" + mSettingChangedNotificationList.size()
                        + ", " + key);
            }
            for (SettingChangedNotification notification : mSettingChangedNotificationList) {
                // Entries are only queued after a null check on mSettingValueMap, so the lookup
                // finds a SettingValue here.
                mSettingValueMap.get(notification.mKey).notifyValue(notification.mValue);
            }

            mSettingChangedNotificationList.clear();
        }
    }

    private void restoreDim(CameraSettings.Key key) {
        if (mSettingValueMap.get(key) != null) {
            Log.v(TAG, "restoreDim : " + key.name().toLowerCase() + ", dimCount=" + mSettingValueMap.get(key).mDimCount
                    + " - savedValue=" + mSettingValueMap.get(key).mSaved);

            // A notification is queued only when restoreValue reports true, and it carries the
            // restored mValue.
            if (mSettingValueMap.get(key).restoreValue()) {
                addSettingChangedNotification(key, mSettingValueMap.get(key).mValue);
            }
        }
    }

    private void restoreDim(ArrayList<CameraSettings.Key> keyList) {
        // Null when updateDim has never stored a list for this key.
        if (keyList == null) {
            return;
        }

        if (Util.DEBUG) {
            StringBuilder key = new StringBuilder();
            for (CameraSettings.Key value : keyList) {
                key.append(value.name().toLowerCase(Locale.US));
                key.append(", ");
            }
            if (key.length() > 0) {
                Log.v(TAG, "restoreDim : " + key);
            }
        }

        for (CameraSettings.Key key : keyList) {
            restoreDim(key);
        }
    }

    private void setDim(CameraSettings.Key key, boolean cameChange, boolean setDefault,
                        ArrayList<CameraSettings.Key> dimCountArrayList) {
        // With setDefault true the key is dimmed to its default value; with false, -1 is passed as
        // the override, and that -1 is also what gets queued if dimValue reports a change.
        setDim(key, cameChange,
                setDefault ? mCameraSettings.getDefaultValue(key) : -1,
                dimCountArrayList);
    }

    private void setDim(CameraSettings.Key key, boolean camChanged, int overrideValue,
                        ArrayList<CameraSettings.Key> dimCountArrayList) {
        if (mSettingValueMap.get(key) != null) {
            // Every caller shown passes true, so the current value is always copied into mSaved
            // and marked to be saved before it is dimmed.
            if (camChanged) {
                mSettingValueMap.get(key).mSaved = mSettingValueMap.get(key).mValue;
                mSettingValueMap.get(key).mNeedToSave = true;
            }
            if (mSettingValueMap.get(key).dimValue(overrideValue)) {
                addSettingChangedNotification(key, overrideValue);
            }
            // The key is recorded once, so restoring it later handles it a single time.
            if (!dimCountArrayList.contains(key)) {
                dimCountArrayList.add(key);
            }
            Log.v(TAG, "setDim : " + key.name() + " - savedValue=" + mSettingValueMap.get(key).mSaved
                    + ", overrideValue=" + mSettingValueMap.get(key).mOverridden);
        }
    }

    /**
     * Example: CALL_STATUS set to 1 dims SHUTTER_SOUND and VOICE_CONTROL and stores both as its
     * list; CALL_STATUS set to 0 later restores both and stores an empty list.
     */
    private void updateDim(CameraSettings.Key key, int value, int facing) {
        ArrayList<CameraSettings.Key> cameraRelatedDimKey = new ArrayList<>();

        // Restore current dim-key
        restoreDim(mSettingValuesDimMap.get(key));
        mSettingValuesDimMap.remove(key);
        switch (key) {
            case APP_SHORTCUT:
                break;
            case CALL_STATUS:
                if (value == 1) {
                    setDim(CameraSettings.Key.SHUTTER_SOUND, true, true, cameraRelatedDimKey);
                    setDim(CameraSettings.Key.VOICE_CONTROL, true, true, cameraRelatedDimKey);
                }
                break;
            case STORAGE:
                // STORAGE dims itself here, and its next change first restores that dim through
                // the stored list.
                if (Util.isKNOXMode() || RestrictionPolicyUtil.isSdCardWriteRestricted(mCameraContext.getContext())) {
                    setDim(CameraSettings.Key.STORAGE, true, false, cameraRelatedDimKey);
                }
                break;
            case KNOX_MODE:
                if (value == 1) {
                    setDim(CameraSettings.Key.VOICE_CONTROL, true, true, cameraRelatedDimKey);
                    setDim(CameraSettings.Key.STORAGE, true, true, cameraRelatedDimKey);
                }
                break;
            case SUB_SCREEN_PRESENTATION:
            default:
                break;
        }
        // An empty list is stored too, so the next change of this key has a list to restore.
        mSettingValuesDimMap.put(key, cameraRelatedDimKey);
    }

    /**
     * Rebuilt from scratch each time: every key is cleared, then keys with a dim count above zero
     * and the shooting-mode keys are set.
     */
    private void updateDimArray() {
        StringBuilder values = new StringBuilder();

        for (int i = 0; i < mCurrentDimArray.length; i++) {
            mCurrentDimArray[i] = false;
        }

        for (CameraSettingsImpl.SettingValue settingValue : mSettingValueMap.values()) {
            if (settingValue.mDimCount > 0) {
                if (Util.DEBUG) {
                    values.append(settingValue.mKey.name().toLowerCase(Locale.US));
                    values.append(", ");
                }

                // OR-ing with true just sets the entry; keys dimmed twice are still marked once.
                mCurrentDimArray[settingValue.mKey.ordinal()] |= true;
            }
        }
        for (CameraSettings.Key key : mShootingModeDimArrayList) {
            if (!mCurrentDimArray[key.ordinal()]) {
                if (Util.DEBUG) {
                    values.append(key.name().toLowerCase(Locale.US));
                    values.append(", ");
                }
                mCurrentDimArray[key.ordinal()] |= true;
            }
        }

        if (Util.DEBUG && values.length() > 0) {
            Log.v(TAG, "updateDimArray : mCurrentDimArray = " + values);
        }
    }

}
