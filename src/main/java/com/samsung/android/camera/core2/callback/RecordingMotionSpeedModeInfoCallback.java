/*
 * Reports a change in recording motion speed mode, passing a timestamp and a mutable holder with
 * the current mode and the suggested mode. Both Integer fields may be null: the no-argument
 * constructor and reset leave them null, and each setter fills one field. The source-retained
 * annotation only marks which integers are meant as modes and has no runtime effect.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public interface RecordingMotionSpeedModeInfoCallback {
    void onRecordingMotionSpeedModeInfoChanged(final Long timestamp,
                                               final RecordingMotionSpeedModeInfo recordingMotionSpeedModeInfo,
                                               final CamDevice camDevice);

    class RecordingMotionSpeedModeInfo {

        private Integer mRecordingMotionSpeedMode;
        private Integer mRecordingSuggestedMotionSpeedMode;

        public RecordingMotionSpeedModeInfo() {

        }

        /**
         * Sets both fields back to null, the same state the no-argument constructor leaves, so one
         * holder can be refilled with the setters.
         */
        public void reset() {
            mRecordingMotionSpeedMode = null;
            mRecordingSuggestedMotionSpeedMode = null;
        }

        public RecordingMotionSpeedModeInfo(@RecordingMotionSpeedMode Integer recordingMotionSpeedMode,
                                            @RecordingMotionSpeedMode Integer recordingSuggestedMotionSpeedMode) {
            this.mRecordingMotionSpeedMode = recordingMotionSpeedMode;
            this.mRecordingSuggestedMotionSpeedMode = recordingSuggestedMotionSpeedMode;
        }

        public Integer getRecordingMotionSpeedMode() {
            return mRecordingMotionSpeedMode;
        }

        public Integer getRecordingSuggestedMotionSpeedMode() {
            return mRecordingSuggestedMotionSpeedMode;
        }

        public void setRecordingMotionSpeedMode(@RecordingMotionSpeedMode Integer recordingMotionSpeedMode) {
            this.mRecordingMotionSpeedMode = recordingMotionSpeedMode;
        }

        public void setRecordingSuggestedMotionSpeedMode(@RecordingMotionSpeedMode Integer recordingSuggestedMotionSpeedMode) {
            this.mRecordingSuggestedMotionSpeedMode = recordingSuggestedMotionSpeedMode;
        }

        @Override
        public String toString() {
            // Locale.UK fixes how the digits are formatted, and %d prints a null Integer as the
            // text null, so an unset holder shows RecordingMotionSpeedMode(null),
            // RecordingSuggestedMotionSpeedMode(null).
            return String.format(Locale.UK, "RecordingMotionSpeedMode(%d), RecordingSuggestedMotionSpeedMode(%d)",
                    mRecordingMotionSpeedMode, mRecordingSuggestedMotionSpeedMode);
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface RecordingMotionSpeedMode {
    }
}
