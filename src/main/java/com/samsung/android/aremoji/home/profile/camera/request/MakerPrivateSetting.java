/*
 * Pairs a maker private key with a value whose type the generic constructor checks against the
 * key's type parameter; the stored fields are raw, so the getters lose that type.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.camera.core2.MakerPrivateKey;

public class MakerPrivateSetting {
    private final MakerPrivateKey key;
    private final Object value;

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
        return this.key.getName() + " : " + this.value.toString();
    }
}
