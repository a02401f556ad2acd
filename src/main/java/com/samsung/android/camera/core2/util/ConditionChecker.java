package com.samsung.android.camera.core2.util;

import android.util.Rational;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <code>ConditionChecker</code> provide static methods to check that the conditions about provided parameter.
 */
public final class ConditionChecker {

    /**
     * Makes sure that {@code value} is in range of {@code lower} and {@code upper}
     *
     * @param value : {@code value} value to check range of
     * @param lower : {@code lower} lower bound
     * @param upper : {@code upper} upper bound
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is larger than {@code upper} or smaller than {@code lower}
     */
    public static float checkInRange(float value, float lower, float upper, String name) {
        // Bounds are inclusive. If lower is greater than upper, every value throws. A NaN value
        // fails both comparisons and is returned unchanged.
        if (value < lower) {
            // Locale.UK keeps '.' as the decimal separator in %f whatever the device locale is.
            // The message names the bounds but not the offending value.
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%f, %f] (too low)", name,
                    lower, upper));
        } else if (value > upper) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%f, %f] (too high)",
                    name, lower, upper));
        }
        return value;
    }

    /**
     * Makes sure that {@code value} is in range of {@code lower} and {@code upper}
     *
     * @param value : {@code value} value to check range of
     * @param lower : {@code lower} lower bound
     * @param upper : {@code upper} upper bound
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is larger than {@code upper} or smaller than {@code lower}
     */
    public static int checkInRange(int value, int lower, int upper, String name) {
        // Bounds are inclusive: with [0, 10], 0 and 10 pass and 11 throws.
        if (value < lower) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%d, %d] (too low)", name,
                    lower, upper));
        } else if (value > upper) {
            throw new IllegalArgumentException(String.format(Locale.UK, "%s is out of range of [%d, %d] (too high)",
                    name, lower, upper));
        }
        return value;
    }

    /**
     * Makes sure that {@code value} is larger than 0
     *
     * @param value : {@code value} value to check
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is smaller than 1
     */
    public static int checkPositive(int value, String name) {
        // Zero is rejected as well. Use checkNonnegative where zero is acceptable.
        if (value <= 0) {
            throw new IllegalArgumentException(name + " must be positive");
        }
        return value;
    }

    /**
     * Makes sure that {@code value} is one of the element of array.
     *
     * @param array : array which contains value
     * @param value : value to be checked if array contains
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is not contained in {@code array}
     */
    public static <T> T checkArrayElementsContainsValue(T value, T[] array, String name) {
        // Value must be non-null because value.equals is called on it. Null elements in the array
        // are fine: equals(null) returns false.
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        if (array == null) {
            throw new IllegalArgumentException(name + " list must not be null");
        }

        // Matching uses equals, not identity. The first match returns early.
        for (T element : array) {
            if (value.equals(element)) {
                return value;
            }
        }

        // deepToString also prints the contents of nested arrays.
        throw new IllegalArgumentException(
                String.format(Locale.UK, "%s(%s) must be one of %s", name, value, Arrays.deepToString(array)));
    }

    /**
     * Make sure that {@code value} is not negative and print message about {@code name}
     *
     * @param value : {@code value} value to check
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static int checkNonnegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
        return value;
    }

    /**
     * Make sure that {@code value} is not negative and print message about {@code name}
     *
     * @param value : {@code value} value to check
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static long checkNonnegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
        return value;
    }

    /**
     * Make sure that {@code value} is not negative and print message about {@code name}
     *
     * @param value : {@code value} value to check
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static float checkNonnegative(float value, String name) {
        // -0.0f is not less than 0, so it passes. NaN passes as well.
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
        return value;
    }

    /**
     * Makes sure that any element in the array is not null.
     *
     * @param array : array to check elements
     * @param name  : parameter name to be shown
     * @return : {@code array}
     * @throws IllegalArgumentException if any of elements are null or array is null
     */
    public static <T> T[] checkArrayElementsNotNull(T[] array, String name) {
        if (array == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        // Only the index of the first null element is reported.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                throw new IllegalArgumentException(String.format(Locale.UK, "%s[%d] must not be null", name, i));
            }
        }
        return array;
    }

    /**
     * Makes sure that array length is longer than zero.
     *
     * @param array : array to check length
     * @param name  : parameter name to be shown
     * @return : {@code array}
     * @throws IllegalArgumentException if the length of array is zero
     */
    public static <T> T[] checkArrayLengthNotZero(T[] array, String name) {
        if (array == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // The null check comes first so length is never read from a null reference.
        if (array.length < 1) {
            throw new IllegalArgumentException(name + " length must not be zero");
        }
        return array;
    }

    /**
     * Makes sure that parameter is array type.
     *
     * @param array : array like object to check type
     * @param name  : parameter name to be shown
     * @return : {@code array}
     * @throws IllegalArgumentException if reference is not an array type, or argument is null
     */
    public static <T> T checkArrayType(T array, String name) {
        if (array == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // Primitive arrays such as int[] pass as well, because T is not bound to an object array.
        if (!array.getClass().isArray()) {
            throw new IllegalArgumentException(name + " is not array type");
        }
        return array;
    }

    /**
     * Make sure that {@code value} is not negative
     *
     * @param value : {@code value} value to check
     * @param name  : message of the exception
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is negative
     */
    public static int checkArgumentNonNegative(int value, String name) {
        // Name is used as the whole exception message, not as a parameter name.
        if (value < 0) {
            throw new IllegalArgumentException(name);
        }
        return value;
    }

    /**
     * Make sure that {@code value} is not negative, otherwise log {@code name} and return 0
     *
     * @param value : the value to check
     * @param name  : message to be logged
     * @return : {@code value}, or 0 if {@code value} is negative
     */
    public static int checkArgumentNonNegativeNoThrow(CLog.Tag tag, int value, String name) {
        // Negative values are clamped to 0 with a warning instead of throwing. Zero and positive
        // values come back unchanged.
        if (value < 0) {
            CLog.w(tag, name + ", so return " + 0);
            return 0;
        }
        return value;
    }

    /**
     * Make sure that {@code value} is in range of {@code lower} and {@code upper}, otherwise log about
     * {@code name} and return the nearest bound
     *
     * @param value : the value to check
     * @param lower : {@code lower} lower bound
     * @param upper : {@code upper} upper bound
     * @param name  : parameter name to be shown
     * @return : {@code value} clamped to {@code lower} and {@code upper}
     */
    public static int checkArgumentInRangeNoThrow(CLog.Tag tag, int value, int lower, int upper, String name) {
        // Out-of-range values are clamped to the nearer bound: with [1, 5], 7 returns 5 and -2
        // returns 1.
        if (value < lower) {
            CLog.w(tag, "%s(%d) is out of range of [%d, %d] (too low), so return %d", name, value, lower, upper, lower);
            return lower;
        } else if (value > upper) {
            CLog.w(tag, "%s(%d) is out of range of [%d, %d] (too high), so return %d", name, value, lower, upper,
                    upper);
            return upper;
        }
        return value;
    }

    /**
     * Make sure that {@code value} {@code value} in range of {@code lower} and {@code upper}
     *
     * @param value : the value to check
     * @param lower : {@code lower} lower bound
     * @param upper : {@code upper} upper bound
     * @param name  : parameter name to be shown
     * @return : {@code value}
     * @throws IllegalArgumentException if {@code value} is larger than {@code upper} or smaller than {@code lower}
     */
    public static int checkArgumentInRange(int value, int lower, int upper, String name) {
        // Unlike checkInRange, this message also includes the rejected value.
        if (value < lower) {
            throw new IllegalArgumentException(String.format("%s(%d) is out of range of [%d, %d] (too low)",
                    name, value, lower, upper));
        } else if (value > upper) {
            throw new IllegalArgumentException(String.format("%s(%d) is out of range of [%d, %d] (too high)",
                    name, value, lower, upper));
        }
        return value;
    }

    /**
     * Makes sure that any element in the collection is not null.
     *
     * @param collection : collection{@code collection} to check elements
     * @param name         : parameter name to be shown
     * @param <T>          : any type of collection
     * @return the collection
     * @throws IllegalArgumentException if reference or any of elements are null
     */
    public static <T> Collection<T> checkCollectionElementsNotNull(Collection<T> collection, String name) {
        if (collection == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        // Index follows the collection's iteration order. Only the first null is reported.
        long idx = 0;
        for (T element : collection) {
            if (element == null) {
                throw new IllegalArgumentException(String.format(Locale.UK, "%s[%d] must not be null", name, idx));
            }
            idx++;
        }
        return collection;
    }

    /**
     * Makes sure that collection has minimum size
     *
     * @param collection : collection to check size
     * @param name         : parameter name to be shown
     * @return the collection
     * @throws IllegalArgumentException if collection size is smaller than {@code minSize}
     */
    public static <T> Collection<T> checkCollectionMinimumSize(Collection<T> collection, int minSize, String name) {
        if (collection == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // A minSize of 0 or less lets any non-null collection through, including an empty one.
        if (collection.size() < minSize) {
            throw new IllegalArgumentException(name + " size is less then " + minSize);
        }
        return collection;
    }

    /**
     * Makes sure that the denominator of Rational{@code rational} is not zero
     *
     * @param rational : rational to check fraction is valid
     * @param name       : parameter name to be shown
     * @return the rational
     * @throws IllegalArgumentException if denominator of {@code rational} is zero.
     */
    public static Rational checkDenominator(Rational rational, String name) {
        if (rational == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // android.util.Rational accepts a zero denominator (infinity or NaN), so such values get
        // past construction and are caught only here.
        if (rational.getDenominator() == 0) {
            throw new IllegalArgumentException(name + " must not have zero denominator");
        }
        return rational;
    }

    /**
     * Makes sure that the reference is not null
     *
     * @param reference : reference to check if reference is null
     * @param <T>       : any type of reference
     * @return the reference
     * @throws IllegalArgumentException if reference is null
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            // Throws with no message. Prefer an overload with a name for readable failures.
            throw new IllegalArgumentException();
        }
        return reference;
    }

    /**
     * Makes sure that the reference is not null
     *
     * @param reference : reference to check if reference is null
     * @param name      : parameter name to be shown
     * @param <T>       : any type of reference
     * @return the reference
     * @throws IllegalArgumentException if reference is null
     */
    public static <T> T checkNotNull(T reference, String name) {
        // A String second argument resolves to this overload and gets " must not be null"
        // appended. Other object types go to the errorMessage overload.
        if (reference == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return reference;
    }

    /**
     * Makes sure that the reference is not null
     *
     * @param reference : reference to check if reference is null
     * @param errorMessage : errorMessage to be shown
     * @param <T>       : any type of reference
     * @return the reference
     * @throws IllegalArgumentException if reference is null
     */
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null".
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return reference;
    }

    /**
     * Makes sure that sequence is not null or empty
     *
     * @param string : sequence to check
     * @param name   : parameter name to be shown
     * @return the reference
     * @throws IllegalArgumentException if reference is null or empty
     */
    public static CharSequence checkNotEmpty(CharSequence string, String name) {
        if (string == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // Zero length counts as empty. Whitespace-only sequences pass.
        if (string.length() < 1) {
            throw new IllegalArgumentException(name + " is empty string");
        }
        return string;
    }

    /**
     * Makes sure that sequence is not null or empty
     *
     * @param string : sequence to check
     * @param errorMessage : errorMessage to print
     * @return the reference
     * @throws IllegalArgumentException if reference is null or empty
     */
    public static CharSequence checkNotEmpty(CharSequence string, Object errorMessage) {
        // Null and empty produce the same message here, unlike the named overload.
        if (string == null || string.length() < 1) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }

    /**
     * Makes sure that DirectBuffer is not null or empty
     *
     * @param directBuffer : buffer to check
     * @param name         : parameter name to be shown
     * @return the reference
     * @throws IllegalArgumentException if reference is null or empty
     */
    public static DirectBuffer checkNotEmpty(DirectBuffer directBuffer, String name) {
        if (directBuffer == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // Checks capacity, not remaining bytes, so a buffer whose position is at its limit still
        // passes.
        if (directBuffer.capacity() < 1) {
            throw new IllegalArgumentException(name + " is empty directBuffer");
        }
        return directBuffer;
    }

    /**
     * Makes sure that ByteBuffer is not null or empty
     *
     * @param byteBuffer : buffer to check
     * @param name       : parameter name to be shown
     * @return the reference
     * @throws IllegalArgumentException if reference is null or empty
     */
    public static ByteBuffer checkNotEmpty(ByteBuffer byteBuffer, String name) {
        if (byteBuffer == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // Checks capacity, not remaining(), so a fully consumed buffer still passes.
        if (byteBuffer.capacity() < 1) {
            throw new IllegalArgumentException(name + " is empty byteBuffer");
        }
        return byteBuffer;
    }

    /**
     * Makes sure that map is not empty
     *
     * @param map  : map to check size
     * @param name : parameter name to be shown
     * @param <K>  : any type of keys
     * @param <V>  : any type of values
     * @return the map
     * @throws IllegalArgumentException if map is empty
     */
    public static <K, V> Map<K, V> checkNotEmpty(Map<K, V> map, String name) {
        if (map == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // Only emptiness is checked. Null keys or values are not inspected.
        if (map.isEmpty()) {
            throw new IllegalArgumentException(name + " is empty map");
        }
        return map;
    }

    /**
     * Makes sure that list is not empty
     *
     * @param list : list to check
     * @param name : parameter name to be shown
     * @param <T>  : any type of list element
     * @return the reference
     * @throws IllegalArgumentException if list is empty or null
     */
    public static <T> List<T> checkNotEmpty(List<T> list, String name) {
        if (list == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }

        // A list holding only null elements is not empty and passes.
        if (list.isEmpty()) {
            throw new IllegalArgumentException(name + " is empty list");
        }
        return list;
    }

    /**
     * Prevent instantiation for the utility class
     */
    private ConditionChecker() {
    }
}
