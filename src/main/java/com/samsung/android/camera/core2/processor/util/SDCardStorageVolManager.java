/*
 * Finds a mounted removable storage volume and caches its path and lowercase filesystem UUID in a
 * process-wide singleton. refreshSDCardStorageVolumeInfo rescans the volumes on every call, and
 * isSDCardStoragePath refreshes before it compares. The plain getters return whatever the last
 * refresh found. Every public method is synchronized on the one instance, so a refresh and a read
 * cannot interleave.
 */
package com.samsung.android.camera.core2.processor.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.SemWrapper;

import java.nio.file.Path;
import java.util.Locale;

public class SDCardStorageVolManager {

    private static final CLog.Tag TAG = new CLog.Tag("SDCardStorageVolManager");

    private StorageManager mStorageManager;

    /**
     * Hash of the context that supplied mStorageManager; a context with a different hash causes
     * the service to be fetched again.
     */
    private int mLatestContextHashCode;

    private String mSdCardStorageVolumePath;

    private String mSdCardStorageVolumeFsUuid;

    private SDCardStorageVolManager() {
        // no instance
    }

    private static class LazyHolder {
        // Lazy initialization holder
        private static final SDCardStorageVolManager INSTANCE = new SDCardStorageVolManager();
    }

    public static SDCardStorageVolManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public synchronized boolean isSDCardStoragePath(Context context, Path path) {

        refreshSDCardStorageVolumeInfo(context);

        // Path.startsWith(String) compares whole name elements, not characters. With a volume path
        // /storage/ABCD, the path /storage/ABCD/DCIM matches but /storage/ABCDE does not.
        return mSdCardStorageVolumePath != null && path.startsWith(mSdCardStorageVolumePath);
    }

    public synchronized String getSdCardStorageVolumeFsUuid() {
        return mSdCardStorageVolumeFsUuid;
    }

    public synchronized void refreshSDCardStorageVolumeInfo(Context context) {

        if (mStorageManager == null || context.hashCode() != mLatestContextHashCode) {

            mLatestContextHashCode = context.hashCode();
            mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        }

        // Both fields are cleared before the scan, so a removed card leaves them null instead of
        // stale.
        mSdCardStorageVolumePath = null;
        mSdCardStorageVolumeFsUuid = null;

        for (StorageVolume vol : mStorageManager.getStorageVolumes()) {

            // Skips volumes that are not mounted or not removable. When several qualify, later
            // ones overwrite the path; a volume with a null UUID still sets the path but keeps the
            // UUID from an earlier match, or null.
            if (!Environment.MEDIA_MOUNTED.equals(vol.getState()) || !vol.isRemovable()) {
                continue;
            }

            mSdCardStorageVolumePath = SemWrapper.semGetPath(vol);
            String uuid = vol.getUuid();

            if (uuid != null) {

                // Locale.UK makes the lowercasing independent of the device locale, so for example
                // the Turkish dotless-i mapping never applies.
                mSdCardStorageVolumeFsUuid = uuid.toLowerCase(Locale.UK);
            }
        }

        if (mSdCardStorageVolumePath != null || mSdCardStorageVolumeFsUuid != null) {

            PLog.i(TAG, "refreshSDCardStorageVolumeInfo - SdCardStorageVolumePath %s, SdCardStorageVolumeFsUuid %s"
                    , mSdCardStorageVolumePath, mSdCardStorageVolumeFsUuid);
        }
    }

    public synchronized boolean isSdCardStorageVolumeInfoLoaded() {
        // True only when the last refresh found both a path and a UUID; a removable volume without
        // a UUID leaves this false.
        return mSdCardStorageVolumePath != null && mSdCardStorageVolumeFsUuid != null;
    }
}
