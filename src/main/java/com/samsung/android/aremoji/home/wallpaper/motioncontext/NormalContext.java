/*
 * Default motion context that is always on and watches nothing. It offers six clips, cycled in
 * clipList order. Its registerReceiver and cleanUp are empty, so creating or discarding it touches
 * no system service.
 */
package com.samsung.android.aremoji.home.wallpaper.motioncontext;

import android.content.Context;

import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.data.SBCameraSource;

import java.util.Arrays;

public class NormalContext extends MotionContext {

    @Override
    public MotionContextType getType() {
        return MotionContextType.NORMAL;
    }

    @Override
    public boolean isContextOn() {
        // Reports on unconditionally, since there is no outside state to track.
        return true;
    }

    /**
     * Nothing to release, because registerReceiver registers nothing.
     */
    @Override
    public void cleanUp() {

    }

    /**
     * Empty because this context reacts to no outside event; the base constructor still calls it
     * after setAnimationResource.
     */
    @Override
    protected void registerReceiver() {

    }

    @Override
    protected void setAnimationResource() {
        // Names play starting at Normal_Time. getNext steps through all six and wraps from
        // Normal_Frame (index 5) back to Normal_Time, since (5 + 1) % 6 is 0.
        clipList = new String[]{ "Normal_Time", "Normal_Hello", "Normal_Jump",
                "Normal_Tracing", "Normal_Tumbling", "Normal_Frame" };
        // The source lists are ordered differently from clipList, so a clip's position in clipList
        // does not match its position here. Each clipList name appears once in each list, with a
        // _Junior suffix in the Junior lists and the same JSON file for both modes.
        JUNIOR_ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Normal_Frame_Junior", "wallpaper/Json/Normal_Frame.json", "wallpaper/Bvh/Junior/Normal_Frame_Junior.bvh"),
                new SBAnimationSource("Normal_Hello_Junior", "wallpaper/Json/Normal_Hello.json", "wallpaper/Bvh/Junior/Normal_Hello_Junior.bvh"),
                new SBAnimationSource("Normal_Jump_Junior", "wallpaper/Json/Normal_Jump.json", "wallpaper/Bvh/Junior/Normal_Jump_Junior.bvh"),
                new SBAnimationSource("Normal_Time_Junior", "wallpaper/Json/Normal_Time.json", "wallpaper/Bvh/Junior/Normal_Time_Junior.bvh"),
                new SBAnimationSource("Normal_Tracing_Junior", "wallpaper/Json/Normal_Tracing.json", "wallpaper/Bvh/Junior/Normal_Tracing_Junior.bvh"),
                new SBAnimationSource("Normal_Tumbling_Junior", "wallpaper/Json/Normal_Tumbling.json", "wallpaper/Bvh/Junior/Normal_Tumbling_Junior.bvh"));
        ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Normal_Frame", "wallpaper/Json/Normal_Frame.json", "wallpaper/Bvh/Normal_Frame.bvh"),
                new SBAnimationSource("Normal_Hello", "wallpaper/Json/Normal_Hello.json", "wallpaper/Bvh/Normal_Hello.bvh"),
                new SBAnimationSource("Normal_Jump", "wallpaper/Json/Normal_Jump.json", "wallpaper/Bvh/Normal_Jump.bvh"),
                new SBAnimationSource("Normal_Time", "wallpaper/Json/Normal_Time.json", "wallpaper/Bvh/Normal_Time.bvh"),
                new SBAnimationSource("Normal_Tracing", "wallpaper/Json/Normal_Tracing.json", "wallpaper/Bvh/Normal_Tracing.bvh"),
                new SBAnimationSource("Normal_Tumbling", "wallpaper/Json/Normal_Tumbling.json", "wallpaper/Bvh/Normal_Tumbling.bvh"));

        // The camera sources use the same names as the animations, with one prop file per clip in
        // each mode.
        JUNIOR_CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Normal_Frame_Junior", "wallpaper/Prop/Junior/Normal_Frame_Junior.prop"),
                new SBCameraSource("Normal_Hello_Junior", "wallpaper/Prop/Junior/Normal_Hello_Junior.prop"),
                new SBCameraSource("Normal_Jump_Junior", "wallpaper/Prop/Junior/Normal_Jump_Junior.prop"),
                new SBCameraSource("Normal_Time_Junior", "wallpaper/Prop/Junior/Normal_Time_Junior.prop"),
                new SBCameraSource("Normal_Tracing_Junior", "wallpaper/Prop/Junior/Normal_Tracing_Junior.prop"),
                new SBCameraSource("Normal_Tumbling_Junior", "wallpaper/Prop/Junior/Normal_Tumbling_Junior.prop"));
        CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Normal_Frame", "wallpaper/Prop/Normal_Frame.prop"),
                new SBCameraSource("Normal_Hello", "wallpaper/Prop/Normal_Hello.prop"),
                new SBCameraSource("Normal_Jump", "wallpaper/Prop/Normal_Jump.prop"),
                new SBCameraSource("Normal_Time", "wallpaper/Prop/Normal_Time.prop"),
                new SBCameraSource("Normal_Tracing", "wallpaper/Prop/Normal_Tracing.prop"),
                new SBCameraSource("Normal_Tumbling", "wallpaper/Prop/Normal_Tumbling.prop"));
    }

    /**
     * All setup happens in the base constructor, through the two overridden hooks.
     */
    public NormalContext(Context context) {
        super(context);
    }

}
