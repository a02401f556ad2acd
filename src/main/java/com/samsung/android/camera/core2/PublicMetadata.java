package com.samsung.android.camera.core2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the public key tables.
 */
public class PublicMetadata {
    /**
     * Packages that are the Samsung camera itself; only they get the Samsung camera parameters.
     */
    public static final Set<String> SAMSUNG_PACKAGES =
            Collections.unmodifiableSet(new HashSet<>(Collections.singletonList("com.sec.android.app.camera")));

    protected PublicMetadata() {
    }
}
