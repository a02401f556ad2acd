/*
 * Forwards get and set of camera2 capture request keys to the wrapped maker's public settings,
 * logging each set.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPublicKey;

import java.util.Objects;

/**
 * Maker public setting
 */
public class MakerPublicSettings implements Engine.MakerSettings {
    private MakerInterface maker;

    public MakerPublicSettings(MakerInterface maker) {
        this.maker = maker;
    }

    @Override
    public <T> void set(CaptureRequest.Key<T> key, T value) {
        // Keys in the secure public key set are logged by name only, so their values never reach
        // the log.
        if (MakerPublicKey.SECURE_MAKER_PUBLIC_REQUEST_KEY.contains(key)) {
            Log.d("MakerPublicSettings", "set : key = " + key.toString());
        } else {
            // A null value is still passed to the maker below; only the log line omits it.
            if (value != null) {
                Log.d("MakerPublicSettings", "set : key = " + key.toString() + ", value = " + value);
            } else {
                Log.d("MakerPublicSettings", "set : key = " + key.toString());
            }
        }

        maker.setPublicSetting(key, value);
    }

    @Override
    public <T> boolean equals(final CaptureRequest.Key<T> key, final T value) {
        // Compares with Objects.equals against the maker's current value, so a null stored value
        // equals a null argument.
        return Objects.equals(get(key), value);
    }

    @Override
    public <T> T get(final CaptureRequest.Key<T> key) {
        return maker.getPublicSetting(key);
    }
}
