/*
 * Per-format processing hooks whose defaults return the picture as received, so a node overrides
 * only the formats it handles.
 */
package com.samsung.android.camera.core2.node;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.ImageBuffer;

public interface PictureFormatProcessableInterface {
    /**
     * The input object itself is returned, so a skipped format hands the same buffer to the next
     * step.
     */
    default ImageBuffer processPictureRaw(ImageBuffer picture, ExtraBundle extraBundle) {
        return picture;
    }

    default ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extraBundle) {
        return picture;
    }

    default ImageBuffer processPictureJpeg(ImageBuffer picture, ExtraBundle extraBundle) {
        return picture;
    }

    default ImageBuffer processPictureHeic(ImageBuffer picture, ExtraBundle extraBundle) {
        return picture;
    }

    default ImageBuffer processPictureRgba(ImageBuffer picture, ExtraBundle extraBundle) {
        return picture;
    }
}
