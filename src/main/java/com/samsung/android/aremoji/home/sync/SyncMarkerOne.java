/*
 * An empty final class with no fields, constructors or methods of its own.
 */
package com.samsung.android.aremoji.home.sync;

public final class SyncMarkerOne {
}
