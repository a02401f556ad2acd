/*
 * Contract for a renderer that loads one emoji by package, category, contents name and path type,
 * and later clears it. Completion is reported through the nested listener, and isLoadingFinished
 * can be polled.
 */
package com.samsung.android.aremoji.home.interfaces;

import com.samsung.android.sdk.sketchbook.ResourcePathType;

public interface SBRendererInterface {
    void loadMyEmoji(String packageName, String categoryName, String contentsName, ResourcePathType pathType);

    boolean isLoadingFinished();

    void clearMyEmoji();

    void setSBFragmentListener(SBFragmentListener listener);

    interface SBFragmentListener {
        void onEmojiLoadFinished(String packageName);
    }
}
