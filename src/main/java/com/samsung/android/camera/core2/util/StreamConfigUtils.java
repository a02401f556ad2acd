/*
 * Picks RAW stream configurations from a list by size, keeping its first entry as the preferred
 * one.
 */
package com.samsung.android.camera.core2.util;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer.SecStreamConfig;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StreamConfigUtils {
    /**
     * Keeps the first entry, then entries that are distinct by equals and differ in size from it.
     * Example: [A 4000x3000, B 4000x3000, C 2000x1500, C] gives [A, C].
     */
    public static List<SecStreamConfig> getDistinctRawStreamConfigs(List<SecStreamConfig> streamConfigs) {
        if (streamConfigs.isEmpty()) {
            return Collections.emptyList();
        } else {
            SecStreamConfig bestRawConfig = streamConfigs.get(0);
            Stream<SecStreamConfig> distinctRawsBySize = streamConfigs.stream().distinct().filter(streamConfig ->
                    !Objects.equals(bestRawConfig.getSize(), streamConfig.getSize()));
            return Stream.concat(Stream.of(bestRawConfig), distinctRawsBySize).collect(Collectors.toList());
        }
    }

    public static SecStreamConfig getFirstOverFitRawStreamConfig(List<SecStreamConfig> streamConfigs, Size appDefaultSize) {
        // Returns the first entry in list order that is at least as wide and as tall as the
        // requested size, or null if none is.
        return streamConfigs.stream().filter(streamConfig -> {
            int streamConfigWidth = streamConfig.getSize().getWidth();
            int streamConfigHeight = streamConfig.getSize().getHeight();
            return streamConfigWidth >= appDefaultSize.getWidth() && streamConfigHeight >= appDefaultSize.getHeight();
        }).findFirst().orElse(null);
    }

    /**
     * Chooses by pixel-count difference; ties keep the earliest entry. Example: for 4000x3000,
     * 4032x3024 differs by 192,768 pixels.
     */
    public static SecStreamConfig getNearestRawStreamConfig(List<SecStreamConfig> streamConfigs, Size appDefaultSize) {
        if (streamConfigs.isEmpty()) {
            return null;
        }
        SecStreamConfig nearestRawStreamConfig = null;
        int nearestDiff = 0;
        for (SecStreamConfig streamConfig : streamConfigs) {
            Size streamConfigSize = streamConfig.getSize();
            int diff = Math.abs(streamConfigSize.getWidth() * streamConfigSize.getHeight() - appDefaultSize.getWidth() * appDefaultSize.getHeight());
            if (nearestRawStreamConfig == null || diff < nearestDiff) {
                nearestRawStreamConfig = streamConfig;
                nearestDiff = diff;
            }
        }
        return nearestRawStreamConfig;
    }
}
