/*
 * Gathers what a camera session needs up front: output surfaces, image callback configs, capture
 * request builders, a camera parameter and a session state callback, all held in final fields of
 * one SessionConfig. A caller creates the nested Builder with the four mandatory inputs; its
 * constructor validates them before anything is stored. Optional callback collectors are then set
 * through chained setters, and build() passes the Builder to the private constructor, which copies
 * every field across. The config classes share one hierarchy: DefaultStreamConfig carries the
 * stream option and physical id, and SurfaceConfig and ImageCbConfig extend it. dump() logs every
 * entry that passes the validity checks.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureRequest;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.NativeUtils;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * This class is used to control surfaces, callbacks, and RequestBuilders used in the camera session.
 * All surfaces and callbacks you want to use during a session must be created and passed in advance.
 */
public class SessionConfig {

    public final SurfaceConfigCollector surfaceConfigCollector;
    public final PreviewCbConfigCollector previewCbConfigCollector;
    public final PicCbConfigCollector firstPicCbConfigCollector;
    public final PicCbConfigCollector secondPicCbConfigCollector;
    public final PicCbConfigCollector thirdPicCbConfigCollector;
    public final ImageCbConfig thumbnailCbConfig;
    public final DepthCbConfigCollector depthCbConfigCollector;
    public final BuilderConfig builderConfig;
    public final SemCameraParameter cameraParameter;
    public final CamDevice.SessionStateCallback callback;

    private SessionConfig(SessionConfig.Builder builder) {
        surfaceConfigCollector = builder.surfaceConfigCollector;
        // An unset collector is replaced by one whose entries are all null, so the collector
        // itself is never null and code such as dumpSessionConfig can read its entries without
        // checking it first; each entry can still be null.
        previewCbConfigCollector = Optional.ofNullable(builder.previewCbConfigCollector).orElse(new PreviewCbConfigCollector(null, null));
        firstPicCbConfigCollector = Optional.ofNullable(builder.firstPicCbConfigCollector).orElse(new PicCbConfigCollector(null, null, null));
        secondPicCbConfigCollector = Optional.ofNullable(builder.secondPicCbConfigCollector).orElse(new PicCbConfigCollector(null, null, null));
        thirdPicCbConfigCollector = Optional.ofNullable(builder.thirdPicCbConfigCollector).orElse(new PicCbConfigCollector(null, null, null));
        // Unlike the collectors, the thumbnail config gets no default and stays null when its
        // setter was not called; checkValidImageCbConfig covers that case when dumping.
        thumbnailCbConfig = builder.thumbnailCbConfig;
        depthCbConfigCollector = Optional.ofNullable(builder.depthCbConfigCollector).orElse(new DepthCbConfigCollector(null, null));
        builderConfig = builder.builderConfig;
        cameraParameter = builder.cameraParameter;
        callback = builder.callback;
    }

    public void dump() {
        dumpSessionConfig(this);
    }

