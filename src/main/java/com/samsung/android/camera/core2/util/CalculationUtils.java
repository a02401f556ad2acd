package com.samsung.android.camera.core2.util;

import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.util.Size;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Class containing util functions for calculations.
 * All functions in the class are static, and independent of Camera objects like CaptureResult, or CharacteristicKey.
 */
public class CalculationUtils {

    private static final CLog.Tag TAG = new CLog.Tag("CalculationUtils");

    /**
     * Percentage of dividend relative to divisor, rounded to the nearest integer.
     *
     * @param dividend the part value
     * @param divisor  the whole value
     * @return the rounded percentage
     */
    public static int percentage(int dividend, int divisor) {
        // The float cast avoids int overflow of dividend * 100 and integer truncation. Examples: 2
        // / 3 gives 67, and 0 / 0 gives NaN, which rounds to 0.
        return Math.round((float) dividend * 100 / divisor);
    }

    /**
     * Convert face rect from normalize-array-base to image-base
     *
     * @param face       input Face to convert rect
     * @param imageWidth image width
     * @param arraySize  image height
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertFaceNormalizeArrayBaseToImageBase(Face face, int imageWidth, int arraySize) {
        if (face == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - rect is null");
            return false;
        }
        // Maps the range [-1000, 1000] onto [0, imageWidth]: -1000 maps to 0, 0 to width / 2, and
        // 1000 to width.
        face.getBounds().left = (int) ((face.getBounds().left + 1000f) / 2000f * imageWidth);
        face.getBounds().right = (int) ((face.getBounds().right + 1000f) / 2000f * imageWidth);
        face.getBounds().top = (int) ((face.getBounds().top + 1000f) / 2000f * arraySize);
        face.getBounds().bottom = (int) ((face.getBounds().bottom + 1000f) / 2000f * arraySize);
        return true;
    }

    /**
     * Convert rect from active-array-base to image-base
     *
     * @param rect         input rect to convert
     * @param size         output size
     * @param activeArray  active array rect
     * @param cropRegion   crop region rect given by ScalerCropRegion
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertRectActiveArrayBaseToImageBase(Rect rect, Size size, Rect activeArray, Rect cropRegion) {
        if (rect == null || size == null || activeArray == null || cropRegion == null) {
            return false;
        }

        // An all-zero rect is taken to mean the whole active array.
        if (rect.left == 0 && rect.top == 0 && rect.bottom == 0 && rect.right == 0) {
            rect.right = activeArray.width();
            rect.bottom = activeArray.height();
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: rect.right (%d), rect.bottom (%d)", rect.right, rect.bottom);
        }

        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: imageSize = [%d, %d] ", size.getWidth(), size.getHeight());
        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: sensorArraySize = [%d, %d, %d, %d] ", activeArray.left, activeArray.top, activeArray.right, activeArray.bottom);
        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: cropRegion = [%d, %d, %d, %d] ", cropRegion.left, cropRegion.top, cropRegion.right, cropRegion.bottom);
        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: input rect = [%d, %d, %d, %d] ", rect.left, rect.top, rect.right, rect.bottom);

        // compare with cropRegion rect
        if (!Objects.equals(activeArray.width(), cropRegion.width())
                && !Objects.equals(activeArray.height(), cropRegion.height())) {
            float ratio = Math.min((float) activeArray.width() / cropRegion.width(),
                    (float) activeArray.height() / cropRegion.height());

            rect.left = (int) ((rect.left - cropRegion.centerX()) * ratio + activeArray.width() / 2f);
            rect.top = (int) ((rect.top - cropRegion.centerY()) * ratio + activeArray.height() / 2f);
            rect.right = (int) ((rect.right - cropRegion.centerX()) * ratio + activeArray.width() / 2f);
            rect.bottom = (int) ((rect.bottom - cropRegion.centerY()) * ratio + activeArray.height() / 2f);
        }

        // make activeArray-base to imageBase
        float ratio = Math.min((float) activeArray.width() / size.getWidth(), (float) activeArray.height() / size.getHeight());
        int offsetY = (int) ((activeArray.height() - size.getHeight() * ratio) / 2f);
        int offsetX = (int) ((activeArray.width() - size.getWidth() * ratio) / 2f);

        // make cropped-activeArray-base to imageBase
        rect.left = rect.left - offsetX;
        rect.top = rect.top - offsetY;
        rect.right = rect.right - offsetX;
        rect.bottom = rect.bottom - offsetY;

        // Multiplies before dividing so that integer division keeps precision. The divisor is the
        // active array minus both margins. Example from above: top 1500 becomes 1125, then 1125 *
        // 1080 / 2250 = 540.
        rect.left = rect.left * size.getWidth() / (activeArray.width() - (offsetX * 2));
        rect.top = rect.top * size.getHeight() / (activeArray.height() - (offsetY * 2));
        rect.right = rect.right * size.getWidth() / (activeArray.width() - (offsetX * 2));
        rect.bottom = rect.bottom * size.getHeight() / (activeArray.height() - (offsetY * 2));

        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect = [%d, %d, %d, %d] ", rect.left, rect.top, rect.right, rect.bottom);

        // Each edge is clamped only on its outer side: left and top are raised to 0, and right and
        // bottom are lowered to the image size.
        if (rect.left < 0) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.left(%d) is less than 0", rect.left);
            rect.left = 0;
        }

        if (rect.top < 0) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.top(%d) is less than 0", rect.top);
            rect.top = 0;
        }

        if (rect.right > size.getWidth()) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.right(%d) is bigger than image width(%d)", rect.right, size.getWidth());
            rect.right = size.getWidth();
        }

        if (rect.bottom > size.getHeight()) {
            CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: converted rect.bottom(%d) is bigger than image height(%d)", rect.bottom, size.getHeight());
            rect.bottom = size.getHeight();
        }

        CLog.v(TAG, "convertRectActiveArrayBaseToImageBase: modified rect = [%d, %d, %d, %d] ", rect.left, rect.top, rect.right, rect.bottom);
        return true;
    }

    /**
     * Convert rect from image-base to active-array-base
     *
     * @param rect        input rect to convert
     * @param size        output size
     * @param activeArray active array rect
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertRectImageBaseToActiveArrayBase(Rect rect, Size size, Rect activeArray) {
        if (rect == null || size == null || activeArray == null) {
            return false;
        }

        // Uses the same fit ratio as convertRectActiveArrayBaseToImageBase. The final step adds
        // the active array origin.
        float ratio = Math.min((float) activeArray.width() / size.getWidth(), (float) activeArray.height() / size.getHeight());

        // make imageBase -> activeArray-base
        if (Float.compare(1.0f, ratio) != 0) {
            rect.left = (int) ((float) rect.left * ratio);
            rect.top = (int) ((float) rect.top * ratio);
            rect.right = (int) ((float) rect.right * ratio);
            rect.bottom = (int) ((float) rect.bottom * ratio);
        }

        int offsetY = (int) ((activeArray.height() - size.getHeight() * ratio) / 2f);
        int offsetX = (int) ((activeArray.width() - size.getWidth() * ratio) / 2f);

        rect.left += offsetX;
        rect.top += offsetY;
        rect.right += offsetX;
        rect.bottom += offsetY;

        rect.left = rect.left + activeArray.left;
        rect.top = rect.top + activeArray.top;
        rect.right = rect.right + activeArray.left;
        rect.bottom = rect.bottom + activeArray.top;

        return true;
    }

    /**
     * Convert rect from image-base to normalize-array-base
     *    * rect after conversion should fit in in camera sensor space and
     *    * also won't be rotated with respect to capture orientations
     *
     * @param rect per one face, input rect to convert
     * @param imageWidth image width
     * @param arraySize image height
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertRectImageBaseToNormalizeArrayBase(Rect rect, int imageWidth, int arraySize) {
        if (rect == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - rect is null");
            return false;
        }
        // Maps [0, imageWidth] onto [-1000, 1000]. Example: width 1920 and x 480 give -500. The
        // (int) cast truncates toward zero.
        rect.left = (int) (2000f * ((float) rect.left / imageWidth) - 1000f);
        rect.right = (int) (2000f * ((float) rect.right / imageWidth) - 1000f);
        rect.top = (int) (2000f * ((float) rect.top / arraySize) - 1000f);
        rect.bottom = (int) (2000f * ((float) rect.bottom / arraySize) - 1000f);
        return true;
    }

    /**
     * Convert rect from normalize-array-base to image-base
     * This is exactly opposite to convertRectImageBaseToNormalizeArrayBase()
     * but we use (float) 1000, not 1000.
     *
     * @param rect per one face, input rect to convert
     * @param imageWidth image width
     * @param arraySize image height
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertRectNormalizeArrayBaseToImageBase(Rect rect, int imageWidth, int arraySize) {
        if (rect == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - rect is null");
            return false;
        }

        // Inverse of the mapping above. Example: width 1920 and -500 give 480. Truncation can lose
        // one unit on a round trip.
        rect.left = (int) (((rect.left + 1000f) / 2000f) * imageWidth);
        rect.right = (int) (((rect.right + 1000f) / 2000f) * imageWidth);
        rect.top = (int) (((rect.top + 1000f) / 2000f) * arraySize);
        rect.bottom = (int) (((rect.bottom + 1000f) / 2000f) * arraySize);
        return true;
    }

    /**
     * Convert image-base rect to flipped rect horizontally
     *
     * @param rect input rect to convert
     * @param size output size
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertRectToHorizontalFlippedRect(Rect rect, Size size) {
        if (rect == null || size == null) {
            return false;
        }

        // Both edges are saved first because the new left depends on the old right. Example: width
        // 100 with (10, 30) becomes (70, 90). Top and bottom are unchanged.
        int left = rect.left;
        int right = rect.right;
        rect.left = size.getWidth() - right;
        rect.right = size.getWidth() - left;
        return true;
    }

    /**
     * Convert image-base rect to flipped rect horizontally
     *
     * @param rect       input rect to convert
     * @param sensorRect active array rect
     * @return true if success and false if fail, modify original rect
     */
    public static boolean convertRectToHorizontalFlippedRect(Rect rect, Rect sensorRect) {
        // Only the size of sensorRect is used; its left/top offset does not affect the flip.
        return (rect != null && sensorRect != null) && convertRectToHorizontalFlippedRect(rect, new Size(sensorRect.width(), sensorRect.height()));
    }

