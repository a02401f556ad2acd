/*
 * Holds a fixed set of capture-request key/value options, plus the output streams one request
 * should target: preview, any mix of picture types, thumbnail and picture depth. The nested
 * Builder collects these and build() snapshots them into an instance. addTarget turns the stream
 * flags into Surfaces and gathers the physical camera ids mapped to them. It uses the camera id
 * and that id set to pick a CaptureRequest.Builder, attaches the Surfaces, and returns the builder
 * with the id set. submitOptions takes that returned pair, writes each option into the builder,
 * and returns the replaced values; removeTarget detaches the same Surfaces.
 */
package com.samsung.android.camera.core2;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.util.Pair;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

public class CamDeviceRequestOptions {
    private static final CLog.Tag TAG = new CLog.Tag("CamDeviceRequestOptions");

    /**
     * Insertion-ordered, unmodifiable copy made in Builder.build; this order sets the order in
     * which submitOptions applies values and toString prints them.
     */
    private final Map<CaptureRequest.Key, Object> mOptions;

    private final boolean mIsPreviewRequested;
    /**
     * A clone of the Builder's set taken at build time, so later Builder edits do not change it.
     */
    private final EnumSet<PictureRequestType> mPictureRequestTypeSet;
    private final boolean mIsThumbnailRequested;
    private final boolean mIsPicDepthRequested;

    private CamDeviceRequestOptions(Map<CaptureRequest.Key, Object> optionMap, boolean isPreviewRequested
            , EnumSet<PictureRequestType> pictureRequestTypeSet, boolean isThumbnailRequested
            , boolean isPicDepthRequested) {
        mOptions = optionMap;
        mIsPreviewRequested = isPreviewRequested;
        mPictureRequestTypeSet = pictureRequestTypeSet;
        mIsThumbnailRequested = isThumbnailRequested;
        mIsPicDepthRequested = isPicDepthRequested;
    }

    /**
     * Linear scan that returns the physical id of the first pair whose output configuration
     * surface equals the given one, or null when none matches; Objects.equals lets a null surface
     * match a null configuration surface.
     */
    @Nullable
    private static String getPhysicalId(List<Pair<OutputConfiguration, String>> physicalIdPairs, Surface surface) {
        String physicalIdInOutput = null;
        for (Pair<OutputConfiguration, String> pair : physicalIdPairs) {
            if (Objects.equals(pair.first.getSurface(), surface)) {
                physicalIdInOutput = pair.second;
                break;
            }
        }
        return physicalIdInOutput;
    }

    /**
     * Union of the picture types of every given options object; an empty list yields an empty set.
     */
    @NonNull
    public static EnumSet<PictureRequestType> getPictureRequestTypeSetFrom(@NonNull List<CamDeviceRequestOptions> requestOptions) {
        EnumSet<PictureRequestType> pictureRequestTypeSetFrom = EnumSet.noneOf(PictureRequestType.class);

        for (CamDeviceRequestOptions options : requestOptions) {
            pictureRequestTypeSetFrom.addAll(options.getPictureRequestTypeSet());
        }

        return pictureRequestTypeSetFrom;
    }

    /**
     * Example: preview is requested, its surface is paired with physical id "2", and FIRST_COMP's
     * reader surface is paired with "0"; the targets are [preview, reader] and the lookup key is
     * (cameraId, {"0", "2"}). If no surface has a physical id, the key and the returned set are
     * (cameraId, null). Throws NO_REQUEST_BUILDER when no builder matches that key.
     */
    @NonNull
    public Pair<CaptureRequest.Builder, Set<String>> addTarget(@NonNull Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap
            , @NonNull String cameraId
            , @Nullable List<Pair<OutputConfiguration, String>> physicalIdPairs
            , @Nullable Surface previewSurface
            , @NonNull Map<PictureRequestType, BlockingImageReader> pictureReaderMap
            , @NonNull BlockingImageReader thumbnailReader
            , @NonNull BlockingImageReader pictureDepthReader) throws CamDeviceException {
        List<Surface> targetList = new ArrayList<>();
        // The sorted TreeSet drops duplicate ids when several surfaces share one physical camera,
        // and its order does not depend on the order the targets were added.
        Set<String> physicalIds = new TreeSet<>(new StringUtils.NumComparator());

        // A missing preview surface is skipped without error, whereas reader failures below become
        // exceptions.
        if (mIsPreviewRequested) {
            Optional.ofNullable(previewSurface).ifPresent(s -> {
                targetList.add(s);
                Optional.ofNullable(getPhysicalId(physicalIdPairs, s)).ifPresent(physicalIds::add);
            });
        }

        // Types with no reader in the map are skipped; any exception thrown while reading a
        // surface becomes NO_PICTURE_IMAGE_READER, and the original exception is not kept.
        try {
            mPictureRequestTypeSet.forEach(type -> {
                Optional.ofNullable(pictureReaderMap.get(type)).ifPresent(reader -> {
                    targetList.add(reader.getSurface());
                    Optional.ofNullable(getPhysicalId(physicalIdPairs, reader.getSurface())).ifPresent(physicalIds::add);
                });
            });
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.NO_PICTURE_IMAGE_READER);
        }

