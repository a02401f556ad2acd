/*
 * Collects named, typed metadata entries and appends them to an image buffer in the
 * SemExtendedFormat layout. Callers fill a SefDataInfo list through the addSefInfo helpers for
 * country code, sticker mode and timestamp. insertSEFDataList then sizes a new buffer with the
 * library's required-size calculation and copies the original bytes into it. Finally addData
 * appends every entry and trims the result to the length the library reports.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.Context;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.media.SemExtendedFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

public class SemExtendedFormatUtils {
    /**
     * Only the value returned by the last SemExtendedFormat.addData call is kept and used as the
     * number of bytes copied from the buffer start; an empty list leaves ret at 0 and yields an
     * empty buffer.
     */
    public static ByteBuffer addData(ByteBuffer byteBuffer, List<SefDataInfo> sefDataInfo) {
        long ret = 0;

        for (SefDataInfo sefData : sefDataInfo) {
            ret = SemExtendedFormat.addData(byteBuffer, sefData.name, sefData.data, sefData.type, 1);
        }

        byte[] sefArray = new byte[(int) ret];
        ((Buffer) byteBuffer).rewind();
        byteBuffer.get(sefArray, 0, (int) ret);
        return ByteBuffer.wrap(sefArray, 0, (int) ret);
    }

    public static void addSefInfoForMobileCountryCode(Context context, List<SefDataInfo> sefDataInfo) {
        // No entry is added when no country code is available.
        String mcc = Util.getMcc(context);
        if (mcc != null) {
            sefDataInfo.add(new SefDataInfo(KeyName.MOBILE_COUNTRY_CODE_DATA, mcc.getBytes(Charset.defaultCharset()), DataType.MOBILE_COUNTRY_CODE_DATA));
        }
    }

    public static ByteBuffer insertSEFDataList(ByteBuffer sefByteBuffer, List<SefDataInfo> sefDataInfo) {
        // Capacity is taken as the original size while put copies only the remaining bytes, so the
        // input should sit at position 0 and be filled to capacity.
        long originalFileSize = sefByteBuffer.capacity();
        int numEntriesToBeAdded = sefDataInfo.size();
        long dataBytesToBeAdded = 0;
        long titleBytesToBeAdded = 0;

        for (SefDataInfo sefData : sefDataInfo) {
            dataBytesToBeAdded += sefData.data.length;
            // Title size is counted in characters of name, which equals the byte count for ASCII
            // keys such as those in KeyName.
            titleBytesToBeAdded += sefData.name.length();
        }

        int newSefSize = (int) SemExtendedFormat.getRequiredBufferSize(originalFileSize, numEntriesToBeAdded, dataBytesToBeAdded, titleBytesToBeAdded);
        ByteBuffer newSefBuffer = ByteBuffer.allocate(newSefSize);
        // Copies the original bytes to the front of the larger buffer and advances both buffers'
        // positions.
        newSefBuffer.put(sefByteBuffer);

        return addData(newSefBuffer, sefDataInfo);
    }

    public static void addSefInfoForStickerMode(List<SefDataInfo> sefDataInfo) {
        // The key name doubles as the payload, so this entry is a marker whose bytes equal its own
        // name.
        sefDataInfo.add(new SefDataInfo(KeyName.STICKER_MODE_INFO, KeyName.STICKER_MODE_INFO.getBytes(Charset.defaultCharset()), DataType.STICKER_MODE_INFO));
    }

    public static void addSefInfoForUTC(List<SefDataInfo> sefDataInfo, long currentTimeStamp) {
        // The timestamp is stored as decimal text; for example, 12345 becomes the five bytes of
        // the string "12345".
        sefDataInfo.add(new SefDataInfo(KeyName.IMAGE_UTC_DATA, String.valueOf(currentTimeStamp).getBytes(Charset.defaultCharset()), DataType.IMAGE_UTC_DATA));
    }

    public static final class KeyName {
        public static final String HIGHLIGHT_VIDEO_DATA = "HighlightVideo_Data";

        public static final String IMAGE_UTC_DATA = "Image_UTC_Data";

        public static final String MOBILE_COUNTRY_CODE_DATA = "MCC_Data";

        public static final String STICKER_MODE_INFO = "Camera_Sticker_Info";
    }

    /**
     * Numeric type codes paired with the KeyName entries; HIGHLIGHT_VIDEO_DATA has no addSefInfo
     * helper in this class.
     */
    public static final class DataType {
        public static final int HIGHLIGHT_VIDEO_DATA = 2224; //  0x8B0

        public static final int IMAGE_UTC_DATA = 2561;

        public static final int MOBILE_COUNTRY_CODE_DATA = 2721; // 0xAA1

        public static final int STICKER_MODE_INFO = 2864;
    }

    /**
     * Package-private fields read by this class only; name feeds the title byte count and data is
     * appended unchanged.
     */
    public static class SefDataInfo {
        String name;

        byte[] data;

        int type;

        public SefDataInfo(String name, byte[] data, int type) {
            this.name = name;
            this.data = data;
            this.type = type;
        }
    }
}