    /**
     * All return value of Stream are @Nullable, in case the stream is empty.
     * But parameters of Stream cannot be null.
     * Therefore, we need the version that is @NonNull.
     *
     * @param o1  First {@code Object} object to perform comparing.
     * @param o2  Second {@code Object} object to perform comparing.
     * @param <T> Type of {@code o1} and {@code o2}
     * @return The min value.
     */
    public static <T> T min(T o1, T o2, Comparator<T> comparator) {
        // The stream always has two elements, so get() cannot fail. A null argument leads to
        // NullPointerException.
        return Stream.of(o1, o2).min(comparator).get();
    }

    /**
     * All return value of Stream are @Nullable, in case the stream is empty.
     * But parameters of Stream cannot be null.
     * Therefore, we need the version that is @NonNull.
     *
     * @param o1  First {@code Object} object to perform comparing.
     * @param o2  Second {@code Object} object to perform comparing.
     * @param <T> Type of {@code o1} and {@code o2}
     * @return The max value.
     */
    public static <T> T max(T o1, T o2, Comparator<T> comparator) {
        return Stream.of(o1, o2).max(comparator).get();
    }

    /**
     * Get area of the Size
     *
     * @param size {@code Size} to get area from.
     * @return The area of the {@code size}.
     */
    public static int getAreaOfSize(Size size) {
        return size.getWidth() * size.getHeight();
    }

