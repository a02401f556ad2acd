/*
 * A debug helper that either saves camera frames to files or overwrites a frame's bytes with the
 * contents of a matching file. The mode comes from a debug setting that is read once, at class
 * load, and counts only while debug mode is on. File names encode lens facing, size, plane 0 row
 * stride and buffer capacity, so a file only matches frames with the same layout. Arrays read from
 * files are cached by name and kept for the life of the object.
 */
package com.samsung.android.camera.core2.util;

import android.media.Image;

import com.samsung.android.camera.core2.CamCapability;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DummyFrameReplacer {
    public static final int DUMMY_FRAME_REPLACER_MODE_NONE = 0;
    public static final int DUMMY_FRAME_REPLACER_MODE_DUMP = 1;
    public static final int DUMMY_FRAME_REPLACER_MODE_REPLACE = 2;

    private static final CLog.Tag TAG = new CLog.Tag("DummyFrameReplacer");

    private static final Path DUMMY_FRAME_PATH = Paths.get("data/user/0/com.sec.android.app.camera/files/");
    private static final int DUMMY_FRAME_REPLACER_MODE = DebugUtils.DebugMode.CAMERA_INJECT_PREVIEW_FRAMES.getDebugIntValue();

    private final Map<String, byte[]> mFileToBufferMap = new HashMap<>();
    private long mDumpCount;

    private final CamCapability mCamCapability;

    public DummyFrameReplacer(CamCapability camCapability) {
        mCamCapability = camCapability;
    }

    public static int getDummyFrameReplacerMode() {
        // Returns NONE whenever debug mode is off, whatever the setting holds.
        if (!DebugUtils.isDebugModeEnabled()) return DUMMY_FRAME_REPLACER_MODE_NONE;
        return DUMMY_FRAME_REPLACER_MODE;
    }

    private String getFileName(Image image, int bufferSize) {
        Integer camId = mCamCapability.getLensFacing();
        int width = image.getWidth();
        int height = image.getHeight();
        int rowStride = image.getPlanes()[0].getRowStride();
        // For example, lens facing 1, 1920x1080, row stride 1920 and buffer size 3110400 give
        // "1_1920x1080_rowStride_1920_bufferSize_3110400.bin".
        return String.format(Locale.UK, "%d_%dx%d_rowStride_%d_bufferSize_%d.bin", camId, width, height, rowStride,
                bufferSize);
    }

    private byte[] getImageBuffer(String fileName, int bufferSize) {
        byte[] buffer = mFileToBufferMap.get(fileName);
        if (buffer != null) return buffer;

        Path filePath = DUMMY_FRAME_PATH.resolve(fileName);
        CLog.i(TAG, "Reading the buffer from file(%s)", filePath);

        // A missing file throws before buffer is assigned, so null is returned, nothing is cached
        // and the file is tried again on the next call.
        try (FileInputStream fileInputStream = new FileInputStream(filePath.toString())) {
            buffer = new byte[bufferSize];

            int readTotalLength = 0;
            int readLength;
            while (readTotalLength < bufferSize) {
                readLength = fileInputStream.read(buffer, readTotalLength, bufferSize - readTotalLength);
                // A short file ends the loop early; the unread tail of the array stays zero and is
                // still cached.
                if (readLength == -1) break;

                readTotalLength += readLength;
            }
            mFileToBufferMap.put(fileName, buffer);
        } catch (FileNotFoundException e) {
            CLog.w(TAG, "File(%s) does not exist", fileName);
        } catch (IOException e) {
            CLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return buffer;
    }

    public void dumpImage(Image image) {
        // The counter is added after ".bin", so dumped files carry a suffix such as "_0" and
        // differ from the names replaceImage looks for.
        String fileName = getFileName(image, NativeUtils.getByteBufferfromImage(image).capacity()) + "_" + mDumpCount++;
        FileUtils.saveToFile(image, new File(DUMMY_FRAME_PATH.resolve(fileName).toString()));
    }

    public void replaceImage(Image image) {
        ByteBuffer targetBuffer = NativeUtils.getByteBufferfromImage(image);

        int bufferSize = targetBuffer.capacity();

        byte[] imageBuffer = getImageBuffer(getFileName(image, bufferSize), bufferSize);
        // The array is as long as the buffer's capacity; if no file was found the frame is left
        // unchanged.
        if (imageBuffer != null) targetBuffer.put(imageBuffer);
    }

    public static boolean isDummyFrameReplacerEnabled() {
        int dummyFrameReplacerMode = getDummyFrameReplacerMode();
        return dummyFrameReplacerMode == DUMMY_FRAME_REPLACER_MODE_DUMP
                || dummyFrameReplacerMode == DUMMY_FRAME_REPLACER_MODE_REPLACE;
    }
}
