package com.samsung.android.sdk.sketchbook.rendering.light;

/**
 * Marker interface for {@link SBLight} subclasses with shadow casting<br>
 * Those subclasses extend ShadowLight class, implements this interface<br>
 * {@link SBDirectionalLight}, {@link SBPointLight} and {@link SBSpotLight}
 */
interface ShadowCastingAvailable {
}
