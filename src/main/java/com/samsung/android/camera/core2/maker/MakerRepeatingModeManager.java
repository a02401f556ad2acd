/*
 * Tracks which repeating camera output modes are active and how often each repeats relative to the
 * others. Each RepeatingMode owns a priority queue of RepeatingKey entries, and the head of each
 * queue holds the highest frame rate ratio. enableRepeatingKey adds or removes keys and reports
 * whether the change matters, measured against the rate saved by backUpCurMaxRepeatingFrameRate.
 * calculateRepeatingCount turns each active head ratio into reduced counts stored on the
 * RepeatingMode constants. getRepeatingCount reads those counts back after isRepeatingModeEnabled
 * applies the rules linking the preview surface and the two main preview callback modes.
 */
package com.samsung.android.camera.core2.maker;

import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;

public class MakerRepeatingModeManager {
    /**
     * One shared key instance per mode; because a key's frame rate is mutable and these constants
     * are reused, reset restores each queued key to RATIO_MAX_PREVIEW_FPS.
     */
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_SURFACE = new RepeatingKey("PREVIEW_SURFACE", RepeatingMode.PREVIEW_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_EXTRA_SURFACE = new RepeatingKey("PREVIEW_EXTRA_SURFACE", RepeatingMode.PREVIEW_EXTRA_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_MAIN_PREVIEW_CALLBACK = new RepeatingKey("MAIN_PREVIEW_CALLBACK", RepeatingMode.MAIN_PREVIEW_CALLBACK);
    protected static final RepeatingKey REPEATING_KEY_MAIN_PREVIEW_CALLBACK_ONLY = new RepeatingKey("MAIN_PREVIEW_CALLBACK_ONLY", RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY);
    protected static final RepeatingKey REPEATING_KEY_SUB_PREVIEW_CALLBACK = new RepeatingKey("SUB_PREVIEW_CALLBACK", RepeatingMode.SUB_PREVIEW_CALLBACK);
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_DEPTH = new RepeatingKey("PREVIEW_DEPTH", RepeatingMode.PREVIEW_DEPTH);
    protected static final RepeatingKey REPEATING_KEY_PREVIEW_AR_CORE = new RepeatingKey("PREVIEW_AR_CORE", RepeatingMode.PREVIEW_AR_CORE);
    protected static final RepeatingKey REPEATING_KEY_FIRST_RECORD_SURFACE = new RepeatingKey("FIRST_RECORD_SURFACE", RepeatingMode.FIRST_RECORD_SURFACE);
    protected static final RepeatingKey REPEATING_KEY_SECOND_RECORD_SURFACE = new RepeatingKey("SECOND_RECORD_SURFACE", RepeatingMode.SECOND_RECORD_SURFACE);

    /**
     * One queue per mode, filled for every constant in the constructor, so get never returns null
     * here; an empty queue means the mode is inactive.
     */
    private final Map<RepeatingMode, PriorityQueue<RepeatingKey>> mActivatedRepeatingModeMap = new EnumMap<>(RepeatingMode.class);
    private final CLog.Tag MAKER_REPEATING_MODE_MANAGER_TAG;
    /**
     * Head frame rate last recorded by backUpCurMaxRepeatingFrameRate, or RATIO_NONE;
     * setRepeatingKey compares against it to decide whether the mode's top rate changed.
     */
    private FrameRate mCurrentMaxRepeatingFrameRate = FrameRate.RATIO_NONE;

    public MakerRepeatingModeManager(CLog.Tag tag) {
        MAKER_REPEATING_MODE_MANAGER_TAG = tag;
        for (RepeatingMode mode : RepeatingMode.values()) {
            mActivatedRepeatingModeMap.put(mode, new PriorityQueue<>());
        }
    }

    /**
     * Adds or removes the key and returns whether the mode's top rate now differs from the
     * backed-up value. On removal this is true when the queue becomes empty or the new head's rate
     * is not equal to the backed-up rate; on add the answer comes from compareFrameRate against
     * the added key's rate. The caller has already confirmed the key is or is not queued.
     */
    private synchronized boolean setRepeatingKey(RepeatingKey repeatingKey, boolean enable) {
        PriorityQueue<RepeatingKey> repeatingModeQueue = mActivatedRepeatingModeMap.get(repeatingKey.getMode());
        CLog.i(MAKER_REPEATING_MODE_MANAGER_TAG, "setRepeatingKey - " + repeatingKey + ", enable: " + enable);

        if (enable) {
            repeatingModeQueue.add(repeatingKey);
            return mCurrentMaxRepeatingFrameRate.compareFrameRate(repeatingKey.getFrameRate());
        } else {
            repeatingModeQueue.remove(repeatingKey);
            return repeatingModeQueue.isEmpty() || !mCurrentMaxRepeatingFrameRate.equals(repeatingModeQueue.peek().getFrameRate());
        }
    }

    /**
     * Only this method sets the rate that setRepeatingKey compares against, so it must run for the
     * same mode before an enable or disable for that call's change flag to describe that
     * operation; an empty queue records RATIO_NONE.
     */
    public synchronized void backUpCurMaxRepeatingFrameRate(RepeatingKey repeatingKey) {
        PriorityQueue<RepeatingKey> repeatingModeQueue = mActivatedRepeatingModeMap.get(repeatingKey.getMode());
        mCurrentMaxRepeatingFrameRate = FrameRate.RATIO_NONE;

        if (!repeatingModeQueue.isEmpty()) {
            RepeatingKey maxRepeatingKey = repeatingModeQueue.peek();
            if (maxRepeatingKey != null) {
                mCurrentMaxRepeatingFrameRate = maxRepeatingKey.getFrameRate();
            }
        }
    }

    /**
     * For each active mode, fps is maxPreviewFps times the head key's ratio, truncated to int, and
     * every fps is divided by the greatest common divisor of all of them. For example,
     * maxPreviewFps 30 with one mode at ratio 1.0 and another at 0.5 gives 30 and 15, the gcd is
     * 15, and the counts become 2 and 1.
     */
    public synchronized void calculateRepeatingCount(Integer maxPreviewFps) {
        Map<RepeatingMode, Integer> repeatingModeRepeatingCountMap = new EnumMap<>(RepeatingMode.class);
        // Counts live on the enum constants, so they are shared by every manager instance;
        // clearing them first leaves inactive modes at 0.
        RepeatingMode.initRepeatingCount();

        mActivatedRepeatingModeMap.values()
                .stream()
                .filter(repeatingModeQueue -> !repeatingModeQueue.isEmpty())
                .forEach(repeatingModeQueue -> {
                    RepeatingKey maxFrameRateRepeatingKey = repeatingModeQueue.peek();
                    // peek gives the highest-ratio key because RepeatingKey sorts in descending
                    // order.
                    int fps = (int) (maxPreviewFps * maxFrameRateRepeatingKey.getFrameRateRatio());
                    repeatingModeRepeatingCountMap.put(maxFrameRateRepeatingKey.getMode(), fps);
                });

        int gcdOfAllActiveModes = CalculationUtils.gcd(repeatingModeRepeatingCountMap.values());
        repeatingModeRepeatingCountMap.forEach((mode, repeatingCount) -> {
            CLog.i(MAKER_REPEATING_MODE_MANAGER_TAG, "calculateRepeatingCount - " + mode + ", maxFps : " + repeatingCount);
            mode.setRepeatingCount(repeatingCount / gcdOfAllActiveModes);
        });
    }

    /**
     * Sets the key's frame rate and then enables or disables it. When enabling a key already
     * queued under a different rate, the key is removed first. A PriorityQueue does not reorder an
     * element whose rate changes in place, and the removal also lets the delegated call add the
     * key back rather than reject it as already present.
     */
    public synchronized boolean enableRepeatingKey(RepeatingKey repeatingKey, FrameRate frameRate, boolean enable) {
        PriorityQueue<RepeatingKey> repeatingModeQueue = mActivatedRepeatingModeMap.get(repeatingKey.getMode());

        boolean hasKey = repeatingModeQueue.contains(repeatingKey);
        if (enable && hasKey && !repeatingKey.getFrameRate().equals(frameRate)) {
            repeatingModeQueue.remove(repeatingKey);
        }
        repeatingKey.setFrameRate(frameRate);

        return enableRepeatingKey(repeatingKey, enable);
    }

    /**
     * Returns 0 when the caller reports the output as disabled; otherwise it defers to the
     * mode-aware count below.
     */
    public synchronized int getRepeatingCount(MakerRepeatingModeManager.RepeatingMode mode, boolean isEnabled) {
        if (!isEnabled) {
            return 0;
        }

        return getRepeatingCount(mode);
    }

    /**
     * MAIN_PREVIEW_CALLBACK and MAIN_PREVIEW_CALLBACK_ONLY each count as enabled when either queue
     * holds a key. PREVIEW_SURFACE is off while any MAIN_PREVIEW_CALLBACK_ONLY key is queued, and
     * every other mode follows only its own queue.
     */
    public synchronized boolean isRepeatingModeEnabled(RepeatingMode repeatingMode) {
        CLog.v(MAKER_REPEATING_MODE_MANAGER_TAG, "isRepeatingModeEnabled - " + repeatingMode);
        boolean enable = !mActivatedRepeatingModeMap.get(repeatingMode).isEmpty();

        switch (repeatingMode) {
            case PREVIEW_SURFACE:
                return enable && mActivatedRepeatingModeMap.get(RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY).isEmpty();

            case MAIN_PREVIEW_CALLBACK:
                return enable || !mActivatedRepeatingModeMap.get(RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY).isEmpty();

            case MAIN_PREVIEW_CALLBACK_ONLY:
                return enable || !mActivatedRepeatingModeMap.get(RepeatingMode.MAIN_PREVIEW_CALLBACK).isEmpty();

            default:
                return enable;
        }
    }

    /**
     * Restores each queued key's rate before clearing, because the key objects are reused;
     * repeating counts and the backed-up rate are left as they are.
     */
    public synchronized void reset() {
        CLog.v(MAKER_REPEATING_MODE_MANAGER_TAG, "reset");
        mActivatedRepeatingModeMap.forEach((mode, repeatingModeQueue) -> {
            repeatingModeQueue.forEach(repeatingKey -> repeatingKey.setFrameRate(FrameRate.RATIO_MAX_PREVIEW_FPS));
            repeatingModeQueue.clear();
        });
    }

    public synchronized int getRepeatingCount(RepeatingMode repeatingMode) {
        if (!isRepeatingModeEnabled(repeatingMode)) {
            return 0;
        }

        // A positive MAIN_PREVIEW_CALLBACK_ONLY count takes precedence for MAIN_PREVIEW_CALLBACK,
        // matching how isRepeatingModeEnabled treats the two as one output.
        if (repeatingMode == RepeatingMode.MAIN_PREVIEW_CALLBACK) {
            int repeatingCount = RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY.getRepeatingCount();

            if (repeatingCount > 0) {
                return repeatingCount;
            }
        }

        return repeatingMode.getRepeatingCount();
    }

    public synchronized boolean enableRepeatingKey(RepeatingKey repeatingKey, boolean enable) {
        PriorityQueue<RepeatingKey> repeatingModeQueue = mActivatedRepeatingModeMap.get(repeatingKey.getMode());

        // contains uses equals, which matches the same object or a key with equal name, mode and
        // current rate; if the key is already in the requested state, nothing changes and false is
        // returned.
        boolean hasKey = repeatingModeQueue.contains(repeatingKey);
        if (enable == hasKey) {
            CLog.w(MAKER_REPEATING_MODE_MANAGER_TAG, "enableRepeatingKey - this repeatingKey(%s) is in the same condition. (enable: %b)", repeatingKey, enable);
            return false;
        }

        boolean wasEmpty = repeatingModeQueue.isEmpty();
        // setRepeatingKey is the left operand, so it always runs and performs the add or remove.
        // The emptiness test is read after it and catches a mode switching between active and
        // inactive even when the rate comparison reports no change.
        boolean hasModeStateChanged = setRepeatingKey(repeatingKey, enable) || (wasEmpty != repeatingModeQueue.isEmpty());

        // A PREVIEW_SURFACE or MAIN_PREVIEW_CALLBACK change is reported only while no
        // MAIN_PREVIEW_CALLBACK_ONLY key is queued. A MAIN_PREVIEW_CALLBACK_ONLY change is
        // reported when MAIN_PREVIEW_CALLBACK is empty or PREVIEW_SURFACE is active.
        switch (repeatingKey.getMode()) {
            case PREVIEW_SURFACE:
            case MAIN_PREVIEW_CALLBACK:
                return hasModeStateChanged && mActivatedRepeatingModeMap.get(RepeatingMode.MAIN_PREVIEW_CALLBACK_ONLY).isEmpty();

            case MAIN_PREVIEW_CALLBACK_ONLY:
                return hasModeStateChanged && (mActivatedRepeatingModeMap.get(RepeatingMode.MAIN_PREVIEW_CALLBACK).isEmpty()
                        || !mActivatedRepeatingModeMap.get(RepeatingMode.PREVIEW_SURFACE).isEmpty());

            default:
                return hasModeStateChanged;
        }
    }

    /**
     * One requester of a repeating mode; its name and mode are fixed, and its frame rate can
     * change and defaults to RATIO_MAX_PREVIEW_FPS.
     */
    protected static class RepeatingKey implements Comparable<RepeatingKey> {
        private final String mName;
        private final RepeatingMode mMode;
        private FrameRate mFrameRate;

        protected RepeatingKey(String name, RepeatingMode mode) {
            this(name, mode, FrameRate.RATIO_MAX_PREVIEW_FPS);
        }

        protected RepeatingKey(String name, RepeatingMode mode, FrameRate frameRate) {
            mName = name;
            mMode = mode;
            mFrameRate = frameRate;
        }

        // Descending by frame rate ratio, so the queue head holds the highest frame rate
        @Override
        public int compareTo(RepeatingKey repeatingKey) {
            float curFrameRateRatio = getFrameRateRatio();
            return Float.compare(repeatingKey.getFrameRateRatio(), curFrameRateRatio);
        }

        public FrameRate getFrameRate() {
            return mFrameRate;
        }

        public float getFrameRateRatio() {
            return mFrameRate.getRationalValue();
        }

        public RepeatingMode getMode() {
            return mMode;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The same object is always equal; otherwise name, mode and current frame rate must
            // all match, so changing a key's rate changes which keys it equals.
            if (super.equals(obj)) {
                return true;
            }

            if (obj instanceof RepeatingKey) {
                RepeatingKey key = (RepeatingKey) obj;
                return Objects.equals(mName, key.mName) && Objects.equals(mMode, key.mMode) && Objects.equals(mFrameRate, key.mFrameRate);
            }

            return false;
        }

        public void setFrameRate(FrameRate fps) {
            mFrameRate = fps;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "RepeatingKey - name %s, repeatingMode %s, frameRate %s", mName, mMode, mFrameRate);
        }
    }

    public enum RepeatingMode {
        PREVIEW_SURFACE, MAIN_PREVIEW_CALLBACK, MAIN_PREVIEW_CALLBACK_ONLY,
        SUB_PREVIEW_CALLBACK, PREVIEW_DEPTH, PREVIEW_AR_CORE,
        FIRST_RECORD_SURFACE, SECOND_RECORD_SURFACE, PREVIEW_EXTRA_SURFACE;

        /**
         * Mutable per constant and written through setRepeatingCount or initRepeatingCount; since
         * enum constants are singletons, the value is global to the process.
         */
        private int repeatingCount;

        public static void initRepeatingCount() {
            Arrays.stream(RepeatingMode.values()).forEach(mode -> mode.setRepeatingCount(0));
        }

        public int getRepeatingCount() {
            return repeatingCount;
        }

        public void setRepeatingCount(int repeatingCount) {
            this.repeatingCount = repeatingCount;
        }
    }
}
