/*
 * Writes all four components as an array; on read, components the array lacks keep 0, 0, 0, 1 and
 * any past the fourth are dropped. Examples: [0.2, 0.4] gives (0.2, 0.4, 0, 1); [] gives (0, 0, 0,
 * 1); [1, 2, 3, 4, 5] gives (1, 2, 3, 4).
 */
package com.samsung.android.sdk.sketchbook.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.samsung.android.sxr.SXRVector4f;

import java.io.IOException;

/**
 * A vec4 as a JSON array [x, y, z, w]; a three-element array gets w = 1.
 */
public class SXRVector4fJsonAdapter extends TypeAdapter<SXRVector4f> {
    @Override
    public void write(JsonWriter out, SXRVector4f value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginArray();
        out.value(value.x);
        out.value(value.y);
        out.value(value.z);
        out.value(value.w);
        out.endArray();
    }

    @Override
    public SXRVector4f read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        float[] v = {0f, 0f, 0f, 1f};
        int i = 0;
        in.beginArray();
        while (in.hasNext()) {
            float f = (float) in.nextDouble();
            // Values past the fourth are still consumed so endArray finds the array's end.
            if (i < 4) {
                v[i] = f;
            }
            i++;
        }
        in.endArray();
        return new SXRVector4f(v[0], v[1], v[2], v[3]);
    }
}