    /**
     * Get the bigger Size by area.
     *
     * @param size1 First {@code Size} object to perform comparing.
     * @param size2 Second {@code Size} object to perform comparing.
     * @return The bigger size.
     */
    public static Size maxAreaSize(Size size1, Size size2) {
        return max(size1, size2, Comparator.comparing(CalculationUtils::getAreaOfSize));
    }

    /**
     * Get the smaller Size by area.
     *
     * @param size1 First {@code Size} object to perform comparing.
     * @param size2 Second {@code Size} object to perform comparing.
     * @return The smaller size.
     */
    public static Size minAreaSize(Size size1, Size size2) {
        return min(size1, size2, Comparator.comparing(CalculationUtils::getAreaOfSize));
    }

    /**
     * For resolving the large or small size.
     *
     * @param intValue The target value for the resolving.
     * @param UP       The unit for resolving the size.
     * @return The resolved {@code intValue} in int.
     */
    public static int alignUp(int intValue, int UP) {
        // Rounds up to a multiple of UP, which must be non-zero. Example: 1001 with UP 16 gives
        // 1008, and exact multiples are unchanged.
        return ((intValue + UP - 1) / UP) * UP;
    }

    /**
     * For resolving the large or small size.
     *
     * @param intValue The target value for the resolving.
     * @param DOWN     The unit for resolving the size.
     * @return The resolved {@code intValue} in int.
     */
    public static int alignDown(int intValue, int DOWN) {
        // For intValue >= DOWN this equals floor(intValue / DOWN) * DOWN. Example: 1001 with DOWN
        // 16 gives (985 / 16 + 1) * 16 = 992.
        if (intValue < DOWN) {
            return 0;
        }
        return ((intValue - DOWN) / DOWN + 1) * DOWN;
    }

