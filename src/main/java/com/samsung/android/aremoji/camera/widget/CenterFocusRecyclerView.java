/*
 * A RecyclerView that presents itself to accessibility services as a scrollable seek bar and
 * forwards their scroll-forward and scroll-backward actions to a caller-supplied listener. Every
 * constructor installs the same delegate instance, whichever one the layout inflater calls.
 */
package com.samsung.android.aremoji.camera.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class CenterFocusRecyclerView extends RecyclerView {
    /**
     * Initialized with the field, so it already exists when a constructor body calls
     * initAccessibilityDelegate.
     */
    private final SeekBarAccessibilityDelegate accessibilityDelegate = new SeekBarAccessibilityDelegate();

    public CenterFocusRecyclerView(@NonNull Context context) {
        super(context);
        initAccessibilityDelegate();
    }

    public CenterFocusRecyclerView(@NonNull Context context,
                                   @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAccessibilityDelegate();
    }

    public CenterFocusRecyclerView(@NonNull Context context,
                                   @Nullable AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initAccessibilityDelegate();
    }

    private void initAccessibilityDelegate() {
        ViewCompat.setAccessibilityDelegate(this, accessibilityDelegate);
    }

    /**
     * Passing null stops the forwarding, but the delegate still reports both scroll actions as
     * handled.
     */
    public void setAccessibilityScrollActionListener(SeekBarAccessibilityDelegate.AccessibilityScrollActionListener accessibilityScrollActionListener) {
        this.accessibilityDelegate.setAccessibilityScrollActionListener(accessibilityScrollActionListener);
    }
}
