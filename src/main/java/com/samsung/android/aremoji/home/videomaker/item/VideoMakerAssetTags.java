/*
 * Holds a fixed, ordered list of tag keys paired with string resource ids, with "All" first.
 * getAssetTagList keeps the entries whose key appears in a given set, in the fixed order, and
 * getTagIndex finds a key's position in that list, falling back to 0.
 */
package com.samsung.android.aremoji.home.videomaker.item;

import android.util.Pair;

import com.samsung.android.aremoji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class VideoMakerAssetTags {
    public static final String TAG_ALL = "All";
    private static final List<Pair<String, Integer>> tags =
            Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
                    new Pair<>(TAG_ALL, R.string.select_all),
                    new Pair<>("Dance", R.string.tag_dance),
                    new Pair<>("Fun", R.string.tag_fun),
                    new Pair<>("Party", R.string.tag_party),
                    new Pair<>("Stylish", R.string.tag_stylish),
                    new Pair<>("Perform", R.string.tag_perform),
                    new Pair<>("WakeUp", R.string.tag_wakeup),
                    new Pair<>("Relaxing", R.string.tag_relaxing),
                    new Pair<>("Powerful", R.string.tag_powerful),
                    new Pair<>("Cute", R.string.tag_cute),
                    new Pair<>("Chic", R.string.tag_chic))));

    /**
     * Order comes from the fixed list, not the set, and "All" is kept only if the set holds it.
     * Keys match case-sensitively, so "dance" would not match "Dance".
     */
    public static List<Pair<String, Integer>> getAssetTagList(Set<String> assetTagList) {
        return tags.stream()
                .filter(tag -> containsTag(assetTagList, tag))
                .collect(Collectors.toList());
    }

    /**
     * The tag must not be null; an unknown key returns 0, the same as "All". E.g. "Fun" gives 2.
     */
    public static int getTagIndex(String tag) {
        for (Pair<String, Integer> pair : tags) {
            if (tag.equals(pair.first)) {
                return tags.indexOf(pair);
            }
        }
        return 0; // "All" tag
    }

    private static boolean containsTag(Set assetTagList, Pair tag) {
        return assetTagList.contains(tag.first);
    }
}
