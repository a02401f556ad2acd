/*
 * Tracks free space and status for internal storage and a removable SD card, caching the last
 * status of each in static fields. setExternalSDStorageVolume scans the storage volumes for a
 * mounted removable one, records its path and lowercase UUID, and then releases a latch. SD card
 * queries wait up to one second on that latch before reading the path. getAvailableStorage stats
 * the filesystem, subtracts a 100 MiB reserve, and updates the cached status that
 * getCachedStorageStatus and getUpdatedStorageStatus return.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.camera.feature.Feature;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import com.samsung.android.compat.SemCompat;

public class StorageUtils {
    /**
     * Returned instead of a byte count when the path cannot be stat'ed or the SD latch times out;
     * because it is negative, callers checking <= 0 treat it as no space.
     */
    public static final int CANNOT_STAT_ERROR = -2;

    /**
     * Reserve of 104,857,600 bytes subtracted from free space before the size is reported.
     */
    public static final long LOW_STORAGE_THRESHOLD = 100 * 1024 * 1024;

    /**
     * 20 MiB, that is 20,971,520 bytes.
     */
    public static final long LOW_STORAGE_THRESHOLD_FOR_RECORDING = 20 * 1024 * 1024;

    public static final int STORAGE_STATUS_LOW = 2;

    public static final int STORAGE_STATUS_NONE = 3;

    /**
     * Holds until getAvailableStorage has run for that storage; getCachedStorageStatus throws
     * while a status is still in this state.
     */
    public static final int STORAGE_STATUS_NOT_INITIALIZED = 0;

    public static final int STORAGE_STATUS_OK = 1;

    private static int externalStorageStatus = STORAGE_STATUS_NOT_INITIALIZED;

    private static int internalStorageStatus = STORAGE_STATUS_NOT_INITIALIZED;

    /**
     * Starts unreleased, so SD waits time out until setExternalSDStorageVolume counts it down;
     * that method installs a fresh latch on every scan.
     */
    private static CountDownLatch storageLatch = new CountDownLatch(1);

    private static String sdStorageUuid = null;

    private static String sdStorageVolumePath = null;

    // storage id 1 is the external SD card, anything else the internal storage
    private static void setStorageStatus(int storagePath, int status) {
        // Any id other than STORAGE_MMC, including unknown ones, updates the internal status.
        if (storagePath == CameraSettings.STORAGE_MMC) {
            externalStorageStatus = status;
        } else {
            internalStorageStatus = status;
        }
    }

    public static long getAvailableStorage(int storagePath) {
        StatFs fs;
        long availableSize = 0;
        int newStatus;
        String path;

        if (storagePath == CameraSettings.STORAGE_MMC) {
            try {
                // Waits for the volume scan so sdStorageVolumePath is settled; on timeout the card
                // is marked NONE and the error value is returned.
                if (!storageLatch.await(1, TimeUnit.SECONDS)) {
                    Log.w("StorageUtils", "getAvailableStorage : Wait timeout for storage latch");

                    setStorageStatus(storagePath, STORAGE_STATUS_NONE);
                    return CANNOT_STAT_ERROR;
                }
            } catch (InterruptedException e) {
                Log.e("StorageUtils", "getAvailableStorage : interrupted");

                // An interrupt returns 0 without touching the cached status.
                return 0;
            }
            path = sdStorageVolumePath;
        } else {
            path = Environment.getExternalStorageDirectory().toString();
        }

        // The catch covers a null path, as when no card was found, as well as a path that StatFs
        // rejects; both mark the storage NONE.
        try {
            fs = new StatFs(path);
        } catch (IllegalArgumentException | NullPointerException e) {
            Log.w("StorageUtils", "cannot stat the filesystem then we don't know how many free bytes exist, storage : " + storagePath + ", " + e.getMessage());

            setStorageStatus(storagePath, STORAGE_STATUS_NONE);
            return CANNOT_STAT_ERROR;
        }

        // Free bytes minus the reserve: 5,000 blocks of 4,096 bytes give 20,480,000 bytes, which
        // is below 104,857,600, so the result is clamped to 0 and the status becomes LOW.
        availableSize = (fs.getAvailableBlocksLong() * fs.getBlockSizeLong()) - LOW_STORAGE_THRESHOLD;
        newStatus = STORAGE_STATUS_OK;
        if (availableSize <= 0) {
            availableSize = 0;
            newStatus = STORAGE_STATUS_LOW;
        }

        setStorageStatus(storagePath, newStatus);
        return availableSize;
    }

    public static int getCachedStorageStatus(int storagePath) {
        int status;

        // Only the PHONE and MMC ids are accepted here, unlike setStorageStatus, which maps every
        // other id to internal.
        switch (storagePath) {
            case CameraSettings.STORAGE_PHONE:
                status = internalStorageStatus;
                break;
            case CameraSettings.STORAGE_MMC:
                status = externalStorageStatus;
                break;
            default:
                throw new IllegalArgumentException("Invalid storage ID : " + storagePath);
        }

        if (status == STORAGE_STATUS_NOT_INITIALIZED) {
            throw new IllegalStateException("Invalid storage status : " + storagePath);
        }
        return status;
    }

    public static int getRemainTime(int storagePath, int videoBitrate) {
        long availableStorage = getAvailableStorage(storagePath);
        // Covers both a full disk (0) and the CANNOT_STAT_ERROR value.
        if (availableStorage <= 0) {
            return 0;
        }

        // Usable bytes divided by bytes per unit of bitrate: a bitrate of 8,000,000 gives
        // 1,000,000, so 50,000,000 free bytes give 50; the bitrate must be at least 8 or the
        // integer divisor becomes 0.
        return (int) (availableStorage / (videoBitrate / 8));
    }

    public static int getUpdatedStorageStatus(int storagePath) {
        // Called only to refresh the cached status as a side effect; the byte count is discarded.
        getAvailableStorage(storagePath);

        return storagePath == CameraSettings.STORAGE_MMC ? externalStorageStatus : internalStorageStatus;
    }

    public static boolean isExternalSdStorageMounted() {
        if (!Feature.MICRO_SD_SLOT) {
            return false;
        }

        try {
            // After a timeout it still checks the path, which stays null unless a scan has already
            // set it.
            if (!storageLatch.await(1, TimeUnit.SECONDS)) {
                Log.w("StorageUtils", "isExternalSdStorageMounted : Wait timeout for storage latch");
            }
        } catch (InterruptedException e) {
            Log.e("StorageUtils", "isExternalSdStorageMounted : latch await timeout.");

            return false;
        }

        if (sdStorageVolumePath == null) {
            Log.w("StorageUtils", "isExternalSdStorageMounted : mSdStorageVolumePath is null");

            return false;
        }

        return true;
    }

    public static void setExternalSDStorageVolume(Context context) {
        Log.i("StorageUtils", "setExternalSDStorageVolume : Start");

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // The new latch is installed before the path is cleared, so readers arriving during the
        // scan wait for it to finish instead of passing the old, already released latch.
        storageLatch = new CountDownLatch(1);
        resetSdStorageVolumePath();

        // With no StorageManager the new latch is never counted down, so later SD queries wait the
        // full second and find no card.
        if (sm == null) {
            Log.w("StorageUtils", "setExternalSDStorageVolume : Failed to get storage manager");

            return;
        }

        // When several removable volumes are mounted, the last one listed wins; read-only volumes
        // are only logged and never chosen.
        for (StorageVolume volume : sm.getStorageVolumes()) {
            String volumeState = volume.getState();
            if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(volumeState)) {
                Log.w("StorageUtils", "Media is mounted at its mount point with read-only access");
            } else if (Environment.MEDIA_MOUNTED.equals(volumeState) && volume.isRemovable()) {
                sdStorageVolumePath = SemCompat.semGetPath(volume);
                // resetSdStorageVolumePath does not clear this field, so after a card disappears
                // it keeps the previous card's value.
                sdStorageUuid = volume.getUuid();

                if (sdStorageUuid != null) {
                    sdStorageUuid = sdStorageUuid.toLowerCase(Locale.getDefault());
                }
            }
        }

        storageLatch.countDown();
        Log.i("StorageUtils", "setExternalSDStorageVolume : End");
    }

    private StorageUtils() {
        //no-op
    }

    private static void resetSdStorageVolumePath() {
        sdStorageVolumePath = null;
    }

    public static Uri getContentUri(Uri dataUri, int storagePath) {
        if (storagePath == CameraSettings.STORAGE_MMC) {
            return Uri.parse(dataUri.toString().replaceFirst("external", sdStorageUuid));
        }

        return dataUri;
    }

    public static String getExternalSDStoragePath() {
        // Null when the device has no SD slot or no card was found; unlike
        // isExternalSdStorageMounted, it does not wait on the latch.
        return (Feature.MICRO_SD_SLOT && sdStorageVolumePath != null) ? sdStorageVolumePath : null;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getSdCardStorageVolumeFsUuid() {
        return sdStorageUuid;
    }

    public static boolean isExternalMemoryAvailable() {
        // Also refreshes the cached SD status, including the latch wait that entails.
        return (Feature.MICRO_SD_SLOT && getUpdatedStorageStatus(CameraSettings.STORAGE_MMC) == STORAGE_STATUS_OK);
    }
}
