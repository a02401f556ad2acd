/*
 * Appends SEF metadata entries to the capture image and replaces the container's buffer with the
 * result. makeSefParamList always adds a UTC timestamp entry and adds other entries only when
 * their builders return non-null. Two of those entries also depend on the platform and One UI
 * levels, and some entries register a file type number on the container. addSefInImage accepts
 * three formats and throws for any other, while writeSefToImageBuffer falls back to a plain copy
 * of the buffer when adding data fails, so an SEF write error does not stop saving.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.SEFInterface;
import com.samsung.android.camera.core2.util.SemWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The post saving module sef insert module.
 */
public class PostSavingModuleSefInsert extends PostSavingModule {

    private List<SEFInterface.SefParam> makeSefParamList(SavingInfoContainer savingInfoContainer) {
        Context context = savingInfoContainer.getContext();
        ExtraBundle extraBundle = savingInfoContainer.getExtraBundle();
        ImageInfo imageInfo = savingInfoContainer.getImageBuffer().getImageInfo();
        CamCapability camCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        TotalCaptureResult captureResult = imageInfo.getCaptureResult();
        List<SEFInterface.SefParam> sefParamList = new ArrayList<>();
        // The UTC entry is always added; each later builder may return null, and Optional skips
        // those.
        sefParamList.add(SEFInterface.makeUTCSefParam(imageInfo.getTimestamp()));  // UTC data
        Optional.ofNullable(SEFInterface.makeMCCDataSefParam(context)).ifPresent(sefParamList::add); // MCC data
        Optional.ofNullable(SEFInterface.makeUwdSefParam(captureResult, camCapability, extraBundle)).ifPresent(sefParamList::add); // UWD data
        Optional.ofNullable(SEFInterface.makeFrontCamSelfieInfoSefParam(captureResult)).ifPresent(sefParamList::add);
        // The type number is recorded while the list is being built, so it stays on the container
        // even if SEFInterface.addData later fails and the copy is used instead.
        Optional.ofNullable(SEFInterface.makeDisplayP3InfoSefParam(captureResult)).ifPresent(sefParam -> {
            sefParamList.add(sefParam);
            savingInfoContainer.addSefFileType(3265);
        });
        // Both checks must pass, first SDK at least TIRAMISU and One UI at least ONE_UI_5_1;
        // otherwise the white balance and shooting mode entries are never built.
        if (SemWrapper.semFirstSdkInt() >= Build.VERSION_CODES.TIRAMISU
                && SemWrapper.semOneUIVersion() >= SemWrapper.ONE_UI_5_1) {
            Optional.ofNullable(SEFInterface.makeWhiteBalanceInfoSefParam(captureResult)).ifPresent(sefParam -> {
                sefParamList.add(sefParam);
                savingInfoContainer.addSefFileType(3185);
            });
            Optional.ofNullable(SEFInterface.makeShootingModeInfoSefParam(captureResult)).ifPresent(sefParam -> {
                sefParamList.add(sefParam);
                savingInfoContainer.addSefFileType(3169);
            });
        }
        // The list is returned read-only, so any attempt to modify it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(sefParamList);
    }

    /**
     * Returns the buffer produced by addData; on any exception it logs the error and returns a
     * copy of the input, so the caller gets a buffer either way.
     */
    private ImageBuffer writeSefToImageBuffer(SavingInfoContainer savingInfoContainer, ImageBuffer imageBuffer) {
        try {
            return SEFInterface.addData(imageBuffer, makeSefParamList(savingInfoContainer));
        } catch (Exception e) {
            PLog.e(TAG, "writeSefToImageBuffer failed(%s), so return copied imageBuffer", e.toString());
            return ImageBuffer.copyFrom(imageBuffer);
        }
    }

    /**
     * Only JPEG, HEIC and FLEX_RGB_888 are accepted. Others throw IllegalArgumentException, which
     * the catch (Exception) in runModules catches.
     */
    ImageBuffer addSefInImage(SavingInfoContainer savingInfoContainer) {
        ImageBuffer imageBuffer = savingInfoContainer.getImageBuffer();
        ImgFormat imgFormat = imageBuffer.getImageInfo().getFormat();
        switch (imgFormat) {
            case JPEG:
            case HEIC:
            case FLEX_RGB_888:
                return writeSefToImageBuffer(savingInfoContainer, imageBuffer);

            default:
                throw new IllegalArgumentException("not supported image format - " + imgFormat);
        }
    }

    @Override
    public void forwardModule(SavingInfoContainer savingInfoContainer) {
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }
        // The returned buffer replaces the container's, so later modules in the chain see the
        // tagged image; an unsupported format throws here and ends forwarding.
        savingInfoContainer.setImageBuffer(addSefInImage(savingInfoContainer));
    }

    @Override
    public void backwardModule(SavingInfoContainer savingInfoContainer) {
        // nothing to do
    }

    @Override
    public String getName() {
        return "PostSavingModuleSefInsert";
    }
}
