package com.samsung.android.aremoji.camera.ui.view.widget;

/**
 * The list's default item animator: added items fade in.
 */
public class ListItemAnimator extends AbstractListItemAnimator {
}
