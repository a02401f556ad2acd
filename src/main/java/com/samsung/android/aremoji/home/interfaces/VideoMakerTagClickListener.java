/*
 * Single-method callback receiving the tag string the user clicked, so it can be given as a
 * lambda.
 */
package com.samsung.android.aremoji.home.interfaces;

@FunctionalInterface
public interface VideoMakerTagClickListener {
  void onTagClicked(String tag);
}
