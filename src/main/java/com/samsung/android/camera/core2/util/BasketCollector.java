package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.ExtraBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the extra pictures a capture sequence collects into its bundle: for an image format, the
 * bundle key. The total count, stream option and picture count the callers pass are not read.
 */
public class BasketCollector {
    private final List<Item> mItems = Collections.synchronizedList(new ArrayList<>());

    private static final class Item {
        final int imageFormat;
        final Object key;

        Item(int imageFormat, Object key) {
            this.imageFormat = imageFormat;
            this.key = key;
        }
    }

    public BasketCollector(int totalCount) {
    }

    public void addItem(int imageFormat, Integer option, ExtraBundle.Key<?> key, int count) {
        mItems.add(new Item(imageFormat, key));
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
