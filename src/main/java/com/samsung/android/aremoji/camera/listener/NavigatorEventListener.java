/*
 * Callbacks a navigator list fires for long press, click, selection by position, download
 * selection by position and create-emoji selection.
 */
package com.samsung.android.aremoji.camera.listener;

import android.view.View;

public interface NavigatorEventListener {

    void onNavigatorItemLongPressed(View view);

    void onNavigatorItemClicked();

    void onNavigatorItemSelected(int position);

    void onDownloadCharacterItemSelected(int position);

    void onCreateMyEmojiItemSelected();
}
