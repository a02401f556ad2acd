/*
 * Gathers the SEF entries that earlier nodes stored in the bundle and writes them into the picture
 * through SEFInterface.addData. For JPEG and HEIC buffers the result is the buffer that addData
 * returns; for a picture file the data is written in place through a read-write descriptor.
 * getSefParams builds the list first, and an empty list skips writing entirely. On a failed write
 * the node logs the error, calls NodeCallback.onError, and returns the input picture so the
 * pipeline can go on.
 */
package com.samsung.android.camera.core2.node;

import android.os.ParcelFileDescriptor;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageFile;
import com.samsung.android.camera.core2.util.SEFInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the SEF (Samsung extended format) entries that earlier nodes left in the bundle's
 * SEF_CONTROL_NODE_PARAM_MAP into the picture, a JPEG/HEIC buffer or a picture file. Each
 * SefNodeParam is written under the SEF key name and data type SEFInterface gives for it; a
 * parameter SEFInterface names no key for is not written.
 */
public class SefNode extends Node {
    private static final CLog.Tag SEF_TAG = new CLog.Tag("SefNode");

    /**
     * Java-only node; the id is never handed to native code.
     */
    private static final int SEF_NODE_ID = 260;

    /**
     * Each constant carries the SEF key name and data type it is written under. Constants built
     * with the no-argument constructor have a null key, so getSefParams skips them with a warning.
     */
    public enum SefNodeParam {
        NON_DESTRUCTION_DATA,
        NON_DESTRUCTION_HASH,
        WATERMARK_DATA(SEFInterface.SEF_KEY_NAME_WATER_MARK_INFO, SEFInterface.SEF_DATA_TYPE_WATERMARK_INFO),
        PANORAMA_SHOT_INFO(SEFInterface.SEF_KEY_NAME_PANORAMA_SHOT_INFO, SEFInterface.SEF_DATA_TYPE_PANORAMA_SHOT_INFO),
        PANORAMA_CAPTURE_MODE_INFO(SEFInterface.SEF_KEY_NAME_CAMERA_CAPTURE_MODE_INFO, SEFInterface.SEF_DATA_TYPE_CAMERA_CAPTURE_MODE_INFO),
        DUAL_BOKEH_META(SEFInterface.SEF_KEY_NAME_DUAL_SHOT_INFO, SEFInterface.SEF_DUAL_SHOT_INFO),
        DUAL_BOKEH_EXTRA(SEFInterface.SEF_KEY_NAME_DUAL_SHOT_EXTRA_INFO, SEFInterface.SEF_DUAL_SHOT_EXTRA_INFO),
        DUAL_BOKEH_CORE_INFO(SEFInterface.SEF_KEY_NAME_DUAL_SHOT_CORE_INFO, SEFInterface.SEF_DUAL_SHOT_CORE_INFO),
        DUAL_BOKEH_DEPTH_MAP,
        DUAL_BOKEH_TOF,
        DUAL_BOKEH_CONFIDENCE,
        DUAL_BOKEH_AI_MASK_MAP,
        SINGLE_BOKEH_ORIGINAL_JPEG(SEFInterface.SEF_KEY_NAME_SINGLE_SHOT_JPEG_TEMPLATE, SEFInterface.SEF_IMAGE_JPEG),
        SINGLE_BOKEH_FRONT_META(SEFInterface.SEF_KEY_NAME_SINGLE_SHOT_BOKEH_FRONT_INFO, SEFInterface.SEF_SINGLE_SHOT_BOKEH_FRONT_INFO),
        SINGLE_BOKEH_REAR_META(SEFInterface.SEF_KEY_NAME_SINGLE_SHOT_BOKEH_REAR_INFO, SEFInterface.SEF_SINGLE_SHOT_BOKEH_REAR_INFO),
        SINGLE_BOKEH_DEPTH_MAP,
        SINGLE_BOKEH_SW_DEPTH_MAP,
        SINGLE_BOKEH_HW_DEPTH_MAP,
        SINGLE_BOKEH_MATTE_MAP,
        SINGLE_BOKEH_DEPTH_MAP_ENCODED,
        SINGLE_BOKEH_SW_DEPTH_MAP_ENCODED,
        SINGLE_BOKEH_HW_DEPTH_MAP_ENCODED,
        SINGLE_BOKEH_MATTING_MAP_ENCODED,
        SINGLE_BOKEH_BODY_DEPTH_ENCODED,
        SINGLE_BOKEH_FINAL_MAP_ENCODED;

