/*
 * Loads a 3D scene from app assets or the file system into an SBSceneObject, and reads JSON into
 * typed objects through one shared Gson. In loadAsset and loadFile, a SceneExtensionListener and a
 * MaterialExtensionHandler are built for the same path, and the listener's material callback feeds
 * each material's extension string to the handler while the SXR loader runs. The loader's future
 * is wrapped in a Single, whose map step names the scene object after the path's base name and
 * copies the scene extensions the listener gathered. The JSON helpers open a stream, decode it as
 * UTF-8 and return null when opening or reading fails.
 */
package com.samsung.android.sdk.sketchbook.util.loader;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;
import com.samsung.android.sdk.sketchbook.util.SBLog;
import com.samsung.android.sdk.sketchbook.util.SBUtils;
import com.samsung.android.sdk.sketchbook.util.gson.BodyTypeJsonAdapter;
import com.samsung.android.sdk.sketchbook.util.gson.FloatMapJsonAdapter;
import com.samsung.android.sdk.sketchbook.util.gson.SXRVector4fJsonAdapter;
import com.samsung.android.sdk.sketchbook.util.gson.SkinParametersJsonAdapter;
import com.samsung.android.sdk.sketchbook.util.gson.StringMapJsonAdapter;
import com.samsung.android.sdk.sketchbook.util.loader.dto.SkinParameters;
import com.samsung.android.sxr.SXRSceneLoader;
import com.samsung.android.sxr.SXRVector4f;

import io.reactivex.Single;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

public class SBLoader {

    private static final String TAG = "SBLoader";
    /**
     * Public and static, so every caller shares these adapters; the two Map adapters are
     * registered by full generic type through TypeToken, since Map<Integer, Float> and
     * Map<Integer, String> erase to the same class.
     */
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(SXRVector4f.class, new SXRVector4fJsonAdapter())
            .registerTypeAdapter(new TypeToken<Map<Integer, Float>>() {
            }.getType(), new FloatMapJsonAdapter())
            .registerTypeAdapter(new TypeToken<Map<Integer, String>>() {
            }.getType(), new StringMapJsonAdapter())
            .registerTypeAdapter(SBAvatar.BodyType.class, new BodyTypeJsonAdapter())
            .registerTypeAdapter(SkinParameters.class, new SkinParametersJsonAdapter())
            .create();

    public static Single<SBSceneObject> loadAsset(Context context, String asset) {
        SBLog.d(String.format("%s loadAsset start: %s", SBLoader.class.getSimpleName(), asset));
        SceneExtensionListener listener = new SceneExtensionListener(asset);
        MaterialExtensionHandler handler = new MaterialExtensionHandler(context, asset, true);
        // The callback ignores its third argument and forwards only materialInfo.extensions; it
        // runs during loading, before the map step below.
        listener.setMaterialListener((material, materialInfo, extra) -> handler.handle(material, materialInfo.extensions));

        // Single.fromFuture waits on the future when subscribed, so the subscribing thread stays
        // blocked until the SXR load finishes.
        return Single.fromFuture(SXRSceneLoader.loadAssetAsync(context, asset, null).build(listener.getSXRListener()))
                .map(sxrNode -> {
                    SBSceneObject sceneObject = new SBSceneObject(sxrNode);
                    sceneObject.setName(SBUtils.getBaseName(asset));
                    // Read only after the future completes, when the listener has seen the scene;
                    // null extensions leave the scene object's own value unchanged.
                    if (listener.getSceneInfo().extensions != null) {
                        sceneObject.setExtensions(listener.getSceneInfo().extensions);
                    }
                    SBLog.d(String.format("%s loadAsset complete: %s", SBLoader.class.getSimpleName(), asset));
                    return sceneObject;
                });
    }

    public static Single<SBSceneObject> loadFile(Context context, String file) {
        SBLog.d(String.format("%s loadFile start: %s", SBLoader.class.getSimpleName(), file));
        SceneExtensionListener listener = new SceneExtensionListener(file);
        // Same flow as loadAsset, but the handler is built with isAsset false and the scene comes
        // from loadFileAsync on a file-system path.
        MaterialExtensionHandler handler = new MaterialExtensionHandler(context, file, false);
        listener.setMaterialListener((material, materialInfo, extra) -> handler.handle(material, materialInfo.extensions));

        return Single.fromFuture(SXRSceneLoader.loadFileAsync(context, file, null).build(listener.getSXRListener()))
                .map(sxrNode -> {
                    SBSceneObject sceneObject = new SBSceneObject(sxrNode);
                    sceneObject.setName(SBUtils.getBaseName(file));
                    if (listener.getSceneInfo().extensions != null) {
                        sceneObject.setExtensions(listener.getSceneInfo().extensions);
                    }
                    SBLog.d(String.format("%s loadFile complete: %s", SBLoader.class.getSimpleName(), file));
                    return sceneObject;
                });
    }

    /**
     * Synchronized on the SBLoader class, like the other two JSON helpers, so these calls run one
     * at a time; an asset that cannot be opened or read gives null after an error log.
     */
    public static synchronized <T> T loadObjectFromAssetJson(Context context, String jsonFile, Class<T> classType) {
        T t = null;
        try (InputStream inputStream = context.getAssets().open(jsonFile)) {
            t = loadObjectFromJson(inputStream, classType);
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, String.format(Locale.US, "Failed to loadObjectFromAssetJson : %s", jsonFile));
        }
        return t;
    }

    /**
     * Same as loadObjectFromAssetJson but opens jsonFile as a file-system path; a missing file
     * raises FileNotFoundException, an IOException, so it returns null.
     */
    public static synchronized <T> T loadObjectFromFileJson(String jsonFile, Class<T> classType) {
        T t = null;
        try (InputStream inputStream = new FileInputStream(jsonFile)) {
            t = loadObjectFromJson(inputStream, classType);
            inputStream.close();
        } catch (IOException e) {
            Log.e(TAG, String.format(Locale.US, "Failed to loadObjectFromFileJson : %s", jsonFile));
        }

        return t;
    }

    private static synchronized <T> T loadObjectFromJson(InputStream inputStream, Class<T> classType) {
        T t = null;
        try {
            // Decodes as UTF-8 whatever the platform default charset is.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            JsonReader jsonReader = new JsonReader(inputStreamReader);
            // Gson signals malformed JSON with unchecked exceptions, which the IOException catch
            // below does not take, so they reach the caller.
            t = gson.fromJson(jsonReader, classType);
            // Closing the JsonReader also closes the wrapped reader and the caller's stream.
            jsonReader.close();

            inputStreamReader.close();
        } catch (IOException e) {
            Log.e(TAG, String.format(Locale.US, "Failed to loadObjectFromJson"));
        }
        return t;
    }
}
