/*
 * Holds two name-keyed lookup tables, one of skin configurations and one of extension/extra
 * strings, plus an isAsset flag fixed at construction. addAll merges another Extension's tables
 * into this one, and the other's entries replace any under the same name; isAsset is left
 * unchanged. Lookups return null for unknown names.
 */
package com.samsung.android.sdk.sketchbook.util.loader.dto;

import java.util.HashMap;
import java.util.Map;

public class Extension {
    private final Map<String, SkinConfig> skinConfigs;
    private final Map<String, ExtensionExtra> extensionExtraInfos;
    private final boolean isAsset;

    public Extension(boolean isAsset) {
        this.skinConfigs = new HashMap<>();
        this.extensionExtraInfos = new HashMap<>();
        this.isAsset = isAsset;
    }

    public void addAll(Extension extension) {
        this.skinConfigs.putAll(extension.skinConfigs);
        this.extensionExtraInfos.putAll(extension.extensionExtraInfos);
    }

    public void addSkinConfig(String name, SkinConfig skinConfig) {
        this.skinConfigs.put(name, skinConfig);
    }

    public void addExtraInfo(String name, ExtensionExtra extraInfo) {
        this.extensionExtraInfos.put(name, extraInfo);
    }

    public SkinConfig getSkinConfig(String name) {
        return skinConfigs.get(name);
    }

    public ExtensionExtra getExtensionExtraInfo(String name) {
        return extensionExtraInfos.get(name);
    }

    public boolean isAsset() {
        return isAsset;
    }
}
