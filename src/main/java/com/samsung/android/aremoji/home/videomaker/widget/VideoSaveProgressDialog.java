/*
 * A non-cancelable DialogFragment whose saving progress bar is driven by elapsed time, not by the
 * save itself. newInstance stores a duration in the arguments, and show starts a CountDownTimer
 * that fills the bar from 0 toward 100 over that duration. Both the Cancel button and the Back key
 * notify OnProgressCancelListener, and Back also dismisses. onPause cancels the timer and
 * dismisses, so the dialog does not survive the host pausing. show requires the arguments that
 * newInstance sets.
 */
package com.samsung.android.aremoji.home.videomaker.widget;

import android.app.Dialog;
import android.content.DialogInterface;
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
    private static final String BUNDLE_KEY_RECORDING_TIME = "recording_time_in_millis";
    /**
     * Tick period of 50 ms, which gives about 20 progress updates per second.
     */
    private static final long CYCLE_TIME_IN_MILLIS = 50L;

    private OnProgressCancelListener cancelListener;
    /**
     * Created in onCreateDialog; timer ticks write the progress into its views.
     */
    private VideoSaveProgressDialogBinding binding;
    private CountDownTimer timer;

    /**
     * AlertDialog closes itself after a button click, so only the listener needs notifying here.
     */
    private void onCancelClicked(final DialogInterface dialog, final int which) {
        if (cancelListener != null) {
            cancelListener.onProgressCancelled();
        }
    }

    private boolean onCancelKey(final DialogInterface dialog, final int keyCode,
            final KeyEvent event) {
        // Acting only on ACTION_DOWN makes one Back press fire once, not once for down and again
        // for up. This handler is needed because setCancelable(false) stops Back from closing the
        // dialog by default. Other keys return false and pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (cancelListener != null) {
                cancelListener.onProgressCancelled();
            }

            // The state-loss variant still dismisses after the host has saved its state.
            dismissAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        binding = VideoSaveProgressDialogBinding.inflate(LayoutInflater.from(getContext()));
        builder
                .setTitle(R.string.home_make_video_saving_video)
                .setView(binding.getRoot())
                .setNegativeButton(android.R.string.cancel,
                        (dialog, which) -> onCancelClicked(dialog, which));
        builder.setOnKeyListener((dialog, keyCode, event) -> onCancelKey(dialog,keyCode,event));

        return builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further ticks before dismissing, so no updates land on a dismissed dialog.
        timer.cancel();
        dismissAllowingStateLoss();
    }

    @Override
    public void show(@NonNull final FragmentManager manager, @Nullable final String tag) {
        super.show(manager, tag);
        final Bundle bundle = getArguments();
        // Throws NullPointerException if the dialog was not built through newInstance.
        Objects.requireNonNull(bundle);
        final int time = bundle.getInt(BUNDLE_KEY_RECORDING_TIME);
        timer = new CountDownTimer(time, CYCLE_TIME_IN_MILLIS) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Percent elapsed, computed in long arithmetic. With time 4000 and 3000 ms left,
                // 3000*100/4000 = 75, so progress is 25. A time of 0 or less makes CountDownTimer
                // go straight to onFinish, so this division never runs.
                final int progress = (int) (100L - (millisUntilFinished * 100L / time));
                binding.progressBar.setProgress(progress);
                binding.progressValue.setText(
                        String.format(Locale.getDefault(),"%d%%", progress));
            }

            @Override
            public void onFinish() {
            }
        };
        timer.start();
    }

    public static VideoSaveProgressDialog newInstance(final int recordingTimeInMillis) {
        final VideoSaveProgressDialog dialog = new VideoSaveProgressDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_RECORDING_TIME, recordingTimeInMillis);
        dialog.setArguments(bundle);
        // Outside touches and default Back handling cannot close the dialog; Back is handled in
        // onCancelKey instead.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setOnProgressCancelListener(
            final OnProgressCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Called on Cancel clicks and on Back presses.
     */
    public interface OnProgressCancelListener {
        void onProgressCancelled();
    }
}
