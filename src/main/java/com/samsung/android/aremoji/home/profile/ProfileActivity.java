/*
 * Lets the user pick one of their emojis and a pose, preview the result, and deliver it as a
 * profile picture. onCreate checks permission and desktop mode, stores the caller's selected emoji
 * and builds the views. The emoji list loads when the preview reports it is attached, or in
 * onResume if it already is. Cancel and Done exist twice: in a bottom bar shown in portrait and in
 * the options menu shown in landscape. Pose, emoji and retry callbacks enable or disable both Done
 * items. Done asks the preview area for the image; onProfileResultDone then passes it to the
 * contacts app or back to the caller, and finishes.
 */
package com.samsung.android.aremoji.home.profile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.tabs.TabLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.PermissionUtils;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent;
import com.samsung.android.aremoji.home.profile.camera.provider.ProfileOrientationEventManager;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileEmojiCreateClickListener;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileEmojiItemClickListener;
import com.samsung.android.aremoji.home.profile.interfaces.ProfilePoseClickListener;
import com.samsung.android.aremoji.home.profile.interfaces.ProfileResultListener;
import com.samsung.android.aremoji.home.profile.item.ProfileEmojiItem;
import com.samsung.android.aremoji.home.profile.item.ProfilePoseItem;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.compat.SemCompat;