        private final String mKeyName;
        private final int mDataType;

        /**
         * The null key marks a parameter with no SEF key. The 0 data type is never read, because
         * getSefParams checks the key before using the type.
         */
        SefNodeParam() {
            this(null, 0);
        }

        SefNodeParam(String keyName, int dataType) {
            mKeyName = keyName;
            mDataType = dataType;
        }
    }

    public interface NodeCallback {
        void onError();
    }

    private final NodeCallback mNodeCallback;

    public SefNode(NodeCallback nodeCallback) {
        super(SEF_NODE_ID, SEF_TAG, false);
        // Rejecting a null callback here means the error paths below can call onError without a
        // null check.
        ConditionChecker.checkNotNull(nodeCallback, "nodeCallback");
        mNodeCallback = nodeCallback;
    }

    /**
     * The JPEG and HEIC paths share addSefData, because SEFInterface.addData takes an ImageBuffer
     * in both cases.
     */
    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer picture, ExtraBundle extraBundle) {
        return addSefData(picture, extraBundle);
    }

    @Override
    public ImageBuffer processPictureHeic(ImageBuffer picture, ExtraBundle extraBundle) {
        return addSefData(picture, extraBundle);
    }

    @Override
    public ImageFile processPicture(ImageFile picture, ExtraBundle extraBundle) {
        // The parameters are collected before the file is opened, so a bundle with nothing to
        // write never opens a descriptor.
        List<SEFInterface.SefParam> sefParams = getSefParams(extraBundle);
        if (sefParams.isEmpty()) {
            return picture;
        }
        // try-with-resources closes the descriptor even when addData throws. Read-write mode is
        // needed because the SEF data is added to the existing file.
        try (ParcelFileDescriptor pfd = ParcelFileDescriptor.open(picture,
                ParcelFileDescriptor.MODE_READ_WRITE)) {
            SEFInterface.addData(pfd, sefParams);
        } catch (IOException | RuntimeException e) {
            CLog.e(SEF_TAG, "processPicture(file) fail - " + e);
            mNodeCallback.onError();
        }
        // The same file object is returned on success and on failure, because any write went into
        // the file itself.
        return picture;
    }

    private ImageBuffer addSefData(ImageBuffer picture, ExtraBundle extraBundle) {
        List<SEFInterface.SefParam> sefParams = getSefParams(extraBundle);
        if (sefParams.isEmpty()) {
            return picture;
        }
        try {
            // The returned buffer is the one produced by addData, which may differ from the input
            // buffer.
            return SEFInterface.addData(picture, sefParams);
        } catch (RuntimeException e) {
            CLog.e(SEF_TAG, "processPicture fail - " + e);
            mNodeCallback.onError();
            return picture;
        }
    }

    /**
     * The byte[] entries of the bundle's SEF parameter map that have a SEF key.
     */
    @SuppressWarnings("rawtypes")
    private List<SEFInterface.SefParam> getSefParams(ExtraBundle extraBundle) {
        List<SEFInterface.SefParam> sefParams = new ArrayList<>();
        // The map is read as a raw type because the bundle value carries no generic types. It is
        // null when no earlier node stored SEF data.
        Map paramMap = extraBundle.get(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP);
        if (paramMap == null) {
            return sefParams;
        }
        for (Object entryObject : paramMap.entrySet()) {
            Map.Entry entry = (Map.Entry) entryObject;
            // Entries with other key or value types are dropped silently, while keyless params get
            // a warning. For example, WATERMARK_DATA with a byte[] value becomes a SefParam with
            // the watermark key and type. DUAL_BOKEH_DEPTH_MAP with a byte[] value passes this
            // check but is dropped below.
            if (!(entry.getKey() instanceof SefNodeParam) || !(entry.getValue() instanceof byte[])) {
                continue;
            }
            SefNodeParam param = (SefNodeParam) entry.getKey();
            if (param.mKeyName == null) {
                CLog.w(SEF_TAG, "getSefParams - no SEF key for %s, not written", param);
                continue;
            }
            // The list follows the map's iteration order, so the write order depends on the map
            // implementation the bundle holds.
            sefParams.add(new SEFInterface.SefParam(param.mKeyName, (byte[]) entry.getValue(), param.mDataType));
        }
        return sefParams;
    }
}