    /**
     * The main preview surface is logged directly, with no validity check, while every other entry
     * goes through a printSessionConfig overload that skips null or incomplete configs. Reaching
     * into the collectors is possible because the Builder rejects a null surfaceConfigCollector
     * and builderConfig, and the constructor fills in the other collectors.
     */
    static void dumpSessionConfig(SessionConfig sessionConfig) {
        // The private fields of the nested collectors can be read here because nested classes
        // share access with their enclosing class.
        CLog.i(TAG, "dumpSessionConfig - mainPreviewSurfaceConfig : %s", sessionConfig.surfaceConfigCollector.mainPreviewSurfaceConfig);
        printSessionConfig("firstRecordSurfaceConfig", sessionConfig.surfaceConfigCollector.firstRecordSurfaceConfig);
        printSessionConfig("secondRecordSurfaceConfig", sessionConfig.surfaceConfigCollector.secondRecordSurfaceConfig);
        printSessionConfig("previewExtraSurfaceConfig", sessionConfig.surfaceConfigCollector.previewExtraSurfaceConfig);

        printSessionConfig("mainPreviewCbConfig", sessionConfig.previewCbConfigCollector.mainPreviewCbConfig);
        printSessionConfig("subPreviewCbConfig", sessionConfig.previewCbConfigCollector.subPreviewCbConfig);

        printSessionConfig("first compPicCbConfig", sessionConfig.firstPicCbConfigCollector.compPicCbConfig);
        printSessionConfig("first unCompPicCbConfig", sessionConfig.firstPicCbConfigCollector.unCompPicCbConfig);
        printSessionConfig("first rawPicCbConfig", sessionConfig.firstPicCbConfigCollector.rawPicCbConfig);

        printSessionConfig("second compPicCbConfig", sessionConfig.secondPicCbConfigCollector.compPicCbConfig);
        printSessionConfig("second unCompPicCbConfig", sessionConfig.secondPicCbConfigCollector.unCompPicCbConfig);
        printSessionConfig("second rawPicCbConfig", sessionConfig.secondPicCbConfigCollector.rawPicCbConfig);

        printSessionConfig("third compPicCbConfig", sessionConfig.thirdPicCbConfigCollector.compPicCbConfig);
        printSessionConfig("third unCompPicCbConfig", sessionConfig.thirdPicCbConfigCollector.unCompPicCbConfig);
        printSessionConfig("third rawPicCbConfig", sessionConfig.thirdPicCbConfigCollector.rawPicCbConfig);

        printSessionConfig("thumbnailCbConfig", sessionConfig.thumbnailCbConfig);

        printSessionConfig("previewDepthCbConfig", sessionConfig.depthCbConfigCollector.previewDepthCbConfig);
        printSessionConfig("pictureDepthCbConfig", sessionConfig.depthCbConfigCollector.pictureDepthCbConfig);

        CLog.i(TAG, "dumpSessionConfig - previewRequestBuilderMap " + sessionConfig.builderConfig.previewRequestBuilderMap);
        CLog.i(TAG, "dumpSessionConfig - pictureRequestBuilderMap " + sessionConfig.builderConfig.pictureRequestBuilderMap);
        CLog.i(TAG, "dumpSessionConfig - recordRequestBuilderMap " + sessionConfig.builderConfig.recordRequestBuilderMap);
        CLog.i(TAG, "dumpSessionConfig - cameraParameter " + sessionConfig.cameraParameter);
        CLog.i(TAG, "dumpSessionConfig - sessionStateCallback " + sessionConfig.callback);
    }

    /**
     * Surface overload: it logs only configs with a non-null surface and asks native code for the
     * surface's current buffer size. If the buffer queue was abandoned, it logs "size unknown"
     * instead of letting the exception escape, so dumping never fails on a dead surface.
     */
    private static void printSessionConfig(String msg, SurfaceConfig surfaceConfig) {
        if (!checkValidSurfaceConfig(surfaceConfig)) {
            return;
        }
        try {
            CLog.i(TAG, "dumpSessionConfig - %s : %s size %s", msg, surfaceConfig,
                    NativeUtils.getSurfaceSize(surfaceConfig.getSurface()));
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            CLog.i(TAG, "dumpSessionConfig - %s : %s size unknown", msg, surfaceConfig);
        }
    }

    /**
     * Image callback overload: it logs the config's toString (stream option, physical id, format
     * and size) only when the config is valid.
     */
    private static void printSessionConfig(String msg, ImageCbConfig cbConfig) {
        if (!checkValidImageCbConfig(cbConfig)) {
            return;
        }
        CLog.i(TAG, "dumpSessionConfig - %s : %s", msg, cbConfig);
    }

    /**
     * Valid means three things: the config is non-null, its format id is not 0, and its size is
     * set. Objects.equals boxes both ints, so this is a plain value comparison. For example, a
     * config built with format id 0 is rejected, as is one whose size is null.
     */
    public static boolean checkValidImageCbConfig(final ImageCbConfig config) {
        return config != null
                && !Objects.equals(0, config.getImageFormat())
                && config.getImageSize() != null;
    }

    /**
     * Only presence is checked: the config and its surface must be non-null. Whether the surface
     * is still usable is not checked here.
     */
    public static boolean checkValidSurfaceConfig(final SurfaceConfig config) {
        return config != null && config.getSurface() != null;
    }

