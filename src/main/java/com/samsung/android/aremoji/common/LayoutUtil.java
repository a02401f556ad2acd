/*
 * Helpers for ConstraintLayout parameters and for testing what lies on screen. connectConstraint
 * rewrites the anchor of one side in a LayoutParams object so that each side keeps a single
 * attachment. containsInArea tests whether a view's visible rectangle overlaps a given area, and
 * first rotates the area when a phone is in landscape. getSideName serves only to build error
 * messages for connectConstraint.
 */
package com.samsung.android.aremoji.common;

import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.BASELINE;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.BOTTOM;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.LEFT;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.RIGHT;
import static androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.TOP;

import android.graphics.Rect;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;

public class LayoutUtil {

    private LayoutUtil() {
    }

    /**
     * Set a constraint on one side of a view, and it will clear the other side (if exists).
     * @param params {@link ConstraintLayout.LayoutParams} for the view made constraint
     * @param side side of the view
     * @param toId id of the other view which exist the constraint target side
     * @param targetSide side of the target view
     */
    public static void connectConstraint(ConstraintLayout.LayoutParams params, int side, int toId, int targetSide) {
        // This only changes fields of params; the view picks up the change only once these params
        // are applied to it. Setting one attachment of a side clears the other. For example, side
        // LEFT with target RIGHT sets leftToRight to toId and leftToLeft to UNSET, so the side
        // never holds two anchors at once.
        switch (side) {
            case LEFT:
                switch (targetSide) {
                    case LEFT:
                        params.leftToLeft = toId;
                        params.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case RIGHT:
                        params.leftToRight = toId;
                        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    // A pair that does not match, such as LEFT to TOP, throws
                    // IllegalArgumentException naming both sides.
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            case RIGHT:
                switch (targetSide) {
                    case LEFT:
                        params.rightToLeft = toId;
                        params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case RIGHT:
                        params.rightToRight = toId;
                        params.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            case TOP:
                switch (targetSide) {
                    case TOP:
                        params.topToTop = toId;
                        params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                        // Top and bottom anchors also clear baselineToBaseline, so the view ends
                        // up with no baseline anchor alongside a top or bottom one.
                        params.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case BOTTOM:
                        params.topToBottom = toId;
                        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                        params.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            case BOTTOM:
                switch (targetSide) {
                    case TOP:
                        params.bottomToTop = toId;
                        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        params.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case BOTTOM:
                        params.bottomToBottom = toId;
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                        params.baselineToBaseline = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            case BASELINE:
                switch (targetSide) {
                    case BASELINE:
                        params.baselineToBaseline = toId;
                        // A baseline anchor clears all four top and bottom anchors, so baseline
                        // becomes the only vertical constraint.
                        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
                        params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            // START and END are kept apart from LEFT and RIGHT, so pairing a start side with a
            // left target throws.
            case LayoutParams.START:
                switch (targetSide) {
                    case LayoutParams.START:
                        params.startToStart = toId;
                        params.startToEnd = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case LayoutParams.END:
                        params.startToEnd = toId;
                        params.startToStart = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            case LayoutParams.END:
                switch (targetSide) {
                    case LayoutParams.START:
                        params.endToStart = toId;
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    case LayoutParams.END:
                        params.endToEnd = toId;
                        params.endToStart = ConstraintLayout.LayoutParams.UNSET;
                        break;
                    default:
                        throw new IllegalArgumentException(getSideName(side) + " to " + getSideName(targetSide) + " undefined");
                }
                break;
            // An unknown side is ignored, leaving params unchanged and throwing nothing; an
            // unknown target side throws instead.
            default:
                break;
        }
    }

    /**
     * Check if there is view exist in an area, and this method will automatically reduce the visible area by offset
     * parameters.
     * @param view base view
     * @param area area to check if view visible
     * @param start start offset
     * @param top top offset
     * @param end end offset
     * @param bottom bottom offset
     * @return true if view is within the area, and false if not
     */
    public static boolean containsInArea(View view, Rect area, int start, int top, int end, int bottom) {
        // A null view or a null area returns false.
        if (view == null || area == null) {
            return false;
        }

        Rect visibleArea = new Rect();
        // Fills the rectangle with the visible part of the view in global (root) coordinates.
        view.getGlobalVisibleRect(visibleArea);

        // Positive offsets shrink the tested rectangle and negative ones grow it. Start and end
        // are applied to left and right whatever the layout direction.
        visibleArea.inset(start, top, end, bottom);

        // Works on a copy so the set calls below do not change the caller's Rect.
        Rect targetArea = new Rect(area);
        // On non-tablet UX in landscape, the area is rotated into the current orientation before
        // the comparison. In tablet UX or portrait it is used unchanged.
        if (!ScreenUtil.isTabletUXSupported(view.getContext()) && ScreenUtil.isDeviceLandscape(view.getContext())) {
            int width = ScreenUtil.getScreenWidthPixels(view.getContext());
            int height = ScreenUtil.getScreenHeightPixels(view.getContext());
            if (ScreenUtil.isReverseLandscape(view.getContext())) {
                // Reverse landscape maps (l, t, r, b) to (height - b, l, height - t, r). With
                // height 1080, area (100, 200, 300, 400) becomes (680, 100, 880, 300).
                targetArea.set(height - targetArea.bottom, targetArea.left, height - targetArea.top,
                        targetArea.right);
            } else {
                // Normal landscape maps (l, t, r, b) to (t, width - r, b, width - l). With width
                // 2400, area (100, 200, 300, 400) becomes (200, 2100, 400, 2300).
                targetArea.set(targetArea.top, width - targetArea.right, targetArea.bottom,
                        width - targetArea.left);
            }
        }

        // Any overlap of positive size returns true, while edges that only touch do not count.
        // intersect shrinks visibleArea to the overlap, but visibleArea is not used afterwards.
        return targetArea.contains(visibleArea) || visibleArea.intersect(targetArea);
    }

    /**
     * The same test with no inset.
     */
    public static boolean containsInArea(View view, Rect area) {
        return containsInArea(view, area, 0, 0, 0, 0);
    }

    /**
     * Maps a side constant to its name for exception messages. UNSET and unknown values both
     * return "UNDEFINED".
     */
    private static String getSideName(int side) {
        switch (side) {
            case ConstraintLayout.LayoutParams.LEFT:
                return "LEFT";
            case ConstraintLayout.LayoutParams.RIGHT:
                return "RIGHT";
            case ConstraintLayout.LayoutParams.TOP:
                return "TOP";
            case ConstraintLayout.LayoutParams.BOTTOM:
                return "BOTTOM";
            case ConstraintLayout.LayoutParams.BASELINE:
                return "BASELINE";
            case ConstraintLayout.LayoutParams.START:
                return "START";
            case ConstraintLayout.LayoutParams.END:
                return "END";
            case ConstraintLayout.LayoutParams.UNSET:
            default:
                return "UNDEFINED";
        }
    }
}
