// Stand-in (a Robolectric shadow of android.media.MediaMetadataRetriever) for the device's video decoder: a
// frame asked of a video read by path or by content Uri is the first frame decoded from the file (the video
// encoder stand-in's samples are JPEG frames); metadata stays as Robolectric's retriever answers it.
package standin.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceVideoDecoder extends ShadowMediaMetadataRetriever {
    private Callable<InputStream> video;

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
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        try (InputStream in = video.call()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
