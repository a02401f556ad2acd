/*
 * Converts a map keyed by int to a JSON object of strings and back, trimming each key and parsing
 * it to int on read. A JSON null reads as a null map, and a null member as a null entry.
 */
package com.samsung.android.sdk.sketchbook.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A map of integer tags to String values, written as a JSON object whose keys are the tags.
 */
public class StringMapJsonAdapter extends TypeAdapter<Map<Integer, String>> {
    @Override
    public void write(JsonWriter out, Map<Integer, String> value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Key order in the output follows the map's iteration order.
        for (Map.Entry<Integer, String> e : value.entrySet()) {
            out.name(String.valueOf(e.getKey())).value(e.getValue());
        }
        out.endObject();
    }

    @Override
    public Map<Integer, String> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        Map<Integer, String> map = new HashMap<>();
        in.beginObject();
        while (in.hasNext()) {
            // A non-numeric key throws NumberFormatException and fails the read; for a repeated
            // key the last value wins.
            int key = Integer.parseInt(in.nextName().trim());
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                map.put(key, null);
            } else {
                // nextString also takes a JSON number, returning its text, so 5 reads as "5"; a
                // boolean value fails the read.
                map.put(key, in.nextString());
            }
        }
        in.endObject();
        return map;
    }
}
