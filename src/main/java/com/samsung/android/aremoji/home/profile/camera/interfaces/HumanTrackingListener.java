/*
 * Single-method callback that receives human tracking data as raw bytes.
 */
package com.samsung.android.aremoji.home.profile.camera.interfaces;

@FunctionalInterface
public interface HumanTrackingListener {
    void onHumanTrackingData(byte[] data);
}
