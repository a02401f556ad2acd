/*
 * Derives memory limits for camera buffers from a device feature value and from the system's live
 * memory figures. The feature integer is split once, at class load, into a memory level (low four
 * bits) and a flag that disables releasing free buffers (bit 4). The level then supplies buffer
 * counts, a pool size and a cut-off threshold. The memory checks query ActivityManager on each
 * call and compare available or total memory against these limits.
 */
package com.samsung.android.camera.core2.util;

import android.app.ActivityManager;

import com.samsung.android.camera.core2.CamCapability;

import java.util.Arrays;

public class MemoryUtils {

    private static final CLog.Tag TAG = new CLog.Tag("MemoryUtils");

    private MemoryUtils() {
        // Throws even when reached through reflection, so the class is never instantiated.
        throw new AssertionError("can't create instance of MemoryUtils class");
    }

    private static final int MEMORY_USAGE_LEVEL_FEATURE = FloatingFeatureUtils.getFeatureInt("SEC_FLOATING_FEATURE_CAMERA_CONFIG_MEMORY_USAGE_LEVEL");
    /**
     * For example, a feature value of 0x13 gives level 3 (HIGH) and a disable flag of 1.
     */
    private static final int DEVICE_MEMORY_USAGE_LEVEL = MEMORY_USAGE_LEVEL_FEATURE & 0xF;
    private static final int DISABLE_RELEASE_FREE_BUFFERS = (MEMORY_USAGE_LEVEL_FEATURE & 0x10) >> 4;

    private static final long MEGA_BYTES = 1024 * 1024;
    private static final long GIGA_BYTES = MEGA_BYTES * 1024;
    private static final int DEFAULT_MAX_RAW_BUFFER_NUM = 3;
    private static final int NODE_CHAIN_DEINIT_THRESHOLD_GIGA = 4;
    /**
     * 480 MiB expressed in bytes (503316480); isBufferPoolAvailable refuses pool sizes above it.
     */
    public static final long DEFAULT_MAX_BUFFER_POOL_SIZE = 480 * MEGA_BYTES;
    /**
     * Resolved during class initialization. A level nibble outside 0 to 4 makes
     * MemoryLevel.valueOf throw IllegalArgumentException, and loading this class then fails.
     */
    private static final MemoryLevel MEMORY_LEVEL = MemoryLevel.valueOf(DEVICE_MEMORY_USAGE_LEVEL);

    public static int getMaxBufferCountOfRawImageReader(CamCapability camCapability) {
        // Only these two night features get the level-dependent raw count (7 or 9); all other
        // cases use 3.
        if (camCapability.getSamsungFeatureSuperNightPPPAvailable() || camCapability.getSamsungFeatureBokehNightAvailable()) {
            return MEMORY_LEVEL.getMaxRawBufferNum();
        }
        return DEFAULT_MAX_RAW_BUFFER_NUM;
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static boolean isAvailableMemoryEnough(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);
        // Available memory exactly at the threshold still counts as enough; only a strictly
        // smaller amount fails.
        if (memoryInfo.threshold > memoryInfo.availMem) {
            CLog.w(TAG, "available memory is not enough : available %d, threshold %d",
                    memoryInfo.availMem, memoryInfo.threshold);
            return false;
        } else {
            return true;
        }
    }

