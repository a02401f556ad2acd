/*
 * Holds an immutable set of eight per-stream request counts used when starting repeating requests,
 * built through the fluent Builder returned by create(). The constructor copies each builder value
 * into a final field and records a label/value pair in a fixed order. toString uses those pairs to
 * print only the positive counts. Because ints are copied at build time, later changes to the same
 * Builder do not affect an instance already built.
 */
package com.samsung.android.camera.core2;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CamDeviceRepeatingRequestCnt {
    private final int mFirstRecordRequestCnt;
    private final int mSecondRecordRequestCnt;
    private final int mMainPreviewCbRequestCnt;
    private final int mSubPreviewCbRequestCnt;
    private final int mMainPreviewRequestCnt;
    private final int mPreviewDepthRequestCnt;
    private final int mArCoreRequestCnt;
    private final int mPreviewExtraRequestCnt;
    /**
     * Label/value pairs filled in the constructor in field order. toString reads only this list,
     * so a new count must be added here as well as to the Builder to appear in logs.
     */
    private final List<Pair<String, Integer>> mPrintStr = new ArrayList<>();

    /**
     * Private, so instances come only from Builder.build(). Any count the builder never set
     * arrives as 0.
     */
    private CamDeviceRepeatingRequestCnt(Builder builder) {
        mFirstRecordRequestCnt = builder.mFirstRecordRequestCnt;
        mPrintStr.add(new Pair<>("firstRecord=", mFirstRecordRequestCnt));
        mSecondRecordRequestCnt = builder.mSecondRecordRequestCnt;
        mPrintStr.add(new Pair<>("secondRecord=", mSecondRecordRequestCnt));
        mMainPreviewCbRequestCnt = builder.mMainPreviewCbRequestCnt;
        mPrintStr.add(new Pair<>("mainPreviewCb=", mMainPreviewCbRequestCnt));
        mSubPreviewCbRequestCnt = builder.mSubPreviewCbRequestCnt;
        mPrintStr.add(new Pair<>("subPreviewCb=", mSubPreviewCbRequestCnt));
        mMainPreviewRequestCnt = builder.mMainPreviewRequestCnt;
        mPrintStr.add(new Pair<>("mainPreview=", mMainPreviewRequestCnt));
        mPreviewDepthRequestCnt = builder.mPreviewDepthRequestCnt;
        mPrintStr.add(new Pair<>("previewDepth=", mPreviewDepthRequestCnt));
        mArCoreRequestCnt = builder.mArCoreRequestCnt;
        mPrintStr.add(new Pair<>("arCore=", mArCoreRequestCnt));
        mPreviewExtraRequestCnt = builder.mPreviewExtraRequestCnt;
        mPrintStr.add(new Pair<>("extraPreview=", mPreviewExtraRequestCnt));
    }

    @Override
    public String toString() {
        // Keeps counts above zero and joins each label to its value. For example, firstRecord 2
        // and mainPreview 1 with the rest 0 gives "[firstRecord=2, mainPreview=1]". All zeros give
        // "[]", and negative counts are hidden just like zeros.
        return mPrintStr.stream().
                filter(p -> p.second > 0).
                map(p -> p.first + p.second).
                collect(Collectors.toList()).toString();
    }

    /**
     * Entry point for callers outside the package, since the Builder constructor has package
     * access only.
     */
    public static Builder create() {
        return new Builder();
    }

    public int getFirstRecordRequestCnt() {
        return mFirstRecordRequestCnt;
    }

    public int getSecondRecordRequestCnt() {
        return mSecondRecordRequestCnt;
    }

    public int getMainPreviewCbRequestCnt() {
        return mMainPreviewCbRequestCnt;
    }

    public int getSubPreviewCbRequestCnt() {
        return mSubPreviewCbRequestCnt;
    }

    public int getMainPreviewRequestCnt() {
        return mMainPreviewRequestCnt;
    }

    public int getPreviewDepthRequestCnt() {
        return mPreviewDepthRequestCnt;
    }

    public int getArCoreRequestCnt() {
        return mArCoreRequestCnt;
    }

    public int getPreviewExtraRequestCnt() {
        return mPreviewExtraRequestCnt;
    }

    /**
     * Each setter overwrites one count and returns this for chaining. All counts default to 0 and
     * no range is checked, so negative values pass through to the built object.
     */
    public static final class Builder {
        private int mFirstRecordRequestCnt;
        private int mSecondRecordRequestCnt;
        private int mMainPreviewCbRequestCnt;
        private int mSubPreviewCbRequestCnt;
        private int mMainPreviewRequestCnt;
        private int mPreviewDepthRequestCnt;
        private int mArCoreRequestCnt;
        private int mPreviewExtraRequestCnt;

        Builder() {
        }

        public Builder setFirstRecordRequestCnt(int firstRecordRequestCnt) {
            this.mFirstRecordRequestCnt = firstRecordRequestCnt;
            return this;
        }

        public Builder setSecondRecordRequestCnt(int secondRecordRequestCnt) {
            this.mSecondRecordRequestCnt = secondRecordRequestCnt;
            return this;
        }

        public Builder setMainPreviewCbRequestCnt(int mainPreviewCbRequestCnt) {
            this.mMainPreviewCbRequestCnt = mainPreviewCbRequestCnt;
            return this;
        }

        public Builder setSubPreviewCbRequestCnt(int subPreviewCbRequestCnt) {
            this.mSubPreviewCbRequestCnt = subPreviewCbRequestCnt;
            return this;
        }

        public Builder setMainPreviewRequestCnt(int mainPreviewRequestCnt) {
            this.mMainPreviewRequestCnt = mainPreviewRequestCnt;
            return this;
        }

        public Builder setPreviewDepthRequestCnt(int previewDepthRequestCnt) {
            this.mPreviewDepthRequestCnt = previewDepthRequestCnt;
            return this;
        }

        public Builder setArCoreRequestCnt(int arCoreRequestCnt) {
            this.mArCoreRequestCnt = arCoreRequestCnt;
            return this;
        }

        public Builder setPreviewExtraRequestCnt(int previewExtraRequestCnt) {
            this.mPreviewExtraRequestCnt = previewExtraRequestCnt;
            return this;
        }

        /**
         * May be called more than once; each call snapshots the current values into a new,
         * independent instance.
         */
        public CamDeviceRepeatingRequestCnt build() {
            return new CamDeviceRepeatingRequestCnt(this);
        }
    }
}
