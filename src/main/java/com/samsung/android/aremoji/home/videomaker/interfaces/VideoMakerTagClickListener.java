/*
 * Single-method callback receiving the name of the tag that was clicked.
 */
package com.samsung.android.aremoji.home.videomaker.interfaces;

@FunctionalInterface
public interface VideoMakerTagClickListener {
    void onTagClicked(String tagName);
}
