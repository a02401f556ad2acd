/*
 * Finds the concrete Class behind each generic type argument that a class passes to its
 * parameterized superclass; for example, a subclass of Base<String, int[][]> yields String and
 * int[][].class. Both superclass methods read getGenericSuperclass and sort each argument into one
 * of three kinds: array, parameterized type or plain class. Array arguments go to getArrayClass,
 * which rebuilds the runtime array class. Failures such as a raw superclass or a type-variable
 * argument are logged and returned as null.
 */
package com.samsung.android.camera.core2.util;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Generic Java parameter type reflection utility is provided.
 */
public class ReflectionUtils {
    private static final CLog.Tag TAG = new CLog.Tag("ReflectionUtils");

    /**
     * Returns the {@link Class} of given array type
     * @param arrayType {@link GenericArrayType}
     * @return {@link Class}
     */
    public static Class<?> getArrayClass(GenericArrayType arrayType) {
        if (arrayType == null) {
            return null;
        }

        // Peels nested generic arrays and counts their depth; for List<String>[][] the loop ends
        // with component List<String> and dimension 2.
        Type componentType = arrayType.getGenericComponentType();
        int dimension = 1;
        while (componentType instanceof GenericArrayType) {
            componentType = ((GenericArrayType) componentType).getGenericComponentType();
            dimension++;
        }

        Class<?> componentClass = null;
        // A parameterized component is reduced to its raw type, so List<String>[][] resolves to
        // List[][].
        if (componentType instanceof ParameterizedType) {
            componentClass = (Class<?>) ((ParameterizedType) componentType).getRawType();
        } else if (componentType instanceof Class) {
            componentClass = (Class<?>) componentType;
        } else {
            // Type variables and wildcards reach this branch because neither has a concrete Class.
            CLog.e(TAG, "getArrayClass fail - can't get Class object from type(%s)",
                    componentType);
            return null;
        }

        // Creates a throwaway array with every dimension of length zero, only to read its runtime
        // class; dimension 2 with List creates new List[0][0], whose class is List[][].
        int[] dimensions = new int[dimension];
        Object instance = Array.newInstance(componentClass, dimensions);

        return instance.getClass();
    }

    /**
     * Returns the all parameterized type classes of the given class
     * @param targetClass target class
     * @return parameterized type classes
     */
    public static Class<?>[] getGenericSuperAllParameterClasses(Class<?> targetClass) {
        if (targetClass == null) {
            return null;
        }

        // The result is null when the superclass is not parameterized, for example a direct
        // subclass of Object or a subclass of a raw generic class.
        Type genericSuperclass = targetClass.getGenericSuperclass();
        ParameterizedType superGenericType = genericSuperclass instanceof ParameterizedType
                ? (ParameterizedType) genericSuperclass : null;
        if (superGenericType == null) {
            CLog.e(TAG, "getGenericSuperAllParameterClasses fail - can't get GenericSuperclass from %s",
                    targetClass);
            return null;
        }

        Type[] actualTypeArguments = superGenericType.getActualTypeArguments();
        Class<?>[] allParameterClasses = new Class<?>[actualTypeArguments.length];

        // Arguments are resolved in declaration order; a single unresolvable argument makes the
        // whole call return null.
        for (int i = 0; i < actualTypeArguments.length; i++) {
            Type actualTypeArgument = actualTypeArguments[i];

            if (actualTypeArgument instanceof GenericArrayType) {
                // A null from getArrayClass is stored in the slot instead of stopping the call.
                allParameterClasses[i] = getArrayClass((GenericArrayType) actualTypeArgument);
            } else if (actualTypeArgument instanceof ParameterizedType) {
                allParameterClasses[i] =
                        (Class<?>) ((ParameterizedType) actualTypeArgument).getRawType();
            } else if (actualTypeArgument instanceof Class) {
                allParameterClasses[i] = (Class<?>) actualTypeArgument;
            } else {
                CLog.e(TAG, "getGenericSuperAllParameterClasses fail - can't get actualTypeArgument class from %s",
                        superGenericType);
                return null;
            }
        }

        return allParameterClasses;
    }

    /**
     * Returns the target index parameterized type class of the given class
     * @param targetClass target class
     * @param index        target index
     * @return parameterized type class
     */
    public static Class<?> getGenericSuperParameterClass(
            Class<?> targetClass, int index) {
        if (targetClass == null) {
            return null;
        }

        Type genericSuperclass = targetClass.getGenericSuperclass();
        ParameterizedType superGenericType = genericSuperclass instanceof ParameterizedType
                ? (ParameterizedType) genericSuperclass : null;
        if (superGenericType == null) {
            CLog.e(TAG, "getGenericSuperParameterClass fail - can't get GenericSuperclass from %s",
                    targetClass);
            return null;
        }

        Type[] actualTypeArguments = superGenericType.getActualTypeArguments();
        // Only the upper bound is checked: an index equal to or past the argument count returns
        // null.
        if (actualTypeArguments.length <= index) {
            CLog.e(TAG, "getGenericSuperParameterClass fail - can't get " +
                            "actualTypeArguments length(%d) of %s is less than or equal with " +
                            "index(%d)",
                    actualTypeArguments.length, superGenericType, index);
            return null;
        }

        Type actualTypeArgument = actualTypeArguments[index];
        // Uses the same three-way mapping as the loop in getGenericSuperAllParameterClasses, but
        // applies it to one argument only.
        if (actualTypeArgument instanceof GenericArrayType) {
            return getArrayClass((GenericArrayType) actualTypeArgument);
        } else if (actualTypeArgument instanceof ParameterizedType) {
            return (Class<?>)((ParameterizedType) actualTypeArgument).getRawType();
        } else if (actualTypeArgument instanceof Class) {
            return (Class<?>)actualTypeArgument;
        } else {
            CLog.e(TAG, "getGenericSuperParameterClass fail - can't get actualTypeArgument class " +
                            "with index(%d) from %s",
                    index, superGenericType);
            return null;
        }
    }
}
