/*
 * Receives the media item whose picker cell was tapped.
 */
package com.samsung.android.aremoji.home.picker.interfaces;

import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;

@FunctionalInterface
public interface PickerContentsItemClickListener {
    void onPickerContentsItemClicked(PickerContentsItem item);
}