    /**
     * For resolving the large or small size.
     *
     * @param propertyAlign {@code int} to be resolved.
     * @param ALIGN         The unit for resolving the size.
     * @return The resolved value.
     */
    public static int getAlignedNumberCeil(int propertyAlign, int ALIGN) {
        // Java's % keeps the dividend's sign. A result of 0 is replaced by ALIGN. Examples with
        // ALIGN 16: 1001 becomes 1008. With ALIGN 4, -5 gives remainder -1 and padding 5, so the
        // sum is 0 and the result is 4. An input of 0 stays 0.
        int remainder = propertyAlign % ALIGN;
        if (remainder == 0) {
            return propertyAlign;
        }
        int PADDING = ALIGN - remainder;
        return (propertyAlign + PADDING) != 0 ?
                (propertyAlign + PADDING) : ALIGN;
    }

    /**
     * For resolving the large or small size.
     *
     * @param propertyAlign {@code int} to be resolved.
     * @param ALIGN         The unit for resolving the size.
     * @return The resolved value.
     */
    public static int getAlignedNumberFloor(int propertyAlign, int ALIGN) {
        int remainder = propertyAlign % ALIGN;
        if (remainder == 0) {
            return propertyAlign;
        }
        // A positive input smaller than ALIGN returns ALIGN instead of 0. Examples with ALIGN 16:
        // 10 becomes 16, and 1001 becomes 992.
        return (propertyAlign - remainder) != 0 ?
                (propertyAlign - remainder) : ALIGN;
    }

    /**
     * For resolving the large or small size.
     *
     * @param propertyAlign {@code Size} to be resolved.
     * @param ALIGN         The unit for resolving the size.
     * @return The resolved {@code size}.
     */
    public static Size getAlignedSize(Size propertyAlign, int ALIGN) {
        // Width and height are aligned independently, so the aspect ratio may shift slightly.
        return new Size(getAlignedNumberCeil(propertyAlign.getWidth(), ALIGN),
                getAlignedNumberCeil(propertyAlign.getHeight(), ALIGN));
    }

    /**
     * Make a even size according to the given size.
     *
     * @param size {@code Size} to get minimum even size
     * @return The resolved {@code size}.
     */
    public static Size getEvenSizeCeil(Size size) {
        return new Size(size.getWidth() + (size.getWidth() % 2),
                size.getHeight() + (size.getHeight() % 2));
    }

    /**
     * Make a even size according to the given size.
     *
     * @param size {@code Size} to get minimum even size
     * @return The resolved {@code size}.
     */
    public static Size getEvenSizeFloor(Size size) {
        return new Size(size.getWidth() - (size.getWidth() % 2),
                size.getHeight() - (size.getHeight() % 2));
    }

    /**
     * Whether the given size is in the boundary size.
     *
     * @param size     The target size.
     * @param boundary The boundary size.
     * @return true if in the boundary, false if out of the boundary.
     */
    public static boolean isSizeInBoundary(Size size, Size boundary) {
        return (size.getWidth() <= boundary.getWidth()) && (size.getHeight() <= boundary.getHeight());
    }

