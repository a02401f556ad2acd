/*
 * Holds the recording settings: the output video size, the scene object to render, and whether to
 * add background music and from which file. Values come from a builder whose unset fields stay
 * null or false.
 */
package com.samsung.android.aremoji.home.recorder;

import android.util.Size;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;

public class VideoMakerRecorderProfile {
    private final Size videoSize;
    private final SBSceneObject sceneObject;
    /**
     * When true, Encoder adds an audio track and stopRecording adds audio from the file at
     * bgmFilePath.
     */
    private final boolean addBgm;
    private final String bgmFilePath;

    private VideoMakerRecorderProfile(Size videoSize, SBSceneObject sceneObject, boolean addBgm, String bgmFilePath) {
        this.videoSize = videoSize;
        this.sceneObject = sceneObject;
        this.addBgm = addBgm;
        this.bgmFilePath = bgmFilePath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean addBgm() {
        return addBgm;
    }

    public String getBgmFilePath() {
        return bgmFilePath;
    }

    public SBSceneObject getSceneObject() {
        return sceneObject;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    public static class Builder {
        private Size videoSize;
        private SBSceneObject sceneObject;
        private boolean addBgm;
        private String bgmFilePath;

        /**
         * Instances come only from builder().
         */
        private Builder() {

        }

        public Builder addBgm(boolean isAddBgm) {
            this.addBgm = isAddBgm;
            return this;
        }

        /**
         * build does no validation, so the caller must set the video size, since the encoder and
         * the file manager read its width and height.
         */
        public VideoMakerRecorderProfile build() {
            return new VideoMakerRecorderProfile(videoSize, sceneObject, addBgm, bgmFilePath);
        }

        public Builder setBgmFilePath(String path) {
            this.bgmFilePath = path;
            return this;
        }

        public Builder setSBSceneObject(SBSceneObject sceneObject) {
            this.sceneObject = sceneObject;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            videoSize = new Size(width, height);
            return this;
        }
    }
}
