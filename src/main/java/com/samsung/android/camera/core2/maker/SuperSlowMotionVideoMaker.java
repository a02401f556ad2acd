/*
 * Video maker for shooting mode 20 that sets YUV preview-callback and JPEG picture formats. It
 * supports exactly one private command, which removes the record surface target by restarting
 * preview repeating through the inherited startPreviewRepeating. Any other command throws
 * UnsupportedOperationException.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.os.Handler;

import com.samsung.android.camera.core2.MakerPrivateCommand;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

class SuperSlowMotionVideoMaker extends VideoMakerBase {
    private final static CLog.Tag SUPER_SLOW_MOTION_VIDEO_TAG = new CLog.Tag("SuperSlowMotionVideoMaker");

    public SuperSlowMotionVideoMaker(final Handler eventHandler, final Context context) {
        super(eventHandler, context);
        mMainPreviewCbImageFormat = ImageFormat.YUV_420_888;
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
    }

    @Override
    protected boolean isIntentionalRequestError() {
        return true;
    }

    @Override
    protected int setPrivateCommandInternal(final MakerPrivateCommand privateCommand) {
        // The command returns the int result of startPreviewRepeating. A CamAccessException raised
        // there is rethrown wrapped as InvalidOperationException.
        try {
            if (privateCommand.getID() == MakerPrivateCommand.ID.REQUEST_REMOVE_RECORD_SURFACE_TARGET) {
                return startPreviewRepeating();
            }
            // Any command other than removing the record surface target is rejected, and the
            // message names the command and this maker's tag.
            throw new UnsupportedOperationException(String.format(Locale.UK, "privateCommand: %s is not supported in %s", privateCommand, getMakerTag().toString()));
        } catch (CamAccessException e) {
            throw new InvalidOperationException("setPrivateCommandInternal fail - ", e);
        }
    }

    @Override
    protected final ArrayList<MakerPrivateCommand> getAvailableMakerPrivateCommandsInternal() {
        // A new mutable list is returned on each call. Its single entry matches the only ID that
        // setPrivateCommandInternal handles.
        return new ArrayList<>(Collections.singletonList(MakerPrivateCommand.REQUEST_REMOVE_RECORD_SURFACE_TARGET));
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return SUPER_SLOW_MOTION_VIDEO_TAG;
    }

    @Override
    public int getMakerShootingMode() {
        return 20;
    }
}
