/*
 * Immutable description of one captured picture: format, size, capture result, picture type and a
 * processed-option int. Instances come only from Builder. The Builder constructor checks the
 * format and the required arguments, the setters are optional, and build copies the builder's
 * current values into a new instance.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Objects;

public class PictureDataInfo {
    private final ImgFormat mFormat;
    private final Size mSize;
    private final CaptureResult mResult;
    private final PicType mPicType;
    /**
     * Comes from the builder, which defaults it to 0 and rejects negative values.
     */
    private final int mProcessedOption;

    /**
     * Value meant for Builder.setProcessedOption.
     */
    public static final int PROCESSED_OPTION_ULTRA_WIDE_DISTORTION = 1;

    public enum PicType {
        UNDEFINED, FIRST, SECOND, THIRD
    }

    public enum PicFormat {
        COMP, UN_COMP, RAW
    }

    /**
     * Private, so Builder.build is the only way to create an instance. Values are copied at build
     * time, so later setter calls on the same builder do not change an instance that was already
     * built.
     */
    private PictureDataInfo(Builder builder) {
        mFormat = builder.mFormat;
        mSize = builder.mSize;
        mResult = builder.mResult;
        mPicType = builder.mPicType;
        mProcessedOption = builder.mProcessedOption;
    }

    public CaptureResult getCaptureResult() {
        return mResult;
    }

    public int getImageFormat() {
        // Exposes the numeric id of the ImgFormat instead of the enum itself.
        return mFormat.getId();
    }

    public PicType getPicType() {
        return mPicType;
    }

    public int getProcessedOption() {
        return mProcessedOption;
    }

    public Size getSize() {
        return mSize;
    }

    public static class Builder {
        private final ImgFormat mFormat;
        private final Size mSize;
        private final CaptureResult mResult;
        /**
         * Pictures whose type is never set report UNDEFINED.
         */
        private PicType mPicType = PicType.UNDEFINED;
        /**
         * Stays 0 unless setProcessedOption is called.
         */
        private int mProcessedOption = 0;

        /**
         *
         * @param format : ImageFormat. {@link ImgFormat} only one kind for one {@link Builder}
         * @param size : image size
         * @param result : CaptureResult
         */
        public Builder(ImgFormat format, Size size, CaptureResult result){
            // The format check runs first. An unsupported format throws IllegalArgumentException
            // before the null checks on size and result, which throw NullPointerException.
            if (format.isNotSupportedUsage(ImgFormat.Usage.PICTURE)) {
                throw new IllegalArgumentException(String.format("ImageFormat(%s) is not supported for PictureDataInfo", format));
            }
            mFormat = format;
            mSize = Objects.requireNonNull(size);
            mResult = Objects.requireNonNull(result);
        }

        /**
         * The picture type
         *
         * @param picType
         * @return the current builder
         */
        public Builder setPicType(PicType picType){
            // Not null-checked, so a null type is stored as given.
            mPicType = picType;
            return this;
        }

        /**
         * Set postprocessing option, with using {@link PictureDataInfo}.PROCESSED_OPTION_ULTRA_WIDE_DISTORTION etc
         *
         * @param processedOption
         * @return the current builder
         */
        public Builder setProcessedOption(int processedOption){
            // Zero is accepted, so passing 0 restores the default.
            if (processedOption < 0) {
                throw new IllegalArgumentException("processedOption should not be negative");
            }
            mProcessedOption = processedOption;
            return this;
        }

        /**
         *
         * @return the configured {@link PictureDataInfo}
         */
        public PictureDataInfo build(){
            // Each call creates a new instance, so one builder can produce several infos, each
            // reflecting the setters applied up to that call.
            return new PictureDataInfo(this);
        }
    }

}