    /**
     * Get appropriately maximum size in the boundary size.
     *
     * @param size         The target size.
     * @param boundarySize The boundary size.
     * @param adder        Step added to or removed from both width and height.
     * @return The maximum size in the boundary, or 0x0 if no positive size remains.
     */
    public static Size getMaxSizeInBoundary(Size size, Size boundarySize, int adder) {
        // adder must be positive. With zero the grow or shrink loop never ends, and a negative
        // value reverses the direction. Width and height move by the same amount, so the aspect
        // ratio drifts. Example: 1008x752 in 1000x750 with adder 16 shrinks to 992x736.
        int width = size.getWidth();
        int height = size.getHeight();
        if (isSizeInBoundary(size, boundarySize)) {
            int adderWidth;
            int adderHeight;
            do {
                adderWidth = width + adder;
                adderHeight = height + adder;
                if (adderWidth <= boundarySize.getWidth() && adderHeight <= boundarySize.getHeight()) {
                    width = adderWidth;
                    height = adderHeight;
                } else {
                    break;
                }
            } while (true);
        } else {
            do {
                if (width <= boundarySize.getWidth() && height <= boundarySize.getHeight()) {
                    break;
                }
                width -= adder;
                height -= adder;
            } while (true);
        }
        // Any non-positive dimension collapses the result to 0x0.
        return (width > 0 && height > 0) ? new Size(width, height) : new Size(0, 0);
    }

    /**
     * Return list with sizes that have the ratio of the first size
     * and fit the width or the height of the second size.
     *
     * @param sizeOneRatioBigger Size giving the ratio
     * @param sizeOneRatioSmaller Size giving the width and height to fit
     * @return List of proportional sizes with given ratio
     */
    public static List<Size> getProportionalSizes(Size sizeOneRatioBigger, Size sizeOneRatioSmaller) {
        // One candidate keeps the second size's width and the other keeps its height. Unless the
        // ratios match, one candidate exceeds the second size. Example: a 4:3 ratio with 1920x1080
        // gives 1920x1440 and 1440x1080.
        float oneRatio = (float) sizeOneRatioBigger.getWidth() / sizeOneRatioBigger.getHeight();

        return List.of(
                new Size(
                        sizeOneRatioSmaller.getWidth(),
                        (int) (sizeOneRatioSmaller.getWidth() / oneRatio)),
                new Size(
                        (int) (sizeOneRatioSmaller.getHeight() * oneRatio),
                        sizeOneRatioSmaller.getHeight())
        );
    }

    /**
     * Computes the bound as the larger of {@code cropSize} and the smaller (by area) of
     * {@code activeArraySize} and {@code originalRawSize}.
     *
     * <p>If the bound equals {@code cropSize}, it is returned.</p>
     *
     * <p>Otherwise, sizes with the ratio of {@code baseJpegSize} fitting the bound are aligned
     * to {@code align}, grown or shrunk in steps of {@code align} to fit the bound,
     * and the one with the biggest area is returned.</p>
     *
     * @param activeArraySize active array size.
     * @param originalRawSize original raw size.
     * @param cropSize crop size.
     * @param baseJpegSize size giving the wanted ratio.
     * @param align alignment unit.
     * @return the resulting raw size.
     */
    public static Size getResultRawSizeWithRatio(Size activeArraySize, Size originalRawSize, Size cropSize,
                                                 Size baseJpegSize, int align) {
        CLog.i(TAG, "getResultRawSizeWithRatio : activeArraySize = %s, originalRawSize = %s, " +
                        "cropSize = %s, baseJpegSize = %s, align = %d",
                activeArraySize, originalRawSize, cropSize, baseJpegSize, align);

        // The bound is the smaller of the active array and the raw size, widened to the crop size
        // if that is larger. A crop-size bound is returned unaligned.
        Size minAreaSize = minAreaSize(activeArraySize, originalRawSize);
        Size adjustedMaxArea = maxAreaSize(minAreaSize, cropSize);
        if (adjustedMaxArea.equals(cropSize)) {
            return adjustedMaxArea;
        }

        // Each candidate is aligned up to align, then fitted to the bound in steps of align, and
        // the larger area wins. Example: bound 4000x3000, baseJpegSize 16:9 gives 4000x2250 and
        // 5333x3000. Aligning to 16 gives 4000x2256 and 5344x3008. Fitting gives 4000x2256 and
        // 4000x1664, so 4000x2256 is returned. orElse is never reached because the list always has
        // two entries.
        return getProportionalSizes(baseJpegSize, adjustedMaxArea)
                .stream()
                .map(size -> getAlignedSize(size, align))
                .map(size -> getMaxSizeInBoundary(size, adjustedMaxArea, align))
                .max(Comparator.comparing(CalculationUtils::getAreaOfSize))
                .orElse(adjustedMaxArea);
    }

