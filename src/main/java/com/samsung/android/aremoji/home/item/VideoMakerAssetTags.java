/*
 * Fixed catalog pairing each asset tag key with its display string resource, with "All" first.
 * getAssetTagList filters the catalog down to the keys present in a given set while keeping
 * catalog order, and getTagIndex maps a key to its catalog position.
 */
package com.samsung.android.aremoji.home.item;

import android.util.Pair;

import com.samsung.android.aremoji.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class VideoMakerAssetTags {
  private static final List<Pair<String, Integer>> assetTagList;
  public static final String TAG_ALL = "All";

  static {
    assetTagList = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(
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
  }

  public static List<Pair<String, Integer>> getAssetTagList(Set<String> jsonTagList) {
    return assetTagList.stream()
      .filter(tag -> jsonTagList.contains(tag.first))
      .collect(Collectors.toList());
  }

  /**
   * An unknown tag falls back to 0, the position of "All". A null tag throws, because equals is
   * called on it.
   */
  public static int getTagIndex(String tag) {
    for (Pair<String, Integer> pair : assetTagList) {
      if (tag.equals(pair.first)) {
        return assetTagList.indexOf(pair);
      }
    }
    return 0;
  }
}
