/*
 * Callbacks for selecting a content item, or for selecting a category or an apps shortcut by
 * position.
 */
package com.samsung.android.aremoji.home.interfaces;

import com.samsung.android.aremoji.home.HomeContent;

public interface ContentsSelectListener {
    void onContentsSelected(HomeContent.HomeContentItem item);

    void onCategorySelected(int position);

    void onAppsShortcutSelected(int position);
}
