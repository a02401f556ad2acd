package com.samsung.android.aremoji;

import android.app.Application;

import com.samsung.android.camera.feature.FeatureLoader;

/**
 * Loads the camera feature table when the process starts, before Feature is first read.
 */
public class AREmojiApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FeatureLoader.loadFeature(this);
    }
}
