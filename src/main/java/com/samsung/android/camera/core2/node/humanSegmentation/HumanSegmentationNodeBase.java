/*
 * Declares the contract a human-segmentation node implements and the value objects it passes to
 * native code. An init parameter fixes quality mode, lens facing and sensor orientation at
 * construction. A process parameter carries one frame's buffer, geometry, detected faces and
 * active array size. Results or failures go back through NodeCallback as raw segmentation bytes or
 * an argument-less error, and subclasses keep and expose the device orientation.
 */
package com.samsung.android.camera.core2.node.humanSegmentation;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public abstract class HumanSegmentationNodeBase extends Node {
    protected HumanSegmentationNodeBase(int nodeId, @NonNull CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    public abstract int getDeviceOrientation();

    public abstract void setDeviceOrientation(int deviceOrientation);

    /**
     * Each mode's ID is the integer stored in the init parameter; AUTO's ID is 10, not the next
     * value after HIGH.
     */
    public enum QualityMode {
        LOW(0),
        MID(1),
        HIGH(2),
        AUTO(10);

        public final int ID;

        QualityMode(int id) {
            ID = id;
        }
    }


    public interface NodeCallback {
        void onError();

        void onSegmentationData(@NonNull byte[] segmentationData);
    }


    public static class HumanSegmentationInitParam {
        @Keep
        private final int mQualityModeInt;
        @Keep
        private final int mLensFacing;
        @Keep
        private final int mSensorOrientation;

        public final QualityMode qualityMode;
        public final CamCapability camCapability;

        /**
         * This is the only public way to build the parameter, so the quality mode is always AUTO.
         */
        public HumanSegmentationInitParam(@NonNull CamCapability camCapability) {
            this(QualityMode.AUTO, camCapability);
        }

        private HumanSegmentationInitParam(@NonNull QualityMode qualityMode, @NonNull CamCapability camCapability) {
            this.qualityMode = qualityMode;
            this.camCapability = camCapability;
            mQualityModeInt = qualityMode.ID;
            // Both capability values are required: a missing one throws NullPointerException, and
            // each is unboxed into an int field.
            mLensFacing = Objects.requireNonNull(camCapability.getLensFacing());
            mSensorOrientation = Objects.requireNonNull(camCapability.getSensorOrientation());
        }

        @Override
        @NonNull
        public String toString() {
            return String.format(Locale.UK, "HumanSegmentationInitParam - qualityMode %s, lensFacing %d, sensorOrientation %d",
                    qualityMode, mLensFacing, mSensorOrientation);
        }
    }

    /**
     * Holds one frame's data for a single segmentation call; fields are assigned as given, with no
     * null checks.
     */
    public static class HumanSegmentationProcessParam {
        public final DirectBuffer buffer;
        public final Size size;
        public final StrideInfo strideInfo;
        public final Face[] faceArray;
        public final Rect activeArraySize;

        public HumanSegmentationProcessParam(DirectBuffer directBuffer, Size size, StrideInfo strideInfo, Face[] faceArray, Rect activeArraySize) {
            buffer = directBuffer;
            this.size = size;
            this.strideInfo = strideInfo;
            this.faceArray = faceArray;
            this.activeArraySize = activeArraySize;
        }

        @Override
        @NonNull
        public String toString() {
            // Arrays.deepToString prints "null" when faceArray is null.
            return String.format(Locale.UK, "HumanSegmentationProcessParam - buffer %s, size %s, strideInfo %s, faceArray %s, activeArraySize %s",
                    buffer, size, strideInfo, Arrays.deepToString(faceArray), activeArraySize);
        }
    }
}
