/*
 * Tracks whether the battery is low and supplies the two low-battery clips. The base constructor
 * calls setAnimationResource and then registerReceiver. registerReceiver registers for
 * battery-change broadcasts and sets contextOn from the intent that registration returns. Each
 * later broadcast recomputes the flag, isContextOn reads it, and cleanUp unregisters the receiver.
 */
package com.samsung.android.aremoji.home.wallpaper.motioncontext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.samsung.android.sdk.sketchbook.data.SBAnimationSource;
import com.samsung.android.sdk.sketchbook.data.SBCameraSource;

import java.util.Arrays;

public class LowBatteryContext extends MotionContext {
    /**
     * Created in registerReceiver and released by cleanUp, so cleanUp expects registration to have
     * already happened.
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Written while the base constructor runs, which is before this class's field initializers
     * would run, so giving this field an initializer would overwrite the value registerReceiver
     * set.
     */
    private boolean contextOn;

    private boolean isLowBattery(Intent intent) {
        int loc_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int loc_scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Converts to a percentage: level times 100 divided by scale as a float. Level 15 of scale
        // 100 gives 15.0 and counts as low, and level 30 of scale 200 also gives 15.0. Level 16 of
        // 100 gives 16.0 and does not count, because the test is strictly below 16.
        float loc_battery = (loc_level * 100) / (float) loc_scale;

        return loc_battery < 16;
    }

    @Override
    public void cleanUp() {
        context.unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
    }

    @Override
    protected void registerReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each later battery update replaces the flag with the newest reading.
                contextOn = isLowBattery(intent);
            }
        };
        // The battery-changed broadcast is sticky, so registering returns the latest status at
        // once and contextOn is right before any broadcast arrives.
        Intent intent = context.registerReceiver(batteryReceiver, filter);
        contextOn = isLowBattery(intent);
    }

    @Override
    protected void setAnimationResource() {
        // clipList holds the names that getAnimation cycles through. Each name has a regular and a
        // Junior animation and camera source below, and all four lists keep the same A, B order.
        clipList = new String[]{ "Low_battery_A", "Low_battery_B" };
        JUNIOR_ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Low_battery_A_Junior", "wallpaper/Json/Low_battery_A.json", "wallpaper/Bvh/Junior/Low_battery_A_Junior.bvh"),
                new SBAnimationSource("Low_battery_B_Junior", "wallpaper/Json/Low_battery_B.json", "wallpaper/Bvh/Junior/Low_battery_B_Junior.bvh"));
        ANIMATION_CLIPS = Arrays.asList(
                new SBAnimationSource("Low_battery_A", "wallpaper/Json/Low_battery_A.json", "wallpaper/Bvh/Low_battery_A.bvh"),
                new SBAnimationSource("Low_battery_B", "wallpaper/Json/Low_battery_B.json", "wallpaper/Bvh/Low_battery_B.bvh"));

        JUNIOR_CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Low_battery_A_Junior", "wallpaper/Prop/Junior/Low_battery_A_Junior.prop"),
                new SBCameraSource("Low_battery_B_Junior", "wallpaper/Prop/Junior/Low_battery_B_Junior.prop"));
        CAMERA_CLIPS = Arrays.asList(
                new SBCameraSource("Low_battery_A", "wallpaper/Prop/Low_battery_A.prop"),
                new SBCameraSource("Low_battery_B", "wallpaper/Prop/Low_battery_B.prop"));
    }

    public LowBatteryContext(Context context) {
        super(context);
    }

    @Override
    public MotionContextType getType() {
        return MotionContextType.LOW_BATTERY;
    }

    @Override
    public boolean isContextOn() {
        return contextOn;
    }
}
