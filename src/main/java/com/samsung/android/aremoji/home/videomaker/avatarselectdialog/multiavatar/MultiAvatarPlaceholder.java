/*
 * Declares an empty final class with no members.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar;

public final class MultiAvatarPlaceholder {

}
