/*
 * Recording helpers that format elapsed seconds as clock text and prepare and remove video files
 * in the same folder used for still images. They also attach a highlight metadata file to a
 * finished video and then delete that metadata.
 */
package com.samsung.android.aremoji.camera.util;

import android.util.Log;

import com.samsung.android.media.SemExtendedFormat;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class RecordingUtil {
    private static final String HIGHLIGHT_VIDEO_METADATA_PATH =
            "/data/media/0/DCIM/.metadata/HighLight.meta";
    private static final String HIGHLIGHT_VIDEO_METADATA_FILE_PATH =
            "/data/media/0/DCIM/.metadata";

    public static String convertToMSFormat(int timeInSeconds) {
        // Minutes wrap at 60 and hours are dropped: 3725 seconds gives 02:05.
        return String.format(
                Locale.getDefault(),
                "%02d:%02d",
                (timeInSeconds / 60) % 60,
                timeInSeconds % 60);
    }

    public static String convertToHMSFormat(int timeInSeconds) {
        // 3725 seconds gives 01:02:05; hours are not wrapped, so 90000 gives 25:00:00.
        return String.format(
                Locale.getDefault(),
                "%02d:%02d:%02d",
                timeInSeconds / 3600,
                (timeInSeconds / 60) % 60,
                timeInSeconds % 60);
    }

    public static String convertTimeFormat(int timeInSeconds) {
        // Values of one hour or more use the hour form.
        return (timeInSeconds >= 3600) ?
                convertToHMSFormat(timeInSeconds) : convertToMSFormat(timeInSeconds);
    }

    public static String createVideoDirectory(int storageType) {
        Log.v("RecordingUtil", "createVideoDirectory");
        // Videos share the image folder from getImageSavingDir; null is returned only when the
        // folder is missing and cannot be created.
        String videoFileDir = ImageUtils.getImageSavingDir(storageType);
        File videoFileFolder = new File(videoFileDir);
        if (!videoFileFolder.exists() && !videoFileFolder.mkdirs()) {
            Log.e("RecordingUtil", "directory was not created. (" + videoFileFolder.exists()
                    + "), path : " + videoFileDir);
            return null;
        }
        return videoFileDir;
    }

    public static void cleanupFile(String mCurrentVideoFilename) {
        // A null name is ignored, and the log appears only when the delete succeeded.
        if (mCurrentVideoFilename != null && new File(mCurrentVideoFilename).delete()) {
            Log.v("RecordingUtil", "temp video file deleted");
        }
    }

    public static void makeHighLightVideoFile(String path) {
        int ret;

        File metaFile = new File(HIGHLIGHT_VIDEO_METADATA_PATH);

        // When the metadata file exists, it is added to the video under the HighlightVideo_Data
        // key. A negative result or an IOException counts as failure, and the metadata file is
        // deleted either way.
        if (metaFile.exists()) {
            File videoFile = new File(path);
            try {
                ret = SemExtendedFormat.addData(videoFile, "HighlightVideo_Data", metaFile,
                        2224, 4096);
                if (ret >= 0) {
                    Log.d("RecordingUtil", "Success to make SEF file");
                } else {
                    Log.e("RecordingUtil", "Fail to make SEF file");
                }
            } catch (IOException e) {
                Log.e("RecordingUtil", "Fail to make SEF file");
            }
            if (!metaFile.delete()) {
                Log.e("RecordingUtil", "Fail to meta.delete");
            }
        }

        //delete Metadata folder if it's empty
        File metaDataDir = new File(HIGHLIGHT_VIDEO_METADATA_FILE_PATH);
        // File.delete removes a directory only when it is empty, so a folder still holding other
        // files stays and the error line is logged.
        if (metaDataDir.exists()) {
            if (!metaDataDir.delete()) {
                Log.e("RecordingUtil", "Fail to metaFilePath.delete");
            }
        }
    }

    private RecordingUtil() {
    }
}
