/*
 * Configures the high-resolution variant of the expert RAW maker. The constructor sets a
 * four-entry EV list and the high-res flag. When preparing the RAW picture callback, it keeps only
 * the supported high-res RAW stream configs whose pixel area fits within the first picture
 * callback size.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.hardware.camera2.CaptureResult;
import android.os.Handler;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.util.CLog;

import java.util.List;
import java.util.stream.Collectors;

class HighResExpertRawPhotoMaker extends ExpertRawPhotoMaker {

    private static final CLog.Tag HR_EXPERT_RAW_PHOTO_TAG = new CLog.Tag("HrExpertRawPhotoMaker");

    public HighResExpertRawPhotoMaker(Handler handler, Context context) {
        super(handler, context);
        // These assignments run after super() returns, so they replace any values the base
        // constructor stored in these fields.
        mEvList = new byte[4];
        mIsHighResMode = true;
    }

    @Override
    protected int getDsCondition(CaptureResult result) {
        // The capture result is ignored, so every frame yields the same constant.
        return 11206656;
    }

    @Override
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        // mFirstCompPicCbImgSizeConfig must already hold a size here, because its area is the
        // filter bound.
        List<CamCapabilityContainer.SecStreamConfig> rawSizes = camCapability.getSamsungScalerAvailableExpertRawHighresRawStreamConfigs();
        // main image size
        Size mainSize = mFirstCompPicCbImgSizeConfig.getSize();
        // keep only raw configs whose area does not exceed the main image
        List<CamCapabilityContainer.SecStreamConfig> result = rawSizes.stream()
                .distinct()
                .sorted()
                .filter(streamConfig -> {
                    Size rawSize = streamConfig.getSize();
                    // Areas are compared, not individual sides. For a 4000x3000 main image
                    // (12,000,000 pixels), a 4080x3060 RAW (12,484,800) is dropped, while a
                    // narrower but taller config still passes if its area fits.
                    return rawSize.getWidth() * rawSize.getHeight() <= mainSize.getWidth() * mainSize.getHeight();
                })
                .collect(Collectors.toList());
        // If no config fits, an empty list is passed on unchanged.
        setRawPicCbConfig(camCapability, result);
    }

    @Override
    public int getMakerShootingMode() {
        return 40;
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return HR_EXPERT_RAW_PHOTO_TAG;
    }
}
