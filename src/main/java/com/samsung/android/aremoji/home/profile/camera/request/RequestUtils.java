/*
 * Empty final class that declares no members, so it holds no state or behaviour.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

public final class RequestUtils {
}
