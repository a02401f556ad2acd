/*
 * Settings for the emoji processor, kept in public fields that one of three builders fills.
 * BaseBuilder sets no camera and PLAY mode. CameraCoreBuilder takes an input SurfaceTexture, a
 * mode tag and a camera facing under CAMERA_CORE. ARCoreBuilder takes an ARCore Session under
 * ARCORE, with PLAY mode and the back camera. The protected constructor steers callers to the
 * builders, and each isValid returns true, so build never returns null.
 */
package com.samsung.android.camera.aremoji;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.google.ar.core.Session;
import com.samsung.android.camera.aremoji.AREmojiConstants.AREmojiMode;
import com.samsung.android.camera.aremoji.AREmojiConstants.CameraFacing;

public class AREmojiConfig {
    protected AREmojiConfig() {
    }

    public AREmojiListener mAREmojiProcessorListener = null;

    public SurfaceTexture mInputSurface = null;

    public Surface mOutputSurface = null;

    /**
     * Defaults to 102, the value of AREmojiMode.MASK.
     */
    public int mAREmojiMode = 102;

    /**
     * Refers to the nested CameraMode below, which has the same values as
     * AREmojiConstants.CameraMode.
     */
    public int mCameraMode = CameraMode.NONE;

    public int mCameraFacing = CameraFacing.BACK;

    public Session mSession = null;

    /**
     * Tag strings that CameraCoreBuilder.setAREmojiMode compares against.
     */
    public final static String TYPE_AREMOJI_MODE_MASK = "avatar,MASK";                            // 102

    public final static String TYPE_AREMOJI_MODE_MOTION_FIGURE = "avatar,MOTION_FIGURE";                          // 101

    public final static String TYPE_AREMOJI_MODE_BODY_TRACKING = "avatar,BODY_TRACKING";
    public final static String TYPE_AREMOJI_MODE_BASIC = "avatar,BASIC";

    /**
     * Camera source codes stored in mCameraMode.
     */
    public static class CameraMode {
        public static final int NONE       = 0;
        public static final int CAMERA_CORE = 1;
        public static final int ARCORE      = 2;
    }
    /**
     * Builds a configuration with no camera input and no session.
     */
    public static final class BaseBuilder {

        private AREmojiListener processorListener = null;

        private Surface outputSurface = null;

        public BaseBuilder() {
        }

        public BaseBuilder setProcessorListener(AREmojiListener listener) {
            this.processorListener = listener;

            return this;
        }

        public BaseBuilder setOutputSurface(Surface surface) {
            this.outputSurface = surface;

            return this;
        }

        /**
         * Fixes the mode to PLAY, the camera mode to NONE and the facing to BACK; only the
         * listener and the output surface come from the builder.
         */
        public AREmojiConfig build() {
            if (!isValid()) {
                return null;
            }

            AREmojiConfig config = new AREmojiConfig();

            config.mAREmojiProcessorListener = processorListener;
            config.mInputSurface = null;
            config.mOutputSurface = outputSurface;
            config.mAREmojiMode = AREmojiMode.PLAY;
            config.mCameraMode = CameraMode.NONE;
            config.mCameraFacing = CameraFacing.BACK;
            config.mSession = null;

            return config;
        }

        private boolean isValid() {

            return true;
        }
    }
    /**
     * Builds a configuration fed by a camera SurfaceTexture.
     */
    public static final class CameraCoreBuilder {

        private AREmojiListener processorListener = null;

        private SurfaceTexture  inputSurface  = null;

        private Surface outputSurface = null;

        private int mode = AREmojiMode.MASK;

        private int cameraFacing = CameraFacing.BACK;

        public CameraCoreBuilder() {
        }

        public CameraCoreBuilder setProcessorListener(AREmojiListener listener) {
            this.processorListener = listener;

            return this;
        }

        public CameraCoreBuilder setInputSurface(SurfaceTexture surface) {
            this.inputSurface = surface;

            return this;
        }

        public CameraCoreBuilder setOutputSurface(Surface surface) {
            this.outputSurface = surface;

            return this;
        }

        /**
         * Only MASK and BODY_TRACKING tags are matched, with BODY_TRACKING giving MIRROR. Any
         * other tag, including MOTION_FIGURE and BASIC, gives SCENE, and a null tag throws
         * NullPointerException.
         */
        public CameraCoreBuilder setAREmojiMode(String tag) {
            if (tag.equals(AREmojiConfig.TYPE_AREMOJI_MODE_MASK)) {
                mode = AREmojiMode.MASK;
            } else if (tag.equals(AREmojiConfig.TYPE_AREMOJI_MODE_BODY_TRACKING)) {
                mode = AREmojiMode.MIRROR;
            }else {
                mode = AREmojiMode.SCENE;
            }
            return this;
        }

        public CameraCoreBuilder setCameraFacing(int facing) {
            this.cameraFacing = facing;

            return this;
        }

        /**
         * The session stays null because this path uses the input SurfaceTexture.
         */
        public AREmojiConfig build() {
            if (!isValid()) {
                return null;
            }

            AREmojiConfig config = new AREmojiConfig();

            config.mAREmojiProcessorListener = processorListener;
            config.mInputSurface = inputSurface;
            config.mOutputSurface = outputSurface;
            config.mAREmojiMode = mode;
            config.mCameraMode = CameraMode.CAMERA_CORE;
            config.mCameraFacing = cameraFacing;
            config.mSession = null;

            return config;
        }

        private boolean isValid() {
            return true;
        }
    }
    /**
     * Builds a configuration driven by an ARCore Session supplied by the caller.
     */
    public static final class ARCoreBuilder {

        private AREmojiListener processorListener = null;

        private Surface outputSurface = null;

        private Session session = null;


        public ARCoreBuilder() {
        }

        public ARCoreBuilder setProcessorListener(AREmojiListener listener) {
            this.processorListener = listener;

            return this;
        }

        public ARCoreBuilder setOutputSurface(Surface surface) {
            this.outputSurface = surface;

            return this;
        }

        public ARCoreBuilder setARCoreSession(Session arCoreSession) {
            session = arCoreSession;

            return this;
        }

        /**
         * Sets no input surface, since frames come from the session; the mode is PLAY and the
         * facing is BACK.
         */
        public AREmojiConfig build() {
            if (!isValid()) {
                return null;
            }

            AREmojiConfig config = new AREmojiConfig();

            config.mAREmojiProcessorListener = processorListener;
            config.mInputSurface = null;
            config.mOutputSurface = outputSurface;
            config.mAREmojiMode = AREmojiMode.PLAY;
            config.mCameraMode = CameraMode.ARCORE;
            config.mCameraFacing = CameraFacing.BACK;
            config.mSession = session;

            return config;
        }

        private boolean isValid() {
            return true;
        }
    }
}
