/*
 * Empty marker class with no members.
 */
package com.samsung.android.aremoji.home.profile.camera;

public final class ProfileCameraMarkerTwo {

}
