// Stand-in for the Samsung Analytics SDK's status-preference builder: collects, per preference
// file, the keys whose values the status log reports.
package com.samsung.android.analytics;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferenceBuilder {
    private final Map<String, Set<String>> preferences = new HashMap<>();

    public PreferenceBuilder addKey(String preferenceName, String key) {
        preferences.computeIfAbsent(preferenceName, name -> new HashSet<>()).add(key);
        return this;
    }

    public Map<String, Set<String>> build() {
        return preferences;
    }
}
