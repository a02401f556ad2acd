/*
 * Parses the device's display cutout descriptions from the Feature map into a list of entries,
 * each holding a type, a rectangle and a timer step. The list is built once when the class loads,
 * and getAnimationInfoList hands out that same list. Each cutout's timer step is looked up by its
 * width and height, with 36 as the default.
 */
package com.samsung.android.aremoji.camera.util;

import android.graphics.RectF;
import android.util.Pair;

import com.samsung.android.camera.feature.Feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DisplayCutoutUtil {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_OBLONG = 1;
    /**
     * Keys are exact (width, height) float pairs, so a cutout measuring 77.5x39 misses the table.
     */
    private static final Map<Pair<Float, Float>, Integer> TIMER_STEP_BY_SIZE;

    static {
        TIMER_STEP_BY_SIZE = new HashMap<Pair<Float, Float>, Integer>() {
            {
                put(Pair.create(77F, 39F), 62);
                put(Pair.create(96F, 39F), 74);
                put(Pair.create(50F, 35F), 19);
            }
        };
    }

    /**
     * Built during class initialization, so a parse failure here surfaces as a class
     * initialization error. Every caller shares this one mutable list.
     */
    private static ArrayList<DisplayCutoutAnimationInfo> animationInfoList = loadAnimationInfoList();

    private DisplayCutoutUtil() {}

    public static ArrayList<DisplayCutoutAnimationInfo> getAnimationInfoList() {
        return animationInfoList;
    }

    public static class DisplayCutoutAnimationInfo {
        public final int type;
        public final RectF rect;
        public final int totalTimerStep;

        private DisplayCutoutAnimationInfo(int type, RectF rect, int totalTimerStep) {
            this.type = type;
            this.rect = rect;
            this.totalTimerStep = totalTimerStep;
        }
    }

    private static int getCutoutCount() {
        if (Feature.DISPLAY_CUTOUT_ANIMATION_INFO == null) return 0;
        // An absent feature map means zero cutouts; a map without the count key makes parseInt
        // throw.
        return Integer.parseInt(Feature.DISPLAY_CUTOUT_ANIMATION_INFO.get("num-of-display-cutout"));
    }

    private static ArrayList<DisplayCutoutAnimationInfo> loadAnimationInfoList() {
        int cutoutCount = getCutoutCount();
        ArrayList<DisplayCutoutAnimationInfo> displayCutoutAnimationInfoList = new ArrayList<>(cutoutCount);
        Map<String, String> animationInfoMap = Feature.DISPLAY_CUTOUT_ANIMATION_INFO;
        for (int i = 0; i < cutoutCount; i++) {
            // Keys are indexed from 0. Locale.US keeps the formatted digits ASCII whatever the
            // device locale.
            int type = Integer.parseInt(animationInfoMap.get(String.format(Locale.US, "display-cutout-%d-type", i)));
            float left = Float.parseFloat(animationInfoMap.get(String.format(Locale.US, "display-cutout-%d-left", i)));
            float top = Float.parseFloat(animationInfoMap.get(String.format(Locale.US, "display-cutout-%d-top", i)));
            float right = Float.parseFloat(animationInfoMap.get(String.format(Locale.US, "display-cutout-%d-right", i)));
            float bottom = Float.parseFloat(animationInfoMap.get(String.format(Locale.US, "display-cutout-%d-bottom", i)));
            float width = right - left;
            float height = bottom - top;
            // Example: left 10, top 0, right 87, bottom 39 gives 77x39 and a step of 62; any size
            // not in the table gets 36. Because the default is non-null, every parsed cutout is
            // added.
            Integer timerStep = TIMER_STEP_BY_SIZE.getOrDefault(Pair.create(width, height), 36);
            if (timerStep != null) {
                displayCutoutAnimationInfoList.add(new DisplayCutoutAnimationInfo(type, new RectF(left, top, right, bottom), timerStep));
            }
        }
        return displayCutoutAnimationInfoList;
    }
}
