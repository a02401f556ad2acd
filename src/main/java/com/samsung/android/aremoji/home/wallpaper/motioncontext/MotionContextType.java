/*
 * The kinds of motion context; each context class returns one from getType.
 */
package com.samsung.android.aremoji.home.wallpaper.motioncontext;

public enum MotionContextType {
    NOTIFICATION, ON_MUSIC, LOW_BATTERY, NORMAL
}
