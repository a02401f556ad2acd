/*
 * Parses the JSON extension string attached to a material and passes it to the handler registered
 * for its shader type, after setting the model's directory as its base path. The constructor
 * registers two handlers, keyed "skin" and "transparent", and works out the directory once. In
 * handle, input that Gson parses to null and any unregistered shader type both return without
 * touching the material.
 */
package com.samsung.android.sdk.sketchbook.util.loader;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sdk.sketchbook.util.loader.dto.MaterialExtension;
import com.samsung.android.sxr.SXRMaterial;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;

/**
 * IMaterialExtensionHandler에서 관리하고 있는 shaderType에 따라 각각 handling 한다. <br>
 * 해당 MaterialExtensionHandler에서 관리하는 Extension만 분기할 수 있도록 한다.
 */
public class MaterialExtensionHandler {

    private static final String TYPE_TRANSPARENT = "transparent";
    private static final String TYPE_SKIN = "skin";
    private Gson gson = new Gson();
    /**
     * Keyed by the shaderType string read from the extension JSON, so a lookup only matches when
     * the string is exactly "skin" or "transparent".
     */
    private Map<String, IMaterialExtensionHandler> materialExtensionHandlerMap = new HashMap<>();
    private final String assetsPath;

    public MaterialExtensionHandler(Context context, String path, boolean isAsset) {
        materialExtensionHandlerMap.put(TYPE_SKIN, new SkinMaterialHandler(context, isAsset));
        materialExtensionHandlerMap.put(TYPE_TRANSPARENT, new TransparentMaterialHandler());

        if (TextUtils.isEmpty(path)) {
            // The empty string stands for "no directory" and is tested in handle, so with no path
            // setBasePath is never called.
            assetsPath = "";
        } else {
            assetsPath = SBUtils.getDirPath(path);
        }
    }

    public void handle(SXRMaterial material, String extra) {
        MaterialExtension materialExtension = gson.fromJson(extra, MaterialExtension.class);
        if (materialExtension == null) return;

        // Sets the base path before dispatch, so the chosen handler sees the directory of the
        // loaded model.
        if (!TextUtils.isEmpty(assetsPath)) {
            materialExtension.setBasePath(assetsPath);
        }
        IMaterialExtensionHandler handler = materialExtensionHandlerMap.get(materialExtension.getShaderType());
        if (handler == null) return;
        handler.handle(material, materialExtension);
    }
}
