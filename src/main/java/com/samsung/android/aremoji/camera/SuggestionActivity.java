/*
 * Shows the avatar-suggestion picker screen, from which the user makes an emoji from a bundled
 * suggestion model, a camera photo or a gallery photo. setUpContent inflates the layout,
 * background, toolbar and buttons, and registers a one-shot pre-draw hook that builds the
 * navigator and its adapter once the layout is measured. Button clicks start other activities for
 * a result, and onActivityResult chains them: a photo result opens EmojiMakerActivity, and a maker
 * result either closes this screen or restarts a capture path. onResume and onPause pair the
 * forced-update receiver and dialog-listener registration. A configuration change rebuilds the
 * views but keeps the adapter and background index.
 */
package com.samsung.android.aremoji.camera;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.PathInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.SuggestionContent;
import com.samsung.android.aremoji.camera.ui.view.SuggestionButton;
import com.samsung.android.aremoji.camera.ui.view.SuggestionNavigator;
import com.samsung.android.aremoji.camera.ui.view.adapter.SuggestionNavigatorAdapter;
import com.samsung.android.aremoji.common.RandomUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own navigator event, snap, pre-draw and dialog listener. Most dialog and navigator
 * callbacks are left empty, so only snap, item selection and forced-update dismissal change state
 * here.
 */
