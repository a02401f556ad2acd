/*
 * Receives taps on an emoji sticker cell or on the create entry.
 */
package com.samsung.android.aremoji.home.picker.interfaces;

import com.samsung.android.aremoji.home.picker.item.PickerEmojiItem;

public interface PickerEmojiItemClickListener {
    void onEmojiItemClicked(PickerEmojiItem item);
    void onCreateItemClick();
}
