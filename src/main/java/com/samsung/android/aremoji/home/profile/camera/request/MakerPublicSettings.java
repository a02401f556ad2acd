/*
 * Implements the engine's settings interface by passing reads and writes of capture request keys
 * straight to the maker's public settings, and logs each write.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;

import java.util.Objects;

public class MakerPublicSettings implements Engine.MakerSettings {
    private final MakerInterface maker;

    public MakerPublicSettings(MakerInterface maker) {
        this.maker = maker;
    }

    @Override
    public <T> void set(CaptureRequest.Key<T> key, T value) {
        // For keys in the secure set only the key name is logged, which keeps the value out of the
        // log; other keys also log the value, or only the key when the value is null.
        if (MakerPublicKey.SECURE_MAKER_PUBLIC_REQUEST_KEY.contains(key)) {
            Log.d("MakerPublicSettings", "set : key = " + key.toString());
        } else {
            Log.d("MakerPublicSettings", "set : key = " + ((value != null) ? key.toString() + ", value = " + value.toString() : key.toString()));
        }

        this.maker.setPublicSetting(key, value);
    }

    @Override
    public <T> boolean equals(CaptureRequest.Key<T> key, T value) {
        // Compares with Objects.equals, so a null current value matches a null argument.
        return Objects.equals(get(key), value);
    }

    @Override
    public <T> T get(CaptureRequest.Key<T> key) {
        return this.maker.getPublicSetting(key);
    }
}
