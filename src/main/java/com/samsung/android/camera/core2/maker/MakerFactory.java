/*
 * Creates camera makers from a class token. Each public constant names a maker class, and a static
 * table maps that class to a constructor reference taking (Handler, Context). create() looks up
 * the token and builds a new maker on every call. Nothing is cached or shared beyond the table,
 * which is filled once when the class is initialized and never changed afterwards.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.camera.core2.MakerInterface;

import java.util.HashMap;
import java.util.Map;

public class MakerFactory {

    /**
     * These constants are the accepted keys for create(). Callers should pass one of them rather
     * than an arbitrary maker class.
     */
    public static final Class<?> MAKER_AI_HIGHRES_PHOTO = AIHighResPhotoMaker.class;
    public static final Class<?> MAKER_AUTO_PHOTO = AutoPhotoMaker.class;
    public static final Class<?> MAKER_AUTO_BEAUTY_PHOTO = AutoBeautyPhotoMaker.class;
    public static final Class<?> MAKER_BEAUTY_PHOTO = BeautyPhotoMaker.class;
    public static final Class<?> MAKER_BOKEH_VIDEO = BokehVideoMaker.class;
    public static final Class<?> MAKER_FRC_SUPER_SLOW_MOTION_VIDEO = FrcSlowMotionVideoMaker.class;
    public static final Class<?> MAKER_HYPERMOTION_VIDEO = HyperMotionVideoMaker.class;
    public static final Class<?> MAKER_DUAL_BOKEH_PHOTO = DualBokehPhotoMaker.class;
    public static final Class<?> MAKER_PANORAMA_PHOTO = PanoramaPhotoMaker.class;
    public static final Class<?> MAKER_PRO_PHOTO = ProPhotoMaker.class;
    public static final Class<?> MAKER_PRO_LITE_PHOTO = ProLitePhotoMaker.class;
    public static final Class<?> MAKER_PRO_VIDEO = ProVideoMaker.class;
    public static final Class<?> MAKER_SALIENCY_FOOD_PHOTO = SaliencyFoodPhotoMaker.class;
    public static final Class<?> MAKER_SLOW_MOTION_VIDEO = SlowMotionVideoMaker.class;
    public static final Class<?> MAKER_SPORTS_PHOTO = SportsPhotoMaker.class;
    public static final Class<?> MAKER_ST_PHOTO = STPhotoMaker.class;
    public static final Class<?> MAKER_ST_VIDEO = STVideoMaker.class;
    public static final Class<?> MAKER_SUPER_SLOW_MOTION_VIDEO = SuperSlowMotionVideoMaker.class;
    public static final Class<?> MAKER_VIDEO = VideoMaker.class;
    public static final Class<?> MAKER_ARCORE_BASIC_PHOTO = ArCoreBasicPhotoMaker.class;
    public static final Class<?> MAKER_BEAUTY_VIDEO = BeautyVideoMaker.class;
    public static final Class<?> MAKER_SUPER_NIGHT_PHOTO = SuperNightPhotoMaker.class;
    public static final Class<?> MAKER_MULTI_VIEW_VIDEO = MultiViewVideoMaker.class;
    public static final Class<?> MAKER_QUICK_TAKE_VIDEO = QuickTakeVideoMaker.class;
    public static final Class<?> MAKER_AR_PHOTO = ArPhotoMaker.class;
    public static final Class<?> MAKER_PRO_SLOW_MOTION_VIDEO = ProSlowMotionVideoMaker.class;
    public static final Class<?> MAKER_HDR_PHOTO = HdrPhotoMaker.class;
    public static final Class<?> MAKER_SIMPLE_PHOTO = SimplePhotoMaker.class;
    public static final Class<?> MAKER_MORE_MENU = MoreMenuMaker.class;
    /**
     * The expert RAW and high-res expert RAW makers have separate keys even though one extends the
     * other. Lookup is by exact class, so neither key resolves to the other.
     */
    public static final Class<?> MAKER_EXPERT_RAW_PHOTO = ExpertRawPhotoMaker.class;
    public static final Class<?> MAKER_HIGHRES_EXPERT_RAW_PHOTO = HighResExpertRawPhotoMaker.class;
    public static final Class<?> MAKER_MULTI_EXPOSURE_PHOTO = MultiExposurePhotoMaker.class;
    public static final Class<?> MAKER_ASTRO_PHOTO = AstroPhotoMaker.class;

    /**
     * Private so that the factory is used only through its static members.
     */
    private MakerFactory() {
    }

    /**
     * Filled only in the static block below. Since it is written once and then only read, create()
     * does no locking. Every key maps to the matching class's constructor, so the built object is
     * always an instance of the key class.
     */
    private static final Map<Class<?>, MakerBuilder> mMakerBuildMap = new HashMap<>();
    static {
        // Each constructor reference fits MakerBuilder, so each maker class needs a (Handler,
        // Context) constructor and must implement MakerInterface.
        mMakerBuildMap.put(MAKER_AI_HIGHRES_PHOTO, AIHighResPhotoMaker::new);
        mMakerBuildMap.put(MAKER_AUTO_PHOTO, AutoPhotoMaker::new);
        mMakerBuildMap.put(MAKER_AUTO_BEAUTY_PHOTO, AutoBeautyPhotoMaker::new);
        mMakerBuildMap.put(MAKER_BEAUTY_PHOTO, BeautyPhotoMaker::new);
        mMakerBuildMap.put(MAKER_BOKEH_VIDEO, BokehVideoMaker::new);
        mMakerBuildMap.put(MAKER_FRC_SUPER_SLOW_MOTION_VIDEO, FrcSlowMotionVideoMaker::new);
        mMakerBuildMap.put(MAKER_HYPERMOTION_VIDEO, HyperMotionVideoMaker::new);
        mMakerBuildMap.put(MAKER_DUAL_BOKEH_PHOTO, DualBokehPhotoMaker::new);
        mMakerBuildMap.put(MAKER_PANORAMA_PHOTO, PanoramaPhotoMaker::new);
        mMakerBuildMap.put(MAKER_PRO_PHOTO, ProPhotoMaker::new);
        mMakerBuildMap.put(MAKER_PRO_LITE_PHOTO, ProLitePhotoMaker::new);
        mMakerBuildMap.put(MAKER_PRO_VIDEO, ProVideoMaker::new);
        mMakerBuildMap.put(MAKER_SALIENCY_FOOD_PHOTO, SaliencyFoodPhotoMaker::new);
        mMakerBuildMap.put(MAKER_SLOW_MOTION_VIDEO, SlowMotionVideoMaker::new);
        mMakerBuildMap.put(MAKER_SPORTS_PHOTO, SportsPhotoMaker::new);
        mMakerBuildMap.put(MAKER_ST_PHOTO, STPhotoMaker::new);
        mMakerBuildMap.put(MAKER_ST_VIDEO, STVideoMaker::new);
        mMakerBuildMap.put(MAKER_SUPER_SLOW_MOTION_VIDEO, SuperSlowMotionVideoMaker::new);
        mMakerBuildMap.put(MAKER_VIDEO, VideoMaker::new);
        mMakerBuildMap.put(MAKER_ARCORE_BASIC_PHOTO, ArCoreBasicPhotoMaker::new);
        mMakerBuildMap.put(MAKER_BEAUTY_VIDEO, BeautyVideoMaker::new);
        mMakerBuildMap.put(MAKER_SUPER_NIGHT_PHOTO, SuperNightPhotoMaker::new);
        mMakerBuildMap.put(MAKER_MULTI_VIEW_VIDEO, MultiViewVideoMaker::new);
        mMakerBuildMap.put(MAKER_QUICK_TAKE_VIDEO, QuickTakeVideoMaker::new);
        mMakerBuildMap.put(MAKER_AR_PHOTO, ArPhotoMaker::new);
        mMakerBuildMap.put(MAKER_PRO_SLOW_MOTION_VIDEO, ProSlowMotionVideoMaker::new);
        mMakerBuildMap.put(MAKER_HDR_PHOTO, HdrPhotoMaker::new);
        mMakerBuildMap.put(MAKER_SIMPLE_PHOTO, SimplePhotoMaker::new);
        mMakerBuildMap.put(MAKER_MORE_MENU, MoreMenuMaker::new);
        mMakerBuildMap.put(MAKER_EXPERT_RAW_PHOTO, ExpertRawPhotoMaker::new);
        mMakerBuildMap.put(MAKER_HIGHRES_EXPERT_RAW_PHOTO, HighResExpertRawPhotoMaker::new);
        mMakerBuildMap.put(MAKER_MULTI_EXPOSURE_PHOTO, MultiExposurePhotoMaker::new);
        mMakerBuildMap.put(MAKER_ASTRO_PHOTO, AstroPhotoMaker::new);
    }

    /**
     * The lookup uses the exact Class object. A class that has no entry, including an unregistered
     * subclass or null, makes get() return null, and calling build() on it throws
     * NullPointerException. Each call constructs a fresh maker with the given handler and context.
     */
    public static MakerInterface create(Class<?> makerClass, Handler handler, Context context) {
        return mMakerBuildMap.get(makerClass).build(handler, context);
    }

    /**
     * Lets each table entry be a constructor reference, so adding a maker takes one constant and
     * one put() line.
     */
    @FunctionalInterface
    private interface MakerBuilder {
        MakerInterface build(Handler handler, Context context);
    }
}
