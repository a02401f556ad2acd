/*
 * Holds the settings of one recording, built through Builder: output size, the scene object to
 * render, whether to add background music and the music path. Builder fields start as null or
 * false, so a profile built without setVideoSize returns a null size, and one built without addBgm
 * has no music. addBgm only reports the flag; it does not check that a path was set.
 */
package com.samsung.android.aremoji.home.videomaker.recorder;

import android.util.Size;

import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;

public class VideoMakerRecorderProfile {
    private final Size videoSize;
    private final SBSceneObject sceneObject;
    private final boolean bgmEnabled;
    private final String bgmFilePath;

    /**
     * Private so instances come only from Builder.build, with fields fixed from then on.
     */
    private VideoMakerRecorderProfile(Size videoSize, SBSceneObject sceneObject, boolean bgmEnabled, String bgmFilePath) {
        this.videoSize = videoSize;
        this.sceneObject = sceneObject;
        this.bgmEnabled = bgmEnabled;
        this.bgmFilePath = bgmFilePath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean addBgm() {
        return this.bgmEnabled;
    }

    public String getBgmFilePath() {
        return this.bgmFilePath;
    }

    public SBSceneObject getSceneObject() {
        return this.sceneObject;
    }

    public Size getVideoSize() {
        return this.videoSize;
    }

    public static class Builder {
        private Size videoSize;
        private SBSceneObject sceneObject;
        private boolean bgmEnabled;
        private String bgmFilePath;

        private Builder() {
        }

        /**
         * Only the flag; the encoder adds a music track and the recorder adds the music only when
         * this is true.
         */
        public Builder addBgm(boolean bgmEnabled) {
            this.bgmEnabled = bgmEnabled;
            return this;
        }

        public VideoMakerRecorderProfile build() {
            return new VideoMakerRecorderProfile(videoSize, sceneObject, bgmEnabled, bgmFilePath);
        }

        public Builder setBgmFilePath(String bgmFilePath) {
            this.bgmFilePath = bgmFilePath;
            return this;
        }

        public Builder setSBSceneObject(SBSceneObject sceneObject) {
            this.sceneObject = sceneObject;
            return this;
        }

        public Builder setVideoSize(int width, int height) {
            // Creates a new Size on each call, so the last call wins.
            this.videoSize = new Size(width, height);
            return this;
        }
    }
}
