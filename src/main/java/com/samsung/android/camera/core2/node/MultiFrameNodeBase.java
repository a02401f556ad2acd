package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * Base of the nodes that merge several pictures of one capture into one. Each picture on the
 * picture port is counted before it reaches the format hook, so the hook sees getCurrentCount() 1
 * for the first picture and isMaxInputCount() for the last one; the count starts again after the
 * last picture. The number of pictures comes from the constructor, or else from the
 * MULTI_PICTURE_INFO_MAX_INPUT_COUNT of each picture's bundle. A picture whose bundle carries
 * PROCESS_FAIL_INFO 2 ends the capture early through processIncompleteMerge.
 */
public abstract class MultiFrameNodeBase extends Node2 {
    private static final int PROCESS_FAIL_INCOMPLETE_MERGE = 2;

    private final boolean mHasFixedMaxInputCount;
    private int mMaxInputCount;
    private int mCurrentCount = 0;
    private int mRequiredYuvInputCount = 0;
    private int mCurrentYuvInputCount = 0;

    public enum EffectType {
        FACE_RETOUCHING,
        BASIC_FILTER,
        MY_FILTER;

        public int getMaskBit() {
            return 1 << ordinal();
        }
    }

    public static class MultiFrameInitParam {
        private final CamCapability mCamCapability;

        public MultiFrameInitParam(CamCapability camCapability) {
            mCamCapability = camCapability;
        }

        public CamCapability getCamCapability() {
            return mCamCapability;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "MultiFrameInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(mCamCapability)));
        }
    }

    protected MultiFrameNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
        mHasFixedMaxInputCount = false;
        mMaxInputCount = 1;
        setMultiFrameCore();
    }

    protected MultiFrameNodeBase(int nodeId, CLog.Tag tag, int maxInputCount) {
        super(nodeId, tag, true);
        mHasFixedMaxInputCount = true;
        mMaxInputCount = maxInputCount;
        setMultiFrameCore();
    }

    private void setMultiFrameCore() {
        INPUTPORT_PICTURE.setCoreInterface(new CoreInterface<ImageBuffer>() {
            @Override
            public Object process(ImageBuffer picture, ExtraBundle extraBundle) {
                return processMultiFramePicture(picture, extraBundle);
            }

            @Override
            public boolean needProcess() {
                return needProcessPicture();
            }
        });
    }

    private synchronized ImageBuffer processMultiFramePicture(ImageBuffer picture, ExtraBundle extraBundle) {
        if (!mHasFixedMaxInputCount) {
            mMaxInputCount = Optional.ofNullable(extraBundle.get(ExtraBundle.MULTI_PICTURE_INFO_MAX_INPUT_COUNT)).orElse(mMaxInputCount);
        }
        mRequiredYuvInputCount = Optional.ofNullable(extraBundle.get(ExtraBundle.MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT)).orElse(mRequiredYuvInputCount);

        if (Objects.equals(extraBundle.get(ExtraBundle.PROCESS_FAIL_INFO), PROCESS_FAIL_INCOMPLETE_MERGE)) {
            CLog.i(getNodeTag(), "%s - incomplete merge after %d/%d pictures", getBaseClassName(), mCurrentCount, mMaxInputCount);
            ImageBuffer result = processIncompleteMerge(extraBundle);
            resetCurrentInputCount();
            return result;
        }

        mCurrentCount++;
        if (picture.getImageInfo() != null && picture.getImageInfo().getFormat() == ImgFormat.YUV_420_888) {
            mCurrentYuvInputCount++;
        }
        CLog.i(getNodeTag(), "%s - picture %d/%d", getBaseClassName(), mCurrentCount, mMaxInputCount);

        try {
            return processPictureByFormat(picture, extraBundle);
        } finally {
            if (isMaxInputCount()) {
                resetCurrentInputCount();
            }
        }
    }

    public int getCurrentCount() {
        return mCurrentCount;
    }

    public int getMaxInputCount() {
        return mMaxInputCount;
    }

    public boolean isMaxInputCount() {
        return mCurrentCount >= mMaxInputCount;
    }

    public int getCurrentYuvInputCount() {
        return mCurrentYuvInputCount;
    }

    public int getRequiredYuvInputCount() {
        return mRequiredYuvInputCount;
    }

    public boolean isMaxYuvInputCount() {
        return mCurrentYuvInputCount >= mRequiredYuvInputCount;
    }

    public void resetCurrentInputCount() {
        mCurrentCount = 0;
        mCurrentYuvInputCount = 0;
    }

    /**
     * A new configuration starts a new capture.
     */
    public void reconfigure(Object initParam) {
        resetCurrentInputCount();
    }

    /**
     * Merges the pictures received so far when a capture ends early; null when nothing is merged.
     */
    protected ImageBuffer processIncompleteMerge(ExtraBundle extraBundle) {
        return null;
    }

    protected String getBaseClassName() {
        return MultiFrameNodeBase.class.getName();
    }
}
