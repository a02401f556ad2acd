// Stand-in (a Robolectric shadow of android.media.MediaMetadataRetriever) for the device's video decoder: a
// frame asked of a video read by path or by content Uri is the first frame decoded from the file (the video
// encoder stand-in's samples are JPEG frames); the duration of an MP4 file read by descriptor (a song) is its
// longest track's; other metadata stays as Robolectric's retriever answers it.
package standin.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceVideoDecoder extends ShadowMediaMetadataRetriever {
    private Callable<InputStream> video;
    private FileDescriptor fd;
    private long offset;
    private long length;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        video = () -> new FileInputStream(path);
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        video = () -> context.getContentResolver().openInputStream(uri);
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        super.setDataSource(fd, offset, length);
        this.fd = fd;
        this.offset = offset;
        this.length = length;
    }

    @Implementation
    @Override
    protected String extractMetadata(int keyCode) {
        String value = super.extractMetadata(keyCode);
        if (value != null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || fd == null) {
            return value;
        }
        try {
            return String.valueOf(ShadowDeviceMediaExtractor.readMp4(fd, offset, length).getTracks().stream()
                    .mapToLong(track -> track.getDuration() * 1000 / track.getTrackMetaData().getTimescale()).max().orElse(0));
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try (InputStream in = video.call()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
