// Stands in for the device's file system statistics behind android.os.StatFs: a StatFs made for a
// path reports the real total, free and available space of the file system that holds that path.
package standin.media;

import android.os.StatFs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@Implements(StatFs.class)
public class ShadowStorageStats extends ShadowStatFs {
    private static void measure(String path) {
        File file = new File(path);
        registerStats(path, blocks(file.getTotalSpace()), blocks(file.getFreeSpace()), blocks(file.getUsableSpace()));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / BLOCK_SIZE);
    }

    @Implementation
    @Override
    protected void __constructor__(String path) {
        measure(path);
        super.__constructor__(path);
    }

    @Implementation
    @Override
    protected void restat(String path) {
        measure(path);
        super.restat(path);
    }
}
