/*
 * Builds the list of camera filters once at class load. Each entry holds an id, a name string
 * resource, a filter parameter string, a thumbnail drawable and a watermark drawable. Feature
 * flags decide which filters are present, but the ids stay contiguous from 0 in list order,
 * because the counter advances by one before every entry after the first.
 */
package com.samsung.android.aremoji.camera.plugin;

import com.samsung.android.aremoji.R;
import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;

public class FilterNavigatorContent {
    public static class FilterNavigatorItem {
        private final String filterParameter;
        private final int id;
        private final int nameResId;
        private final int resId;
        /**
         * watermarkId is 0 except for LOLLI, KISSME and BW, which carry a drawable.
         */
        private final int watermarkId;

        FilterNavigatorItem(int id, int nameResId, String filterParameter, int resId, int watermarkId) {
            this.id = id;
            this.nameResId = nameResId;
            this.filterParameter = filterParameter;
            this.resId = resId;
            this.watermarkId = watermarkId;
        }

        public String getFilterNavigatorFilterParameter() {
            return this.filterParameter;
        }

        public int getFilterNavigatorId() {
            return this.id;
        }

        public int getFilterNavigatorName() {
            return this.nameResId;
        }

        public int getFilterNavigatorResId() {
            return this.resId;
        }

        public int getFilterNavigatorWatermarkId() {
            return this.watermarkId;
        }
    }

    public static ArrayList<FilterNavigatorItem> ITEMS = null;

    static {
        ITEMS = new ArrayList<>();
        int filterCount = 0;
        FilterNavigatorItem create_emoji_item = new FilterNavigatorItem(0, R.string.original_title, "NOEFFECT", R.drawable.filter_thumbnail_img_no_effect, 0);
        ITEMS.add(create_emoji_item);
        // With both flags off, the list is NOEFFECT 0, WARM 1, COOL 2, LIGHT 3, PALE 4, BLOSSOM 5,
        // SOFT 6, KISSME 7, GRAYSCALE 8 and BW 9, which is ten entries. With both flags on there
        // are fifteen entries, ending with BW at 14.
        if (Feature.SUPPORT_HIGH_PERFORMANCE_FILTER) {
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.comic_title, "COMIC", R.drawable.filter_thumbnail_img_comic_color, 0));
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.comicmono_title, "COMICMONO", R.drawable.filter_thumbnail_img_comic_mono, 0));
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.camcorder_title, "CAMCORDER", R.drawable.filter_thumbnail_img_camcorder, 0));
        }
        filterCount++;
        ITEMS.add(new FilterNavigatorItem(filterCount, R.string.warm_title, "WARM", R.drawable.filter_thumbnail_img_warm, 0));
        filterCount++;
        ITEMS.add(new FilterNavigatorItem(filterCount, R.string.cool_title, "COOL", R.drawable.filter_thumbnail_img_cool, 0));
        // LOLLI and LIGHT share one slot, so exactly one of the two is present.
        if (Feature.SUPPORT_LEGACY_FILTER) {
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.lolli_title, "LOLLI", R.drawable.filter_thumbnail_img_lolli, R.drawable.camera_effect_ic_3rd_seerslab));
        } else {
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.light_title, "LIGHT", R.drawable.filter_thumbnail_img_light_effect, 0));
        }
        filterCount++;
        ITEMS.add(new FilterNavigatorItem(filterCount, R.string.frosty_title, "PALE", R.drawable.filter_thumbnail_img_pale, 0));
        filterCount++;
        ITEMS.add(new FilterNavigatorItem(filterCount, R.string.libblossom_title, "BLOSSOM", R.drawable.filter_thumbnail_img_blossom, 0));
        if (Feature.SUPPORT_LEGACY_FILTER) {
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.faded_title, "FADE", R.drawable.filter_thumbnail_img_faded, 0));
        }
        filterCount++;
        ITEMS.add(new FilterNavigatorItem(filterCount, R.string.soft_title, "SOFT", R.drawable.filter_thumbnail_img_soft, 0));
        // Incrementing inline gives the same id as the separate increment-then-add steps around
        // it.
        ITEMS.add(new FilterNavigatorItem(++filterCount, R.string.kissme_title, "KISSME", R.drawable.filter_thumbnail_img_kissme, R.drawable.camera_effect_ic_3rd_candy));
        filterCount++;
        ITEMS.add(new FilterNavigatorItem(filterCount, R.string.libgrayscale_title, "GRAYSCALE", R.drawable.filter_thumbnail_img_grayscale, 0));
        if (Feature.SUPPORT_LEGACY_FILTER) {
            filterCount++;
            ITEMS.add(new FilterNavigatorItem(filterCount, R.string.libclassic_title, "CLASSIC", R.drawable.filter_thumbnail_img_classic, 0));
        }
        // filterCount + 1 gives BW the next id without advancing the counter, so any entry added
        // after it would have to start from filterCount + 2 to keep the ids unique.
        ITEMS.add(new FilterNavigatorItem(filterCount + 1, R.string.bW_title, "BW", R.drawable.filter_thumbnail_img_b_w, R.drawable.camera_effect_ic_3rd_camera360));
    }
}
