/*
 * Keeps one process-wide motion photo composer binding and stores a capture sequence as a motion
 * photo in two steps. prepareMotionPhotoPPP asks the composer for a request id and maps the
 * sequence to it. Later, store hands the file's ContentValues to the composer and blocks until
 * onInfo reports completion or cancellation, or until ten seconds pass. One ReentrantLock guards
 * the holder, the per-request Conditions and the canceled list, and store's await releases that
 * lock so onInfo can signal. Until onCreate binds the holder, prepareMotionPhotoPPP only logs an
 * error; onDestroy releases the binding.
 */
package com.samsung.android.camera.core2.processor;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import com.samsung.android.apex.motionphoto.composer.SemMotionPhotoComposer;
import com.samsung.android.apex.motionphoto.composer.SemMotionPhotoComposerHolder;
import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class MotionPhotoManager implements SemMotionPhotoComposer.OnInfoListener {
    private static final CLog.Tag TAG = new CLog.Tag(MotionPhotoManager.class.getSimpleName());
    private static final String DB_SEF_TYPE = "sef_file_type";
    private static final int MOTION_PHOTO_DATA = 2608;

    private static final String MOTION_PHOTO_COMPOSER_REF_TAG = "CameraMotionPhotoComposerReferenceTag";
    private static final int MOTION_PHOTO_COMPLETE_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Maps a composer request id to the Condition its store call waits on; an entry lives only
     * while that store call runs.
     */
    private final LongSparseArray<Condition> mStoreCompletedConditionDepot = new LongSparseArray<>();
    /**
     * Maps a sequence id to a composer request id. prepareMotionPhotoPPP fills it and only init
     * empties it, and both isMotionPhotoEnabled and store read it.
     */
    private final Map<Integer, Long> mMotionPhotoInfoMap = new ConcurrentHashMap<>();
    /**
     * Holds request ids the composer reported as canceled; store removes its own id after checking
     * it.
     */
    private final ArrayList<Long> mStoreCanceledList = new ArrayList<>();

    private ReentrantLock mLock = new ReentrantLock();
    private SemMotionPhotoComposerHolder mMotionPhotoComposerHolder = null;

    private static class LazyHolder {
        private static final MotionPhotoManager INSTANCE = new MotionPhotoManager();

        static MotionPhotoManager getInstance() {
            return INSTANCE;
        }
    }

    private void init() {
        CLog.i(TAG, "init");
        mMotionPhotoInfoMap.clear();
        mStoreCanceledList.clear();
    }

    public boolean isMotionPhotoEnabled(int sequenceId) {
        if (sequenceId < 0) {
            CLog.e(TAG, "isMotionPhotoEnabled -  Invalid sequence id(" + sequenceId + ")");
            return false;
        }
        // True only if prepareMotionPhotoPPP succeeded for this sequence since the last onCreate,
        // because the map is cleared only there.
        return Objects.nonNull(mMotionPhotoInfoMap.get(sequenceId));
    }

    public void onCreate() {
        CLog.i(TAG, "onCreate");
        mLock.lock();
        try {
            // Binds only once; repeated onCreate calls keep the existing binding but still clear
            // the per-session map and list.
            if (mMotionPhotoComposerHolder == null) {
                mMotionPhotoComposerHolder = SemMotionPhotoComposerHolder.bindComposerWithTag(MOTION_PHOTO_COMPOSER_REF_TAG);
                mMotionPhotoComposerHolder.setOnInforListener(this);
            }
            init();
        } finally {
            mLock.unlock();
        }
    }

    public void onDestroy() {
        CLog.i(TAG, "onDestroy");
        mLock.lock();
        try {
            if (mMotionPhotoComposerHolder != null) {
                mMotionPhotoComposerHolder.setOnInforListener(null);
                mMotionPhotoComposerHolder.release();
                mMotionPhotoComposerHolder = null;
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void onInfo(int what, int ext1, int ext2, Object data) {
        CLog.i(TAG, "onInfo - what " + what + " ext1 " + ext1 + " data " + data);

        mLock.lock();
        try {
            // Both branches read the request id from the "id" entry of the Bundle, the key store
            // writes into its request bundle. A missing Condition means no store call is waiting
            // for that id, so only a warning is logged.
            if (what == 10010) {
                long reqId = ((Bundle) data).getLong("id");
                Condition storeCompletedCondition = mStoreCompletedConditionDepot.get(reqId);
                if (storeCompletedCondition != null) {
                    storeCompletedCondition.signal();
                } else {
                    CLog.w(TAG, "APEX_INFO_STORE_COMPLETED : storeCompletedCondition is null");
                }
            } else if (what == 10011) {
                long reqId = ((Bundle) data).getLong("id");
                Condition storeCompletedCondition = mStoreCompletedConditionDepot.get(reqId);
                if (storeCompletedCondition != null) {
                    CLog.w(TAG, "APEX_INFO_STORE_CANCELED : req id - " + reqId);
                    // The id is recorded before signalling so the woken store call finds the
                    // cancellation when it checks the list.
                    mStoreCanceledList.add(reqId);
                    storeCompletedCondition.signal();
                } else {
                    CLog.w(TAG, "APEX_INFO_STORE_CANCELED : storeCompletedCondition is null");
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    public void prepareMotionPhotoPPP(int sequenceId, long normalSaveFlag, int isFront) {
        mLock.lock();
        try {
            if (mMotionPhotoComposerHolder != null) {
                long req = mMotionPhotoComposerHolder.prepareStore(isFront, normalSaveFlag);
                // A negative id counts as failure and no mapping is added, so isMotionPhotoEnabled
                // stays false for this sequence.
                if (req < 0) {
                    CLog.e(TAG, "prepareMotionPhotoPPP - prepareMotionPhoto failed (" + sequenceId + ")");
                    return;
                }
                mMotionPhotoInfoMap.put(sequenceId, req);
                CLog.i(TAG, "prepareMotionPhotoPPP - " + sequenceId + "," + req + "," + isFront);
            } else {
                CLog.e(TAG, "prepareMotionPhotoPPP - Returned, because mMotionPhotoComposerHolder is already released (" + sequenceId + ")");
            }
        } catch (RemoteException e) {
            CLog.e(TAG, "prepareMotionPhotoPPP - prepareMotionPhoto failed (" + sequenceId + ") : " + e);
        } finally {
            mLock.unlock();
        }
    }

    public boolean store(int sequenceId, ContentValues cv, Bundle bundle) {
        boolean isStored = false;
        if (sequenceId < 0) {
            CLog.e(TAG, "store - invalid sequenceId : " + sequenceId);
            return isStored;
        }

        mLock.lock();
        try {
            // A missing mapping becomes -1 and stops the store, the same as a negative id.
            long reqId = Optional.ofNullable(mMotionPhotoInfoMap.get(sequenceId)).orElse(-1L);
            if (reqId < 0) {
                CLog.e(TAG, "store - mp info is not exist (" + sequenceId + ")");
                return isStored;
            }

            if (mMotionPhotoComposerHolder != null) {
                CLog.i(TAG, "store E - " + sequenceId + "," + reqId);

                String fullFilePath = cv.getAsString(MediaStore.MediaColumns.DATA);

                // The Condition is created and registered while holding mLock, and onInfo needs
                // that lock. A completion callback on another thread therefore cannot signal
                // before this thread is waiting in await.
                final Condition storeCompletedCondition = mLock.newCondition();
                mStoreCompletedConditionDepot.put(reqId, storeCompletedCondition);

                bundle.putLong("id", reqId);
                bundle.putParcelable("key-value", cv);
                bundle.putString("writable-path", fullFilePath);
                bundle.putBoolean("skip-db-update", true);

                mMotionPhotoComposerHolder.store(bundle);

                // Wait for STORE_COMPLETED
                CLog.i(TAG, "store - wait ...");
                // A timeout is only logged; the method carries on and still reports success.
                if (!storeCompletedCondition.await(MOTION_PHOTO_COMPLETE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                    CLog.w(TAG, "store - wait timeout");
                }

                // The primitive id is boxed to Long, so contains and remove compare by value
                // rather than removing by index.
                if (mStoreCanceledList.contains(reqId)) {
                    CLog.w(TAG, "store - canceled");
                    mStoreCanceledList.remove(reqId);
                } else {
                    // Only a store that was not canceled, including one that timed out, tags cv
                    // with the SEF type value.
                    cv.put(DB_SEF_TYPE, MOTION_PHOTO_DATA);
                }

                mStoreCompletedConditionDepot.remove(reqId);
                // This becomes true whenever the composer accepted the bundle, even after a
                // timeout or a cancellation.
                isStored = true;
            } else {
                CLog.e(TAG, "store - Returned, because mMotionPhotoComposerHolder is already released (" + sequenceId + "," + reqId + ")");
                return isStored;
            }
        } catch (RemoteException | InterruptedException e) {
            CLog.e(TAG, "store - store failed : " + e);
            Long failedReqId = mMotionPhotoInfoMap.get(sequenceId);
            if (failedReqId != null) {
                mStoreCompletedConditionDepot.remove(failedReqId);
            }
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        } finally {
            mLock.unlock();
        }
        CLog.i(TAG, "store X");

        return isStored;
    }

    public static MotionPhotoManager getInstance() {
        return LazyHolder.getInstance();
    }
}
