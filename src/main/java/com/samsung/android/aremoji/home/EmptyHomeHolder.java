/*
 * Declares an empty final class with no members.
 */
package com.samsung.android.aremoji.home;

public final class EmptyHomeHolder {
}
