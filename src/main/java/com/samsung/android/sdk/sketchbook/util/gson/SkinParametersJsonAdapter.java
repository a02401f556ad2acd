/*
 * Hands all work to a private Gson, so SkinParameters fields are mapped by Gson's default
 * reflective rules. Only SXRVector4f and SXRVector3f fields go through the array adapters
 * registered on it. Reading and writing use the same Gson, so a written file reads back with the
 * same shapes.
 */
package com.samsung.android.sdk.sketchbook.util.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.samsung.android.sdk.sketchbook.util.loader.dto.SkinParameters;
import com.samsung.android.sxr.SXRVector3f;
import com.samsung.android.sxr.SXRVector4f;

import java.io.IOException;

/**
 * Skin parameters field by field, with colours as arrays: vec4 through SXRVector4fJsonAdapter,
 * vec3 as [x, y, z].
 */
public class SkinParametersJsonAdapter extends TypeAdapter<SkinParameters> {
    /**
     * Built without this adapter registered, so getAdapter(SkinParameters.class) returns Gson's
     * reflective adapter rather than calling back into this class.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SXRVector4f.class, new SXRVector4fJsonAdapter())
            .registerTypeAdapter(SXRVector3f.class, new TypeAdapter<SXRVector3f>() {
                @Override
                public void write(JsonWriter out, SXRVector3f value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // Three values with no w, so a written vec3 reads back through the vec4 path
                    // with w defaulting and then dropped.
                    out.beginArray().value(value.x).value(value.y).value(value.z).endArray();
                }

                @Override
                public SXRVector3f read(JsonReader in) throws IOException {
                    // Reuses the vec4 reading, so both [r, g, b] and [r, g, b, a] load; for
                    // example [0.9, 0.8, 0.7, 1] gives (0.9, 0.8, 0.7).
                    SXRVector4f v = new SXRVector4fJsonAdapter().read(in);
                    return v == null ? null : new SXRVector3f(v.x, v.y, v.z);
                }
            })
            .create();

    @Override
    public void write(JsonWriter out, SkinParameters value) throws IOException {
        gson.getAdapter(SkinParameters.class).write(out, value);
    }

    @Override
    public SkinParameters read(JsonReader in) throws IOException {
        return gson.getAdapter(SkinParameters.class).read(in);
    }
}