    /**
     * PreviewSurfaceConfig, RecordSurfaceConfigs.
     * Use only one item for each type.
     */
    public static class SurfaceConfigCollector {
        private final PreviewSurfaceConfig mainPreviewSurfaceConfig;
        private final SurfaceConfig firstRecordSurfaceConfig;
        private final SurfaceConfig secondRecordSurfaceConfig;
        private final PreviewExtraSurfaceConfig previewExtraSurfaceConfig;

        /**
         * Arguments are stored without checks, so any of them can be null; a null main preview
         * config is caught later in the Builder constructor.
         */
        public SurfaceConfigCollector(final PreviewSurfaceConfig mainPreviewSurfaceConfig,
                                      final SurfaceConfig firstRecordSurfaceConfig,
                                      final SurfaceConfig secondRecordSurfaceConfig,
                                      final PreviewExtraSurfaceConfig previewExtraSurfaceConfig) {
            this.mainPreviewSurfaceConfig = mainPreviewSurfaceConfig;
            this.firstRecordSurfaceConfig = firstRecordSurfaceConfig;
            this.secondRecordSurfaceConfig = secondRecordSurfaceConfig;
            this.previewExtraSurfaceConfig = previewExtraSurfaceConfig;
        }

        public PreviewSurfaceConfig getMainPreviewSurfaceConfig() {
            return mainPreviewSurfaceConfig;
        }

        public SurfaceConfig getFirstRecordSurfaceConfig() {
            return firstRecordSurfaceConfig;
        }

        public SurfaceConfig getSecondRecordSurfaceConfig() {
            return secondRecordSurfaceConfig;
        }

        public PreviewExtraSurfaceConfig getPreviewExtraSurfaceConfig() {
            return previewExtraSurfaceConfig;
        }
    }

    /**
     * Preview Config collector.
     * Use only one item for each type.
     */
    public static class PreviewCbConfigCollector {
        private final ImageCbConfig mainPreviewCbConfig;
        private final ImageCbConfig subPreviewCbConfig;

        public PreviewCbConfigCollector(final ImageCbConfig mainPreviewCbConfig, final ImageCbConfig subPreviewCbConfig) {
            this.mainPreviewCbConfig = mainPreviewCbConfig;
            this.subPreviewCbConfig = subPreviewCbConfig;
        }

        public ImageCbConfig getMainPreviewCbConfig() {
            return mainPreviewCbConfig;
        }

        public ImageCbConfig getSubPreviewCbConfig() {
            return subPreviewCbConfig;
        }
    }

    /**
     * Picture Config collector.
     * Use only one item for each type.
     */
    public static class PicCbConfigCollector {
        private final ImageCbConfig compPicCbConfig, unCompPicCbConfig, rawPicCbConfig;
        /**
         * Mirrors the three fields so callers can select a config by PicFormat. EnumMap accepts
         * null values, so unset formats are stored as null entries.
         */
        private final Map<PictureDataInfo.PicFormat, ImageCbConfig> picCbConfigMap = new EnumMap<>(PictureDataInfo.PicFormat.class);

        public PicCbConfigCollector(final ImageCbConfig compPicCbConfig, final ImageCbConfig unCompPicCbConfig,
                                    final ImageCbConfig rawPicCbConfig) {
            this.compPicCbConfig = compPicCbConfig;
            // Each field is paired with its map key as it is assigned; a new PicFormat constant
            // without a put here would always look up as null.
            picCbConfigMap.put(PictureDataInfo.PicFormat.COMP, compPicCbConfig);
            this.unCompPicCbConfig = unCompPicCbConfig;
            picCbConfigMap.put(PictureDataInfo.PicFormat.UN_COMP, unCompPicCbConfig);
            this.rawPicCbConfig = rawPicCbConfig;
            picCbConfigMap.put(PictureDataInfo.PicFormat.RAW, rawPicCbConfig);
        }

