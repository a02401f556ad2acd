/*
 * Mutable record of a dynamic shot's processing mode, condition, extra-info bits and device info.
 * The no-arg constructor and reset() set the last three to their type's MIN_VALUE to mark them
 * unset and the processing mode to 0. getDsMode treats an unset condition as mode 0 and otherwise
 * derives the mode through DynamicShotUtils.getDsMode. toString passes the raw condition, sentinel
 * included, to DynamicShotUtils.getDsMode and DynamicShotMode.getDsModeName. A copy constructor
 * duplicates all four fields through their getters.
 */
package com.samsung.android.camera.core2.container;

import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Locale;

public class DynamicShotInfo {
    private int mProcessingMode;
    private int mDsCondition;
    private int mDsExtraInfo;
    private long mDsDeviceInfo;

    public DynamicShotInfo() {
        mProcessingMode = 0;
        // Integer.MIN_VALUE is the "not set" sentinel that getDsMode checks for; it prints as
        // 0x80000000 in toString.
        mDsCondition = Integer.MIN_VALUE;
        mDsExtraInfo = Integer.MIN_VALUE;
        // Long.MIN_VALUE prints as 0x8000000000000000 in toString.
        mDsDeviceInfo = Long.MIN_VALUE;
    }

    /**
     * Only the condition is checked against its sentinel; extra info and device info are not
     * looked at here.
     */
    public int getDsMode() {
        if (Integer.MIN_VALUE == mDsCondition) {
            return 0;
        }

        return DynamicShotUtils.getDsMode(mDsCondition);
    }

    public void reset() {
        mProcessingMode = 0;
        mDsCondition = Integer.MIN_VALUE;
        mDsExtraInfo = Integer.MIN_VALUE;
        mDsDeviceInfo = Long.MIN_VALUE;
    }

    @Override
    public String toString() {
        return String.format(Locale.UK, "processingMode = 0x%X, dsCondition = 0x%X, dsMode = %s, " +
                        "dsExtraInfo = 0x%X, dsDeviceInfo = 0x%X", mProcessingMode, mDsCondition,
                DynamicShotMode.getDsModeName(DynamicShotUtils.getDsMode(mDsCondition)),
                mDsExtraInfo, mDsDeviceInfo);
    }

    public DynamicShotInfo(int processingMode, int dsCondition, int dsExtraInfo, long deviceDsInfo) {
        mProcessingMode = processingMode;
        mDsCondition = dsCondition;
        mDsExtraInfo = dsExtraInfo;
        mDsDeviceInfo = deviceDsInfo;
    }

    /**
     * The source must be non-null; fields are copied as they are, sentinels included.
     */
    public DynamicShotInfo(DynamicShotInfo dynamicShotInfo) {
        mProcessingMode = dynamicShotInfo.getProcessingMode();
        mDsCondition = dynamicShotInfo.getDsCondition();
        mDsExtraInfo = dynamicShotInfo.getDsExtraInfo();
        mDsDeviceInfo = dynamicShotInfo.getDsDeviceInfo();
    }

    public int getDsCondition() {
        return mDsCondition;
    }

    public long getDsDeviceInfo() {
        return mDsDeviceInfo;
    }

    public int getDsExtraInfo() {
        return mDsExtraInfo;
    }

    public int getProcessingMode() {
        return mProcessingMode;
    }

    public void setDsCondition(int dsCondition) {
        mDsCondition = dsCondition;
    }

    public void setDsDeviceInfo(long deviceDsInfo) {
        mDsDeviceInfo = deviceDsInfo;
    }

    public void setDsExtraInfo(int dsExtraInfo) {
        mDsExtraInfo = dsExtraInfo;
    }

    public void setProcessingMode(int processingMode) {
        mProcessingMode = processingMode;
    }
}
