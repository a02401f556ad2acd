package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.ExtraBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the extra pictures a capture sequence of totalCount pictures collects into its bundle:
 * for an image format and stream option, the bundle key and how many pictures to collect.
 */
public class BasketCollector {
    private final int mTotalCount;
    private final List<Item> mItems = Collections.synchronizedList(new ArrayList<>());

    private static final class Item {
        final int imageFormat;
        final Integer option;
        final Object key;
        final int count;

        Item(int imageFormat, Integer option, Object key, int count) {
            this.imageFormat = imageFormat;
            this.option = option;
            this.key = key;
            this.count = count;
        }
    }

    public BasketCollector(int totalCount) {
        mTotalCount = totalCount;
    }

    public void addItem(int imageFormat, Integer option, ExtraBundle.Key<?> key, int count) {
        mItems.add(new Item(imageFormat, option, key, count));
    }

    /**
     * The bundle key collecting pictures of this format, or null when the format is not listed.
     */
    public ExtraBundle.Key<?> findKey(int imageFormat) {
        synchronized (mItems) {
            for (Item item : mItems) {
                if (item.imageFormat == imageFormat) {
                    return (ExtraBundle.Key<?>) item.key;
                }
            }
        }
        return null;
    }
}
