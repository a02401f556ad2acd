/*
 * Parses the MOTION block line by line, advancing the parser after each line it consumes. The
 * header values are parsed first, then frameCount lines, each split into one float array per
 * frame.
 */
package com.samsung.android.sdk.sketchbook.data.bvh;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the MOTION section of a text BVH from the parser's current line:
 * "MOTION", "Frames: n", "Frame Time: t", then one line of channel values per frame.
 */
public class TextBvhMotion implements BvhMotion {
    private final List<float[]> frames = new ArrayList<>();
    private final float frameTime;

    public TextBvhMotion(BvhParser parser) {
        expectLine(parser, "MOTION");
        // For "Frames: 120" the text after the colon is trimmed to "120", giving 120 frames.
        final int frameCount = Integer.parseInt(valueAfterColon(parser, "Frames:"));
        frameTime = Float.parseFloat(valueAfterColon(parser, "Frame Time:"));
        for (int i = 0; i < frameCount; i++) {
            final String line = parser.getLine();
            // An empty line before every frame is read means too few frames; with "Frames: 3" and
            // two frame lines the message is "Expected 3 frames but found 2".
            if (line.isEmpty()) {
                throw new RuntimeException(String.format(Locale.US,
                        "Expected %d frames but found %d", frameCount, i));
            }
            final String[] tokens = line.split("\\s+");
            // Each frame's array length is its token count, and it is not checked against the
            // other frames.
            final float[] values = new float[tokens.length];
            for (int j = 0; j < tokens.length; j++) {
                values[j] = Float.parseFloat(tokens[j]);
            }
            frames.add(values);
            parser.nextLine();
        }
    }

    private static void expectLine(BvhParser parser, String token) {
        // startsWith, so a line that continues after the token still matches.
        if (!parser.getLine().startsWith(token)) {
            throw new RuntimeException("Expected '" + token + "' token !");
        }
        parser.nextLine();
    }

    private static String valueAfterColon(BvhParser parser, String token) {
        final String line = parser.getLine();
        if (!line.startsWith(token)) {
            throw new RuntimeException("Expected '" + token + "' token !");
        }
        parser.nextLine();
        // The value is cut from the saved line after the parser has moved on: "Frame Time: 0.5"
        // gives "0.5".
        return line.substring(token.length()).trim();
    }

    @Override
    public int getFrameSize() {
        return frames.size();
    }

    @Override
    public float[] getData(int frame) {
        // ArrayList.get throws IndexOutOfBoundsException outside 0 to getFrameSize() - 1, and
        // returns the stored array itself, so changes a caller makes to it change the clip.
        return frames.get(frame);
    }
}
