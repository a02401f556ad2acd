/*
 * Makes a host view look to accessibility services like a scrollable SeekBar and turns the two
 * scroll actions into callbacks on an optional listener. onInitializeAccessibilityNodeInfo
 * advertises the class name and both actions. performAccessibilityAction consumes those two
 * actions whether or not a listener is set, and passes any other action to the default handling.
 */
package com.samsung.android.aremoji.camera.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.Optional;

public class SeekBarAccessibilityDelegate extends AccessibilityDelegateCompat {
    /**
     * May be null; both scroll cases wrap it in Optional before calling it.
     */
    public AccessibilityScrollActionListener mAccessibilityScrollActionListener;

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Services describe the host by this class name instead of the host view's real class.
        info.setClassName(SeekBar.class.getName());
        info.setScrollable(true);
        // Without these actions in the node info, services would not offer forward and backward
        // scrolling on the host.
        info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                Optional.ofNullable(mAccessibilityScrollActionListener).ifPresent(AccessibilityScrollActionListener::onScrollForward);
                // Returns true even when no listener is set, so the default handling never runs
                // for these two actions.
                return true;
            }
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                Optional.ofNullable(mAccessibilityScrollActionListener).ifPresent(AccessibilityScrollActionListener::onScrollBackward);
                return true;
            }
        }
        return super.performAccessibilityAction(host, action, args);
    }

    public void setAccessibilityScrollActionListener(AccessibilityScrollActionListener listener) {
        this.mAccessibilityScrollActionListener = listener;
    }

    /**
     * onScrollForward answers ACTION_SCROLL_FORWARD and onScrollBackward answers
     * ACTION_SCROLL_BACKWARD.
     */
    public interface AccessibilityScrollActionListener {

        void onScrollForward();

        void onScrollBackward();
    }
}
