/*
 * Reads and writes SBAvatar.BodyType as a JSON string: the constant's name in lower case on write,
 * and on read the string is trimmed and upper-cased before valueOf, so surrounding spaces and
 * letter case in the file don't matter.
 */
package com.samsung.android.sdk.sketchbook.util.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;

import java.io.IOException;
import java.util.Locale;

/**
 * A body type as its lower-case name ("male", "kid_female", ...); an unknown name reads as null.
 */
public class BodyTypeJsonAdapter extends TypeAdapter<SBAvatar.BodyType> {
    @Override
    public void write(JsonWriter out, SBAvatar.BodyType value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Locale.US keeps the case mapping the same on every device locale, for example in
            // Turkish the letter i.
            out.value(value.name().toLowerCase(Locale.US));
        }
    }

    @Override
    public SBAvatar.BodyType read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        String name = in.nextString();
        try {
            return SBAvatar.BodyType.valueOf(name.trim().toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
