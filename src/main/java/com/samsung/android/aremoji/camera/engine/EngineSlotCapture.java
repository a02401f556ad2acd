/*
 * Declares an empty final class in the engine package, holding no members.
 */
package com.samsung.android.aremoji.camera.engine;

public final class EngineSlotCapture {}
