/*
 * Pairs a MakerPrivateKey with a value whose type must match the key's type parameter when the
 * pair is built; the stored fields lose that type.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.camera.core2.MakerPrivateKey;

public class MakerPrivateSetting {
    private MakerPrivateKey key;
    private Object value;

    /**
     * The generic constructor ties the value type to the key; after that, getValue returns it as
     * Object.
     */
    public <T> MakerPrivateSetting(MakerPrivateKey<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    public MakerPrivateKey getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key.getName() + " : " + value.toString();
    }
}
