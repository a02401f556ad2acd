/*
 * Shows a paged tutorial for one feature, chosen by a numeric string extra, and then launches that
 * feature for the selected avatar when the launch-app text is tapped. onCreate fills six fixed
 * page lists, binds the one that matches the extra to the pager adapter and sizes the number
 * indicator from it. Each launcher first checks for a selected avatar and otherwise offers a
 * create dialog. The editor and sticker launchers store the target package in a field that the
 * later dialog buttons read. Results from launched screens decide whether this screen closes with
 * RESULT_OK.
 */
package com.samsung.android.aremoji.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.adapter.StudioTutorialViewPagerAdapter;
import com.samsung.android.aremoji.home.interfaces.LaunchInterface;
import com.samsung.android.aremoji.home.item.TutorialContentData;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.aremoji.home.videomaker.VideoMakerActivity;
import com.samsung.android.aremoji.home.widget.StudioTutorialViewPager;
import com.samsung.android.aremoji.home.widget.ViewPagerNumberIndicator;

import java.util.ArrayList;

/**
 * Acts as the pager's page listener, as the adapter's launch-button listener and as the
 * LaunchInterface implementation, so each feature launch goes through one of the onLaunch methods
 * below.
 */
public class StudioTutorialActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,
        LaunchInterface, StudioTutorialViewPagerAdapter.TutorialLaunchAppEventListener {

    private static final String TAG = "StudioTutorialActivity";

    /**
     * One page list per tutorial kind, all filled by initTutorialContents; only the list chosen in
     * onCreate is handed to the adapter, and its size becomes the indicator count.
     */
    private final ArrayList<TutorialContentData> profileTutorials = new ArrayList<>();
    private final ArrayList<TutorialContentData> videoMakerTutorials = new ArrayList<>();
    private final ArrayList<TutorialContentData> multiAvatarTutorials = new ArrayList<>();
    private final ArrayList<TutorialContentData> faceTrackingTutorials = new ArrayList<>();
    private final ArrayList<TutorialContentData> editorTutorials = new ArrayList<>();
    private final ArrayList<TutorialContentData> clothesDesignerTutorials = new ArrayList<>();

    private StudioTutorialViewPagerAdapter adapter;
    /**
     * Package of the last app launched through the editor, dress maker or sticker path; the
     * download and settings dialog listeners read it when clicked, so it must be set before those
     * dialogs are shown.
     */
    private String targetPackage;
    private ViewPagerNumberIndicator indicator;
    /**
     * Set once in onCreate from the intent and read again by onLaunchAppTextButtonClicked, so the
     * launch button always matches the tutorial being shown.
     */
    private int tutorialNumber = 0;
    /**
     * Avatar package name taken from the intent; when it is null, every launcher shows the
     * create-avatar dialog instead of starting an activity.
     */
    private String selectedMyEmoji = null;

    /**
     * Listeners are built once as method references so the same instances can be passed to every
     * alert dialog.
     */
    private final DialogInterface.OnClickListener createClickListener = this::onCreateClicked;
    private final DialogInterface.OnClickListener downloadClickListener =
            this::openGalaxyAppsDownload;
    private final DialogInterface.OnClickListener settingsClickListener =
            this::openAppSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studio_tutorial);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar has to become the support action bar before getSupportActionBar can return
        // it.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The navigation listener is set only when an action bar exists, because the up arrow
            // is enabled only in that case.
            toolbar.setNavigationOnClickListener(this::onNavigationClicked);
        }

        getWindow().setNavigationBarColor(
                getResources().getColor(R.color.default_bg_color, null));

        // The lists must be filled before the adapter is created, because the adapter receives
        // profileTutorials right away.
        initTutorialContents();

        View tutorialView = findViewById(R.id.layout_home_tutorial);
        StudioTutorialViewPager viewPager = tutorialView.findViewById(R.id.viewpager_tutorial);
        // The adapter starts with the profile pages; the switch below replaces them when the
        // intent selects another tutorial.
        adapter = new StudioTutorialViewPagerAdapter(getApplicationContext(), profileTutorials);
        adapter.setTutorialLauncherAppEventListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // fix RTL
        if (ScreenUtil.isLayoutDirectionRtl(getApplicationContext())) {
            // Rotating the pager 180 degrees around Y mirrors it horizontally, so the page order
            // runs right to left in RTL layouts.
            viewPager.setRotationY(180f);
        }

        indicator = tutorialView.findViewById(R.id.viewpager_tutorial_number_indicator);

        // A missing tutorial extra is treated as "0", which parses to tutorial number 0.
        final String defaultNumber = "0";
        int count = 0;
        String title = null;

        // Tutorial number from App that used in this case.
        if (getIntent() != null) {
            // set my_emoji package name
            selectedMyEmoji = getIntent().getStringExtra(Constants.INTENT_KEY_SELECTED_MY_EMOJI);

            // The tutorial number arrives as a string, not an int extra, so it is parsed here; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException.
            String number = getIntent().getStringExtra(Constants.INTENT_KEY_TUTORIAL_CONTENTS);
            if (number == null) {
                number = defaultNumber;
            }

            tutorialNumber = Integer.parseInt(number);

            Log.d(TAG, "mTutorialNumber : " + tutorialNumber);

            // Each case binds one page list, its page count and its title. An unknown number falls
            // back to the profile tutorial, so the pager is never left empty. For example, the
            // video maker case gives a count of 2, because initTutorialContents adds two video
            // pages.
            switch (tutorialNumber) {
                case Constants.TUTORIAL_CONTENT_EMOJI_STUDIO_PROFILE_MAKER:
                    adapter.setContentResources(profileTutorials);
                    count = profileTutorials.size();
                    title = getString(R.string.home_tutorial_studio_profile_maker_title);
                    break;
                case Constants.TUTORIAL_CONTENT_EMOJI_STUDIO_VIDEO_MAKER:
                    adapter.setContentResources(videoMakerTutorials);
                    count = videoMakerTutorials.size();
                    title = getString(R.string.home_tutorial_studio_video_maker_title);
                    break;
                case Constants.TUTORIAL_CONTENT_EMOJI_EDITOR_LATEST_LOOKS:
                    adapter.setContentResources(editorTutorials);
                    count = editorTutorials.size();
                    title = getString(R.string.home_tutorial_editor_latest_looks_title);
                    break;
                case Constants.TUTORIAL_CONTENT_EMOJI_EDITOR_DRESS_MAKER:
                    adapter.setContentResources(clothesDesignerTutorials);
                    count = clothesDesignerTutorials.size();
                    title = getString(R.string.home_tutorial_clothes_designer_title);
                    break;
                case Constants.TUTORIAL_CONTENT_EMOJI_STICKER_MULTI_AVATAR:
                    adapter.setContentResources(multiAvatarTutorials);
                    count = multiAvatarTutorials.size();
                    title = getString(R.string.home_tutorial_sticker_multi_avatar_title);
                    break;
                case Constants.TUTORIAL_CONTENT_EMOJI_STICKER_FACE_TRACKING:
                    adapter.setContentResources(faceTrackingTutorials);
                    count = faceTrackingTutorials.size();
                    title = getString(R.string.home_tutorial_sticker_face_tracking_title);
                    break;
                default:
                    adapter.setContentResources(profileTutorials);
                    count = profileTutorials.size();
                    title = getString(R.string.home_tutorial_studio_profile_maker_title);
                    break;
            }

            // The adapter is notified because its content list may have just been replaced by
            // setContentResources.
            adapter.notifyDataSetChanged();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }

            // The indicator is attached and sized only inside this branch, so without an intent no
            // number panel is created.
            indicator.setViewPager(viewPager);
            indicator.createNumberPanel(count);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Orientation and status bar visibility are applied on every start, so the screen is set
        // up again after returning from a launched app.
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this,
                getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.v(TAG, "onResume");

        // This screen does not stay open in multi-window mode: it finishes both on resume and when
        // the mode changes while it is already running.
        if (isInMultiWindowMode()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.v(TAG, "onPause");
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        Log.v(TAG, "onMultiWindowModeChanged");

        if (isInMultiWindowMode) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);

        // On devices without tablet UX only the orientation and status bar are refreshed; the
        // pages and indicator margin keep their earlier layout.
        if (!ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            return;
        }

        // update elements
        adapter.notifyDataSetChanged();

        // update bottom margin of indicator
        updateIndicatorMargin();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pager positions start at 0 and the indicator counts from 1, so position 0 shows 1 and
        // position 1 shows 2.
        indicator.changeNumber(position + 1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onLaunchAREmojiCamera(String cameraMode, String selectedMyEmoji) {
        // Only the masked-filter mode needs an avatar; other modes may start the camera with
        // selectedMyEmoji null.
        if (Constants.INTENT_EXTRA_MODE_MASK_WITH_FILTER_PANEL.equals(cameraMode) && selectedMyEmoji == null) {
            Log.d(TAG, "onLaunchAREmojiCamera : no emoji case");
            showCreateEmojiDialog();
            return;
        }

        Log.d(TAG, "onLaunchAREmojiCamera : mode = " + cameraMode + ", myemoji = " + selectedMyEmoji);

        Intent cameraIntent = new Intent();
        // The camera is addressed by explicit package and class name, and startActivity is not
        // wrapped in a try here, unlike the other launchers.
        cameraIntent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI, Constants.ACTIVITY_CLASS_NAME_AR_EMOJI);

        if (cameraMode != null) {
            // The mode string is parsed to an int, so the camera receives the mode as an integer
            // extra.
            cameraIntent.putExtra(Constants.SETTING_AR_EMOJI_MODE, Integer.parseInt(cameraMode));
        }

        if (selectedMyEmoji != null) {
            // The current-avatar extra is added only when the package is found in
            // MyEmojiContent.ITEMS; its value has the form "<package>:<sticker name>", for example
            // "pkgA:nameA" for an item whose package is pkgA.
            int selectedIndex = findMyEmojiIndex(selectedMyEmoji);
            if (selectedIndex != -1) {
                cameraIntent.putExtra(Constants.CURRENT_MY_EMOJI, selectedMyEmoji + ":" +
                MyEmojiContent.ITEMS.get(selectedIndex).getStickerName());
            }
        }

        // Set Camera filter id
        cameraIntent.putExtra(Constants.SETTING_FILTER_ID, 1);
        // The filter id extra is always 1 in this flow, whatever the mode.
        startActivity(cameraIntent);
    }

    @Override
    public void onLaunchTutorialActivity(String tutorialContents) {
    }

    @Override
    public void onLaunchVideoMaker(String packageName, int linkType) {
        // A null package means no avatar was selected, so the user is offered the create dialog
        // instead of the video maker.
        if (packageName == null) {
            Log.d(TAG, "onLaunchVideoMaker : no emoji case");
            showCreateEmojiDialog();
            return;
        }

        Log.d(TAG, "onLaunchVideoMaker : packageName = " + packageName + ", contentId = " + linkType);

        // The video maker is an activity in this app, so the intent names its class directly and
        // passes on the avatar package and the link type.
        Intent videoMakerIntent = new Intent(getApplicationContext(), VideoMakerActivity.class);
        videoMakerIntent.putExtra(Constants.INTENT_KEY_SELECTED_MY_EMOJI, packageName);
        videoMakerIntent.putExtra(Constants.INTENT_KEY_VIDEO_MAKER_LINK_TYPE, linkType);

        try {
            // REQUEST_CODE_VIDEO_MAKER has no case in onActivityResult, so this screen stays open
            // after the video maker returns.
            startActivityForResult(videoMakerIntent, Constants.REQUEST_CODE_VIDEO_MAKER);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "VideoMaker Activity not found");
        }
    }

    @Override
    public void onLaunchMyProfile(String packageName) {
        if (packageName == null) {
            Log.d(TAG, "onLaunchMyProfile : no emoji case");
            showCreateEmojiDialog();
            return;
        }

        Log.d(TAG, "onLaunchMyProfile : packageName = " + packageName);

        Intent profileIntent = new Intent();
        profileIntent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI,
                Constants.ACTIVITY_CLASS_NAME_PROFILE);
        // The "from" extra marks the launch as internal to the profile screen, together with the
        // chosen avatar package.
        profileIntent.putExtra(Constants.INTENT_EXTRA_NAME_FROM, Constants.INTENT_EXTRA_VALUE_INTERNAL);
        profileIntent.putExtra(Constants.INTENT_KEY_SELECTED_MY_EMOJI, packageName);

        try {
            startActivity(profileIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "onLaunchMyProfile - Activity cannot find");
        }
    }

    @Override
    public void onLaunchAppTextButtonClicked() {
        // Dispatches on the tutorial number read in onCreate and always passes selectedMyEmoji, so
        // a missing avatar ends in the create dialog; numbers outside the six known cases launch
        // nothing.
        switch (tutorialNumber) {
            case Constants.TUTORIAL_CONTENT_EMOJI_STUDIO_PROFILE_MAKER:
                onLaunchMyProfile(selectedMyEmoji);
                break;
            case Constants.TUTORIAL_CONTENT_EMOJI_STUDIO_VIDEO_MAKER:
                onLaunchVideoMaker(selectedMyEmoji, Constants.DANCE_CUSTOM);
                break;
            case Constants.TUTORIAL_CONTENT_EMOJI_EDITOR_LATEST_LOOKS:
                // hard-coding
                onLaunchMyEmojiEditor(selectedMyEmoji, Constants.EDITOR_MODE_EDIT, HomeContent.EDITOR_CATEGORY_PIERCINGS, null);
                break;
            case Constants.TUTORIAL_CONTENT_EMOJI_EDITOR_DRESS_MAKER:
                // hard-coding
                onLaunchDressMaker(selectedMyEmoji, null, null, null);
                break;
            case Constants.TUTORIAL_CONTENT_EMOJI_STICKER_MULTI_AVATAR:
                // The string passed as the second argument becomes the custom-sticker scene extra;
                // the face tracking case below passes a different scene name.
                onLaunchMyEmojiSticker(selectedMyEmoji, "creator_avatar");
                break;
            case Constants.TUTORIAL_CONTENT_EMOJI_STICKER_FACE_TRACKING:
                onLaunchMyEmojiSticker(selectedMyEmoji, "creator_cfe");
                break;
            default:
                break;
        }
    }

    @Override
    public void onLaunchMyEmojiEditor(String packageName, String requestMode, String category, final String stickerPath) {
        if (packageName == null) {
            Log.d(TAG, "onLaunchMyEmojiEditor : no emoji case");
            showCreateEmojiDialog();
            return;
        }

        Log.d(TAG, "onLaunchMyEmojiEditor : packageName = " + packageName
                + ", requestMode = " + requestMode + ", category = " + category);

        // The package is stored before any dialog can be shown, because the download and settings
        // buttons read targetPackage when they are clicked.
        targetPackage = Constants.PACKAGE_NAME_AR_EMOJI_EDITOR;

        // There are three outcomes. If the editor is installed and its activity resolves, it
        // starts for a result. If it is installed but not found, a disabled package gets a dialog
        // leading to app settings and an enabled one gets a toast. If it is not installed, a
        // dialog offers the download.
        if (Util.isPkgExist(getApplicationContext(), targetPackage)) {
            Intent intent = new Intent();
            intent.setClassName(targetPackage,
                    Constants.ACTIVITY_CLASS_NAME_AR_EMOJI_EDITOR);

            intent.setAction(Constants.ACTION_EDITOR_LAUNCH_MODEL);
            intent.putExtra(Constants.EDITOR_REQUEST_MODE, requestMode);
            // The category extra is optional; a null category leaves the editor to choose its own
            // start point.
            if (category != null) {
                intent.putExtra(Constants.EDITOR_REQUEST_CATEGORY, category);
            }
            // The editor receives the avatar as a model file path resolved from the package, not
            // as the package name.
            intent.putExtra(Constants.MODEL_FILE_URL, StickerUtil.getMyEmojiGltfFilePath(packageName));

            try {
                startActivityForResult(intent, Constants.REQUEST_CODE_HOME_MYEMOJI_EDITOR);
            } catch (ActivityNotFoundException e) {
                // An ActivityNotFoundException for an installed package is split into two cases:
                // the package is disabled (the user is sent to its settings page) or the activity
                // is missing (only a toast is shown).
                if (!Util.isPkgEnabled(getApplicationContext(), targetPackage)) {
                    Log.w(TAG, "My Emoji Editor : disable package.");
                    String app_name = getResources().getString(R.string.myemoji_editor_app_name);
                    HomeUtil.createAlertDialog(this,
                            getResources().getString(R.string.disabled_app_popup_title, app_name),
                            getResources().getString(R.string.disabled_app_popup_message, app_name),
                            settingsClickListener, null, R.string.settings_btn, android.R.string.cancel).show();
                } else {
                    Log.e(TAG, "My Emoji Editor : Activity is not found");
                    Toast.makeText(getApplicationContext(),
                            R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.w(TAG, "My Emoji Editor : Not found package.");
            String app_name = getResources().getString(R.string.myemoji_editor_app_name);
            HomeUtil.createAlertDialog(this,
                    getResources().getString(R.string.uninstalled_app_popup_title, app_name),
                    getResources().getString(R.string.uninstalled_app_popup_message, app_name),
                    downloadClickListener, null,
                    R.string.downloading_dialog_download, android.R.string.cancel).show();
        }
    }

    @Override
    public void onLaunchDressMaker(String packageName, String categoryName, String contentsName, String stickerPath) {
        if (packageName == null) {
            Log.d(TAG, "onLaunchDressMaker : no emoji case");
            showCreateEmojiDialog();
            return;
        }

        Log.d(TAG, "onLaunchDressMaker : packageName = " + packageName);

        // The dress maker lives in the same package as the editor, so the same name is stored for
        // the dialog buttons and the same dialog texts are used.
        targetPackage = Constants.PACKAGE_NAME_AR_EMOJI_EDITOR;

        if (Util.isPkgExist(getApplicationContext(), targetPackage)) {
            Intent intent = new Intent();
            intent.setClassName(targetPackage,
                    Constants.ACTIVITY_CLASS_NAME_DRESS_MAKER);
            intent.setAction(Constants.ACTION_DRESS_MAKER_LAUNCH_MODEL);
            intent.putExtra(Constants.MODEL_FILE_URL, StickerUtil.getMyEmojiGltfFilePath(packageName));
            // The dress maker receives the avatar's body type next to the model path, both
            // resolved from the avatar package.
            String myEmojiBodyType = StickerUtil.getMyEmojiBodyType(packageName);
            intent.putExtra(Constants.INTENT_KEY_BODY_TYPE, myEmojiBodyType);

            try {
                // Whatever the dress maker returns, onActivityResult closes this screen with
                // RESULT_OK.
                startActivityForResult(intent, Constants.REQUEST_CODE_HOME_DRESS_MAKER);
            } catch (ActivityNotFoundException e) {
                if (!Util.isPkgEnabled(getApplicationContext(), targetPackage)) {
                    Log.w(TAG, "My Emoji Editor : disable package.");
                    String app_name = getResources().getString(R.string.myemoji_editor_app_name);
                    HomeUtil.createAlertDialog(this,
                            getResources().getString(R.string.disabled_app_popup_title, app_name),
                            getResources().getString(R.string.disabled_app_popup_message, app_name),
                            settingsClickListener, null, R.string.settings_btn, android.R.string.cancel).show();
                } else {
                    Log.e(TAG, "My Emoji Editor : Activity is not found");
                    Toast.makeText(getApplicationContext(),
                            R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.w(TAG, "My Emoji Editor : Not found package.");
            String app_name = getResources().getString(R.string.myemoji_editor_app_name);
            HomeUtil.createAlertDialog(this,
                    getResources().getString(R.string.uninstalled_app_popup_title, app_name),
                    getResources().getString(R.string.uninstalled_app_popup_message, app_name),
                    downloadClickListener, null, R.string.downloading_dialog_download, android.R.string.cancel).show();
        }
    }

    @Override
    public void onLaunchMyEmojiSticker(String packageName, String scene) {
        if (packageName == null) {
            Log.d(TAG, "onLaunchMyEmojiSticker : no emoji case");
            showCreateEmojiDialog();
            return;
        }

        Log.d(TAG, "onLaunchMyEmojiSticker : packageName = " + packageName + ", customStickerId = " + scene);

        targetPackage = Constants.PACKAGE_NAME_MY_EMOJI_STICKER;

        if (Util.isPkgExist(getApplicationContext(), targetPackage)) {
            Intent intent = new Intent();
            // The sticker app is addressed through a ComponentName rather than setClassName; its
            // extras carry the avatar package, an update flag that is always false and an optional
            // scene.
            intent.setComponent(new ComponentName(targetPackage,
                    Constants.ACTIVITY_CLASS_NAME_MY_EMOJI_STICKER));
            intent.putExtra(Constants.AES_KEY_AVATAR_ID, packageName);
            intent.putExtra(Constants.AES_KEY_UPDATE_STICKER, false);

            if (scene != null) {
                intent.putExtra(Constants.AES_KEY_CUSTOM_STICKER, scene);
            }

            try {
                // This reuses the editor request code, so onActivityResult handles a sticker
                // result exactly like an editor result: RESULT_OK finishes this screen.
                startActivityForResult(intent, Constants.REQUEST_CODE_HOME_MYEMOJI_EDITOR);
            } catch (ActivityNotFoundException e) {
                if (!Util.isPkgEnabled(getApplicationContext(), targetPackage)) {
                    Log.w(TAG, "My Emoji Sticker : disable package.");
                    // The dialogs in this method name the sticker app, while the editor and dress
                    // maker paths name the editor app.
                    String app_name = getResources().getString(R.string.sticker_editor_app_name);
                    HomeUtil.createAlertDialog(this,
                            getResources().getString(R.string.disabled_app_popup_title, app_name),
                            getResources().getString(R.string.disabled_app_popup_message, app_name),
                            settingsClickListener, null, R.string.settings_btn, android.R.string.cancel).show();
                } else {
                    Log.e(TAG, "My Emoji Sticker : Activity is not found");
                    Toast.makeText(getApplicationContext(),
                            R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Log.w(TAG, "My Emoji Sticker : Not found package.");
            String app_name = getResources().getString(R.string.sticker_editor_app_name);
            HomeUtil.createAlertDialog(this,
                    getResources().getString(R.string.uninstalled_app_popup_title, app_name),
                    getResources().getString(R.string.uninstalled_app_popup_message, app_name),
                    downloadClickListener, null, R.string.downloading_dialog_download, android.R.string.cancel).show();
        }
    }

    @Override
    public void onLaunchSuggestionActivity(boolean isLauncher, String suggestionFile) {
        Log.d(TAG, "onLaunchSuggestionActivity : isFromOtherApp = " + isLauncher);

        // When the helper returns false, for example because of the avatar count, nothing is
        // launched.
        if (!HomeUtil.checkMyEmojiCountToCreateMoreAndShowMessage(this, isLauncher)) {
            return;
        }

        Intent suggestionActivityIntent = new Intent();
        suggestionActivityIntent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI,
                Constants.ACTIVITY_CLASS_NAME_SUGGESTION);
        suggestionActivityIntent.putExtra(Constants.INTENT_EXTRA_KEY_SELECTED_SUGGESTION_FILE, suggestionFile);
        // The request code links this launch to the first case in onActivityResult, where
        // RESULT_OK is passed up and this screen finishes.
        startActivityForResult(suggestionActivityIntent, Constants.REQUEST_CODE_TUTORIAL_MYEMOJI_MAKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult : requestCode = "
                + requestCode + ", resultCode = " + resultCode);

        // Avatar creation, editor and sticker results close this screen only on RESULT_OK and pass
        // that code on. A dress maker result always closes it with RESULT_OK, and any other
        // request code, including the video maker's, leaves it open.
        switch (requestCode) {
            case Constants.REQUEST_CODE_TUTORIAL_MYEMOJI_MAKER:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
            case Constants.REQUEST_CODE_HOME_MYEMOJI_EDITOR:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(resultCode);
                    finish();
                }
                break;
            case Constants.REQUEST_CODE_HOME_DRESS_MAKER:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shown by every launcher that needs an avatar when none is selected; its positive button goes
     * through onCreateClicked to the avatar creation flow.
     */
    private void showCreateEmojiDialog() {
        HomeUtil.createAlertDialog(this,
                getResources().getString(R.string.home_create_popup_title),
                getResources().getString(R.string.home_create_popup_message_for_tutorial),
                createClickListener, null,
                R.string.home_create_popup_create_button_text, android.R.string.cancel).show();
    }

    /**
     * A linear scan that returns the index of the first item whose package name equals the
     * argument, or -1 when none matches or the list is empty; the argument must be non-null
     * because equals is called on it.
     */
    private int findMyEmojiIndex(String selectedMyEmoji) {
        for (int index = 0; index < MyEmojiContent.ITEMS.size(); index++) {
            if (selectedMyEmoji.equals(MyEmojiContent.ITEMS.get(index).getPackageName())) {
                return index;
            }
        }

        return -1;
    }

    private void initTutorialContents() {
        // Zero marks a missing optional string resource in TutorialContentData, both for the
        // replacement-text slot and for the launch-button text.
        final int NO_MESSAGE = 0;

        /* Profile maker */
        profileTutorials.clear();
        profileTutorials.add(new TutorialContentData(R.drawable.tips_aremojiprofile_01_01,
                                   R.string.home_tutorial_studio_profile_maker_sub_title,
                                   R.string.home_tutorial_studio_profile_maker_sub_description,
                                   null, NO_MESSAGE,
                                   R.string.home_tutorial_launch_app_text));

        /* Video maker */
        videoMakerTutorials.clear();
        videoMakerTutorials.add(new TutorialContentData(R.drawable.tips_aremojistudio_01_01,
                R.string.home_tutorial_studio_video_maker_sub_title1,
                R.string.home_tutorial_studio_video_maker_sub_description1, null, NO_MESSAGE, NO_MESSAGE));
        videoMakerTutorials.add(new TutorialContentData(R.drawable.tips_aremojistudio_01_02,
                R.string.home_tutorial_studio_video_maker_sub_title2,
                R.string.home_tutorial_studio_video_maker_sub_description2,
                null,  NO_MESSAGE, R.string.home_tutorial_launch_app_text));

        /* Multi avatar sticker */
        multiAvatarTutorials.clear();
        multiAvatarTutorials.add(new TutorialContentData(R.drawable.tips_aremojisticker_01_01,
                R.string.home_tutorial_sticker_multi_avatar_sub_title1,
                R.string.home_tutorial_sticker_multi_avatar_sub_description1,
                "<img src='ic_tips_multiavatar'/>",  NO_MESSAGE, NO_MESSAGE));
        multiAvatarTutorials.add(new TutorialContentData(R.drawable.tips_aremojisticker_01_02,
                R.string.home_tutorial_sticker_multi_avatar_sub_title2,
                R.string.home_tutorial_sticker_multi_avatar_sub_description2,
                null,  NO_MESSAGE, R.string.home_tutorial_launch_app_text));

        /* Face tracking sticker */
        faceTrackingTutorials.clear();
        faceTrackingTutorials.add(new TutorialContentData(R.drawable.tips_aremojisticker_02_02,
                R.string.home_tutorial_sticker_face_tracking_sub_title,
                R.string.home_tutorial_sticker_face_tracking_sub_description,
                null, R.string.home_tutorial_sticker_face_tracking_sub_description_replace_string,
                R.string.home_tutorial_launch_app_text));

        /* Editor */
        editorTutorials.clear();
        editorTutorials.add(new TutorialContentData(R.drawable.tips_aremojieditor_01_01,
                R.string.home_tutorial_editor_latest_looks_sub_title1,
                R.string.home_tutorial_editor_latest_looks_sub_description1,
                null, NO_MESSAGE, NO_MESSAGE));
        editorTutorials.add(new TutorialContentData(R.drawable.tips_aremojieditor_01_02,
                R.string.home_tutorial_editor_latest_looks_sub_title2,
                R.string.home_tutorial_editor_latest_looks_sub_description2,
                null,  NO_MESSAGE, R.string.home_tutorial_launch_app_text));

        /* Clothes designer */
        clothesDesignerTutorials.clear();
        clothesDesignerTutorials.add(new TutorialContentData(R.drawable.tips_clothesdesigner_01_01,
                R.string.home_tutorial_clothes_designer_sub_title,
                R.string.home_tutorial_clothes_designer_sub_description,
                null,  NO_MESSAGE, NO_MESSAGE));

        // Both clothes designer pages use the same title and description and differ only in their
        // image and launch text.
        clothesDesignerTutorials.add(new TutorialContentData(R.drawable.tips_clothesdesigner_01_02,
                R.string.home_tutorial_clothes_designer_sub_title,
                R.string.home_tutorial_clothes_designer_sub_description,
                null,  NO_MESSAGE, R.string.home_tutorial_launch_app_text));
    }

    /**
     * Toolbar navigation click: logs the event and goes back.
     */
    private void onNavigationClicked(View view) {
        // The analytics event is sent before onBackPressed, so it is logged even though this
        // screen may close.
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_NAVIGATE_UP);
        onBackPressed();
    }

    /**
     * Create my emoji alert dialog onClickListener
     */
    private void onCreateClicked(DialogInterface dialog, int which) {
        // false and null are passed as the launcher flag and the suggestion file, so the creation
        // flow starts without a preselected suggestion file.
        onLaunchSuggestionActivity(false, null);
    }

    /**
     * open Galaxy Apps Download
     */
    private void openGalaxyAppsDownload(DialogInterface dialog, int which) {
        // Opens the store download page for whatever targetPackage held when the dialog was shown.
        Util.openGalaxyAppsDeepLinkForDownload(
                getApplicationContext(), targetPackage);
    }

    /**
     * open App Info Setting
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings page is chosen by a package URI built from the prefix constant and
        // targetPackage.
        intent.setData(Uri.parse(PermissionUtils.PACKAGE_URI_PREFIX + targetPackage));
        // NEW_TASK makes the settings screen start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(),
                    R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateIndicatorMargin() {
        // The cast needs the indicator's parent layout to supply MarginLayoutParams; otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        // getDimension returns a float in pixels for the current configuration, and the cast
        // truncates it, so 12.7 becomes 12.
        params.bottomMargin = (int) getResources().getDimension(R.dimen.home_tutorial_view_pager_number_indicator_bottom_margin);
        indicator.setLayoutParams(params);
        // requestLayout makes the new margin take effect on the next layout pass.
        indicator.requestLayout();
    }
}
