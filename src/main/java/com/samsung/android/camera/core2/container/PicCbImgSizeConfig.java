/*
 * Immutable value that describes a picture callback image by size, physical camera id, sensor
 * pixel mode and an int image format. The two shorter constructors delegate to the four-argument
 * one. equals and hashCode cover all four fields, so equal configs work as map keys or set
 * members. clone is the shallow Object copy, so a clone shares the same Size and id objects.
 */
package com.samsung.android.camera.core2.container;

import android.util.Size;

import com.samsung.android.camera.core2.util.ImgFormat;

import java.util.Objects;

/**
 *  This class defines {@link  Size} of a picture callback image.
 */
public class PicCbImgSizeConfig implements Cloneable {
    private final int mImageFormat;
    private final String mPhysicalId;
    private final Size mSize;
    private final SensorPixelMode mSensorPixelMode;

    public PicCbImgSizeConfig(Size size, String physicalId) {
        // Uses MODE_DEFAULT for the sensor pixel mode and 0 for the image format.
        this(size, physicalId, SensorPixelMode.MODE_DEFAULT, 0);
    }

    public PicCbImgSizeConfig(Size size, String physicalId, SensorPixelMode mode) {
        // The image format falls back to 0, as in the two-argument constructor.
        this(size, physicalId, mode, 0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field references, so the original and the clone hold the same Size,
        // id and mode instances.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if ((obj instanceof PicCbImgSizeConfig)) {
            // Size is compared with its own equals, while the other three fields go through
            // Objects.equals, so a null physical id or mode still compares without throwing.
            if (mSize.equals(((PicCbImgSizeConfig) obj).getSize())
                    && Objects.equals(mPhysicalId, ((PicCbImgSizeConfig) obj).getPhysicalId())
                    && Objects.equals(mSensorPixelMode, ((PicCbImgSizeConfig) obj).getSensorPixelMode())
                    && Objects.equals(mImageFormat, ((PicCbImgSizeConfig) obj).getImageFormat())) {
                return true;
            }
        }

        return false;
    }

    public int getImageFormat() {
        return mImageFormat;
    }

    public String getPhysicalId() {
        return mPhysicalId;
    }

    public SensorPixelMode getSensorPixelMode() {
        return mSensorPixelMode;
    }

    public Size getSize() {
        return mSize;
    }

    public PicCbImgSizeConfig(Size size, String physicalId, SensorPixelMode sensorPixelMode, int imageFormat) {
        mSize = size;
        mPhysicalId = physicalId;
        mSensorPixelMode = sensorPixelMode;
        mImageFormat = imageFormat;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal configs always produce equal hashes.
        return Objects.hash(mSize, mPhysicalId, mSensorPixelMode, mImageFormat);
    }

    @Override
    public String toString() {
        // The stored int format is printed through ImgFormat.valueOf rather than as a raw number.
        return "PicCbImgSizeConfig{" +
                "size=" + mSize +
                ", physicalId='" + mPhysicalId + '\'' +
                ", sensorPixelMode=" + mSensorPixelMode +
                ", imageFormat=" + ImgFormat.valueOf(mImageFormat) +
                '}';
    }
}
