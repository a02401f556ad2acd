/*
 * Non-cancelable dialog that shows a percentage filled in by a CountDownTimer running over the
 * given recording time. The progress comes only from elapsed time. The timer starts in show and
 * ticks every 50 ms. onPause cancels the timer and closes the dialog. The cancel button and the
 * back key both report through OnProgressCancelListener, and the back key also dismisses the
 * dialog itself.
 */
package com.samsung.android.aremoji.home.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.VideoSaveProgressDialogBinding;

import java.util.Locale;
import java.util.Objects;

public class VideoSaveProgressDialog extends DialogFragment {
    private static final String KEY_RECORDING_TIME = "recording_time_in_millis";

    private CountDownTimer videoSaveCountDownTimer;
    private VideoSaveProgressDialogBinding viewBinding;
    private OnProgressCancelListener progressCancelListener;

    /**
     * The duration travels in the fragment arguments, so it is still there when the fragment is
     * recreated. setCancelable(false) stops the default back and outside-touch dismissal, and the
     * key listener below handles back instead.
     */
    public static VideoSaveProgressDialog newInstance(int recordingTimeInMillis) {
        VideoSaveProgressDialog videoSaveProgressDialog = new VideoSaveProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_RECORDING_TIME, recordingTimeInMillis);
        videoSaveProgressDialog.setArguments(bundle);
        videoSaveProgressDialog.setCancelable(false);
        return videoSaveProgressDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        viewBinding = VideoSaveProgressDialogBinding.inflate(LayoutInflater.from(getContext()));
        builder.setTitle(R.string.home_make_video_saving_video)
                .setView(viewBinding.getRoot())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (progressCancelListener != null) {
                        progressCancelListener.onProgressCancelled();
                    }
                });

        // Consumes only the back key's ACTION_DOWN, so the cancel callback fires once per press.
        // Returning false lets every other key pass through.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (progressCancelListener != null) {
                    progressCancelListener.onProgressCancelled();
                }
                dismissAllowingStateLoss();
                return true;
            }
            return false;
        });
        return builder.create();
    }

    /**
     * Uses dismissAllowingStateLoss because pausing may come after the fragment's state has been
     * saved, where a plain dismiss would throw.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoSaveCountDownTimer.cancel();
        dismissAllowingStateLoss();
    }

    public void setOnProgressCancelListener(OnProgressCancelListener progressCancelListener) {
        this.progressCancelListener = progressCancelListener;
    }

    /**
     * Builds and starts the timer on each show from the duration in the arguments.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        Bundle args = Objects.requireNonNull(getArguments());
        int recordingTimeInMillis = args.getInt(KEY_RECORDING_TIME);
        videoSaveCountDownTimer = new CountDownTimer(recordingTimeInMillis, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the share of time already elapsed. For example, with 4000 ms in
                // total and 1000 ms left, the value is 100 - 25 = 75.
                int progress = (int) (100 - ((millisUntilFinished * 100) / (recordingTimeInMillis)));
                viewBinding.progressBar.setProgress(progress);
                viewBinding.progressValue.setText(String.format(Locale.getDefault(), "%d%%", progress));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Called when the user taps cancel or presses back while the dialog is showing.
     */
    public interface OnProgressCancelListener {
        void onProgressCancelled();
    }
}
