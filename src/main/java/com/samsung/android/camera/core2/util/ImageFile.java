/*
 * Extends File with an ImageInfo, so a path to a saved image carries the same size, format,
 * timestamp and stride metadata as an ImageBuffer. Every constructor copies the given ImageInfo
 * into a fresh one, or keeps the defaults when it is null. setImageInfo likewise copies, or clears
 * on null, instead of storing the caller's object.
 */
package com.samsung.android.camera.core2.util;

import java.io.File;
import java.net.URI;
import java.util.Locale;

@SuppressWarnings("unused")
public class ImageFile extends File {

    private final ImageInfo mImageInfo;

    public ImageFile(String pathname, ImageInfo imageInfo) {
        super(pathname);
        mImageInfo = ImageInfo.create();
        if (imageInfo != null) {
            mImageInfo.copyFrom(imageInfo);
        }
    }

    public static ImageFile wrap(File file, ImageInfo imageInfo) {
        ConditionChecker.checkNotNull(file, "file");

        // Goes through the protected constructor, which uses the absolute path, so a relative File
        // becomes absolute in the wrapper.
        return new ImageFile(file, imageInfo);
    }

    public void setImageInfo(ImageInfo imageInfo) {
        if (imageInfo == null) {
            this.mImageInfo.clear();
        } else {
            this.mImageInfo.copyFrom(imageInfo);
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.UK,
                "ImageFile - path(%s), size(%s), format(%s), timestamp(%d)",
                super.toString(), mImageInfo.getSize(), mImageInfo.getFormat(), mImageInfo.getTimestamp());
    }

    public ImageFile(String parent, String child, ImageInfo imageInfo) {
        super(parent, child);
        mImageInfo = ImageInfo.create();
        if (imageInfo != null) {
            mImageInfo.copyFrom(imageInfo);
        }
    }

    public ImageFile(File parent, String child, ImageInfo imageInfo) {
        super(parent, child);
        mImageInfo = ImageInfo.create();
        if (imageInfo != null) {
            mImageInfo.copyFrom(imageInfo);
        }
    }

    public ImageFile(URI uri, ImageInfo imageInfo) {
        super(uri);
        mImageInfo = ImageInfo.create();
        if (imageInfo != null) {
            mImageInfo.copyFrom(imageInfo);
        }
    }

    protected ImageFile(File file, ImageInfo imageInfo) {
        super(file.getAbsolutePath());
        mImageInfo = ImageInfo.create();
        if (imageInfo != null) {
            mImageInfo.copyFrom(imageInfo);
        }
    }

    public ImageInfo getImageInfo() {
        // Returns the live object, so edits made through it change this file's metadata.
        return mImageInfo;
    }
}
