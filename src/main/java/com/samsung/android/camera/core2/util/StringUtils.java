/*
 * Builds debug strings for objects, Android Pair values and arrays, and Image metadata, and orders
 * numeric strings.
 */
package com.samsung.android.camera.core2.util;

import android.media.Image;
import android.util.Pair;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Util class for creating strings
 */
public class StringUtils {
    /**
     * Returns a string representation of the specified object.
     */
    public static String deepToString(Object object) {
        // Pairs are checked first because the Object parameter would otherwise reach toString and
        // skip the nested formatting of the Pair overloads.
        if (object instanceof Pair) {
            return deepToString((Pair) object);
        } else if (object instanceof Pair[]) {
            return deepToString((Pair[]) object);
        }

        // Arrays, including primitive ones, go through ArrayUtils.toObjectArray before
        // Arrays.deepToString.
        return object == null ? "null" : object.getClass().isArray() ? Arrays.deepToString(ArrayUtils.toObjectArray(object)) : object.toString();
    }

    /**
     * Returns a string representation of the specified Image.
     */
    public static String toString(Image image) {
        if (image == null) {
            return "null";
        } else {
            return String.format(Locale.UK, "StringUtils - size %dx%d, format %d, timestamp %d",
                    image.getWidth(), image.getHeight(), image.getFormat(), image.getTimestamp());
        }
    }

    public static <T1, T2> String deepToString(Pair<T1, T2> object) {
        // Each element recurses through deepToString(Object), so nested pairs and arrays are
        // expanded.
        return object == null ? "null" : String.format(Locale.UK, "(%s, %s)", deepToString(object.first), deepToString(object.second));
    }

    public static <T1, T2> String deepToString(Pair<T1, T2>[] objectArray) {
        if (objectArray == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder("[");
        if (objectArray.length > 0) {
            for (Pair<T1, T2> object : objectArray) {
                sb.append(deepToString(object)).append(", ");
            }
            // Removes the trailing separator, so two pairs print as "[(a, b), (c, d)]"; an empty
            // array prints as "[]".
            sb.delete(sb.lastIndexOf(", "), sb.length());
        }

        return sb.append("]").toString();
    }

    /**
     * Comparator for strings holding integers, ordered by numeric value.
     */
    public static class NumComparator implements Comparator<String>, Serializable {
        @Override
        public int compare(String lhs, String rhs) {
            // Compares by parsed value, so "9" sorts before "10"; a non-numeric string throws
            // NumberFormatException.
            return Integer.compare(Integer.parseInt(lhs), Integer.parseInt(rhs));
        }
    }
}
