/*
 * Lists image formats with their numeric ids and the usages each one supports (preview, thumbnail,
 * picture), and estimates buffer sizes. valueOf(int) maps an id back to a constant and falls back
 * to UNKNOWN. getBufferSize uses stride info when present and otherwise uses ImageFormat bits per
 * pixel.
 */
package com.samsung.android.camera.core2.util;

import android.graphics.ImageFormat;
import android.util.Size;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ImgFormat {
    UNKNOWN(0),
    DEPTH16(0x44363159),
    DEPTH_JPEG(0x69656963),
    DEPTH_POINT_CLOUD(0x101),
    FLEX_RGB_888(0x29, List.of(Usage.PICTURE)),
    FLEX_RGBA_8888(0x2a, List.of(Usage.PREVIEW, Usage.THUMBNAIL, Usage.PICTURE)),
    JPEG(0x100, List.of(Usage.PREVIEW, Usage.THUMBNAIL, Usage.PICTURE)),
    NV16(0x10),
    NV21(0x11),
    PRIVATE(0x22),
    RAW10(0x25, List.of(Usage.PICTURE)),
    RAW12(0x26),
    RAW_PRIVATE(0x24),
    RAW_SENSOR(0x20, List.of(Usage.PREVIEW, Usage.PICTURE)),
    RGB_565(0x4),
    YCBCR_P010(0x36),
    YUV_420_888(0x23, List.of(Usage.PREVIEW, Usage.THUMBNAIL, Usage.PICTURE)){
        @Override
        public int getBufferSize(Size size, StrideInfo strideInfo) {
            // Without stride info, or for packed data, a 4:2:0 frame is width*height luma bytes
            // plus half that again for chroma, so 1920x1080 gives 3110400. Otherwise luma spans
            // rowStride*heightSlice and chroma rowStride*height/2. For rowStride 2048, heightSlice
            // 1088 and height 1080, that is 2228224 + 1105920 = 3334144.
            if (strideInfo == null || strideInfo.isPackedFormat()) {
                return size.getWidth() * size.getHeight() * 3/2;
            }

            return strideInfo.getRowStride() * strideInfo.getHeightSlice() +
                    (strideInfo.getRowStride() * size.getHeight() / 2);
        }
    },
    YUV_422_888(0x27),
    YUV_444_888(0x28),
    YUY2(0x14),
    YV12(0x32315659),

    HEIC(0x48454946, List.of(Usage.PREVIEW, Usage.THUMBNAIL, Usage.PICTURE)),
    Y8(0x20203859),
    Y16(0x20363159),
    ;

    private final int id;
    private final List<Usage> usages;

    ImgFormat(int id) {
        this.id = id;
        // Formats built with this constructor support no usage, so isNotSupportedUsage returns
        // true for every target.
        this.usages = Collections.emptyList();
    }

    ImgFormat(int id, List<Usage> usages) {
        this.id = id;
        this.usages = usages;
    }

    public int getId() {
        return id;
    }

    public int getBufferSize(Size size, StrideInfo strideInfo) {
        if (strideInfo != null) {
            return strideInfo.getRowStride() * strideInfo.getHeightSlice();
        }

        // A non-positive bits-per-pixel value yields 0. The product is formed as a long and
        // carried in BigDecimal, so large frames do not overflow int before the division by 8. For
        // example, 640x480 at 16 bits gives 614400.
        int bpp = ImageFormat.getBitsPerPixel(id);
        return (bpp > 0) ? BigDecimal.valueOf((long) size.getWidth() * size.getHeight())
                .multiply(BigDecimal.valueOf(bpp))
                .divide(BigDecimal.valueOf(8))
                .intValue() : 0;
    }

    public boolean isNotSupportedUsage(Usage target) {
        return !usages.contains(target);
    }

    public static ImgFormat valueOf(int id) {
        // An unmatched id returns UNKNOWN, so callers never receive null.
        return Arrays.stream(ImgFormat.values())
                .filter(imgFormat -> imgFormat.getId() == id)
                .findAny().orElse(UNKNOWN);
    }

    public enum Usage {
        PREVIEW,
        THUMBNAIL,
        PICTURE
    }
}