public class ProfileActivity extends AppCompatActivity implements ProfilePoseClickListener, ProfileResultListener,
        ProfileEmojiCreateClickListener, ProfileEmojiItemClickListener {
    private static final String TAG = "ProfileActivity";

    // startActivityForResult() requestCode
    private static final int REQUEST_CODE_CREATE_EMOJI = 4;
    /**
     * Used by loadEmojiList when no emoji exists; onActivityResult finishes the activity unless
     * that flow returns RESULT_OK.
     */
    private static final int REQUEST_CODE_EMOJI_EMPTY = Constants.REQUEST_CODE_EMOJI_EMPTY_IN_PROFILE;

    // Intent extras
    private static final String INTENT_EXTRA_SELECTED_MY_EMOJI = Constants.INTENT_KEY_SELECTED_MY_EMOJI;

    /**
     * True from onCreate/onResume until onPause; checkMultiWindowMode shows its toast only when
     * this is true, but finishes either way.
     */
    private boolean active = false;

    private Toolbar toolbar;
    private ActionMenuView bottomButtonLayout;
    
    /**
     * Options-menu copies of Cancel and Done, visible only in landscape; these stay null until
     * onCreateOptionsMenu runs.
     */
    private Menu optionsMenu;

    private MenuItem optionsCancelItem;
    private MenuItem optionsDoneItem;
    /**
     * Bottom-bar copies, visible only in portrait and set in setupBottomMenu. Every Done state
     * change is applied to both copies so switching orientation shows the same state.
     */
    private MenuItem toolbarCancelItem;
    private MenuItem toolbarDoneItem;

    private ProfileEmojiSelector emojiSelector;
    private ProfilePoseSelector poseSelector;
    private ProfilePreviewArea previewArea;
    private TextView subTitleView;

    /**
     * Last pose clicked; while null, onProfileEmojiItemClicked changes nothing.
     */
    private ProfilePoseItem selectedPoseItem;

    @Override
    public void onDynamicThumbnailChanged(Bitmap bitmap, int poseIndex) {
        // The index is shifted by one unless this is the lite version.
        int index = Util.isLiteVersion() ? poseIndex : poseIndex + 1;
        // For example, poseIndex 0 fills slot 1 in the full version and slot 0 in the lite
        // version.
        poseSelector.setDynamicThumbnail(bitmap, index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.profile_bottom_menu, menu);

        optionsMenu = menu;
        optionsCancelItem = menu.findItem(R.id.action_cancel);
        optionsDoneItem = optionsMenu.findItem(R.id.action_done);
        enableMenuItem(optionsCancelItem);
        // The options Done item starts disabled, while the bottom-bar Done starts enabled in
        // setupBottomMenu.
        disableMenuItem(optionsDoneItem);
        // Hides the options items in portrait, where the bottom bar shows them instead.
        updateMenuVisibility();
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Desktop mode is rejected on every configuration change as well; the return skips layout
        // work on the finishing activity.
        if (Util.isDesktopMode(this)) {
            Log.i(TAG, "Configuration changed. Desk mode enabled");
            Toast.makeText(getApplicationContext(), getString(R.string.dex_not_supported, getString(R.string.home_app_name)), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);

        // toolbar and previewArea stay null when onCreate returned early for missing permission,
        // hence the guards.
        if (toolbar != null) {
            updateToolbarVisibility(newConfig.orientation);
        }

        updateMenuVisibility();
        if (previewArea != null) {
            refreshLayouts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        Log.i(TAG, "Caller package : " + getIntent().getPackage());

        // On failure this returns without building views or setting active, leaving every view
        // field null.
        if (!PermissionUtils.checkRuntimePermission(this, true)) {
            Log.i(TAG, "No permission. Return and finish activity");
            return;
        }

        if (Util.isDesktopMode(this)) {
            Log.i(TAG, "Desk mode enabled");
            Toast.makeText(getApplicationContext(), getString(R.string.dex_not_supported, getString(R.string.home_app_name)), Toast.LENGTH_SHORT).show();
            // There is no return here, so the preference save and view setup below still run on
            // the finishing activity.
            finish();
        }
        active = true;
        String selectedMyEmojiData = getIntent().getStringExtra(INTENT_EXTRA_SELECTED_MY_EMOJI);
        // Stores the caller's extra, null if absent, under the recently-selected key before the
        // views are built.
        SharedPreferencesHelper.savePreferences(getApplicationContext(),
                SharedPreferencesHelper.KEY_PROFILE_RECENTLY_SELECTED_EMOJI_PACKAGE_NAME, selectedMyEmojiData);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");

        // Undoes the static registrations made in initViews; this runs even when initViews never
        // did.
        ProfileEmojiSelector.unregisterEmojiItemClickListener(this);
        ProfilePoseSelector.unregisterPoseClickListener(this);

        if (previewArea != null) {
            // The result listener is detached first, then the preview releases its state.
            previewArea.setProfileResultListener(null);
            previewArea.clear();
        }

        if (emojiSelector != null) {
            emojiSelector.clear();
        }

        if (poseSelector != null) {
            poseSelector.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menus route through handleMenuAction; ids it does not handle fall through to the
        // superclass.
        return handleMenuAction(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d(TAG, "onMultiWindowModeChanged");
        checkMultiWindowMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Cleared so a multi-window check while paused finishes without a toast.
        active = false;

        if (previewArea != null) {
            previewArea.onPause();
        }

        // The create-click listener is held only while resumed, matching its registration in
        // onResume.
        ProfileEmojiSelector.unregisterEmojiCreateClickListener(this);
        // Orientation events stop here and restart in onResume with the display's current
        // rotation.
        ProfileOrientationEventManager.getInstance(this).disable();
        ProfileOrientationEventManager.clear();
    }

    @Override
    public void onProfileEmojiItemClicked(ProfileEmojiItem item) {
        if (selectedPoseItem != null) {
            // With a face-tracking pose, Done is only disabled when nothing is captured; after a
            // capture it is left as it was. Any other pose type enables Done.
            if (selectedPoseItem.getViewType() == ProfilePoseItem.VIEW_TYPE_FACE_TRACKING) {
                if (!previewArea.isCaptured()) {
                    disableMenuItem(toolbarDoneItem);
                    disableMenuItem(optionsDoneItem);
                }
            } else {
                enableMenuItem(toolbarDoneItem);
                enableMenuItem(optionsDoneItem);
            }
        }
    }

    @Override
    public void onProfilePoseItemClicked(ProfilePoseItem item) {
        selectedPoseItem = item;
        
        if (item.getViewType() == ProfilePoseItem.VIEW_TYPE_FACE_TRACKING) {
            // Face tracking needs a capture before Done makes sense, so without one both Done
            // items are disabled. The options item is checked for null because it may not exist
            // yet.
            if (!previewArea.isCaptured()) {
                disableMenuItem(toolbarDoneItem);
                if (optionsDoneItem != null) {
                    disableMenuItem(optionsDoneItem);
                }
            }
        } else if (item.getViewType() == ProfilePoseItem.VIEW_TYPE_NORMAL_ITEM) {
            enableMenuItem(toolbarDoneItem);
            if (optionsDoneItem != null) {
                enableMenuItem(optionsDoneItem);
            }
        }
    }

    @Override
    public void onProfileResultDone(Uri sourceUri) {
        Log.i(TAG, "onProfileResultDone");

        // An internal caller gets the image sent to the contacts app. Any other caller receives it
        // through setResult. The activity finishes in both cases.
        if (isCalledFromInternal()) {
            startContactsToProfile(sourceUri);
        } else {
            sendResultToCaller(sourceUri);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        active = true;

        checkMultiWindowMode();
        // When returning with the preview already attached, the list reloads here; on first start
        // onProfilePreviewAttachedToWindowDone triggers the load instead.
        if (previewArea != null && previewArea.isAttachedToWindow()) {
            loadEmojiList();
        }

        if (previewArea != null) {
            previewArea.onResume();
        }
        ProfileEmojiSelector.registerEmojiCreateClickListener(this);
        ProfileOrientationEventManager.getInstance(this).enable(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public void onProfileEmojiCreateClicked() {
        // The result comes back in onActivityResult under REQUEST_CODE_CREATE_EMOJI.
        launchSuggestionActivity(REQUEST_CODE_CREATE_EMOJI);
    }

    @Override
    public void onProfilePreviewAttachedToWindowDone() {
        loadEmojiList();
    }

    @Override
    public void onRetryButtonShown() {
        // Showing the retry button enables Done in both menus; clicking retry disables them again.
        enableMenuItem(toolbarDoneItem);
        enableMenuItem(optionsDoneItem);
    }
    
    @Override
    public void onRetryButtonClicked() {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_PROFILE_RETRY);
        disableMenuItem(toolbarDoneItem);
        disableMenuItem(optionsDoneItem);
    }

    @Override
    public void onThumbnailLoadFinished() {
        // Paired with onThumbnailLoadStarted: the emoji tabs are locked while a thumbnail loads
        // and unlocked when it finishes.
        emojiSelector.setTabEnabledState(true);
    }

    @Override
    public void onThumbnailLoadStarted() {
        emojiSelector.setTabEnabledState(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the same orientation and status-bar rules as onConfigurationChanged, using the
        // current orientation.
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // loadEmojiList uses REQUEST_CODE_EMOJI_EMPTY when no emoji exists.
        // If that flow does not return OK there is nothing to pick, so the activity finishes.
        switch (requestCode) {
            case REQUEST_CODE_CREATE_EMOJI:
                if (resultCode == Activity.RESULT_OK) {
                    // Tells the selector a new emoji exists so it can add it.
                    emojiSelector.onNewEmojiAdded();
                }
                break;
            case REQUEST_CODE_EMOJI_EMPTY:
                if (resultCode != RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the options menu and the bottom bar; true means the click was consumed. Done
     * delegates to the preview area, which later calls onProfileResultDone.
     */
    private boolean handleMenuAction(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_PROFILE_DONE);
                previewArea.onDoneButtonClick();
                return true;
            case R.id.action_cancel:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_PROFILE_CANCEL);
                finish();
                return true;
            default:
                return false;
        }
    }

    private void checkMultiWindowMode() {
        Context context = getApplicationContext();
        // Any multi-window mode finishes the activity. For example, split screen while resumed
        // shows the split-screen toast and then finishes; while paused it finishes silently.
        if (isInMultiWindowMode()) {
            if (active) {
                if (ScreenUtil.isMultiWindowSplitScreen()) {
                    Toast.makeText(context, getResources().getString(R.string.not_support_splitscreen),
                            Toast.LENGTH_LONG).show();
                } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                    Toast.makeText(context, getResources().getString(R.string.not_support_popupscreen),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.not_support_multiwindow,
                            getResources().getString(R.string.home_app_name)), Toast.LENGTH_LONG).show();
                }
            }

            finish();
        }
    }

    /**
     * The item must be non-null; the options items stay null until onCreateOptionsMenu has run.
     */
    private void disableMenuItem(MenuItem menuItem) {
        menuItem.setEnabled(false);
    }

    private void enableMenuItem(MenuItem menuItem) {
        menuItem.setEnabled(true);
    }

    private void initViews() {
        // The layout must be set before any findViewById below. The selectors are registered as
        // static listeners only after the preview and menus exist.
        setContentView(R.layout.profile_layout);

        emojiSelector = findViewById(R.id.emoji_selector);
        poseSelector = findViewById(R.id.pose_selector);
        subTitleView = findViewById(R.id.post_list_sub_title);

        setupListBackground();
        setupPreviewArea();
        setupBottomMenu();
        ProfileEmojiSelector.registerEmojiItemClickListener(this);
        ProfilePoseSelector.registerPoseClickListener(this);

        // On tablet UX the emoji tabs are centered.
        if (ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            emojiSelector.setTabGravity(TabLayout.GRAVITY_CENTER);
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(null);
            ab.setDisplayHomeAsUpEnabled(false);
        }

        // Portrait hides the toolbar and landscape shows it; any other orientation value leaves it
        // unchanged.
        updateToolbarVisibility(getResources().getConfiguration().orientation);
    }

    private void updateToolbarVisibility(int orientation) {
        switch(orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                toolbar.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                toolbar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void updateMenuVisibility() {
        // Portrait shows the bottom bar and hides the options items; landscape does the reverse,
        // so only one Cancel/Done pair is visible.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (bottomButtonLayout != null) {
            bottomButtonLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }

        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.action_cancel).setVisible(!isPortrait);
            optionsMenu.findItem(R.id.action_done).setVisible(!isPortrait);
        }
    }

    private void setupBottomMenu() {
        // Builds the toolbar, then inflates the same menu resource into the bottom bar and enables
        // both of its items.
        setupToolbar();

        bottomButtonLayout = findViewById(R.id.bottom_button_layout);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.profile_bottom_menu, bottomButtonLayout.getMenu());
        // Uses the same handler as the options menu, so both copies behave identically.
        bottomButtonLayout.setOnMenuItemClickListener(this::handleMenuAction);

        toolbarCancelItem = bottomButtonLayout.getMenu().findItem(R.id.action_cancel);
        toolbarDoneItem = bottomButtonLayout.getMenu().findItem(R.id.action_done);
        enableMenuItem(toolbarCancelItem);
        enableMenuItem(toolbarDoneItem);
    }

    private void setupPreviewArea() {
        previewArea = findViewById(R.id.profile_preview_layout);
        previewArea.setProfileResultListener(this);
        previewArea.setApplicationContext(getApplicationContext());
    }

    private void setupListBackground() {
        View emojiRecyclerViewParentLayout = findViewById(R.id.profile_list_layout);
        SemCompat.semSetRoundedCornerColor(emojiRecyclerViewParentLayout, 12,
                getResources().getColor(R.color.default_bg_color, null));
        SemCompat.semSetRoundedCorners(emojiRecyclerViewParentLayout, 12);
        // The navigation bar takes the same background color as the list.
        getWindow().setNavigationBarColor(getResources().getColor(R.color.default_bg_color, null));
    }

    private boolean isCalledFromInternal() {
        // No extras means the caller is treated as external.
        if (getIntent().getExtras() == null) {
            Log.w(TAG, "intent extra is null");
            return false;
        }

        String callerApp = getIntent().getExtras().getString(Constants.INTENT_EXTRA_NAME_FROM);
        Log.i(TAG, "callerApp : " + callerApp);
        // Calling equals on the constant makes a missing caller value yield false.
        return Constants.INTENT_EXTRA_VALUE_INTERNAL.equals(callerApp);
    }

    private void launchSuggestionActivity(int requestCode) {
        Log.d(TAG, "launchSuggestionActivity");
        // Nothing launches when the count check returns false. If the suggestion activity is
        // missing, only a log is written, so no result arrives for either request code.
        if (HomeUtil.checkMyEmojiCountToCreateMoreAndShowMessage(this, false)) {
            Intent intent = HomeUtil.getLaunchSuggestionIntent();
            intent.putExtra(Constants.KEY_SKIP_MYEMOJI_STICKER, true);
            try {
                startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException exception) {
                Log.e(TAG, "Suggestion Activity not found");
            }
        }
    }

    private void loadEmojiList() {
        // Content is reloaded before the emptiness check. An empty list starts the suggestion flow
        // with REQUEST_CODE_EMOJI_EMPTY. Both lists are refreshed either way.
        MyEmojiContent.loadMyEmojiItemList(getApplicationContext());
        if (emojiSelector.isEmojiEmpty()) {
            launchSuggestionActivity(REQUEST_CODE_EMOJI_EMPTY);
        }
        emojiSelector.refreshList();
        poseSelector.refreshList();
    }

    private void refreshLayouts() {
        previewArea.refreshLayout();
        emojiSelector.refreshLayout();
        poseSelector.refreshLayout();
        
        // The margin is re-read on each configuration change, so a different value in the new
        // configuration's resources takes effect.
        int startMarginValue = (int) getResources().getDimension(R.dimen.profile_post_list_sub_title_start_margin);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) subTitleView.getLayoutParams();
        params.setMarginStart(startMarginValue);
        subTitleView.setLayoutParams(params);
    }

    private void sendResultToCaller(Uri sourceUri) {
        Log.i(TAG, "sendResultToCaller");

        Intent resultIntent = new Intent();
        // The MIME type comes from the content resolver; the read grant lets the caller open the
        // URI.
        resultIntent.setDataAndType(sourceUri, getContentResolver().getType(sourceUri));
        resultIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    private void startContactsToProfile(Uri sourceUri) {
        Log.i(TAG, "startContactsToProfile");

        Intent intent = new Intent("com.samsung.contacts.action.SET_AS_PROFILE_PICTURE");
        intent.putExtra("no_crop", true);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, sourceUri);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(getApplicationContext(), R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
        }
    }
}
