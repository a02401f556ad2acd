package com.samsung.android.sdk.sketchbook.util.loader;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.rendering.material.SBSkinMaterial;
import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sdk.sketchbook.util.loader.dto.MaterialExtension;
import com.samsung.android.sdk.sketchbook.util.loader.dto.SkinConfig;
import com.samsung.android.sxr.SXRMaterial;

/**
 * "skin" materials: the skin config named by the extension's uri is read and a skin material made
 * from it is put on the material as its tag, where the skin renderers look for it.
 */
public class SkinMaterialHandler implements IMaterialExtensionHandler {
    private final Context context;
    private final boolean isAsset;

    public SkinMaterialHandler(Context context, boolean isAsset) {
        this.context = context;
        this.isAsset = isAsset;
    }

    @Override
    public void handle(SXRMaterial material, MaterialExtension materialExtension) {
        final String uri = materialExtension.getUri();
        SkinConfig config;
        if (isAsset) {
            config = SkinConfig.getSkinConfig(context, uri);
        } else {
            config = SBLoader.loadObjectFromFileJson(uri, SkinConfig.class);
            if (config != null && config.getSkinParameter() != null) {
                config.getSkinParameter().filePath = SBUtils.getDirPath(uri);
                config.getSkinParameter().fileName = SBUtils.getBaseName(uri);
            }
        }
        if (config == null || config.getSkinParameter() == null) {
            return;
        }
        material.setTag(new SBSkinMaterial(context, config.getSkinParameter(), isAsset));
    }
}
