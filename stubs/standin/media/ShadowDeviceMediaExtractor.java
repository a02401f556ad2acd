// Stand-in (a Robolectric shadow of android.media.MediaExtractor) for the device's MP4 demuxer: it reads the
// MP4 file behind the descriptor given to setDataSource (the mp4parser library parses it) and offers the
// file's audio tracks: each one's format (mime, sample rate, channel count, duration) and its samples in
// order, with their times and sync flags. Bytes that are not an MP4 file fail as on a device.
package standin.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.muxer.InMemRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(MediaExtractor.class)
public class ShadowDeviceMediaExtractor {
    private final List<Track> tracks = new ArrayList<>();
    private Track track;
    private long[] timesUs = new long[0];
    private int sample;

    /** The MP4 file held in the descriptor's bytes from offset on, at most length of them. */
    static Movie readMp4(FileDescriptor fd, long offset, long length) throws IOException {
        // the descriptor stays open: it is the caller's
        FileChannel channel = new FileInputStream(fd).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) Math.min(length, channel.size() - offset));
        channel.read(bytes, offset);
        if (bytes.position() < 8 || !"ftyp".equals(new String(bytes.array(), 4, 4, StandardCharsets.US_ASCII))) {
            throw new IOException("Failed to instantiate extractor.");
        }
        return MovieCreator.build(Channels.newChannel(new ByteArrayInputStream(bytes.array())),
                new InMemRandomAccessSourceImpl(bytes.array()), "source");
    }

    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        for (Track each : readMp4(fd, offset, length).getTracks()) {
            if ("soun".equals(each.getHandler())) {
                tracks.add(each);
            }
        }
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        Track audio = tracks.get(index);
        AudioSampleEntry entry = (AudioSampleEntry) audio.getSampleEntries().get(0);
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(
                "mp4a".equals(entry.getType()) ? MediaFormat.MIMETYPE_AUDIO_AAC : "audio/" + entry.getType(),
                (int) entry.getSampleRate(), entry.getChannelCount());
        mediaFormat.setLong(MediaFormat.KEY_DURATION,
                audio.getDuration() * 1_000_000L / audio.getTrackMetaData().getTimescale());
        return mediaFormat;
    }

    /** Reading starts at the track's first sample. */
    @Implementation
    protected void selectTrack(int index) {
        track = tracks.get(index);
        long[] durations = track.getSampleDurations();
        timesUs = new long[durations.length];
        long ticks = 0;
        for (int i = 0; i < durations.length; i++) {
            timesUs[i] = ticks * 1_000_000L / track.getTrackMetaData().getTimescale();
            ticks += durations[i];
        }
        sample = 0;
    }

    /** To the first sync sample at or after the time (the app seeks with SEEK_TO_NEXT_SYNC). */
    @Implementation
    protected void seekTo(long timeUs, int mode) {
        sample = 0;
        while (sample < timesUs.length && (timesUs[sample] < timeUs || getSampleFlags() != MediaExtractor.SAMPLE_FLAG_SYNC)) {
            sample++;
        }
    }

    /** The sample goes into the buffer at offset; the buffer's position and limit then frame it. */
    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (sample >= timesUs.length) {
            return -1;
        }
        ByteBuffer data = track.getSamples().get(sample).asByteBuffer();
        int size = data.remaining();
        buffer.clear();
        buffer.position(offset);
        buffer.put(data).flip().position(offset);
        return size;
    }

    @Implementation
    protected long getSampleTime() {
        return sample < timesUs.length ? timesUs[sample] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        long[] sync = track.getSyncSamples();
        return sync == null || Arrays.binarySearch(sync, sample + 1) >= 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected boolean advance() {
        return ++sample < timesUs.length;
    }
}