public class SuggestionActivity extends AppCompatActivity implements NavigatorEventListener,
        ViewTreeObserver.OnPreDrawListener, CameraDialogManager.CameraDialogListener, SuggestionNavigator.SnapListener {
    private static final String TAG = "SuggestionActivity";

    /**
     * Local broadcast action handled by updateReceiver; its boolean extra decides whether the
     * forced-update dialog is shown.
     */
    private static final String ACTION_UPDATE_CHECK_COMPLETED = "camera.action.UPDATE_CHECK_COMPLETED";
    private static final String EXTRA_APP_FORCED_UPDATE_REQUIRED = "app_forced_update_required";
    private static final String EXTRA_SELECTED_SUGGESTION_FILE = "selected_suggestion_file";
    private static final String EXTRA_FROM_CAMERA = "from-camera";
    private static final String EXTRA_SUGGESTION_DEFAULT_BG = "suggestion_default_bg";
    private static final String EXTRA_CAMERA_FROM_GALLERY_PICKER = "key_message_from_gallery_picker";
    private static final String EXTRA_CAMERA_EMOJI_SUCCESS = "key_message_emoji_success";
    private static final String EXTRA_CAPTURED_IMAGE_PATH = "key_captured_image_path";
    private static final String EXTRA_CAPTURED_REVIEW_IMAGE_PATH = "key_captured_review_image_path";
    private static final String KEY_SKIP_MYEMOJI_STICKER = "skip_myemoji_sticker";
    private static final String KEY_LAUNCH_MAKER_MODE = "key_launch_maker_mode";
    private static final String MAKER_MODE_MYEMOJI = "myemoji";
    private static final String PREF_MY_EMOJI_COUNT = "pref_my_emoji_count";

    /**
     * Event IDs passed to SamsungAnalyticsLogUtil.sendSALog from the click and legal-consent
     * handlers.
     */
    private static final String LOG_ID_SUGGESTION_NEXT = "1602";
    private static final String LOG_ID_OPEN_CAMERA = "1603";
    private static final String LOG_ID_OPEN_GALLERY = "1604";
    private static final String LOG_ID_LEGAL_AGREE = "1620";
    private static final String LOG_ID_LEGAL_DISAGREE = "1621";
    private static final String LOG_VALUE_EMOJI_MAKER = "2";

    /**
     * The crop temp file is shared by the gallery and camera flows: both write to it, and
     * onActivityResult reads it back from the same path.
     */
    private static final String CROP_TEMP_FILE_NAME = "crop_image.jpg";
    private static final String FILE_SUGGEST_ZIP_EXTENSION = ".zip";
    private static final String EMOJI_DIR_NAME = "emoji";
    private static final String SUGGEST_ZIP_NAME = "suggest.zip";
    private static final String STUDIO_SUGGEST_ASSETS = "studio_suggest";
    private static final String FILE_PROVIDER_AUTHORITY = "com.samsung.android.aremoji.fileprovider";

    private static final String EMOJI_PACKAGE_NAME = "com.samsung.android.aremoji";
    private static final String EMOJI_MAKER_CAMERA_ACTIVITY_NAME = "com.samsung.android.aremoji.camera.Camera";
    private static final String EDITOR_PACKAGE_NAME = "com.samsung.android.aremojieditor";
    private static final String EDITOR_ACTIVITY_NAME = "com.samsung.android.aremoji.editor.EditorMediatorActivity";
    private static final String ACTION_EDITOR_LAUNCH_MODEL =
            "com.samsung.android.aremoji.editor.intent.ACTION_EDITOR_LAUNCH_MODEL";
    private static final String EDITOR_REQUEST_MODE_NAME = "EDITOR_REQUEST_MODE";
    private static final String EDITOR_REQUEST_MODE_SUGGEST = "SUGGEST";
    private static final String EDITOR_REQUEST_SUGGEST_EXTRA_NAME = "EDITOR_REQUEST_SUGGEST";
    private static final String EDITOR_REQUEST_SUGGEST_EXTRA_BG_TEMPLATE_NAME = "EDITOR_REQUEST_SUGGEST_BG_TEMPLATE";
    private static final String EDITOR_REQUEST_EXTRA_KEY_STICKER_GENERATION = "STICKER_GENERATION";
    private static final String EDITOR_REQUEST_EXTRA_VALUE_SKIP_STICKER = "SKIP";

    /**
     * Request codes passed to startActivityForResult; onActivityResult groups them in pairs, the
     * two maker requests and the two photo requests.
     */
    private static final int REQUEST_MY_EMOJI_MAKER = 1;
    private static final int REQUEST_SUGGESTION_ZIP_FROM_AREMOJI_MAKER = 4;
    private static final int REQUEST_REVIEW_AND_EDIT_PHOTO_FROM_GALLERY = 2100;
    private static final int REQUEST_TAKE_PHOTO_FROM_CAMERA_FOR_REVIEW_AND_EDIT = 2500;
    /**
     * Result codes a maker activity may return to ask this screen to restart the gallery or the
     * camera flow instead of closing.
     */
    private static final int RESULT_AREMOJI_MAKER_QUIT_WITH_FROM_GALLERY = 3002;
    private static final int RESULT_AREMOJI_MAKER_QUIT_WITH_FROM_CAMERA = 3003;

    /**
     * Eight backgrounds, so a usable backgroundIndex runs from 0 to 7; the same index is also sent
     * to the editor as the background template.
     */
    private final static List<Integer> gradientBackgrounds = Arrays.asList(
            R.drawable.emoji_home_gradient_bg_1,
            R.drawable.emoji_home_gradient_bg_2,
            R.drawable.emoji_home_gradient_bg_3,
            R.drawable.emoji_home_gradient_bg_4,
            R.drawable.emoji_home_gradient_bg_5,
            R.drawable.emoji_home_gradient_bg_6,
            R.drawable.emoji_home_gradient_bg_7,
            R.drawable.emoji_home_gradient_bg_8
    );

    private ViewGroup suggestionLayout;

    private SuggestionNavigator navigator;
    private SuggestionNavigatorAdapter adapter;
    private ImageButton nextButton;
    private LottieAnimationView waveBackground;

    /* For updating emoji counts */
    private TextView descriptionText;

    /**
     * Only the forced-update dialog is registered with CameraDialog, so onDismissDialog sees just
     * this ID through that registration.
     */
    private final CameraDialogManager.DialogId[] dialogIds = {
            CameraDialogManager.DialogId.FORCED_UPDATE_DLG,
    };

    /**
     * -1 means not chosen yet; once set it survives the view rebuild in onConfigurationChanged, so
     * the background does not change on rotation.
     */
    private int backgroundIndex = -1;

    /**
     * True only between onResume and onPause; handleMultiWindowMode reads it to decide whether to
     * show a toast before finishing.
     */
    private boolean isResumed = false;

    /**
     * Registered in onResume and unregistered in onPause, so update results arrive only while the
     * screen is in the foreground.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v(TAG, "onReceive");
            String action = intent.getAction();
            switch (action) {
                case ACTION_UPDATE_CHECK_COMPLETED:
                    boolean isUpdateRequired = intent.getBooleanExtra(EXTRA_APP_FORCED_UPDATE_REQUIRED, false);
                    // A false or missing extra shows nothing; the dialog is raised through the
                    // static helper on the enclosing activity.
                    if (isUpdateRequired)
                        showDialogFromReceiver(SuggestionActivity.this, CameraDialogManager.DialogId.FORCED_UPDATE_DLG);
                    break;
            }
        }
    };


    /**
     * Keeps the adapter's snapped position in step with the navigator, so getSelectedFileName and
     * getSelectedAssetInfo in onNextClick describe the item in view.
     */
    @Override
    public void onContentsSnapped(int position) {
        adapter.setSnappedPosition(position);
    }

    @Override
    public boolean onKey(CameraDialogManager.DialogId tag, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Snaps the navigator to the chosen item with animation; onContentsSnapped then reports the
     * settled position back to the adapter.
     */
    @Override
    public void onNavigatorItemSelected(int position) {
        navigator.setSnap(position, true);
    }

    @Override
    public void onNavigatorItemClicked() {

    }

    @Override
    public void onNegativeButtonClicked(CameraDialogManager.DialogId dialogId) {

    }

    @Override
    public void onDownloadCharacterItemSelected(int position) {

    }

    @Override
    public void onCreateMyEmojiItemSelected() {

    }

    @Override
    public void onPositiveButtonClicked(CameraDialogManager.DialogId dialogId) {

    }

    /**
     * Dismissing the forced-update dialog closes the screen, so the user cannot keep using it once
     * an update is required.
     */
    @Override
    public void onDismissDialog(CameraDialogManager.DialogId dialogId) {
        if (dialogId.equals(CameraDialogManager.DialogId.FORCED_UPDATE_DLG)) {
            finish();
        }
    }

    @Override
    public void onCancelDialog(CameraDialogManager.DialogId dialogId) {

    }

    @Override
    public void onCreateDialog(CameraDialogManager.DialogId dialogId) {

    }

    @Override
    public void onStop(CameraDialogManager.DialogId dialogId) {

    }

    @Override
    public void onNavigatorItemLongPressed(View v) {

    }

    /**
     * Needs the content view already set, since every view is looked up by ID; setUpContent calls
     * it after the toolbar and background.
     */
    private void setUpButtons() {
        SuggestionButton cameraButton = findViewById(R.id.suggestion_camera);
        SuggestionButton galleryButton = findViewById(R.id.suggestion_gallery);
        nextButton = findViewById(R.id.suggestion_next_button);

        cameraButton.setImage(R.drawable.avatar_ic_looks_20dp);
        cameraButton.setText(R.string.suggestion_camera);

        galleryButton.setImage(R.drawable.maker_suggestion_gallery);
        galleryButton.setText(R.string.suggestion_gallery);

        waveBackground = findViewById(R.id.bottom_wave_background);
        // Chooses the wave animation to match the current orientation; because setUpContent reruns
        // on configuration change, rotation picks the other one.
        if (ScreenUtil.isDeviceLandscape(getApplicationContext())) {
            waveBackground.setAnimation(R.raw.ar_emoji_intro_wave_land);
        } else {
            waveBackground.setAnimation(R.raw.ar_emoji_intro_wave);
        }

        cameraButton.setOnClickListener(v -> onCameraClick(v));
        galleryButton.setOnClickListener(v -> onGalleryClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));

        // When opened from the camera or for a single file, only the Next button remains, moved to
        // a different bottom margin.
        if (isFromCamera()) {
            cameraButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
            waveBackground.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) nextButton.getLayoutParams();
            params.bottomMargin = (int) getResources().getDimension(R.dimen.suggestion_next_button_bottom_from_camera);
            nextButton.setLayoutParams(params);
        }
    }

    /**
     * Runs from onPreDraw, so the navigator is laid out before the adapter is attached and the
     * scroll position is restored.
     */
    private void setUpNavigator() {
        String selectedFile = getIntent().getStringExtra(EXTRA_SELECTED_SUGGESTION_FILE);

        navigator = findViewById(R.id.suggestion_navigator);
        navigator.setSnapListener(this);

        // No selected file means the full list of suggestions; the list is copied into a new
        // ArrayList so the adapter does not hold the shared SUGGESTION_ITEMS list.
        if (selectedFile == null) {
            if (adapter == null) {
                adapter = new SuggestionNavigatorAdapter(getApplicationContext(), new ArrayList<>(SuggestionContent.SUGGESTION_ITEMS));
                adapter.setHasStableIds(true);
            }
            navigator.setAdapter(adapter);

            // Reapplies the adapter's stored selection, which matters when the adapter survives a
            // view rebuild after a configuration change.
            int position = adapter.getSelectedPosition();
            navigator.changeToScrolledPosition(position);
        } else {
            // A selected file gives a one-item list; overscroll is turned off because there is
            // nothing to scroll to.
            if (adapter == null) {
                adapter = new SuggestionNavigatorAdapter(getApplicationContext(),
                        new ArrayList<>(Collections.singletonList(selectedFile)));
                adapter.setHasStableIds(true);
            }
            navigator.setAdapter(adapter);
            // The adapter is created once and reused, so a rebuilt navigator receives the same
            // instance and its selection state.
            navigator.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        adapter.setNavigatorEventListener(this);
        adapter.notifyDataSetChanged();

        // The intro animation is hooked to the first added item only outside the camera entry; the
        // camera entry gets its own margins instead.
        if (isFromCamera()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) navigator.getLayoutParams();
            params.topMargin = (int) getResources().getDimension(R.dimen.suggestion_pager_top_margin_from_camera);
            params.bottomMargin = (int) getResources().getDimension(R.dimen.suggestion_pager_bottom_margin_from_camera);
            navigator.setLayoutParams(params);
        } else {
            adapter.setFirstItemAddedListener(() -> {
                startIntroAnimation();
            });
        }
    }

    /**
     * Inflates a fresh layout each time it runs (onCreate and onConfigurationChanged), so every
     * view field is reassigned and the pre-draw hook is added again.
     */
    private void setUpContent() {
        setContentView(R.layout.suggestion_activity);

        setUpToolbar();

        applyBackground();

        setUpButtons();

        suggestionLayout = findViewById(R.id.suggestion_layout);
        // The pre-draw hook defers navigator setup until the new layout has been measured;
        // onPreDraw removes it after one pass.
        suggestionLayout.getViewTreeObserver().addOnPreDrawListener(this);

        descriptionText = findViewById(R.id.suggestion_description_text);
    }

    /**
     * Either signal counts: the from-camera flag set to true, or any selected-file extra even when
     * the flag is absent.
     */
    private boolean isFromCamera() {
        return getIntent().getBooleanExtra(EXTRA_FROM_CAMERA, false) ||
                getIntent().getStringExtra(EXTRA_SELECTED_SUGGESTION_FILE) != null;
    }

    private void onCameraClick(View v) {
        SamsungAnalyticsLogUtil.sendSALog(LOG_ID_OPEN_CAMERA);
        launchMyEmojiCreator();
    }

    /**
     * The legal notice is shown until the user agrees once; after that the stored consent sends
     * the user straight to the picker.
     */
    private void onGalleryClick(View v) {
        SamsungAnalyticsLogUtil.sendSALog(LOG_ID_OPEN_GALLERY);
        if (CameraDialog.isEmojiMakerLegalInformationForGalleryPickerAgreed(getApplicationContext())) {
            launchGalleryPicker();
        } else {
            showGalleryLegalInfoPopup();
        }
    }

    /**
     * The adapter's selected name plus ".zip" gives the asset file copied by launchEmojiEditor,
     * and the asset info goes to the editor as its suggest extra.
     */
    private void onNextClick(View v) {
        SamsungAnalyticsLogUtil.sendSALog(LOG_ID_SUGGESTION_NEXT, adapter.getSelectedFileName());
        launchEmojiEditor(adapter.getSelectedFileName() + FILE_SUGGEST_ZIP_EXTENSION, adapter.getSelectedAssetInfo());
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * Stores consent before opening the picker, so later gallery clicks skip the dialog.
     */
    private void onLegalAgreed(DialogInterface dialog, int which) {
        SamsungAnalyticsLogUtil.sendSALog(LOG_ID_LEGAL_AGREE, LOG_VALUE_EMOJI_MAKER);
        CameraDialog.setEmojiMakerLegalInformationForGalleryPickerAgreed(getApplicationContext(), true);
        launchGalleryPicker();
    }

    /**
     * Cancelling the dialog stores a refusal and opens nothing, so the next gallery click asks
     * again.
     */
    private void onLegalDeclined(DialogInterface dialog) {
        SamsungAnalyticsLogUtil.sendSALog(LOG_ID_LEGAL_DISAGREE, LOG_VALUE_EMOJI_MAKER);
        CameraDialog.setEmojiMakerLegalInformationForGalleryPickerAgreed(getApplicationContext(), false);
    }

    private void onIntroScaleUpdate(ValueAnimator valueAnimator) {
        navigator.setScaleX((float) valueAnimator.getAnimatedValue());
        navigator.setScaleY((float) valueAnimator.getAnimatedValue());
    }

    /**
     * The picker's crop output is directed to the shared crop temp file, which onActivityResult
     * checks for under request 2100.
     */
    private void launchGalleryPicker() {
        Uri output = Util.getFileProviderUri(this,
                Util.getCropImageTempFilePath(getApplicationContext(), CROP_TEMP_FILE_NAME));
        startActivityForResult(Util.getLaunchGalleryPickerWithCropIntent(getApplicationContext(),
                output.toString(), false, true), REQUEST_REVIEW_AND_EDIT_PHOTO_FROM_GALLERY);
    }

    /**
     * Two routes: an image capture into the crop temp file, handled under request 2500, or the
     * maker camera activity in my-emoji mode, handled under request 1.
     */
    private void launchMyEmojiCreator() {
        Log.d(TAG, "launchMyEmojiCreator");
        // The capture app needs both read and write grants on the FileProvider URI to write the
        // photo into this app's temp file.
        if (Feature.SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA) {
            String outputFilename = Util.getCropImageTempFilePath(getApplicationContext(), CROP_TEMP_FILE_NAME);
            Uri outputUri = Util.getFileProviderUri(getApplicationContext(), outputFilename);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("from", "aremojimaker");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO_FROM_CAMERA_FOR_REVIEW_AND_EDIT);
        } else {
            // The incoming skip-sticker flag is forwarded so the maker camera follows the same
            // sticker choice this screen was given.
            Intent intent = new Intent();
            intent.setClassName(EMOJI_PACKAGE_NAME, EMOJI_MAKER_CAMERA_ACTIVITY_NAME);
            intent.putExtra(KEY_LAUNCH_MAKER_MODE, MAKER_MODE_MYEMOJI);
            intent.putExtra(KEY_SKIP_MYEMOJI_STICKER, getIntent().getBooleanExtra(KEY_SKIP_MYEMOJI_STICKER, false));
            startActivityForResult(intent, REQUEST_MY_EMOJI_MAKER);
        }
    }

    /**
     * Checks that the editor package exists and is enabled before copying the suggestion zip; each
     * failed check shows the matching dialog instead.
     */
    private void launchEmojiEditor(String fileName, String features) {
        Log.d(TAG, "makeSuggestionEmoji : fileName = " + fileName);

        if (Util.isPkgExist(getApplicationContext(), EDITOR_PACKAGE_NAME)) {
            if (!Util.isPkgEnabled(getApplicationContext(), EDITOR_PACKAGE_NAME)) {
                Log.w(TAG, "AR Emoji Editor : Disable package.");
                showCameraDialog(CameraDialogManager.DialogId.ENABLE_AR_EMOJI_EDITOR_DLG);
            } else {
                Intent intent = new Intent();
                intent.setClassName(EDITOR_PACKAGE_NAME, EDITOR_ACTIVITY_NAME);
                intent.setAction(ACTION_EDITOR_LAUNCH_MODEL);
                intent.putExtra(EDITOR_REQUEST_MODE_NAME, EDITOR_REQUEST_MODE_SUGGEST);
                intent.putExtra(EDITOR_REQUEST_SUGGEST_EXTRA_NAME, features);
                intent.putExtra(EDITOR_REQUEST_SUGGEST_EXTRA_BG_TEMPLATE_NAME, backgroundIndex);
                // The sticker-generation extra is added only when this screen itself was asked to
                // skip stickers; otherwise it is left out.
                if (getIntent().getBooleanExtra(KEY_SKIP_MYEMOJI_STICKER, false)) {
                    intent.putExtra(EDITOR_REQUEST_EXTRA_KEY_STICKER_GENERATION,
                            EDITOR_REQUEST_EXTRA_VALUE_SKIP_STICKER);
                }

                // Every launch writes to the same emoji/suggest.zip under the app files directory,
                // replacing the previous copy.
                File suggestZipDir = new File(getFilesDir(), EMOJI_DIR_NAME);
                File suggestZipFile = new File(suggestZipDir, SUGGEST_ZIP_NAME);

                // Both streams are closed by try-with-resources, even when the copy throws.
                try (InputStream remoteStream =
                             getAssets().open(STUDIO_SUGGEST_ASSETS + "/" + fileName);
                     OutputStream localStream = new FileOutputStream(suggestZipFile)) {

                    // Copies in 1024-byte chunks until read returns -1; write uses size, so a
                    // short last read adds no stale buffer bytes.
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    while ((size = remoteStream.read(buffer)) != -1) {
                        localStream.write(buffer, 0, size);
                    }

                    localStream.flush();
                } catch (IOException e) {
                    Log.e(TAG, "Fail to read suggest assets", e);
                }

                // The editor gets a content URI from this app's FileProvider authority rather than
                // a file path, and the read grant below gives it access.
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(),
                        FILE_PROVIDER_AUTHORITY, suggestZipFile);

                if (contentUri != null) {
                    Log.d(TAG, "URI for suggest zip file, uri: " + contentUri);
                    intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                    // setFlags replaces any flags already on the intent with just the read grant
                    // for the zip URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // A missing editor activity is caught and shown as a short toast instead of
                    // crashing this screen.
                    try {
                        startActivityForResult(intent, REQUEST_SUGGESTION_ZIP_FROM_AREMOJI_MAKER);
                    } catch (ActivityNotFoundException e) {
                        Log.e(TAG, "My Emoji Editor : Activity is not found");
                        Toast.makeText(getApplicationContext(), R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.e(TAG, "makeSuggestionEmoji: fileUri is null");
                }
            }
        } else {
            // If AR Emoji Editor is not installed.
            Log.w(TAG, "AR Emoji Editor : Not found package.");
            showCameraDialog(CameraDialogManager.DialogId.DOWNLOAD_AR_EMOJI_EDITOR_DLG);
        }
    }

    /**
     * Keeps an index that was already chosen; otherwise takes the caller's extra, or a random
     * index from RandomUtil when the extra is absent.
     */
    private void applyBackground() {
        View view = findViewById(R.id.suggestion_layout);
        // The random fallback is computed even when the extra is present, because Java evaluates
        // the argument before getIntExtra runs.
        if (backgroundIndex == -1) {
            backgroundIndex = getIntent().getIntExtra(EXTRA_SUGGESTION_DEFAULT_BG, RandomUtil.nextInt(gradientBackgrounds.size()));
        }
        // An index outside 0..7, including one passed in by the caller, makes get throw; an extra
        // of 3, for example, selects emoji_home_gradient_bg_4.
        view.setBackgroundResource(gradientBackgrounds.get(backgroundIndex));
    }

    /**
     * Runs from onStart, letting content draw behind the navigation bar without a contrast scrim.
     */
    private void applySystemUiFlags() {
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setNavigationBarContrastEnforced(false);
        // The camera entry clears the light-navigation-bar flag, leaving the rest of the
        // visibility bits unchanged through the AND with its complement.
        if (isFromCamera()) {
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    /**
     * Dialogs are tagged with their DialogId ordinal as text, so showing an ID again first
     * dismisses the existing dialog with that tag.
     */
    private void showCameraDialog(final CameraDialogManager.DialogId dialogId) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final DialogFragment prevDialog =
                (DialogFragment) getSupportFragmentManager().findFragmentByTag(Integer.toString(dialogId.ordinal()));
        if (prevDialog != null) {
            prevDialog.dismissAllowingStateLoss();
        }
        DialogFragment dialog = CameraDialog.newInstance(dialogId);
        // show fails with IllegalStateException when the fragment manager can no longer commit,
        // for example after state is saved; that case is only logged.
        try {
            dialog.show(transaction, Integer.toString(dialogId.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }
    }

    /**
     * Agreeing opens the picker; cancelling records refusal. No negative button is set, so cancel
     * is the only way to decline.
     */
    private void showGalleryLegalInfoPopup() {
        Log.v(TAG, "showGalleryLegalInfoPopup");
        // Add Dialog for Review and Edit photo from gallery
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(null)
                .setCancelable(true)
                .setMessage(R.string.maker_legal_information_for_creating_emoji_from_image)
                .setPositiveButton(R.string.legal_information_continue, (dialog, which) -> onLegalAgreed(dialog, which))
                .setOnCancelListener(dialog -> onLegalDeclined(dialog))
                .create()
                .show();
    }

    /**
     * Opens EmojiMakerActivity with the photo paths and the skip-sticker flag; its result comes
     * back under REQUEST_MY_EMOJI_MAKER like the maker camera route.
     */
    private void launchEmojiMaker(String capturedImagePath, String capturedReviewImagePath,
                                  boolean isFromGallery) {
        Intent intent = new Intent(getApplicationContext(), EmojiMakerActivity.class);
        intent.putExtra(EXTRA_CAMERA_FROM_GALLERY_PICKER, isFromGallery);
        intent.putExtra(EXTRA_CAMERA_EMOJI_SUCCESS, true);
        intent.putExtra(EXTRA_CAPTURED_IMAGE_PATH, capturedImagePath);
        intent.putExtra(EXTRA_CAPTURED_REVIEW_IMAGE_PATH, capturedReviewImagePath);
        intent.putExtra(KEY_SKIP_MYEMOJI_STICKER, getIntent().getBooleanExtra(KEY_SKIP_MYEMOJI_STICKER, false));

        // The custom transition must follow startActivityForResult to apply to this launch.
        startActivityForResult(intent, REQUEST_MY_EMOJI_MAKER);
        overridePendingTransition(R.anim.alpha_in_scale, R.anim.alpha_out);
    }

    /**
     * Only with an action bar present are the Up arrow and the back-style navigation click wired;
     * the title is hidden.
     */
    private void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
        }
    }

    /**
     * Runs once the adapter reports its first item, outside the camera entry, and starts several
     * animations in parallel rather than in sequence.
     */
    private void startIntroAnimation() {
        Log.v(TAG, "startIntroAnimation");

        // The wave fades in over 200 ms while its Lottie animation starts playing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(waveBackground, View.ALPHA, 0f, 1f);
        animator.setDuration(200);
        animator.start();
        waveBackground.playAnimation();

        // The button row starts invisible at alpha 0 and is made visible before the inflated
        // animator runs on it.
        View buttonLayout = findViewById(R.id.suggestion_button_layout);
        buttonLayout.setAlpha(0);
        buttonLayout.setVisibility(View.VISIBLE);

        Animator buttonAnimator = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.suggestion_bottom_button);
        buttonAnimator.setTarget(buttonLayout);
        buttonAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is set again when the animation ends, so the row stays visible once
                // it finishes.
                buttonLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        buttonAnimator.start();

        Animator nextButtonAnimator = AnimatorInflater.loadAnimator(getApplicationContext(), R.animator.suggestion_next_button);
        nextButtonAnimator.setTarget(nextButton);
        nextButtonAnimator.start();

        // Navigator slide and scale share one 300 ms set with a cubic path curve: it moves from 90
        // px lower to 0 and grows from 0.95 to 1.0.
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.setInterpolator(new PathInterpolator(0.445f, 0.05f, 0.55f, 0.95f));

        // The scale animator has no target; onIntroScaleUpdate applies each value to both X and Y,
        // so the navigator grows evenly.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(navigator, View.TRANSLATION_Y, 90f, 0f);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.95f, 1.0f);
        scaleAnimator.addUpdateListener(valueAnimator -> onIntroScaleUpdate(valueAnimator));

        set.playTogether(translateAnimator, scaleAnimator);
        set.start();
    }

    /**
     * Any multi-window mode finishes the screen; the reason toast is shown only when the screen
     * was resumed.
     */
    private void handleMultiWindowMode() {
        if (isInMultiWindowMode()) {
            // The message is chosen in order: split screen, then pop-up, then a generic message
            // naming the app.
            if (isResumed) {
                if (ScreenUtil.isMultiWindowSplitScreen()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.not_support_splitscreen),
                            Toast.LENGTH_LONG).show();
                } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.not_support_popupscreen),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.not_support_multiwindow,
                                    getResources().getString(R.string.home_app_name)),
                            Toast.LENGTH_LONG).show();
                }
            }
            finish();
        }
    }


    /**
     * Both maker requests share one outcome: success is passed to the caller and the screen
     * closes, while the two quit codes restart the gallery or camera flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        switch (requestCode) {
            case REQUEST_SUGGESTION_ZIP_FROM_AREMOJI_MAKER:
            case REQUEST_MY_EMOJI_MAKER:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == RESULT_AREMOJI_MAKER_QUIT_WITH_FROM_GALLERY) {
                    launchGalleryPicker();
                } else if (resultCode == RESULT_AREMOJI_MAKER_QUIT_WITH_FROM_CAMERA) {
                    launchMyEmojiCreator();
                }
                break;
            // Both photo routes write to the crop temp file, so a RESULT_OK with no file there
            // does nothing.
            case REQUEST_REVIEW_AND_EDIT_PHOTO_FROM_GALLERY:
            case REQUEST_TAKE_PHOTO_FROM_CAMERA_FOR_REVIEW_AND_EDIT:
                if (resultCode == RESULT_OK) {
                    String srcFilePath = Util.getCropImageTempFilePath(getApplicationContext(), CROP_TEMP_FILE_NAME);
                    if (new File(srcFilePath).exists()) {
                        // The same path is passed as both captured and review image; isFromGallery
                        // is true only for request 2100.
                        launchEmojiMaker(srcFilePath, srcFilePath, (requestCode == REQUEST_REVIEW_AND_EDIT_PHOTO_FROM_GALLERY));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reapplies orientation and status bar, then rebuilds all views; backgroundIndex and adapter
     * are kept, so background and selection stay the same.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);
        setUpContent();
        // The description is refreshed because setUpContent inflated a new TextView; zero saved
        // emojis selects the no-emoji text.
        int numEmoji = SharedPreferencesHelper.loadPreferences(getApplicationContext(), PREF_MY_EMOJI_COUNT, 0);
        if (numEmoji == 0) {
            descriptionText.setText(R.string.suggestion_description_no_emoji);
        } else {
            descriptionText.setText(R.string.suggestion_description);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
        setUpContent();
        // Runs after setUpContent, so the views exist before the maker directory is set up.
        Util.setupEmojiMakerDir(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.v(TAG, "onMultiWindowModeChanged");
        handleMultiWindowMode();
    }

    /**
     * Undoes every registration made in onResume, in the same pairing, so the receiver and dialog
     * listener are never left registered while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        isResumed = false;
        EmojiLocalBroadcastManager.unregister(getApplicationContext(), updateReceiver);
        CameraDialog.unregisterCameraDialogListener(this, dialogIds);
    }

    /**
     * Returning false cancels this one frame so it is drawn again with the navigator attached; the
     * listener is removed so setup runs once per inflated layout.
     */
    @Override
    public boolean onPreDraw() {
        setUpNavigator();
        suggestionLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }

    /**
     * isResumed must be set before handleMultiWindowMode, or the multi-window toast would be
     * skipped when the screen finishes on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        isResumed = true;
        handleMultiWindowMode();
        /* Update the description for the current emoji count */
        int numEmoji = SharedPreferencesHelper.loadPreferences(getApplicationContext(), PREF_MY_EMOJI_COUNT, 0);
        // Refreshed on each resume so the text follows emojis made in the activities this screen
        // launched.
        if (numEmoji == 0) {
            descriptionText.setText(R.string.suggestion_description_no_emoji);
        } else {
            descriptionText.setText(R.string.suggestion_description);
        }

        // Registration is repeated on every resume because onPause removes it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_CHECK_COMPLETED);
        EmojiLocalBroadcastManager.register(getApplicationContext(), updateReceiver, filter);
        CameraDialog.registerCameraDialogListener(this, dialogIds);

        // Checks the stored forced-update state directly, so the dialog appears even when the
        // broadcast came while the screen was paused.
        if (Util.isForcedUpdateRequired(getApplicationContext())) {
            showCameraDialog(CameraDialogManager.DialogId.FORCED_UPDATE_DLG);
        }
    }

    /**
     * System UI flags and orientation are applied on every start, covering returns from the
     * launched activities.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.v(TAG, "onStart");
        applySystemUiFlags();
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }

    /**
     * Static entry used by updateReceiver to reach the private showCameraDialog on the given
     * activity.
     */
    static void showDialogFromReceiver(SuggestionActivity activity, final CameraDialogManager.DialogId dialogId) {
        activity.showCameraDialog(dialogId);
    }
}
