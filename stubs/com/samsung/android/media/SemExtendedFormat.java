// Stand-in for Samsung's extended-format writer, which appends named, typed data blocks (SEF
// entries) after the media data of a file. This one appends each entry as
// [name][data][type:int][name length:int][data length:int]["SEFX"], big-endian, to a file, a
// file descriptor or a buffer.
package com.samsung.android.media;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SemExtendedFormat {
    private static final int TRAILER_SIZE = 16;
    private static final int MAGIC = 0x53454658; // "SEFX"

    /** Bytes a buffer needs to hold the original data plus the given entries. */
    public static long getRequiredBufferSize(long originalSize, int entryCount, long dataSize, long nameSize) {
        return originalSize + dataSize + nameSize + (long) entryCount * TRAILER_SIZE;
    }

    /** Writes the entry at the buffer's position; returns the bytes used so far. */
    public static long addData(ByteBuffer buffer, String name, byte[] data, int type, int option) {
        buffer.put(entry(name, data, type));
        return buffer.position();
    }

    /** Appends the entry to the file; returns the new file length. */
    public static int addData(File file, String name, byte[] data, int type, int option) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(entry(name, data, type));
        }
        return (int) file.length();
    }

    public static int addData(File file, String name, File dataFile, int type, int option) throws IOException {
        return addData(file, name, Files.readAllBytes(dataFile.toPath()), type, option);
    }

    public static int addData(ParcelFileDescriptor pfd, String name, byte[] data, int type, int option) throws IOException {
        // The descriptor stays the caller's: the channel is not closed here.
        FileChannel channel = new FileOutputStream(pfd.getFileDescriptor()).getChannel();
        channel.position(channel.size());
        channel.write(ByteBuffer.wrap(entry(name, data, type)));
        return (int) channel.size();
    }

    private static byte[] entry(String name, byte[] data, int type) {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer entry = ByteBuffer.allocate(nameBytes.length + data.length + TRAILER_SIZE);
        entry.put(nameBytes).put(data).putInt(type).putInt(nameBytes.length).putInt(data.length).putInt(MAGIC);
        return entry.array();
    }
}