    /**
     * check the memory condition for buffer pool alloc.
     */
    public static boolean isBufferPoolAvailable(ActivityManager activityManager, long size) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);
        if (memoryInfo.threshold > memoryInfo.availMem) {
            CLog.w(TAG, "available bufferPool memory is not enough : available mem %d, threshold %d, PoolSize %d",
                    memoryInfo.availMem, memoryInfo.threshold, size);
            return false;
        }

        // size is compared in bytes against the fixed 480 MiB cap, whatever the device memory
        // level is.
        if (DEFAULT_MAX_BUFFER_POOL_SIZE < size) {
            CLog.w(TAG, "Exceed max buffer pool size %d", size);
            return false;
        }
        return true;
    }

    public static boolean isNeedDeinitSolution(ActivityManager activityManager) {
        if (activityManager == null) {
            return false;
        }

        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);
        final int cutOffThreshold = MEMORY_LEVEL.getCutOffThreshold();
        // The threshold is in megabytes: at HIGH (800) with 700 MB available, this returns true.
        // At VERY_LOW the threshold is 0, so a non-negative availMem never triggers it.
        if (cutOffThreshold * MEGA_BYTES > memoryInfo.availMem) {
            CLog.w(TAG, "need to deinitialize solution for memory : available mem %d MB, threshold %d MB",
                    memoryInfo.availMem / MEGA_BYTES, cutOffThreshold);
            return true;
        }

        return false;
    }

    public static boolean needNodeChainDeinitialize(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(activityManager);
        // Integer division truncates, so totals from 4 GiB up to just under 5 GiB still count as 4
        // and return true, while 5.5 GiB gives 5 and returns false.
        return (memoryInfo.totalMem / GIGA_BYTES) <= NODE_CHAIN_DEINIT_THRESHOLD_GIGA;
    }

    public static int getBufferPoolSize() {
        return MEMORY_LEVEL.getBufferPoolSize();
    }

    public static MemoryLevel getDeviceMemoryLevel() {
        return MEMORY_LEVEL;
    }

    public static int getMaxBufferNumOfYuvImageReader() {
        return MEMORY_LEVEL.getMaxYuvBufferNum();
    }

    // All MemoryLevels should be defined in order from small memory to large memory.
    public static boolean isGreaterThan(MemoryLevel target) {
        // compareTo compares declaration positions, not the id field. For example, with device
        // level HIGH, isGreaterThan(MID) is true and isGreaterThan(HIGH) is false.
        return (MEMORY_LEVEL.compareTo(target) > 0) ? true : false;
    }

    // Check if the device level is below the arg level.
    // Ex) deviceLevel < target -> return true
    public static boolean isLessThan(MemoryLevel target) {
        return (MEMORY_LEVEL.compareTo(target) < 0) ? true : false;
    }

    public static boolean isReleaseFreeBuffersEnabled() {
        // Releasing stays enabled unless bit 4 of the feature value is set.
        return (DISABLE_RELEASE_FREE_BUFFERS == 0);
    }

    public enum MemoryLevel {
        /**
         * Arguments in order: id, cut-off threshold in megabytes, maximum YUV buffers, maximum RAW
         * buffers, buffer pool size.
         */
        VERY_LOW(0, 0, 5, 7, 1),
        LOW(1, 300, 5, 7, 5),
        MID(2, 400, 5, 7, 10),
        HIGH(3, 800, 7, 9, 15),
        VERY_HIGH(4, 1200, 7, 9, 30);


        private final int id;
        private final int cutOffThreshold;
        private final int maxYuvBufferNum;
        private final int maxRawBufferNum;
        private final int bufferPoolSize;

        MemoryLevel(int id, int cutOffThreshold, int maxYuvBufferNum,
                    int maxRawBufferNum, int bufPoolSize) {
            this.id = id;
            this.cutOffThreshold = cutOffThreshold;
            this.maxYuvBufferNum = maxYuvBufferNum;
            this.maxRawBufferNum = maxRawBufferNum;
            this.bufferPoolSize = bufPoolSize;
        }

        /**
         * Matches on the id field, not on the name. An id with no level throws instead of
         * returning a default, unlike ImgFormat.valueOf.
         */
        public static MemoryLevel valueOf(int id) {
            return Arrays.stream(MemoryLevel.values())
                    .filter(memoryLevel -> memoryLevel.getId() == id)
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("memory level is not valid : " + id));
        }

        public int getId() {
            return id;
        }

        public int getCutOffThreshold() {
            return cutOffThreshold;
        }

        public int getMaxYuvBufferNum() {
            return maxYuvBufferNum;
        }

        public int getMaxRawBufferNum() {
            return maxRawBufferNum;
        }

        public int getBufferPoolSize() {
            return bufferPoolSize;
        }
    }
}
