package com.samsung.android.camera.core2.util;

import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.processor.ProcessRequest;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * The class which provides counting functionality to determine DynamicShot related sequence counts.
 * A {@link SequenceCountCalculator} instance has a predicate which determining whether that instance is suitable for current {@link DynamicShotInfo} or not.
 * To use SequenceCountCalculator,
 *  {@code
 *       SequenceCountData data = SequenceCountCalculator.calculate(processType, dynamicShotInfo);
 *  }
 */
@SuppressWarnings({"unused"})
public enum SequenceCountCalculator {
    // NORMAL has no predicate. find() filters it out before testing and uses it only as the
    // fallback, so its null condition is never tested.
    NORMAL(null) {
        private static final int SINGLE_PROCESS_COUNT = 1;

        @Override
        protected SequenceCountData execute(DynamicShotInfo params) {
            int totalProcessCount;
            int ds_mode = DynamicShotUtils.getDsMode(params.getDsCondition());
            // A ds mode of 0 gives one process. Otherwise main and sub counts add up, e.g. 2 main
            // + 1 sub gives 3. No YUV processing is required here.
            if (ds_mode == 0) {
                totalProcessCount = SINGLE_PROCESS_COUNT;
            } else {
                totalProcessCount = mainPictureCount + subPictureCount;
            }

            return new SequenceCountData(totalProcessCount, 0, representingJpegCount);
        }
    },

    DUAL_BOKEH(SequenceCountCalculator::isNormalDualBokehCapture) {
        private static final int DEFAULT_MAIN_PICTURE_COUNT = 1;
        private static final int DEFAULT_SUB_PICTURE_COUNT = 1;

        @Override
        public SequenceCountData execute(DynamicShotInfo params) {
            // Each side counts at least once, e.g. main 0 and sub 3 give 1 + 3 = 4. Every relayed
            // picture also needs YUV processing.
            int relayedPictureCount = Math.max(mainPictureCount, DEFAULT_MAIN_PICTURE_COUNT)
                    + Math.max(subPictureCount, DEFAULT_SUB_PICTURE_COUNT);
            return new SequenceCountData(relayedPictureCount, relayedPictureCount, representingJpegCount);
        }
    },

    DUAL_BOKEH_NIGHT(SequenceCountCalculator::isNightDualBokehCapture) {
        private static final int DEFAULT_SUB_PICTURE_COUNT = 1;
        private static final int NIGHT_RESULT_COUNT = 1;

        @Override
        public SequenceCountData execute(DynamicShotInfo params) {
            // The main count is used as is. YUV processing covers the smaller side plus one night
            // result, e.g. main 5 and sub 1 give total 6 and YUV 2.
            int mainPictureFinalCount = mainPictureCount;
            int subPictureFinalCount = Math.max(subPictureCount, DEFAULT_SUB_PICTURE_COUNT);
            int requiredYuvProcessCount = Math.min(mainPictureFinalCount, subPictureFinalCount) + NIGHT_RESULT_COUNT;
            return new SequenceCountData(mainPictureFinalCount + subPictureFinalCount, requiredYuvProcessCount, representingJpegCount);
        }
    };
    // Filled by update() immediately before execute() on every calculate() call.
    private final Predicate<DynamicShotInfo> condition;
    protected int mainPictureCount;
    protected int subPictureCount;
    protected int representingJpegCount;

    SequenceCountCalculator(Predicate<DynamicShotInfo> condition) {
        this.condition = condition;
    }

    /**
     * Calculates sequence count and returns {@link SequenceCountData} from {@link DynamicShotInfo}.
     *
     * @param processType type of process that will be performed on {@code params}
     * @param params dynamicShotInfo instance
     * @return {@link SequenceCountData} which has all calculated counts
     */
    public static SequenceCountData calculate(ProcessRequest.ProcessType processType, DynamicShotInfo params) {
        // update() must run first because execute() reads the counts it writes.
        SequenceCountCalculator calculator = find(params);
        synchronized (calculator) {
            calculator.update(processType, params);
            return calculator.execute(params);
        }
    }

    /**
     * Finds suitable {@link SequenceCountCalculator} instance for provided {@link DynamicShotInfo} and return it.
     *
     * @param params dynamicShotInfo instance
     * @return suitable instance
     */
    private static SequenceCountCalculator find(DynamicShotInfo params) {
        // Declaration order sets precedence. Normal dual bokeh excludes night captures, so at most
        // one of the two predicates matches.
        return Arrays.stream(values())
                .filter(calculator -> calculator != NORMAL)
                .filter(calculator -> calculator.condition.test(params))
                .findFirst()
                .orElse(NORMAL);
    }

    private static boolean isNightDualBokehCapture(DynamicShotInfo params) {
        int dsMode = DynamicShotUtils.getDsMode(params.getDsCondition());
        return DynamicShotUtils.isDualBokehNightDsMode(dsMode);
    }

    private static boolean isNormalDualBokehCapture(DynamicShotInfo params) {
        int dsExtraInfo = params.getDsExtraInfo();
        return !isNightDualBokehCapture(params) && DynamicShotUtils.getDsExtraInfoNeedDualBokeh(dsExtraInfo);
    }

    private void update(ProcessRequest.ProcessType processType, DynamicShotInfo params) {
        int condition = params.getDsCondition();

        mainPictureCount = DynamicShotUtils.getDsPicMainCount(condition);
        subPictureCount = DynamicShotUtils.getDsPicSubCount(condition);
        // Only POST_PROCESS adds one representing JPEG to the sequence count.
        representingJpegCount = processType == ProcessRequest.ProcessType.POST_PROCESS ? 1 : 0;
    }

    /**
     * Executes calculation logic and returns its result as {@link SequenceCountData} object.
     *
     * @param params dynamicShotInfo instance
     * @return {@link SequenceCountData} instance
     */
    abstract protected SequenceCountData execute(DynamicShotInfo params);

    public static class SequenceCountData {
        private final int totalProcessCount;
        private final int requiredYuvProcessCount;
        private final int totalSequenceCount;

        /**
         * The sequence count is the process count plus the representing JPEG count, e.g. 4 + 1 =
         * 5.
         */
        public SequenceCountData(int totalProcessCount, int requiredYuvProcessCount, int representingJpegCount) {
            this.totalProcessCount = totalProcessCount;
            this.requiredYuvProcessCount = requiredYuvProcessCount;
            this.totalSequenceCount = totalProcessCount + representingJpegCount;
        }

        public int getRequiredYuvProcessCount() {
            return requiredYuvProcessCount;
        }

        public int getTotalProcessCount() {
            return totalProcessCount;
        }

        public int getTotalSequenceCount() {
            return totalSequenceCount;
        }
    }
}