    /**
     * Returns appropriate {@code scalerCropRegion} according to {@code zoomRatio}.
     *
     * @param zoomRatio     zoom ratio value to calculate {@code scalerCropRegion}
     *                      It indicates difference between {@code scalerCropRegion} and active array size.
     * @param cropBaseRect  {@link Rect rect} for base sensor size.
     *                      {@code scalerCropRegion} cannot exceed this value.
     * @return A {@link Rect rectangle} for crop region
     */
    public static Rect getScalerCropRegion(float zoomRatio, Rect cropBaseRect) {
        if (Float.compare(zoomRatio, 1.0f) <= 0) {
            // Returns the argument itself, not a copy, for zoom ratios up to 1.
            return cropBaseRect;
        }
        int baseWidth = cropBaseRect.width();
        int baseHeight = cropBaseRect.height();

        float rawCropWidth = baseWidth / zoomRatio;
        // Crop width is rounded to the nearest multiple of 4. Height is derived from that rounded
        // width so the base aspect ratio is kept. Example: base 4000x3000, zoom 3: 1333.33 becomes
        // 1332, height 999.0 is odd and becomes 1000, giving (1334, 1000, 2666, 2000).
        int cropWidth = Math.round(rawCropWidth / 4) * 4;

        float rawCropHeight = cropWidth / (float) cropBaseRect.width() * cropBaseRect.height();
        // The odd-height bump fires only when the float is exactly an odd whole number.
        float finalCropHeight = rawCropHeight % 2 == 1.0f ? rawCropHeight + 1 : rawCropHeight;

        int left = (int) (baseWidth - cropWidth) / 2;
        int top = (int) (baseHeight - finalCropHeight) / 2;
        // Right and bottom mirror left and top, so the crop stays centred. Its width can differ
        // from cropWidth by one when the margin is odd. The result is relative to (0, 0) and
        // ignores cropBaseRect.left/top.
        int right = baseWidth - left;
        int bottom = baseHeight - top;

        return new Rect(left, top, right, bottom);
    }

    /**
     * Divide two numbers with scale 0.
     *
     * @param x            The dividend
     * @param y            The divisor
     * @param roundingMode The rounding mode
     * @param <T>          Type of {@code x} and {@code y}
     * @return The quotient
     */
    public static <T> BigDecimal divide(T x, T y, RoundingMode roundingMode) {
        // Parsing through toString requires T to print as a decimal number. NaN or Infinity throw
        // NumberFormatException. Scale 0 gives an integer quotient, and a zero divisor throws
        // ArithmeticException.
        BigDecimal xBigDecimal = new BigDecimal(x.toString());
        BigDecimal yBigDecimal = new BigDecimal(y.toString());
        return xBigDecimal.divide(yBigDecimal, 0, roundingMode);
    }

    /**
     * Divide two numbers with scale 0, rounding towards positive infinity.
     *
     * @param x   The dividend
     * @param y   The divisor
     * @param <T> Type of {@code x} and {@code y}
     * @return The quotient
     */
    public static <T> BigDecimal divide(T x, T y) {
        BigDecimal xBigDecimal = new BigDecimal(x.toString());
        BigDecimal yBigDecimal = new BigDecimal(y.toString());
        // CEILING rounds toward positive infinity. Examples: 7 / 2 gives 4, and -7 / 2 gives -3.
        return xBigDecimal.divide(yBigDecimal, 0, RoundingMode.CEILING);
    }

    /**
     * Multiply two numbers.<br>
     * If either {@code multiplicand} or {@code multiplier} is null, return null.
     *
     * @param multiplicand The multiplicand.
     * @param multiplier   The multiplier.
     * @param <T>          Type of {@code multiplicand} and {@code multiplier}.
     * @return BigDecimal The product.
     */
    public static <T> BigDecimal multiply(T multiplicand, T multiplier) {
        // Null input yields null here, while divide dereferences its arguments.
        if (multiplicand == null || multiplier == null) {
            return null;
        }

        BigDecimal multiplicandBigDecimal = new BigDecimal(multiplicand.toString());
        BigDecimal multiplierBigDecimal = new BigDecimal(multiplier.toString());
        return multiplicandBigDecimal.multiply(multiplierBigDecimal);
    }

