/*
 * Shares one Random instance; nextInt returns a value from 0 up to bound, exclusive.
 */
package com.samsung.android.aremoji.common;

import java.util.Random;

public class RandomUtil {

    private static final Random random = new Random();

    public static int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