        /**
         * Returns null both for a format that was passed as null and for one that was never put,
         * e.g. getPicCbConfig(COMP) returns whatever was passed as compPicCbConfig.
         */
        public ImageCbConfig getPicCbConfig(PictureDataInfo.PicFormat picFormat) {
            return picCbConfigMap.get(picFormat);
        }
    }

    /**
     * Depth Config collector.
     * Use only one item for each type.
     */
    public static class DepthCbConfigCollector {
        private final ImageCbConfig previewDepthCbConfig, pictureDepthCbConfig;

        public DepthCbConfigCollector(ImageCbConfig previewDepthCbConfig, final ImageCbConfig pictureDepthCbConfig) {
            this.previewDepthCbConfig = previewDepthCbConfig;
            this.pictureDepthCbConfig = pictureDepthCbConfig;
        }

        public ImageCbConfig getPreviewDepthCbConfig() {
            return previewDepthCbConfig;
        }

        public ImageCbConfig getPictureDepthCbConfig() {
            return pictureDepthCbConfig;
        }
    }

    /**
     * RequestBuilder and its tag collector.
     * Tag is a pair object which consists of a physical id and a SubRequestBuilderType's string set.
     */
    public static class BuilderConfig {
        /**
         * Keys pair a physical id with a set of sub-builder type strings, one builder per key; the
         * three maps split builders by preview, picture and record use.
         */
        private final Map<Pair<String, Set<String>>, CaptureRequest.Builder> previewRequestBuilderMap;
        private final Map<Pair<String, Set<String>>, CaptureRequest.Builder> pictureRequestBuilderMap;
        private final Map<Pair<String, Set<String>>, CaptureRequest.Builder> recordRequestBuilderMap;

        public BuilderConfig(final Map<Pair<String, Set<String>>, CaptureRequest.Builder> previewRequestBuilderMap,
                             final Map<Pair<String, Set<String>>, CaptureRequest.Builder> pictureRequestBuilderMap,
                             final Map<Pair<String, Set<String>>, CaptureRequest.Builder> recordRequestBuilderMap) {
            // The maps are kept by reference, so changes the caller makes to them later are
            // visible through the getters and in dump().
            this.previewRequestBuilderMap = previewRequestBuilderMap;
            this.pictureRequestBuilderMap = pictureRequestBuilderMap;
            this.recordRequestBuilderMap = recordRequestBuilderMap;
        }

        public Map<Pair<String, Set<String>>, CaptureRequest.Builder> getPreviewRequestBuilderMap() {
            return previewRequestBuilderMap;
        }

        public Map<Pair<String, Set<String>>, CaptureRequest.Builder> getPictureRequestBuilderMap() {
            return pictureRequestBuilderMap;
        }

        public Map<Pair<String, Set<String>>, CaptureRequest.Builder> getRecordRequestBuilderMap() {
            return recordRequestBuilderMap;
        }
    }

    /**
     * A SurfaceConfig for an extra preview surface.
     */
    public static class PreviewExtraSurfaceConfig extends SurfaceConfig {
        /**
         * To set the surface to SurfaceSharingOutputConfig, set it to true.
         */
        private final Boolean mUseSharing;

        /**
         * useSharing is a Boolean and may be null; toString's %b then prints "false", the same as
         * an explicit false.
         */
        public PreviewExtraSurfaceConfig(final Surface surface, final Integer streamOption, final Boolean useSharing) {
            super(surface, streamOption);
            mUseSharing = useSharing;
        }

        public Boolean getUseSharing() {
            return mUseSharing;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s, useSharing: %b", super.toString(), mUseSharing);
        }
    }

    /**
     * This class can be used when using SurfaceView, SurfaceTexture, MediaRecorder, or MediaCodec.
     */
    public static class PreviewSurfaceConfig extends SurfaceConfig {
        /**
         * If you use SurfaceView, SurfaceHolder.getSurfaceFrame(), and if you use SurfaceTexture, SurfaceTexture.getDefaultBufferSize()
         * You can set the size of the surface by passing the result value.
         */
        private final Size mSurfaceSize;