    /**
     * Division of float numbers.<br>
     *
     * @param dividend The dividend.
     * @param divisor  The divisor.
     * @return float The quotient.
     */
    public static float floatDivide(float dividend, float divisor) {
        // Rounds to 5 decimal places, half up. valueOf widens the float to double first, so 0.1f
        // enters as 0.10000000149011612. A zero divisor throws ArithmeticException. Example: 1 / 3
        // gives 0.33333.
        BigDecimal resultDecimal = BigDecimal
                .valueOf(dividend)
                .divide(
                        BigDecimal.valueOf(divisor),
                        5,
                        RoundingMode.HALF_UP
                );
        return resultDecimal.floatValue();
    }

    /**
     * Null, zero or negative input yields defaultNumber.
     */
    public static int ifPositive(Integer number, int defaultNumber) {
        if (number == null || number <= 0) {
            return defaultNumber;
        }
        return number;
    }


    //------------------------------------ Math Utils ------------------------------------//

    /**
     * Calculates the greatest common divisor of two numbers.
     *
     * @param a Given number a.
     * @param b Given number b.
     * @return The target value, or 0 if both a and b are zero.
     */
    public static int gcd(int a, int b) {
        // BigInteger avoids overflow of abs(Integer.MIN_VALUE) during the computation. The result
        // is non-negative except gcd(MIN_VALUE, 0), whose 2^31 wraps to MIN_VALUE. gcd(0, 0) is 0.
        return BigInteger.valueOf(a).gcd(BigInteger.valueOf(b)).intValue();
    }

    /**
     * Calculates the greatest common divisor of given list.
     *
     * @param list The given input list.
     * @return The target value, or 0 if given list is null or empty.
     */
    public static int gcd(List<Integer> list) {
        int returnValue = 0;

        if (list == null || list.isEmpty()) {
            return returnValue;
        }

        // Seeding with the first element makes the first step gcd(x, x) = |x|. Zeros do not change
        // the result. A null element throws on unboxing.
        returnValue = list.get(0);
        for (int number : list) {
            returnValue = gcd(number, returnValue);
        }

        return returnValue;
    }

    /**
     * Calculates the greatest common divisor of given numbers.
     *
     * @param numbers The given input numbers.
     * @return The target value, or 0 if given numbers are null or empty.
     */
    public static int gcd(Collection<Integer> numbers) {
        if (numbers == null) {
            return 0;
        }

        // Copying gives the List overload indexed access. A List argument picks that overload
        // directly.
        return gcd(new ArrayList<>(numbers));
    }

    /**
     * Calculates the least common multiple of two numbers.
     *
     * @param a Given number a.
     * @param b Given number b.
     * @return The target value.
     */
    public static int lcm(int a, int b) {
        // Valid only while a * b fits in int. Both arguments zero make gcd 0 and throw
        // ArithmeticException. Example: 4 and 6 give 24 / 2 = 12.
        return a * b / gcd(a, b);
    }

    // pixelPoint holds four (x, y) points
    public static boolean convertRectImageBaseToNormalizeArrayBase(int[] pixelPoint, int imageWidth, int arraySize) {
        if (pixelPoint == null) {
            CLog.e(TAG, "convertRectImageBaseToNormalizeArrayBase - pixelPoint is null");
            return false;
        }
        // The array needs at least 8 ints, with x at even and y at odd indices. A shorter array
        // throws ArrayIndexOutOfBoundsException.
        for (int pixelIdx = 0; pixelIdx < 4 * 2; pixelIdx += 2) {
            pixelPoint[pixelIdx] = (int) (2000f * ((float) pixelPoint[pixelIdx] / imageWidth) - 1000f);
            pixelPoint[pixelIdx + 1] = (int) (2000f * ((float) pixelPoint[pixelIdx + 1] / arraySize) - 1000f);
        }
        return true;
    }

}