        try {
            if (mIsThumbnailRequested) {
                targetList.add(thumbnailReader.getSurface());
                Optional.ofNullable(getPhysicalId(physicalIdPairs, thumbnailReader.getSurface())).ifPresent(physicalIds::add);
            }
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.NO_THUMBNAIL_IMAGE_READER);
        }

        try {
            if (mIsPicDepthRequested) {
                targetList.add(pictureDepthReader.getSurface());
                Optional.ofNullable(getPhysicalId(physicalIdPairs, pictureDepthReader.getSurface())).ifPresent(physicalIds::add);
            }
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.NO_PICTURE_DEPTH_READER);
        }

        // An empty id set is passed as null, so requests with no physical ids share the
        // logical-camera key.
        CaptureRequest.Builder builder = SemCaptureRequest.findBuilder(builderMap, new Pair<>(cameraId, physicalIds.isEmpty() ? null : physicalIds));
        if (builder == null) {
            throw new CamDeviceException(CamDeviceException.Type.NO_REQUEST_BUILDER);
        }

        // Surfaces are added only after the builder lookup succeeds, so a failed lookup leaves
        // every builder untouched.
        for (Surface surface : targetList) {
            builder.addTarget(surface);
        }

        // Returns the same id set (or null) used for the lookup; submitOptions needs it to set
        // values for those physical cameras.
        return new Pair<>(builder, physicalIds.isEmpty() ? null : physicalIds);
    }

    /**
     * Counts the picture-series outputs, with preview excluded: one per picture type, plus one
     * each for thumbnail and depth. For example, FIRST_COMP and FIRST_RAW with a thumbnail give 2
     * + 1 = 3.
     */
    public int getRequestedPicSeriesTargetCnt() {
        int targetCnt = getRequestedPictureTargetCnt();
        if (mIsThumbnailRequested) {
            targetCnt++;
        }
        if (mIsPicDepthRequested) {
            targetCnt++;
        }
        return targetCnt;
    }

    /**
     * Detaches the Surfaces that addTarget would attach for the same flags. Preview is removed
     * only when it was requested and the surface is non-null, and picture types with no reader in
     * the map are skipped.
     */
    public void removeTarget(@NonNull CaptureRequest.Builder builder
            , @Nullable Surface previewSurface
            , @NonNull Map<PictureRequestType, BlockingImageReader> pictureReaderMap
            , @NonNull BlockingImageReader thumbnailReader
            , @NonNull BlockingImageReader pictureDepthReader) throws CamDeviceException {

        if (mIsPreviewRequested && previewSurface != null) {
            builder.removeTarget(previewSurface);
        }

        try {
            mPictureRequestTypeSet.forEach(type -> {
                Optional.ofNullable(pictureReaderMap.get(type)).ifPresent(reader ->
                        builder.removeTarget(reader.getSurface()));
            });
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.NO_PICTURE_IMAGE_READER);
        }

        try {
            if (mIsThumbnailRequested) {
                builder.removeTarget(thumbnailReader.getSurface());
            }
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.NO_THUMBNAIL_IMAGE_READER);
        }

        try {
            if (mIsPicDepthRequested) {
                builder.removeTarget(pictureDepthReader.getSurface());
            }
        } catch (Exception e) {
            throw new CamDeviceException(CamDeviceException.Type.NO_PICTURE_DEPTH_READER);
        }
    }

    /**
     * For each option, reads the builder's current value for the key, records it, then writes the
     * new value for the given physical ids. The returned map keeps the option order and may hold
     * null where the builder had no value. Passing it back in later can restore the earlier state.
     */
    @NonNull
    public Map<CaptureRequest.Key, Object> submitOptions(@NonNull Pair<CaptureRequest.Builder, Set<String>> builderPair) {
        Map<CaptureRequest.Key, Object> oldOptions = new LinkedHashMap<>();
        for (Map.Entry<CaptureRequest.Key, Object> option : mOptions.entrySet()) {
            Object oldOption = SemCaptureRequest.get(builderPair.first, option.getKey());

            CLog.v(TAG, "backup oldOption key : " + option.getKey() + " value : " + oldOption);

            oldOptions.put(option.getKey(), oldOption);
            SemCaptureRequest.set(builderPair.first, builderPair.second, option.getKey(), option.getValue());
        }
        return oldOptions;
    }

    /**
     * Produces entries such as "(aeMode : 1[0x1])", using the last dot-separated part of the key
     * name. Requested streams are appended after the entries, so an object with no options but
     * preview and FIRST_COMP prints "empty, PREV, FIRST_COMP".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        if (mOptions.isEmpty()) {
            sb.append("empty");
        } else {
            for (Map.Entry<CaptureRequest.Key, Object> option : mOptions.entrySet()) {
                String[] keySplit = option.getKey().getName().split("\\.");

                // The hex suffix is added only for boxed integral scalars, because %X throws
                // IllegalFormatConversionException for floats, booleans and other objects; arrays
                // and those values use deepToString alone.
                if (option.getValue().getClass().isArray()
                        || !(option.getValue() instanceof Integer || option.getValue() instanceof Long
                        || option.getValue() instanceof Short || option.getValue() instanceof Byte)) {
                    sb.append(String.format(Locale.UK, "(%s : %s), "
                            , keySplit[keySplit.length - 1]
                            , StringUtils.deepToString(option.getValue())));
                } else {
                    sb.append(String.format(Locale.UK, "(%s : %s[0x%X]), "
                            , keySplit[keySplit.length - 1]
                            , StringUtils.deepToString(option.getValue()), option.getValue()));
                }
            }
            // Removes the trailing ", " left after the last entry.
            sb.delete(sb.length() - 2, sb.length());
        }

        if (mIsPreviewRequested) {
            sb.append(", PREV");
        }

        // EnumSet iterates in declaration order, so picture types always print FIRST_* before
        // SECOND_* before THIRD_*.
        mPictureRequestTypeSet.forEach(t -> sb.append(String.format(Locale.UK, ", %s", t)));

        if (mIsThumbnailRequested) {
            sb.append(", THUMB");
        }

        if (mIsPicDepthRequested) {
            sb.append(", PIC_DEPTH");
        }

        return sb.toString();
    }

    @NonNull
    public static Builder createRequestOptions() {
        return new Builder();
    }

    static CLog.Tag getTag() {
        return TAG;
    }

    public EnumSet<PictureRequestType> getPictureRequestTypeSet() {
        return mPictureRequestTypeSet;
    }

    public int getRequestedPictureTargetCnt() {
        return mPictureRequestTypeSet.size();
    }

    public boolean isPicDepthRequested() {
        return mIsPicDepthRequested;
    }

    public boolean isPicTypeRequested(PictureRequestType pictureRequestType) {
        return mPictureRequestTypeSet.contains(pictureRequestType);
    }

    public boolean isPreviewRequested() {
        return mIsPreviewRequested;
    }

    public boolean isThumbnailRequested() {
        return mIsThumbnailRequested;
    }

    /**
     * Each constant pairs one PicType (FIRST/SECOND/THIRD) with one PicFormat (COMP/UN_COMP/RAW),
     * nine in all, and names the image reader handler for that output.
     */
    public enum PictureRequestType {
        FIRST_COMP(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.COMP
                , CamDevice.ImageReaderHandlerType.FIRST_COMPRESSED_PICTURE),
        FIRST_UN_COMP(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.UN_COMP
                , CamDevice.ImageReaderHandlerType.FIRST_UNCOMPRESSED_PICTURE),
        FIRST_RAW(PictureDataInfo.PicType.FIRST, PictureDataInfo.PicFormat.RAW
                , CamDevice.ImageReaderHandlerType.FIRST_RAW_PICTURE),

        SECOND_COMP(PictureDataInfo.PicType.SECOND, PictureDataInfo.PicFormat.COMP
                , CamDevice.ImageReaderHandlerType.SECOND_COMPRESSED_PICTURE),
        SECOND_UN_COMP(PictureDataInfo.PicType.SECOND, PictureDataInfo.PicFormat.UN_COMP
                , CamDevice.ImageReaderHandlerType.SECOND_UNCOMPRESSED_PICTURE),
        SECOND_RAW(PictureDataInfo.PicType.SECOND, PictureDataInfo.PicFormat.RAW
                , CamDevice.ImageReaderHandlerType.SECOND_RAW_PICTURE),

        THIRD_COMP(PictureDataInfo.PicType.THIRD, PictureDataInfo.PicFormat.COMP
                , CamDevice.ImageReaderHandlerType.THIRD_COMPRESSED_PICTURE),
        THIRD_UN_COMP(PictureDataInfo.PicType.THIRD, PictureDataInfo.PicFormat.UN_COMP
                , CamDevice.ImageReaderHandlerType.THIRD_UNCOMPRESSED_PICTURE),
        THIRD_RAW(PictureDataInfo.PicType.THIRD, PictureDataInfo.PicFormat.RAW
                , CamDevice.ImageReaderHandlerType.THIRD_RAW_PICTURE);

        private final PictureDataInfo.PicType picType;
        private final PictureDataInfo.PicFormat picFormat;
        private final CamDevice.ImageReaderHandlerType imageReaderHandlerType;

        PictureRequestType(@NonNull PictureDataInfo.PicType picType
                , @NonNull PictureDataInfo.PicFormat picFormat
                , @NonNull CamDevice.ImageReaderHandlerType imageReaderHandlerType) {
            this.picType = picType;
            this.picFormat = picFormat;
            this.imageReaderHandlerType = imageReaderHandlerType;
        }

        /**
         * No two constants share a (picType, picFormat) pair, so findAny returns the single match;
         * any other combination returns null.
         */
        @Nullable
        static PictureRequestType getPictureRequestType(@NonNull PictureDataInfo.PicType picType
                , @NonNull PictureDataInfo.PicFormat picFormat) {
            return Arrays.stream(PictureRequestType.values())
                    .filter(t -> t.picType == picType && t.picFormat == picFormat)
                    .findAny().orElse(null);
        }

        public CamDevice.ImageReaderHandlerType getImageReaderHandlerType() {
            return imageReaderHandlerType;
        }

        public PictureDataInfo.PicFormat getPicFormat() {
            return picFormat;
        }

        public PictureDataInfo.PicType getPicType() {
            return picType;
        }
    }

    /**
     * Mutable, reusable accumulator; build() may be called many times, and each result is detached
     * from later changes.
     */
    public static class Builder {
        private final Map<CaptureRequest.Key, Object> mOptions;

        private boolean mIsPreviewRequested = false;
        private EnumSet<PictureRequestType> mRequestedPictureSet = EnumSet.noneOf(PictureRequestType.class);
        private boolean mIsThumbnailRequested = false;
        private boolean mIsPicDepthRequested = false;

        private Builder() {
            mOptions = new LinkedHashMap<>();
        }

        @NonNull
        public synchronized CamDeviceRequestOptions build() {
            return new CamDeviceRequestOptions(Collections.unmodifiableMap(new LinkedHashMap<>(mOptions))
                    , mIsPreviewRequested
                    , mRequestedPictureSet.clone() // EnumSet.clone() returns EnumSet, not Object
                    , mIsThumbnailRequested
                    , mIsPicDepthRequested);
        }

        /**
         * Resets both the key options and the stream flags; clearStreamOption alone keeps the key
         * options.
         */
        public synchronized void clear() {
            mOptions.clear();
            clearStreamOption();
        }

        public synchronized void clearStreamOption() {
            mIsPreviewRequested = false;
            mRequestedPictureSet.clear();
            mIsThumbnailRequested = false;
            mIsPicDepthRequested = false;
        }

        /**
         * Putting an existing key replaces its value but keeps its first insertion position, since
         * LinkedHashMap keeps insertion order.
         */
        public synchronized <T> void put(CaptureRequest.Key<T> key, T value) {
            mOptions.put(key, value);
        }

        /**
         * Adding a type already present, or removing one that is absent, leaves the set unchanged.
         */
        public void setPicture(@NonNull PictureRequestType requestType, boolean isRequested) {
            if (isRequested) {
                mRequestedPictureSet.add(requestType);
            } else {
                mRequestedPictureSet.remove(requestType);
            }
        }

        /**
         * A (picType, picFormat) pair with no enum constant is logged as an error and ignored,
         * leaving the picture set unchanged.
         */
        public void setPictureRequestOption(@NonNull PictureDataInfo.PicType picType
                , @NonNull PictureDataInfo.PicFormat picFormat
                , boolean isRequested) {
            PictureRequestType pictureRequestType = PictureRequestType.getPictureRequestType(picType, picFormat);
            if (pictureRequestType == null) {
                CLog.e(TAG, "No pictureRequestType for picType: %s, picFormat: %s", picType, picFormat);
                return;
            }
            setPicture(pictureRequestType, isRequested);
        }

        /**
         * Returns the value that was stored for the key, or null when the key was absent.
         */
        public synchronized <T> T remove(CaptureRequest.Key<T> key) {
            //noinspection unchecked
            return (T) mOptions.remove(key);
        }

        public void setPicDepth(boolean isRequested) {
            mIsPicDepthRequested = isRequested;
        }

        public void setPreview(boolean isRequested) {
            mIsPreviewRequested = isRequested;
        }

        public void setThumbnail(boolean isRequested) {
            mIsThumbnailRequested = isRequested;
        }
    }
}
