/*
 * Shows a captured face photo in a circle, lets the user pick a male, female or kid avatar type,
 * and hands face data to a separate AR Emoji editor app. onCreate reads the image paths and layout
 * values from the starting intent, places the circle and loads the image. When the window first
 * gains focus the circle reveal and button fade-in play. Next turns the JPEG into a face-attribute
 * file under the app's files directory and starts the editor with a content URI to it; the
 * editor's result code is passed back to this activity's caller. Retake finishes with a result
 * code that depends on where the photo came from.
 */
package com.samsung.android.aremoji.camera;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.arcsoft.libavatarfaceattributes.ArcFaceAttributes;
import com.arcsoft.libavatarfaceattributes.ArcHeadResult;
import com.bumptech.glide.Glide;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.ui.view.OnSingleClickListener;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.DimensionWrapper;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut33;
import com.samsung.android.view.animation.SineInOut90;

import java.io.File;

import com.bumptech.glide.request.RequestOptions;

public class EmojiMakerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys read once in onCreate; the two table-mode keys give the circle's centre Y
     * and radius in pixels.
     */
    private static final String EXTRA_MESSAGE_EMOJI_SUCCESS = "key_message_emoji_success";
    private static final String EXTRA_IMAGE_CIRCLE_CENTER_Y = "table_mode_image_circle_center_y";
    private static final String EXTRA_IMAGE_CIRCLE_RADIUS = "table_mode_image_circle_radius";
    private static final String EXTRA_CAPTURED_IMAGE_PATH = "key_captured_image_path";
    private static final String EXTRA_CAPTURED_REVIEW_IMAGE_PATH = "key_captured_review_image_path";
    private static final String EXTRA_FROM_GALLERY_PICKER = "key_message_from_gallery_picker";

    private static final String TAG = "EmojiMakerActivity";

    private ImageView reviewImageView;
    private ImageButton femaleButton;
    private ImageButton maleButton;
    private ImageButton kidButton;
    private TextView errorMessageView;
    private TextView retakeButton;
    private TextView nextButton;
    private ConstraintLayout bottomLayout;

    private String capturedImagePath;
    private String capturedReviewImagePath;
    /**
     * When false, the reveal animation shows the no-face error in place of the gender buttons,
     * Retake and Next.
     */
    private boolean messageEmojiSuccess = true;
    private boolean isTableMode = false;
    /**
     * Holds the circle's top margin plus its radius, so it is the centre Y, not the top edge;
     * layoutFaceCircle and the end of startCircleImageAnimation keep it in step with circleRadius.
     */
    private float circleTop;
    private float circleRadius;
    /**
     * Both default to 0 when the extras are missing; they are used only when isTableMode is true.
     */
    private float tableCircleCenterY;
    private float tableCircleRadius;
    /**
     * Lets onWindowFocusChanged start the capture animation only on the first focus gain, not each
     * time focus comes back.
     */
    private boolean pendingCaptureAnimation = true;

    // 0: none selected, 1: male, 2: female, 3: kid
    private int gender = 0;
    /**
     * Taken from the intent; changes the Retake label and result code and adds a create-by-picture
     * extra for the editor.
     */
    private boolean fromGalleryPicker = false;

    /**
     * Must build the same directory that launchAremojiEditor builds with new File(getFilesDir(),
     * ...), or the editor would get a URI to a different file than the one Next writes.
     */
    private String buildEmojiDirPath() {
        return getFilesDir().getAbsolutePath() + File.separator + Constants.EMOJI_MAKER_DIR_NAME;
    }

    /**
     * The analytics screen ID is set only when Next goes from disabled to enabled, so choosing a
     * second gender does not set it again; the half-fold screen ID is used in table mode.
     */
    private void enableNextButton() {
        if (!nextButton.isEnabled()) {
            if (isTableMode) {
                SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_GENDER_SELECTED_HALF_FOLD);
            } else {
                SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_GENDER_SELECTED);
            }
        }
        nextButton.setEnabled(true);
        nextButton.setTextColor(getResources().getColor(R.color.maker_next_text_color, null));
        nextButton.setBackground(getResources().getDrawable(R.drawable.maker_next_text_bg, null));
    }

    /**
     * Update listener for the size animator: the animated value is a scale on the current
     * circleRadius, and width and height are set together so the view stays square.
     */
    private void applyCircleSize(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        LayoutParams lp = (LayoutParams) reviewImageView.getLayoutParams();
        lp.width = lp.height = (int) (circleRadius * 2.0 * scale);
        reviewImageView.setLayoutParams(lp);
    }

    /**
     * Update listener for the position animator: the animated int is written straight to the top
     * margin in pixels.
     */
    private void applyCircleTopMargin(ValueAnimator animation) {
        int margin = (int) animation.getAnimatedValue();
        LayoutParams lp = (LayoutParams) reviewImageView.getLayoutParams();
        lp.topMargin = margin;
        reviewImageView.setLayoutParams(lp);
    }

    /**
     * Checks come first: a missing editor package shows the download dialog, a disabled one shows
     * the enable dialog, and in both cases nothing is launched.
     */
    private void launchAremojiEditor() {
        if (Util.isPkgExist(getApplicationContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR)) {
            if (!Util.isPkgEnabled(getApplicationContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR)) {
                Log.w(TAG, "AR Emoji Editor : Disable package.");
                showCameraDialog(CameraDialogManager.DialogId.ENABLE_AR_EMOJI_EDITOR_DLG);
                return;
            }

            // create URI for dat file and attach to intent
            File publicDirectory = new File(getFilesDir(), Constants.EMOJI_MAKER_DIR_NAME);
            File datFile = new File(publicDirectory, Constants.FACE_ATTRIBUTE_DAT_NAME);
            // FileProvider turns the private dat file into a content URI so the editor app can
            // read it; the file must sit under a path the FILEPROVIDER_AUTHORITIES provider
            // exposes.
            Uri datUri = FileProvider.getUriForFile(getApplicationContext(),
                    Constants.FILEPROVIDER_AUTHORITIES, datFile);
            Intent intent = new Intent();
            intent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI_EDITOR,
                    Constants.ACTIVITY_CLASS_NAME_AR_EMOJI_EDITOR);
            if (datUri != null) {
                Log.d(TAG, "URI for dat file created, uri: " + datUri);
                // The MIME type comes from the content resolver for this URI, and the read grant
                // lets the receiving app open it without access to this app's files directory.
                intent.setDataAndType(datUri, getContentResolver().getType(datUri));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Explicit component plus action and create mode; the create-by-picture extra is added
            // only for gallery images.
            intent.setAction(Constants.ACTION_EDITOR_LAUNCH_MODEL);
            intent.putExtra(Constants.EDITOR_REQUEST_MODE, Constants.EDITOR_MODE_CREATE);
            if (fromGalleryPicker) {
                intent.putExtra(Constants.EDITOR_REQUEST_CREATE_BY, Constants.EDITOR_MODE_CREATE_BY_PIC);
            }
            // Passes on the sticker-skip request only when this activity's own starting intent
            // asked for it.
            if (getIntent().getBooleanExtra(Constants.KEY_SKIP_MYEMOJI_STICKER, false)) {
                intent.putExtra(Constants.EDITOR_STICKER_GENERATION, Constants.EDITOR_STICKER_GENERATION_VALUE_SKIP);
            }

            try {
                // onActivityResult checks this request code before passing the editor's
                // result back. If the activity is not found, the error is only logged and this
                // screen stays open.
                startActivityForResult(intent, Constants.REQUEST_CODE_MYEMOJI_MAKER_EDITOR);
            } catch (ActivityNotFoundException ex) {
                Log.e(TAG, "AR Emoji Editor : Not found activity.");
            }
        } else {
            Log.w(TAG, "AR Emoji Editor : Not found package.");
            showCameraDialog(CameraDialogManager.DialogId.DOWNLOAD_AR_EMOJI_EDITOR_DLG);
        }
    }

    /**
     * Applies one bottom-margin dimension to both Next and Retake; it is called after
     * configuration changes so the value is read again for the new configuration.
     */
    private void applyBottomPanelMargin() {
        int marginBottomDimen = (int) getResources()
                .getDimension(R.dimen.emoji_maker_bottom_panel_bottom_margin);
        LayoutParams lp = (LayoutParams) nextButton.getLayoutParams();
        lp.bottomMargin = marginBottomDimen;
        nextButton.setLayoutParams(lp);
        nextButton.requestLayout();

        LayoutParams lp2 = (LayoutParams) retakeButton.getLayoutParams();
        lp2.bottomMargin = marginBottomDimen;
        retakeButton.setLayoutParams(lp2);
        retakeButton.requestLayout();
    }

    /**
     * Places the face circle and the bottom panel. On a phone the circle is centred at
     * windowHeight / 2 + marginTop, where marginTop is 0 on 16:9 phone UX and otherwise the
     * preview top offsets added together. Example: windowHeight 1080, marginTop 200, circle size
     * 600 gives margin 540 + 200 - 300 = 440.
     */
    private void layoutFaceCircle() {
        int marginTop = 0;
        if (!ScreenUtil.is16by9PhoneUX(getApplicationContext())) {
            int defaultTopMargin = (int) getResources().getDimension(R.dimen.preview_base_top_margin);
            int rotideHeight = (int) getResources().getDimension(R.dimen.quick_settings_height);
            int previewMargin = defaultTopMargin + rotideHeight;
            int addPreviewHeight = DimensionWrapper.getPreviewAdditionalTopMargin(getApplicationContext(), CameraSettings.PREVIEW_RATIO_NORMAL);
            previewMargin += addPreviewHeight;
            marginTop = previewMargin;
        }
        // This value comes from the screen-width helper, and every later "window height" step uses
        // it.
        int windowHeight = ScreenUtil.getScreenWidthPixels(getApplicationContext());

        int h = 0, margin = 0;
        // Table mode takes its size and top from the intent: centre Y 800 and radius 250 give h =
        // 500 and margin = 550.
        if (isTableMode) {
            h = (int) (tableCircleRadius * 2.0f);
            margin = (int) (tableCircleCenterY - tableCircleRadius);
        } else {
            h = (int) getResources().getDimension(R.dimen.emoji_maker_face_circle_size);
            if (ScreenUtil.isTabletUXSupported(getApplicationContext())) {
                margin = (int) getResources().getDimension(R.dimen.emoji_maker_face_circle_margin_top_tablet);
            } else {
                margin = (windowHeight / 2 + marginTop) - (h / 2);
            }
        }
        LayoutParams lp = (LayoutParams) reviewImageView.getLayoutParams();
        lp.topMargin = margin;
        lp.width = lp.height = h;
        reviewImageView.setLayoutParams(lp);
        reviewImageView.requestLayout();
        // Record the radius and centre Y that were just applied; startCircleImageAnimation starts
        // its animators from these values.
        circleRadius = lp.width / 2f;
        circleTop = lp.topMargin + circleRadius;

        // The bottom panel sits right under a circle of the default size; in table mode it still
        // uses the default size and phone formula, not the table-mode circle.
        LayoutParams lp2 = (LayoutParams) bottomLayout.getLayoutParams();
        int faceCircleSize = (int) getResources().getDimension(R.dimen.emoji_maker_face_circle_size);
        if (ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            lp2.topMargin = margin + faceCircleSize;
        } else {
            // Same centre formula as the phone circle plus one circle size, so the panel's top
            // lines up with the circle's bottom edge: 440 + 600 = 1040 in the example above.
            lp2.topMargin = marginTop + (windowHeight / 2) - (faceCircleSize / 2) + faceCircleSize;
        }
        bottomLayout.setLayoutParams(lp2);
        bottomLayout.requestLayout();
    }

    /**
     * Marks only the button matching the code (1 male, 2 female, 3 kid); code 0 leaves all three
     * unselected.
     */
    private void selectGenderButton(int gender) {
        femaleButton.setSelected(gender == 2);
        maleButton.setSelected(gender == 1);
        kidButton.setSelected(gender == 3);
    }

    private void setLightNavigationBar() {
        Window window = getWindow();
        int flags = window.getDecorView().getSystemUiVisibility();
        // Adds LIGHT_NAVIGATION_BAR to the existing flags, keeping the others, so the navigation
        // bar is drawn in its light style.
        window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /**
     * The dialog ID's ordinal is the fragment tag, so a dialog already shown with the same ID is
     * dismissed before the new one is shown. show() can throw IllegalStateException, for example
     * once the activity has saved its state; the error is only logged and no dialog appears.
     */
    private void showCameraDialog(CameraDialogManager.DialogId dialogId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager()
                .findFragmentByTag(Integer.toString(dialogId.ordinal()));
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        fragment = CameraDialog.newInstance(dialogId);
        try {
            fragment.show(ft, Integer.toString(dialogId.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only the editor request is handled: its result code goes back to this activity's caller
        // unchanged, and other request codes are ignored.
        if (requestCode == Constants.REQUEST_CODE_MYEMOJI_MAKER_EDITOR) {
            setResult(resultCode);

            // Finish Activity
            finish();
        }
    }

    /**
     * A stringRes of 0 shows the general exception text and any other value shows the no-face
     * text; callers pass 0 after a face-attribute failure and 1 from the capture animation.
     */
    private void showErrorMessage(int stringRes) {
        // Gender buttons become INVISIBLE, keeping their space, while Next is GONE.
        setGenderButtonsVisible(false);
        if (stringRes == 0) {
            errorMessageView.setText(R.string.maker_exception_error_text);
        } else {
            errorMessageView.setText(R.string.maker_no_face_error_text);
        }
        errorMessageView.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        // Clone the parent's constraints, centre Retake in it and apply them back, so Retake is
        // the only button and sits in the middle.
        ConstraintSet cs = new ConstraintSet();
        ConstraintLayout constraintLayout = (ConstraintLayout) retakeButton.getParent();
        cs.clone(constraintLayout);
        cs.centerHorizontally(retakeButton.getId(), constraintLayout.getId());
        cs.applyTo(constraintLayout);
    }

    /**
     * INVISIBLE, not GONE, so hiding the buttons does not move the views laid out around them.
     */
    private void setGenderButtonsVisible(boolean isVisible) {
        femaleButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        maleButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        kidButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only Retake uses this listener; Next has its own single-click listener.
        if (v.getId() == R.id.emoji_maker_retake_textview) {
            Log.d(TAG, "retake button clicked");
            // If this activity image picker
            if (fromGalleryPicker) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_RESELECT);
                // The result code tells the caller to reselect a picture; for a camera capture it
                // is 3003 when the attach-camera creation feature is on and RESULT_CANCELED
                // otherwise.
                setResult(3002);
            } else {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_RETAKE);
                setResult(Feature.SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA ?
                        3003 : RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Runs face analysis on the UI thread when Next is tapped, then launches the editor. A nonzero
     * status from getFaceAttributes or any thrown exception shows the general error, and the
     * editor is not started.
     */
    private View.OnClickListener nextClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.emoji_maker_next_textview) {
                Log.d(TAG, "next button clicked");
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_NEXT);

                // The editor is later given a URI to this exact file.
                String datFilePath = buildEmojiDirPath() + File.separator + Constants.FACE_ATTRIBUTE_DAT_NAME;

                String lmVersion = Feature.FACE_LANDMARK_LIBRARY_VERSION;
                Log.d(TAG, "Face Landmark Version = " + lmVersion);
                // The mode argument is 2 for landmark library versions "v2" and "v2_1" and 3 for
                // any other value, a null version included, because the string literal calls
                // equals.
                ArcFaceAttributes faceAttributes =
                        new ArcFaceAttributes("v2".equals(lmVersion) || "v2_1".equals(lmVersion) ?
                                2 : 3);
                ArcHeadResult arcHeadResult = new ArcHeadResult();
                try {
                    long start = System.currentTimeMillis();
                    faceAttributes.setJpegPath(capturedImagePath);
                    // Passes the gender code as is, 1 male, 2 female, 3 kid, and 0 if none was
                    // selected.
                    faceAttributes.setAvatarMode(gender);
                    if (faceAttributes.getFaceAttributes(arcHeadResult) == 0) {
                        // The dat file is written only on success, before the editor is launched,
                        // so the editor reads the attributes from this capture.
                        faceAttributes.saveFaceAttributes(arcHeadResult, datFilePath);
                        Log.d(TAG, "time taken in face attribute generation: "
                                + (System.currentTimeMillis() - start) + " ms");
                        launchAremojiEditor();
                    } else {
                        showErrorMessage(0);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Error while saving face attribute: " + e.getMessage());
                    showErrorMessage(0);
                }
            }
        }
    };

    /**
     * Maps the pressed button to a gender code and to a separate analytics value. The log line
     * shows the code from before this tap, because the switch runs after it.
     */
    public void onGenderSelect(View v) {
        Log.d(TAG, "onGenderSelect: " + gender);
        String sa = "";
        switch (v.getId()) {
            case R.id.emoji_maker_female_button:
                gender = 2;
                sa = "2";
                break;
            case R.id.emoji_maker_male_button:
                gender = 1;
                sa = "1";
                break;
            case R.id.emoji_maker_kid_button:
                gender = 3;
                sa = "5";
                break;
            // An unrecognised view sets gender to 0, which skips the analytics event, button
            // selection and Next enabling below.
            default:
                gender = 0;
        }
        // Next is enabled only once a real gender has been chosen.
        if (gender != 0) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_BODYTYPE, sa);
            selectGenderButton(gender);
            enableNextButton();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.setScreenOrientation(this);
        layoutFaceCircle();
        applyBottomPanelMargin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Missing extras default to success, null paths, zero table-mode values and a camera
        // source.
        messageEmojiSuccess = intent.getBooleanExtra(EXTRA_MESSAGE_EMOJI_SUCCESS, true);
        capturedImagePath = intent.getStringExtra(EXTRA_CAPTURED_IMAGE_PATH);
        capturedReviewImagePath = intent.getStringExtra(EXTRA_CAPTURED_REVIEW_IMAGE_PATH);
        tableCircleCenterY = intent.getFloatExtra(EXTRA_IMAGE_CIRCLE_CENTER_Y, 0);
        tableCircleRadius = intent.getFloatExtra(EXTRA_IMAGE_CIRCLE_RADIUS, 0);
        fromGalleryPicker = intent.getBooleanExtra(EXTRA_FROM_GALLERY_PICKER, false);
        setContentView(R.layout.emoji_maker);

        reviewImageView = findViewById(R.id.emoji_maker_review_imageview);
        bottomLayout = findViewById(R.id.emoji_maker_bottom_layout);
        femaleButton = findViewById(R.id.emoji_maker_female_button);
        maleButton = findViewById(R.id.emoji_maker_male_button);
        kidButton = findViewById(R.id.emoji_maker_kid_button);
        errorMessageView = findViewById(R.id.emoji_maker_error_message);

        retakeButton = findViewById(R.id.emoji_maker_retake_textview);
        // The label is chosen before the content description is built, so the spoken text matches
        // the shown label followed by the word for "button".
        retakeButton.setText(fromGalleryPicker ? R.string.maker_reselect_text : R.string.maker_retake_text);
        String buttonName = getResources().getString(R.string.button);
        retakeButton.setContentDescription(retakeButton.getText() + ", " + buttonName);
        retakeButton.setOnClickListener(this);

        nextButton = findViewById(R.id.emoji_maker_next_textview);
        nextButton.setContentDescription(nextButton.getText() + ", " + buttonName);
        nextButton.setOnClickListener(nextClickListener);

        // Sets the circle size and position before the image is loaded into it;
        // playImageCapturedAnimation later reads the size of this view.
        layoutFaceCircle();

        // Both Glide caches are skipped, so the review image is read from the file path each time
        // and never comes from a cached copy.
        Glide.with(this)
                .load(Uri.parse("file://" + capturedReviewImagePath))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .circleCrop())
                .into(reviewImageView);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d(TAG, "onMultiWindowModeChanged");
        // In any multi-window mode the user gets a toast for the mode type, split screen, pop-up
        // or other, and the activity finishes. Leaving multi-window mode does nothing.
        if (isInMultiWindowMode) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.not_support_splitscreen), Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.not_support_popupscreen), Toast.LENGTH_LONG).show();
            } else {
                String appName = getResources().getString(R.string.home_app_name);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.not_support_multiwindow, appName), Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers an activity that resumes already in multi-window mode; the screen ID is still set
        // because finish() does not stop this method from running.
        if (isInMultiWindowMode()) {
            finish();
        }
        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_SELECT_GENDER);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the light navigation bar and the orientation are applied again
        // after the activity comes back from the background.
        setLightNavigationBar();
        ScreenUtil.setScreenOrientation(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag is cleared before the animation starts, so later focus changes, such as a
        // dialog closing, never replay it.
        if (hasFocus && pendingCaptureAnimation) {
            pendingCaptureAnimation = false;
            playImageCapturedAnimation();
        }
    }

    /**
     * Plays the circle reveal and the button fade-in as one set. The reveal is centred on the view
     * and shrinks from the full radius to 85% in 500 ms, then grows back over a resource duration;
     * a 600 px view goes 300 to 255 to 300. At the same time the three gender buttons, Retake and
     * Next fade from 0 to 1.
     */
    public void playImageCapturedAnimation() {
        // Half the measured height serves as both centre coordinates of the reveal, which puts the
        // centre in the middle of the square view.
        int circleSize = reviewImageView.getMeasuredHeight() / 2;
        Interpolator interpolator = AnimationUtil.getCustomInterpolator(0.17f, 0.0f, 0.83f, 1.0f);
        int startRadius = Math.max(reviewImageView.getWidth(), reviewImageView.getHeight()) / 2;
        int interRadius = (int) (startRadius * 0.85);
        Animator circleReveal = AnimationUtil.getRevealAnimation(reviewImageView,
                circleSize, circleSize, startRadius, interRadius,
                interpolator, 500L, 0);
        Animator circleRevealSpring = AnimationUtil.getRevealAnimation(reviewImageView,
                circleSize, circleSize, interRadius, startRadius,
                interpolator, getResources().getInteger(R.integer.maker_image_reveal_animation_duration), 0);
        AnimatorSet circleAnimator = new AnimatorSet();
        circleAnimator.playSequentially(circleReveal, circleRevealSpring);
        Animator summaryAlphaFemale = AnimationUtil.getAlphaAnimation(femaleButton, 0, 1,
                new SineInOut33(),
                getResources().getInteger(R.integer.maker_vigroup_alpha_animation_duration), 0);
        Animator summaryAlphaMale = AnimationUtil.getAlphaAnimation(maleButton, 0, 1,
                new SineInOut33(),
                getResources().getInteger(R.integer.maker_vigroup_alpha_animation_duration), 0);
        Animator summaryAlphaKid = AnimationUtil.getAlphaAnimation(kidButton, 0, 1,
                new SineInOut33(),
                getResources().getInteger(R.integer.maker_vigroup_alpha_animation_duration), 0);
        Animator summaryAlphaRetake = AnimationUtil.getAlphaAnimation(retakeButton, 0, 1,
                new SineInOut33(),
                getResources().getInteger(R.integer.maker_vigroup_alpha_animation_duration), 0);
        Animator summaryAlphaNext = AnimationUtil.getAlphaAnimation(nextButton, 0, 1,
                new SineInOut33(),
                getResources().getInteger(R.integer.maker_vigroup_alpha_animation_duration), 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the set starts, so views become visible as the fade
                // begins at alpha 0. On failure the error text replaces the gender buttons and
                // Next.
                reviewImageView.setVisibility(View.VISIBLE);
                if (messageEmojiSuccess) {
                    setGenderButtonsVisible(true);
                    retakeButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    showErrorMessage(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.playTogether(circleAnimator, summaryAlphaFemale, summaryAlphaMale, summaryAlphaKid,
                summaryAlphaRetake, summaryAlphaNext);
        animatorSet.start();
    }

    /**
     * Animates the circle from its current size and top to a target: the table-mode circle from
     * the intent, or else the centred default circle that layoutFaceCircle uses for phones.
     */
    public void startCircleImageAnimation(boolean isTableMode) {
        int top, h;
        if (isTableMode) {
            h = (int) (tableCircleRadius * 2.0f);
            top = (int) (tableCircleCenterY - tableCircleRadius);
        } else {
            int windowHeight = ScreenUtil.getScreenWidthPixels(getApplicationContext());
            int marginTop = 0;
            if (!ScreenUtil.is16by9PhoneUX(getApplicationContext())) {
                int defaultTopMargin =
                        (int) getResources().getDimension(R.dimen.preview_base_top_margin);
                int rotideHeight =
                        (int) getResources().getDimension(R.dimen.quick_settings_height);
                int previewMargin = defaultTopMargin + rotideHeight;
                int addPreviewHeight =
                        DimensionWrapper.getPreviewAdditionalTopMargin(getApplicationContext(), CameraSettings.PREVIEW_RATIO_NORMAL);
                previewMargin += addPreviewHeight;
                marginTop = previewMargin;
            }
            h = (int) getResources().getDimension(R.dimen.emoji_maker_face_circle_size);
            top = (windowHeight / 2 + marginTop) - h / 2;
        }
        // The scale ends at h / 2 / circleRadius, so applyCircleSize's circleRadius * 2 * scale
        // ends at h. Example: circleRadius 300 and h 400 give an end scale of about 0.667 and a
        // final width of 400.
        ValueAnimator translationAnimation = ValueAnimator.ofFloat(1.0f, h / 2f / circleRadius);
        translationAnimation.setDuration(300);
        translationAnimation.setInterpolator(new SineInOut90());
        translationAnimation.addUpdateListener(this::applyCircleSize);

        // Starts from the current top margin, got back from the stored centre minus the radius,
        // and moves it to the target top.
        ValueAnimator yScaleAnimation = ValueAnimator.ofInt((int) (this.circleTop - this.circleRadius), top);
        yScaleAnimation.setDuration(300);
        yScaleAnimation.setInterpolator(new SineInOut90());
        yScaleAnimation.addUpdateListener(this::applyCircleTopMargin);
        // Each play() call is made alone with no before or after, so both 300 ms animators start
        // together and the set ends when both finish.
        AnimatorSet expandCircleAnimator = new AnimatorSet();
        expandCircleAnimator.play(translationAnimation);
        expandCircleAnimator.play(yScaleAnimation);
        // Copies for the listener, which can only capture effectively final locals.
        int finalH = h;
        int finalTop = top;
        expandCircleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                reviewImageView.clearAnimation();
                // circleRadius must stay at the old value until this point, because
                // applyCircleSize scales from it on every frame; only at the end are radius and
                // centre moved to the target so later animations start from there.
                circleRadius = finalH / 2f;
                circleTop = finalTop + circleRadius;
                Log.d(TAG, "animation end " + circleTop + " " + circleRadius);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        expandCircleAnimator.start();
    }
}
