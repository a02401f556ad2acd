/*
 * Mutable holder for one composition guide result: horizontal and vertical movement, an angle, and
 * a status code. Every field can be null, which the no-arg constructor and reset() use to mean "no
 * result". The STATUS constants are the status codes, and the three index constants name positions
 * 0, 1 and 2 for move X, move Y and angle.
 */
package com.samsung.android.camera.core2.container;

import java.util.Locale;

public class CompositionGuideInfo {
    /**
     * Status values are plain ints; setStatus and the public mStatus field accept any Integer,
     * including ones not listed here.
     */
    public final static int STATUS_NOT_STABLE_SENSOR_AND_BV = 1;
    public final static int STATUS_TARGET_FOUND = 4;
    public final static int STATUS_TARGET_REACHED = 5;
    public final static int STATUS_MOVEMENT_REACHED = 6;
    public final static int STATUS_ROTATION_REACHED = 7;
    public final static int STATUS_TARGET_LOST = 8;
    public final static int STATUS_NO_TARGET_FOUND = 9;
    public final static int STATUS_NEED_RESET = 10;
    public final static int STATUS_CHECK_STABLE_TO_RESET_KEEP_HOLDING = 11;
    public final static int STATUS_CHECK_STABLE_TO_RESET_AUTO_TAKING = 12;
    public final static int STATUS_START_PROCESSING_NEXT_FRAME = 13;
    public final static int STATUS_NOT_STABLE_AF = 14;
    public final static int STATUS_TARGET_REACHED_AF_FOCUSED = 16;
    public final static int STATUS_TARGET_TRACKING = 18;
    public final static int STATUS_CHECK_STABLE_TO_RESET_NO_SUGGESTION = 19;
    public final static int STATUS_IN_PROCESSING = 20;
    public final static int STATUS_CHECK_STOP_MOVING_TO_RESET = 22;


    /**
     * Position of each component when a result is held as an indexed sequence.
     */
    public final static int COMPOSITION_GUIDE_RESULT_INDEX_MOVE_X = 0;
    public final static int COMPOSITION_GUIDE_RESULT_INDEX_MOVE_Y = 1;
    public final static int COMPOSITION_GUIDE_RESULT_INDEX_ANGLE = 2;

    private Float mMoveX;

    private Float mMoveY;
    private Float mAngle;

    /**
     * Public as well as exposed through getStatus/setStatus, so it can be changed directly without
     * the setter.
     */
    public Integer mStatus;

    /**
     * Leaves all four fields null, the same state reset() produces.
     */
    public CompositionGuideInfo() {

    }

    /**
     * Clears every field to null so the object can be refilled for the next result.
     */
    public void reset() {
        mMoveX = null;
        mMoveY = null;
        mAngle = null;
        mStatus = null;
    }

    public CompositionGuideInfo(Float moveX, Float moveY, Float angle, Integer status) {
        mMoveX = moveX;
        mMoveY = moveY;
        mAngle = angle;
        mStatus = status;
    }

    public Float getAngle() {
        return mAngle;
    }

    public Float getMoveX() {
        return mMoveX;
    }

    public Float getMoveY() {
        return mMoveY;
    }

    public Integer getStatus() {
        return mStatus;
    }

    public void setAngle(Float angle) {
        mAngle = angle;
    }

    public void setMoveX(Float moveX) {
        mMoveX = moveX;
    }

    public void setMoveY(Float moveY) {
        mMoveY = moveY;
    }

    public void setStatus(Integer status) {
        mStatus = status;
    }

    @Override
    public String toString() {
        // Locale.UK keeps a period as the decimal separator. A null field prints as "null" rather
        // than throwing, so a reset object formats safely.
        return String.format(Locale.UK, "mMoveX(%f), mMoveY(%f), mAngle(%f), mStatus(%d)", mMoveX, mMoveY, mAngle, mStatus);
    }
}
