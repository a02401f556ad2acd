/*
 * Holds fixed tables for eleven profile poses: each pose name paired with a ttsResId string
 * resource, plus one animation source list for adult avatars and one for junior ones. The three
 * lists hold the same names in the same order, so one index picks matching entries in all three.
 * The two clip lists differ only in their .bvh paths.
 */
package com.samsung.android.aremoji.home.profile.resource;

import com.samsung.android.aremoji.R;
import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;

import java.util.Arrays;
import java.util.List;

public class ProfilePoseResource {

    /**
     * Pairs a pose name with a string resource ID; both fields are public and not final, so any
     * holder of an instance can change them.
     */
    public static class Resource {
        public String name;
        public int ttsResId;

        public Resource(String name, int ttsResId) {
            this.name = name;
            this.ttsResId = ttsResId;
        }
    }

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException, and final fixes only the reference. Each name here equals the
     * first argument of the matching SBAnimationSource below.
     */
    public static final List<Resource> MAP = Arrays.asList(
            new Resource("profile_01", R.string.profile_01_pose_tts),
            new Resource("profile_02", R.string.profile_02_pose_tts),
            new Resource("profile_03", R.string.profile_03_pose_tts),
            new Resource("profile_04", R.string.profile_04_pose_tts),
            new Resource("profile_05", R.string.profile_05_pose_tts),
            new Resource("profile_06", R.string.profile_06_pose_tts),
            new Resource("profile_07", R.string.profile_07_pose_tts),
            new Resource("profile_08", R.string.profile_08_pose_tts),
            new Resource("profile_09", R.string.profile_09_pose_tts),
            new Resource("profile_10", R.string.profile_10_pose_tts),
            new Resource("profile_11", R.string.profile_11_pose_tts)
    );

    /**
     * Each entry passes the pose name, a .json path and a .bvh path under profile/; the entry at
     * index i has the same name as MAP's entry at index i.
     */
    public static final List<SBAnimationSource> ANIMATION_CLIPS_FOR_ADULT = Arrays.asList(
            new SBAnimationSource("profile_01",
                    "profile/json/profile_01.json",
                    "profile/bvh/profile_01.bvh"),
            new SBAnimationSource("profile_02",
                    "profile/json/profile_02.json",
                    "profile/bvh/profile_02.bvh"),
            new SBAnimationSource("profile_03",
                    "profile/json/profile_03.json",
                    "profile/bvh/profile_03.bvh"),
            new SBAnimationSource("profile_04",
                    "profile/json/profile_04.json",
                    "profile/bvh/profile_04.bvh"),
            new SBAnimationSource("profile_05",
                    "profile/json/profile_05.json",
                    "profile/bvh/profile_05.bvh"),
            new SBAnimationSource("profile_06",
                    "profile/json/profile_06.json",
                    "profile/bvh/profile_06.bvh"),
            new SBAnimationSource("profile_07",
                    "profile/json/profile_07.json",
                    "profile/bvh/profile_07.bvh"),
            new SBAnimationSource("profile_08",
                    "profile/json/profile_08.json",
                    "profile/bvh/profile_08.bvh"),
            new SBAnimationSource("profile_09",
                    "profile/json/profile_09.json",
                    "profile/bvh/profile_09.bvh"),
            new SBAnimationSource("profile_10",
                    "profile/json/profile_10.json",
                    "profile/bvh/profile_10.bvh"),
            new SBAnimationSource("profile_11",
                    "profile/json/profile_11.json",
                    "profile/bvh/profile_11.bvh")
    );

    /**
     * Reuses the adult .json file for every pose and swaps only the .bvh file, which comes from
     * profile/bvh/Junior/ with a _junior suffix; the order matches the adult list, so the same
     * index picks the same pose in either list.
     */
    public static final List<SBAnimationSource> ANIMATION_CLIPS_FOR_JUNIOR = Arrays.asList(
            new SBAnimationSource("profile_01",
                    "profile/json/profile_01.json",
                    "profile/bvh/Junior/profile_01_junior.bvh"),
            new SBAnimationSource("profile_02",
                    "profile/json/profile_02.json",
                    "profile/bvh/Junior/profile_02_junior.bvh"),
            new SBAnimationSource("profile_03",
                    "profile/json/profile_03.json",
                    "profile/bvh/Junior/profile_03_junior.bvh"),
            new SBAnimationSource("profile_04",
                    "profile/json/profile_04.json",
                    "profile/bvh/Junior/profile_04_junior.bvh"),
            new SBAnimationSource("profile_05",
                    "profile/json/profile_05.json",
                    "profile/bvh/Junior/profile_05_junior.bvh"),
            new SBAnimationSource("profile_06",
                    "profile/json/profile_06.json",
                    "profile/bvh/Junior/profile_06_junior.bvh"),
            new SBAnimationSource("profile_07",
                    "profile/json/profile_07.json",
                    "profile/bvh/Junior/profile_07_junior.bvh"),
            new SBAnimationSource("profile_08",
                    "profile/json/profile_08.json",
                    "profile/bvh/Junior/profile_08_junior.bvh"),
            new SBAnimationSource("profile_09",
                    "profile/json/profile_09.json",
                    "profile/bvh/Junior/profile_09_junior.bvh"),
            new SBAnimationSource("profile_10",
                    "profile/json/profile_10.json",
                    "profile/bvh/Junior/profile_10_junior.bvh"),
            new SBAnimationSource("profile_11",
                    "profile/json/profile_11.json",
                    "profile/bvh/Junior/profile_11_junior.bvh")
    );
}