        /**
         * SurfaceView' surfaceClass is SurfaceView.class,
         * SurfaceTexture's surfaceClass is SurfaceTexture.class,
         * MediaRecorder's surfaceClass is MediaRecorder.class,
         * MediaCodec's surfaceClass is MediaCodec.class
         */
        private final Class<?> mSurfaceSource;

        /**
         * Stored and reported as given; this class assigns no meaning to its values.
         */
        private final int mMirrorMode;

        public PreviewSurfaceConfig(final Surface surface, final Integer streamOption, final Size surfaceSize, final Class<?> surfaceSource
                , final int mirrorMode) {
            // Size, source class and mirror mode come on top of the surface and stream option; a
            // null size makes the Builder skip its size check.
            super(surface, streamOption);
            mSurfaceSize = surfaceSize;
            mSurfaceSource = surfaceSource;
            mMirrorMode = mirrorMode;
        }

        public int getMirrorMode() {
            return mMirrorMode;
        }

        public Size getSurfaceSize() {
            return mSurfaceSize;
        }

        public Class<?> getSurfaceSource() {
            return mSurfaceSource;
        }

        @Override
        public String toString() {
            // Example output: the SurfaceConfig text followed by ", size: 1920x1080, source: class
            // ..., mirrorMode: 0".
            return String.format(Locale.UK, "%s, size: %s, source: %s, mirrorMode: %d", super.toString(), mSurfaceSize, mSurfaceSource, mMirrorMode);
        }
    }

    /**
     * This class can be used when using SurfaceView, SurfaceTexture, MediaRecorder, or MediaCodec.
     */
    public static class SurfaceConfig extends DefaultStreamConfig {
        protected final Surface mSurface;

        public SurfaceConfig(final Surface surface, final Integer streamOption) {
            // Surface configs always pass a null physical id here, so getPhysicalId() on any
            // SurfaceConfig returns null; only ImageCbConfig can set one.
            super(streamOption, null);
            mSurface = surface;
        }

        public Surface getSurface() {
            return mSurface;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s, surface: %s", super.toString(), mSurface);
        }
    }

    /**
     * A config for image callbacks, described by image format and size.
     */
    public static class ImageCbConfig extends DefaultStreamConfig {
        private final ImgFormat mImageFormat;
        private final Size mImageSize;

        public ImageCbConfig(final int imgFormatId, final Size imageSize, final Integer streamOption) {
            // The three-argument form delegates with a null physical id.
            this(imgFormatId, imageSize, streamOption, null);
        }

        public ImageCbConfig(final int imgFormatId, final Size imageSize, final Integer streamOption, final String physicalId) {
            super(streamOption, physicalId);
            // The int id is converted to an ImgFormat once here; getImageFormat converts it back
            // through getId(), which checkValidImageCbConfig relies on when comparing against 0.
            mImageFormat = ImgFormat.valueOf(imgFormatId);
            mImageSize = imageSize;
        }

        public int getImageFormat() {
            return mImageFormat.getId();
        }

