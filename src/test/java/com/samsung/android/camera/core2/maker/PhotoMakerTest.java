/*
 * Tests the photo makers and the post-processing path under Robolectric. Makers from MakerFactory
 * are checked before any camera connection. PictureProcessorManager is a singleton started by
 * initializePPP and stopped by deinitializePPP; the tests that start it do so inside try/finally
 * so that later tests find it stopped. Before initializing, they register the real
 * PostProcessService binder with the shadow application so the service binding is served, then
 * idle the main looper to run work posted during startup. The last test checks that the MP update
 * module writes the written file's size into a MediaStore row.
 */
package com.samsung.android.camera.core2.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;

import org.robolectric.RuntimeEnvironment;

import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.PostProcessService;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessRequestImpl;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.processor.manager.ProcessorManagerInterface;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.postSaving.module.PostSavingModuleMpUpdate;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoMakerTest {
    /**
     * The application context is shared by the makers, the post-processor and the MediaStore
     * calls.
     */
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
        // Each maker type reports its own private keys, and neither needs a connection to answer.
        assertTrue(arMaker.getAvailableMakerPrivateKeys().contains(MakerPrivateKey.DEVICE_ORIENTATION));
        MakerInterface autoMaker = MakerFactory.create(MakerFactory.MAKER_AUTO_PHOTO,
                new Handler(Looper.getMainLooper()), mContext);
        assertTrue(autoMaker.getAvailableMakerPrivateKeys().contains(MakerPrivateKey.PALM_DETECTION_MODE));
    }

    @Test
    public void processingPictureNeedsThePostProcessorStarted() {
        // The processor is stopped first, so the check starts from a known state whatever earlier
        // tests left in the singleton.
        PictureProcessorManager.getInstance().deinitializePPP();
        assertThrows(InvalidOperationException.class, ProcessingPhotoMakerBase::checkPostProcessorState);

        // The post-process thread binds PostProcessService; hand it the service's real binder.
        Intent intent = new Intent(mContext, PostProcessService.class);
        // This must be registered before initializePPP, which makes the binding that this binder
        // answers.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mContext, PostProcessService.class),
                Robolectric.buildService(PostProcessService.class, intent).create().get().onBind(intent));
        PictureProcessorManager.getInstance().initializePPP(mContext);
        try {
            // Idling the main looper runs the work posted during initialization before the state
            // is checked.
            ShadowLooper.idleMainLooper();
            ProcessingPhotoMakerBase.checkPostProcessorState();
        } finally {
            // Deinitializing in finally stops the singleton even when the check throws.
            PictureProcessorManager.getInstance().deinitializePPP();
        }
        assertThrows(InvalidOperationException.class, ProcessingPhotoMakerBase::checkPostProcessorState);
    }

    @Test
    public void postProcessingPausedByAShotResumesWhenALaterShotOfItsSequenceFails() throws Exception {
        Intent intent = new Intent(mContext, PostProcessService.class);
        // The setup matches the previous test: register the binder, initialize, then idle the main
        // looper.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(mContext, PostProcessService.class),
                Robolectric.buildService(PostProcessService.class, intent).create().get().onBind(intent));
        ProcessorManagerInterface manager = PictureProcessorManager.getInstance();
        manager.initializePPP(mContext);
        try {
            ShadowLooper.idleMainLooper();
            // A three-shot capture: its first shot pauses post-processing while the capture runs.
            ProcessRequest.Sequence<ImageBuffer> sequence = new ProcessRequestImpl.Sequence<>(ImgFormat.JPEG.getId(),
                    new Size(4, 3), null, new DynamicShotInfo(0, (11 << 16) | 3, 0, 0), Map.of(), false);
            // Only the first request of the sequence is processed before the error.
            manager.process(sequence.nextRequest(ProcessRequest.Usage.RESOURCE_IMAGE, null, null), mContext);
            assertEquals(2, manager.getCurrentPostProcessState()); // PAUSED

            // The second shot fails, which ends the capture: post-processing goes on again.
            manager.process(sequence.errorRequest(1, "capture failed"), mContext);
            // Polls every 50 ms for at most 5 seconds while the state is still 2; if the deadline
            // passes, the assertion below fails with the paused value.
            long deadline = System.currentTimeMillis() + 5000;
            while (manager.getCurrentPostProcessState() == 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            assertEquals(0, manager.getCurrentPostProcessState()); // IDLE
        } finally {
            manager.deinitializePPP();
        }
    }

    @Test
    public void theFinalMediaUpdateGivesTheRowTheWrittenFilesSize() throws Exception {
        // The picture was inserted as a pending row and then written; its values predate the file.
        File resultFile = new File(mContext.getCacheDir(), "mp_update_size.jpg");
        // The file holds nine bytes, so the row's size must go from 0 to 9.
        Files.write(resultFile.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DATA, resultFile.getPath());
        row.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        row.put(MediaStore.Images.ImageColumns.SIZE, 0);
        Uri mpUri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Both the row and the container's content values carry size 0, so the nine can only come
        // from the file itself.
        SavingInfoContainer container = new SavingInfoContainer(mContext, 1, resultFile);
        container.setMpUri(mpUri);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.SIZE, 0);
        container.setContentValues(values);

        // The query right after this relies on forwardModule having updated the row before it
        // returns.
        new PostSavingModuleMpUpdate().forwardModule(container);

        try (Cursor cursor = mContext.getContentResolver().query(mpUri,
                new String[] {MediaStore.Images.ImageColumns.SIZE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(resultFile.length(), cursor.getLong(0));
        } finally {
            // The file in the cache directory is deleted in finally, so later runs start without
            // it.
            resultFile.delete();
        }
    }
}
