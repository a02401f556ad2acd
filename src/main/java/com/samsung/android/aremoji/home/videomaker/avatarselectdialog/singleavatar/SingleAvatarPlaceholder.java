/*
 * Empty final class with no members; it holds no state or behavior.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.singleavatar;

public final class SingleAvatarPlaceholder {
}