        public Size getImageSize() {
            return mImageSize;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "%s, format: %s, size: %s", super.toString(), mImageFormat, mImageSize);
        }
    }

    /**
     * Base for every stream config: both fields are nullable and are only stored and reported.
     */
    public static class DefaultStreamConfig {
        protected final Integer mStreamOption;
        protected final String mPhysicalId;

        public DefaultStreamConfig(final Integer streamOption, final String physicalId) {
            mStreamOption = streamOption;
            mPhysicalId = physicalId;
        }

        public String getPhysicalId() {
            return mPhysicalId;
        }

        public Integer getStreamOption() {
            return mStreamOption;
        }

        @Override
        public String toString() {
            // A null stream option prints as "null" through %d, because Formatter writes "null"
            // for any null argument.
            return String.format(Locale.UK, "streamOption: %d, physicalId: %s", mStreamOption, mPhysicalId);
        }
    }


    /**
     * Collects the mandatory inputs through the constructor and the optional collectors through
     * setters. Fields stay final only for values that must be validated.
     */
    public static class Builder {
        private final SurfaceConfigCollector surfaceConfigCollector;
        private PreviewCbConfigCollector previewCbConfigCollector;
        private PicCbConfigCollector firstPicCbConfigCollector;
        private PicCbConfigCollector secondPicCbConfigCollector;
        private PicCbConfigCollector thirdPicCbConfigCollector;
        private ImageCbConfig thumbnailCbConfig;
        private DepthCbConfigCollector depthCbConfigCollector;
        private final BuilderConfig builderConfig;
        private final SemCameraParameter cameraParameter;
        private final CamDevice.SessionStateCallback callback;

        /**
         * Builder is parameterized.
         * The mainPreviewSurfaceConfig, builderConfig, cameraParameter, sessionStateCallback parameters are mandatory values
         * and must be configured before creating a builder.
         * If they are missing or the preview surface size is not valid, a CamDeviceException is thrown.
         */
        public Builder(final SurfaceConfigCollector surfaceConfigCollector, final BuilderConfig builderConfig,
                       final SemCameraParameter cameraParameter, final CamDevice.SessionStateCallback sessionStateCallback) throws CamDeviceException {
            // Every check sits in one try so that any failure becomes a CamDeviceException of type
            // ILLEGAL_ARGUMENT carrying the cause text. This includes a failed null check, a
            // NullPointerException from a missing main preview config, or a native error while
            // reading the surface size. The ILLEGAL_ARGUMENT thrown for a size mismatch is caught
            // here too and wrapped again.
            try {
                ConditionChecker.checkNotNull(surfaceConfigCollector, "surfaceConfigCollector");
                ConditionChecker.checkNotNull(builderConfig, "builderConfig");
                ConditionChecker.checkNotNull(cameraParameter, "cameraParameter");
                ConditionChecker.checkNotNull(sessionStateCallback, "callback");

                // getMainPreviewSurfaceConfig() is dereferenced without a check; if it is null,
                // the resulting exception is converted by the catch below.
                Surface previewSurface = surfaceConfigCollector.getMainPreviewSurfaceConfig().getSurface();
                Size previewSurfaceSize = surfaceConfigCollector.getMainPreviewSurfaceConfig().getSurfaceSize();
                // The size comparison runs only when both the surface and the declared size are
                // set. For example, a declared 1920x1080 against a native size of 1280x720 throws,
                // while a null declared size skips the check.
                if (previewSurface != null && previewSurfaceSize != null &&
                        !Objects.equals(NativeUtils.getSurfaceSize(previewSurface), previewSurfaceSize)) {
                    throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT);
                }
            } catch (Exception e) {
                CLog.e(TAG, "SessionConfig's Builder Constructor is failed : " + e);
                throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e.toString());
            }
            // Fields are assigned only after validation succeeds, so a Builder that exists always
            // holds non-null mandatory values.
            this.surfaceConfigCollector = surfaceConfigCollector;
            this.builderConfig = builderConfig;
            this.cameraParameter = cameraParameter;
            this.callback = sessionStateCallback;
        }

        /**
         * Setters return this so calls can be chained. A later call replaces the earlier value,
         * and passing null brings back the empty default at build().
         */
        public Builder setPreviewCbConfigs(final PreviewCbConfigCollector config) {
            previewCbConfigCollector = config;
            return this;
        }

        public Builder setFirstPicCbConfigs(final PicCbConfigCollector config) {
            this.firstPicCbConfigCollector = config;
            return this;
        }

        public Builder setSecondPicCbConfigs(final PicCbConfigCollector config) {
            this.secondPicCbConfigCollector = config;
            return this;
        }

        public Builder setThirdPicCbConfigs(final PicCbConfigCollector config) {
            this.thirdPicCbConfigCollector = config;
            return this;
        }

        public Builder setThumbnailCbConfig(final ImageCbConfig config) {
            this.thumbnailCbConfig = config;
            return this;
        }

        public Builder setDepthCbConfigs(final DepthCbConfigCollector config) {
            this.depthCbConfigCollector = config;
            return this;
        }

        /**
         * Can be called more than once; each SessionConfig shares the same collector and map
         * references with the Builder.
         */
        public SessionConfig build() {
            return new SessionConfig(this);
        }
    }

    private static final CLog.Tag TAG = new CLog.Tag("SessionConfig");
}
