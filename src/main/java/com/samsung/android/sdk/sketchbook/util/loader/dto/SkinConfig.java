/*
 * Wraps skin parameters in an array; getSkinParameter returns only the first entry, or null when
 * the array is null or empty. getSkinConfig builds an instance from an asset JSON file through
 * SBLoader. It then records that file's directory and base name on the first parameters, and
 * SkinParameters.loadTexture uses the directory as its path prefix.
 */
package com.samsung.android.sdk.sketchbook.util.loader.dto;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sdk.sketchbook.util.loader.SBLoader;

public class SkinConfig {
    private SkinParameters[] skinParameters;

    public SkinConfig(SkinParameters param) {
        this.skinParameters = new SkinParameters[1];

        skinParameters[0] = param;
    }

    public static SkinConfig getSkinConfig(Context ctx, String path) {
        SkinConfig config = SBLoader.loadObjectFromAssetJson(ctx, path, SkinConfig.class);
        if (config.getSkinParameter() != null) {
            config.getSkinParameter().filePath = SBUtils.getDirPath(path);
            config.getSkinParameter().fileName = SBUtils.getBaseName(path);
        }

        return config;
    }

    public SkinParameters getSkinParameter() {
        return skinParameters == null || skinParameters.length == 0 ? null : skinParameters[0];
    }
}
