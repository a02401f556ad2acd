/*
 * Carries depth-of-field data from autofocus results to a listener. DofMultiInfo bundles the AF
 * state with two int arrays whose slots are named by the index constants. Before
 * onDofMultiInfoChanged is called for a frame, isDofMultiInfoCallbackRequired can decide from the
 * AF state and the usage slot whether the call is needed.
 */
package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamDevice;

import java.util.Objects;

public interface DofMultiInfoCallback extends MakerCallback {

    class DofMultiInfo {

        private Integer mAfState;
        /**
         *  DoF Multi Info - Index Part
         */
        public static final int DOF_MULTI_INFO_INDEX_COLUMN = 0;
        public static final int DOF_MULTI_INFO_INDEX_ROW = 1;
        public static final int DOF_MULTI_INFO_INDEX_USAGE = 2;
        private int[] mDofMultiInfo;
        /**
         *  DoF Multi Data - Index Part
         */
        public static final int DOF_MULTI_DATA_INDEX_MODE = 0;
        public static final int DOF_MULTI_DATA_INDEX_GOAL_POS = 1;
        public static final int DOF_MULTI_DATA_INDEX_RELIABILITY = 2;
        public static final int DOF_MULTI_DATA_INDEX_FOCUSED = 3;
        private int[] mDofMultiData;

        public DofMultiInfo(Integer afState, int[] dofMultiInfo, int[] dofMultiData) {
            mAfState = afState;
            mDofMultiInfo = dofMultiInfo;
            mDofMultiData = dofMultiData;
        }

        /**
         * True only when the info array is present, the AF state is FOCUSED_LOCKED or ACTIVE_SCAN,
         * and slot 2 (usage) holds 1. A null array gives false before any indexing, and a null
         * afState fails both Objects.equals tests. Example: ACTIVE_SCAN with {c, r, 1} gives true,
         * with {c, r, 0} false.
         */
        public static boolean isDofMultiInfoCallbackRequired(Integer afState, int[] dofMultiInfo) {
            return (dofMultiInfo != null) &&
                    (Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) ||
                            Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN))
                    && (1 == dofMultiInfo[DOF_MULTI_INFO_INDEX_USAGE]);
        }

        public Integer getAfState() {
            return mAfState;
        }

        public int[] getDofMultiData() {
            return mDofMultiData;
        }

        public int[] getDofMultiInfo() {
            return mDofMultiInfo;
        }
    }

    void onDofMultiInfoChanged(Long frameNumber, DofMultiInfo dofMultiInfo, CamDevice
            camDevice);
}
