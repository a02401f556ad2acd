/*
 * Receives preview-stream images from an ImageReader and hands each frame to the preview or depth
 * listener registered for that reader. Callbacks on one reader are serialized, only the newest
 * queued image is taken, and it is closed as soon as the listener returns. On the main preview
 * only, and only when the feature is enabled, each frame is first passed to a DummyFrameReplacer
 * that dumps or replaces it. Frames with a timestamp of zero or less are logged and skipped.
 */
package com.samsung.android.camera.core2.device;

import android.media.Image;
import android.media.ImageReader;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DummyFrameReplacer;

import java.util.Optional;

class CamDevicePrevTypeImgAvailableCallback implements ImageReader.OnImageAvailableListener {
    private final CamDeviceImpl mCamDeviceImpl;
    private final CamCapability mCamCapability;
    private final CLog.Tag TAG;
    private final PrevType mPrevType;
    /**
     * Stays null unless this is MAIN_PREVIEW and the replacer is enabled when the callback is
     * built; a null value skips replacement entirely.
     */
    private DummyFrameReplacer mDummyFrameReplacer;


    CamDevicePrevTypeImgAvailableCallback(CamDeviceImpl camDeviceImpl, PrevType prevType) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        mCamDeviceImpl = camDeviceImpl;
        mCamCapability = mCamDeviceImpl.getCamCapability();
        TAG = mCamDeviceImpl.getTAG();
        mPrevType = prevType;
        if (PrevType.MAIN_PREVIEW == mPrevType) {
            mDummyFrameReplacer = DummyFrameReplacer.isDummyFrameReplacerEnabled() ? new DummyFrameReplacer(mCamCapability) : null;
        }
    }

    private void executeDummyFrameReplacer(Image image) {
        // The mode is read again for every frame, so it can change without rebuilding this
        // callback; unknown modes just log a warning.
        int mode = DummyFrameReplacer.getDummyFrameReplacerMode();
        switch (mode) {
            case DummyFrameReplacer.DUMMY_FRAME_REPLACER_MODE_DUMP:
                mDummyFrameReplacer.dumpImage(image);
                break;
            case DummyFrameReplacer.DUMMY_FRAME_REPLACER_MODE_REPLACE:
                mDummyFrameReplacer.replaceImage(image);
                break;
            default:
                CLog.w(TAG, "PrevTypeImgAvailableCallback(%s) executeDummyFrameReplacer - not supported mode(%d)", mPrevType, mode);
                break;
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Locks on the reader so that two callbacks for the same reader cannot acquire or hand off
        // images at the same time.
        synchronized (reader) {
            // acquireLatestImage drops any older queued frames. try-with-resources closes the
            // image once the listener returns, so listeners must not keep it.
            try (Image image = reader.acquireLatestImage()) {
                if (image != null) {
                    // The replacer runs before the timestamp check, so even frames skipped below
                    // are dumped or replaced.
                    if (mDummyFrameReplacer != null) {
                        executeDummyFrameReplacer(image);
                    }
                    long timestamp = image.getTimestamp();
                    if (timestamp > 0L) {
                        switch (mPrevType) {
                            case MAIN_PREVIEW:
                            case SUB_PREVIEW:
                                // The listener is looked up by this reader; if none is registered,
                                // the frame is just closed.
                                Optional.ofNullable(mCamDeviceImpl.getPreviewCbMappingTable().get(reader))
                                        .ifPresent(cb -> cb.onPreviewFrame(image, mCamCapability));
                                break;
                            case DEPTH:
                                Optional.ofNullable(mCamDeviceImpl.getPreviewDepthCbMappingTable().get(reader))
                                        .ifPresent(cb -> cb.onPreviewDepth(image, mCamCapability));
                                break;

                            default:
                                break;
                        }
                    } else {
                        CLog.w(TAG, "PrevTypeImgAvailableCallback(%s) onImageAvailable - timeStamp(%d) is invalid", mPrevType, image.getTimestamp());
                    }
                } else {
                    CLog.w(TAG, "PrevTypeImgAvailableCallback(%s) onImageAvailable - no new image is available", mPrevType);
                }
            } catch (RuntimeException e) {
                CLog.e(TAG, "PrevTypeImgAvailableCallback(%s) onImageAvailable - %s", mPrevType, e);
            }
        }
    }

    /**
     * MAIN_PREVIEW and SUB_PREVIEW frames both go to the preview table, and DEPTH frames go to the
     * depth table; only MAIN_PREVIEW can use the dummy frame replacer.
     */
    enum PrevType {
        MAIN_PREVIEW, SUB_PREVIEW, DEPTH,
    }
}
