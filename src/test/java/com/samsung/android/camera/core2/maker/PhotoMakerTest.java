package com.samsung.android.camera.core2.maker;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.PostProcessService;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoMakerTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void arPhotoMakerWorksOnlyOnAConnectedCameraSession() {
        MakerInterface maker = MakerFactory.create(MakerFactory.MAKER_AR_PHOTO,
                new Handler(Looper.getMainLooper()), mContext);

        // A new maker is DISCONNECTED: nothing repeats and there is no session to close.
        assertThrows(IllegalStateException.class, maker::startPreviewRepeating);
        assertThrows(IllegalStateException.class, maker::disconnectCamDevice);
        // Connecting needs a camera device before any state changes.
        assertThrows(IllegalArgumentException.class, () -> maker.connectCamDevice(null, null, null, null));
        assertThrows(IllegalStateException.class, maker::stopRepeating);
    }

    @Test
    public void aNewMakerListsItsPrivateKeysBeforeItsNodesExist() {
        // The engine asks for the keys before setting one; the nodes only come with a connection.
        MakerInterface arMaker = MakerFactory.create(MakerFactory.MAKER_AR_PHOTO,
                new Handler(Looper.getMainLooper()), mContext);
        assertTrue(arMaker.getAvailableMakerPrivateKeys().contains(MakerPrivateKey.DEVICE_ORIENTATION));
        MakerInterface autoMaker = MakerFactory.create(MakerFactory.MAKER_AUTO_PHOTO,
                new Handler(Looper.getMainLooper()), mContext);
        assertTrue(autoMaker.getAvailableMakerPrivateKeys().contains(MakerPrivateKey.PALM_DETECTION_MODE));
    }

    @Test
    public void processingPictureNeedsThePostProcessorStarted() {
        PictureProcessorManager.getInstance().deinitializePPP();
        assertThrows(InvalidOperationException.class, ProcessingPhotoMakerBase::checkPostProcessorState);

        // The post-process thread binds PostProcessService; hand it the service's real binder.
        Intent intent = new Intent(mContext, PostProcessService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mContext, PostProcessService.class),
                Robolectric.buildService(PostProcessService.class, intent).create().get().onBind(intent));
        PictureProcessorManager.getInstance().initializePPP(mContext);
        try {
            ShadowLooper.idleMainLooper();
            ProcessingPhotoMakerBase.checkPostProcessorState();
        } finally {
            PictureProcessorManager.getInstance().deinitializePPP();
        }
        assertThrows(InvalidOperationException.class, ProcessingPhotoMakerBase::checkPostProcessorState);
    }
}
