/*
 * Holds the metadata that travels with image data: size, format, timestamp, capture result,
 * appended debug bytes, physical camera id, picture type, stream option and stride layout.
 * Instances come only from create, create(consumer) or createAfterCopy, and they start with format
 * UNKNOWN, picture type UNDEFINED and stream option 0. They are filled field by field, or in one
 * step from another ImageInfo or from an android Image. clear and both copyFrom methods overwrite
 * all nine fields, so no value survives from a previous image.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.util.Locale;
import java.util.function.Consumer;

public class ImageInfo {

    private Size mSize;
    private ImgFormat mFormat;
    private long mTimestamp;

    /**
     * copyFrom keeps this by reference, unlike the size and the debug bytes, which it rebuilds.
     */
    private TotalCaptureResult mCaptureResult;
    /**
     * Grows by appending; null means there are no debug bytes.
     */
    private byte[] mExtraDebugInfoApp4;
    private String mPhysicalId;
    private PictureDataInfo.PicType mPicType;
    private int mStreamOption;

    private StrideInfo mStrideInfo;

    /**
     * Size, capture result, debug bytes, physical id and stride info start as null, and timestamp
     * starts as 0.
     */
    private ImageInfo() {
        mFormat = ImgFormat.UNKNOWN;
        mPicType = PictureDataInfo.PicType.UNDEFINED;
        mStreamOption = 0;
    }

    public static ImageInfo create() {
        return new ImageInfo();
    }

    /**
     * returns a copy of given source, modified by consumer
     */
    public static ImageInfo createAfterCopy(ImageInfo source, Consumer<ImageInfo> consumer) {
        // The copy is made before the consumer runs, so the consumer's changes land only on the
        // new object and source keeps its fields.
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.copyFrom(source);
        consumer.accept(imageInfo);
        return imageInfo;
    }

    public void clear() {
        mSize = null;
        mFormat = ImgFormat.UNKNOWN;
        mTimestamp = 0;
        mCaptureResult = null;
        mExtraDebugInfoApp4 = null;
        mPhysicalId = null;
        mPicType = PictureDataInfo.PicType.UNDEFINED;
        mStreamOption = 0;
        mStrideInfo = null;
    }

    /**
     * copy imageInfo object of given source to oneself
     */
    public void copyFrom(ImageInfo source) {
        // Precondition: source must have a size, since source.mSize is read without a null check
        // and a null size throws NullPointerException.
        mSize = new Size(source.mSize.getWidth(), source.mSize.getHeight());
        mFormat = source.mFormat;
        mTimestamp = source.mTimestamp;
        mCaptureResult = source.mCaptureResult;
        // The debug bytes are cloned so the two objects never share one array.
        mExtraDebugInfoApp4 = source.mExtraDebugInfoApp4 != null ? source.mExtraDebugInfoApp4.clone() : null;
        mPhysicalId = source.mPhysicalId;
        mPicType = source.mPicType;
        mStreamOption = source.mStreamOption;
        mStrideInfo = StrideInfo.wrap(source.mStrideInfo);
    }

    /**
     * returns (deep) copied Extra Debug Info App4
     */
    public byte[] getExtraDebugInfoApp4() {
        return mExtraDebugInfoApp4 == null ? null : mExtraDebugInfoApp4.clone();
    }

    /**
     * returns a copy of StrideInfo object
     */
    public StrideInfo getStrideInfo() {
        if (mStrideInfo == null) {
            return null;
        }
        return StrideInfo.wrap(mStrideInfo);
    }

    /**
     * add extra debug info app4.
     * if there is debug info already, new one will be added after old one.
     */
    public void setExtraDebugInfoApp4(byte[] extraDebugInfoApp4) {
        // Null and empty arrays are ignored, so they neither clear nor change the stored bytes.
        // The first non-empty array is cloned so the caller may reuse its own.
        if (extraDebugInfoApp4 != null && extraDebugInfoApp4.length > 0) {
            if (mExtraDebugInfoApp4 == null) {
                mExtraDebugInfoApp4 = extraDebugInfoApp4.clone();
            } else {
                mExtraDebugInfoApp4 = ArrayUtils.addAll(mExtraDebugInfoApp4, extraDebugInfoApp4);
            }
        }
    }

    public void setFormat(int format) {
        // Ids with no matching ImgFormat become UNKNOWN.
        mFormat = ImgFormat.valueOf(format);
    }

    @Override
    public String toString() {
        // Prints only the length of the debug bytes, not their contents.
        return String.format(Locale.UK, "ImageInfo - size(%s), format(%s), timeStamp(%d), captureResult(%s), " +
                "extraDebugInfoApp4(%s), physicalId(%s), picType(%s), streamOption(%d), %s", mSize, mFormat,
                mTimestamp, mCaptureResult, mExtraDebugInfoApp4 == null ? "null" : ("length " + mExtraDebugInfoApp4.length),
                mPhysicalId, mPicType, mStreamOption, mStrideInfo);
    }

    public static ImageInfo create(Consumer<ImageInfo> consumer) {
        ImageInfo imageInfo = new ImageInfo();
        consumer.accept(imageInfo);
        return imageInfo;
    }

    public void setFormat(ImgFormat format) {
        this.mFormat = format;
    }

    public void copyFrom(Image source, TotalCaptureResult captureResult) {
        mSize = new Size(source.getWidth(), source.getHeight());
        mFormat = ImgFormat.valueOf(source.getFormat());
        mTimestamp = source.getTimestamp();
        mCaptureResult = captureResult;
        // Fields an Image cannot supply are reset to their defaults rather than kept from earlier
        // data.
        mExtraDebugInfoApp4 = null;
        mPhysicalId = null;
        mPicType = PictureDataInfo.PicType.UNDEFINED;
        mStreamOption = 0;
        mStrideInfo = new StrideInfo(source);
    }

    public TotalCaptureResult getCaptureResult() {
        return mCaptureResult;
    }

    public ImgFormat getFormat() {
        return mFormat;
    }

    public String getPhysicalId() {
        return mPhysicalId;
    }

    public PictureDataInfo.PicType getPicType() {
        return mPicType;
    }

    public Size getSize() {
        return mSize;
    }

    public int getStreamOption() {
        return mStreamOption;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setCaptureResult(TotalCaptureResult captureResult) {
        this.mCaptureResult = captureResult;
    }

    public void setPhysicalId(String physicalId) {
        this.mPhysicalId = physicalId;
    }

    public void setPicType(PictureDataInfo.PicType picType) {
        this.mPicType = picType;
    }

    public void setSize(Size size) {
        // Builds a new Size from width and height; a null size throws NullPointerException.
        this.mSize = new Size(size.getWidth(), size.getHeight());
    }

    public void setStreamOption(int streamOption) {
        this.mStreamOption = streamOption;
    }

    public void setStrideInfo(StrideInfo strideInfo) {
        mStrideInfo = StrideInfo.wrap(strideInfo);
    }

    public void setTimestamp(long timestamp) {
        this.mTimestamp = timestamp;
    }

    public String toSimpleString() {
        return String.format(Locale.UK, "size(%s), format(%s), %s",
                mSize, mFormat, mStrideInfo);
    }
}
