/*
 * A seek bar that turns on seamless mode at construction and reports its current progress value,
 * as a plain number, as its accessibility state description.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.SeslSeekBar;

public class CustomSeslSeekBar extends SeslSeekBar {

    public CustomSeslSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSeamless(true);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setStateDescription(String.valueOf(getProgress()));
    }
}
