package com.samsung.android.camera.core2.util;

import android.util.Range;
import android.util.Size;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Array helpers for capability values.
 * Sort order 0 puts the largest first (a list's index 0 is its biggest size or fastest range);
 * any other order puts the smallest first.
 */
public class ArrayUtils {
    private static final Comparator<Size> SIZE_AREA_ASCENDING =
            Comparator.comparingLong((Size size) -> (long) size.getWidth() * size.getHeight())
                    .thenComparingInt(Size::getWidth);
    private static final Comparator<Range<Integer>> RANGE_ASCENDING =
            Comparator.comparing((Range<Integer> range) -> range.getUpper())
                    .thenComparing(Range::getLower);

    private ArrayUtils() {
    }

    /**
     * A null array contains nothing.
     */
    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bytes of first followed by the bytes of second; a null array counts as empty.
     */
    public static byte[] addAll(byte[] first, byte[] second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Boxes the elements of any array (primitive arrays included) into an Object[].
     */
    public static Object[] toObjectArray(Object array) {
        if (array == null) {
            return null;
        }
        if (array instanceof Object[]) {
            return (Object[]) array;
        }
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int i = 0; i < length; i++) {
            result[i] = Array.get(array, i);
        }
        return result;
    }

    /**
     * A Range of the first two elements of a primitive or boxed array ({lower, upper}); null when
     * the array is null or holds fewer than two values.
     */
    public static <T extends Comparable<? super T>> Range<T> convertArrayToRange(Object array, Class<T> type) {
        if (array == null || Array.getLength(array) < 2) {
            return null;
        }
        return new Range<>(type.cast(Array.get(array, 0)), type.cast(Array.get(array, 1)));
    }

    /**
     * Ranges of consecutive {lower, upper} pairs of the array; null when the array is null.
     */
    public static <T extends Comparable<? super T>> List<Range<T>> convertArrayToRangeList(Object array, Class<T> type) {
        if (array == null) {
            return null;
        }
        int length = Array.getLength(array);
        List<Range<T>> ranges = new ArrayList<>(length / 2);
        for (int i = 0; i + 1 < length; i += 2) {
            ranges.add(new Range<>(type.cast(Array.get(array, i)), type.cast(Array.get(array, i + 1))));
        }
        return ranges;
    }

    /**
     * Sorts the array in place by area and returns it.
     */
    public static Size[] sortSizeArray(Size[] sizes, int order) {
        if (sizes != null) {
            Arrays.sort(sizes, order == 0 ? SIZE_AREA_ASCENDING.reversed() : SIZE_AREA_ASCENDING);
        }
        return sizes;
    }

    /**
     * Sorts the list in place by area and returns it.
     */
    public static ArrayList<Size> sortSizeList(ArrayList<Size> sizes, int order) {
        if (sizes != null) {
            sizes.sort(order == 0 ? SIZE_AREA_ASCENDING.reversed() : SIZE_AREA_ASCENDING);
        }
        return sizes;
    }

    /**
     * Sorts the array in place by upper, then lower bound and returns it.
     */
    public static Range<Integer>[] sortIntegerRangeArray(Range<Integer>[] ranges, int order) {
        if (ranges != null) {
            Arrays.sort(ranges, order == 0 ? RANGE_ASCENDING.reversed() : RANGE_ASCENDING);
        }
        return ranges;
    }

    /**
     * The size of the largest area; null for a null or empty list.
     */
    public static Size getMaxSize(List<Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        return Collections.max(sizes, SIZE_AREA_ASCENDING);
    }
}
