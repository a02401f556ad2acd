/*
 * Shows an about page whose list area hosts an AboutCameraFragment. The fragment shows the app
 * version, runs an update check and offers buttons for the license and disclaimer screens. While
 * resumed, it listens for the update-check-completed broadcast and asks AppUpdateCheckManager to
 * start a check. It then turns the integer result into text, a shown or hidden update/retry
 * button, and new button widths. The fragment's checkingStatus drives this: -2 lets a check start,
 * -1 marks one running, 2 means a newer version, 3 means failure. When a feature flag is set and
 * network use isn't yet allowed, a data-warning dialog comes first.
 */
package com.samsung.android.aremoji.camera.setting.aboutpage;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SeslProgressBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.AppUpdateCheckManager;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

public class AboutCameraActivity extends AppCompatActivity {
    /**
     * Fetched once in onCreate from the application context. The fragment reads it on every button
     * click to test connectivity.
     */
    private ConnectivityManager networkManager;

    private AboutCameraFragment fragment;

    public AboutCameraActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.camera_setting_root);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)this.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(null);
        collapsingToolbarLayout.setBackgroundColor(this.getColor(R.color.about_page_background_color));
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        toolbar.setTitle(null);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewGroup layout = this.findViewById(R.id.layout);
        layout.setBackgroundColor(this.getColor(R.color.about_page_background_color));
        // The instance is kept so onConfigurationChanged can check isAdded and swap it for a new
        // one.
        this.fragment = new AboutCameraFragment();
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.listContainer, this.fragment).commit();
        this.updateListMargins();
        this.networkManager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Opens the system app-details screen for the given component as the current user. If the
     * LauncherApps service is unavailable, nothing happens.
     */
    private void startAppDetails(String packageName, String className) {
        LauncherApps launcherApps = (LauncherApps)this.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps != null ) {
            launcherApps.startAppDetailsActivity(new ComponentName(packageName, className), Process.myUserHandle(), null, null);
        }
    }

    /**
     * Sets equal left and right margins on the list container as a fraction of screen width taken
     * from ScreenUtil. For example, width 1080 and fraction 0.1 give 108 px per side.
     */
    private void updateListMargins() {
        FrameLayout listContainer = this.findViewById(R.id.listContainer);
        float margin = ScreenUtil.getFlexibleSpacingList(this.getApplicationContext());
        MarginLayoutParams params = (MarginLayoutParams)listContainer.getLayoutParams();
        params.leftMargin = (int)((float)this.getResources().getDisplayMetrics().widthPixels * margin);
        params.rightMargin = (int)((float)this.getResources().getDisplayMetrics().widthPixels * margin);
        listContainer.setLayoutParams(params);
    }

    /**
     * A new fragment replaces the old one, so the layout and its width and height fractions are
     * read again for the new configuration. The new instance starts at checkingStatus -2, so its
     * onResume can start a fresh update check. Margins are recomputed from the new screen width.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);
        if (this.fragment.isAdded()) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(this.fragment);
            this.fragment = new AboutCameraFragment();
            fragmentTransaction.replace(R.id.listContainer, this.fragment);
            fragmentTransaction.commit();
            this.updateListMargins();
        }
    }

    /**
     * Shows the app-info action in the app bar when there is room. Returning true makes the menu
     * visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.about_app_info, menu);
        MenuItem appInfoMenu = menu.findItem(R.id.app_info_menu);
        appInfoMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    /**
     * Up navigation closes the screen, and the app-info item opens the system details page. Every
     * item is still passed to the superclass, and its result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            if (id == R.id.app_info_menu) {
                this.startAppDetails(this.getPackageName(), this.getLocalClassName());
            }
        } else {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onStart() {
        super.onStart();
        // Applies the landscape status-bar rule on each start, because onConfigurationChanged only
        // covers changes that happen later.
        ScreenUtil.hideStatusBarForLandscape(this, this.getResources().getConfiguration().orientation);
    }

    /**
     * Package-private so the nested fragment can call it. Returns true only when the COUNTRY_CHINA
     * feature flag is set and the stored network-permission preference is false or absent, since
     * the default is false.
     */
    boolean isNeedShowDataUsageDialog(Context context) {
        boolean show = false;
        if (Feature.COUNTRY_CHINA && !SharedPreferencesHelper.loadPreferences(context, Constants.PREF_KEY_NETWORK_PERMISSION_ENABLED, false)) {
            show = true;
        }

        Log.d("AboutCameraActivity", "isNeedShowDataUsageDialog = " + show);
        return show;
    }

    private ConnectivityManager getConnectivityManager() {
        return this.networkManager;
    }

    /**
     * The fragment builds explicit intents from these two methods, so a subclass can point the
     * buttons at other activities.
     */
    protected Class<?> getDisclaimerActivityClass() {
        return DisclaimerActivity.class;
    }

    protected Class<?> getOpenSourceLicenseActivityClass() {
        return OpenSourceLicenseActivity.class;
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * Gets its host by casting getActivity in onCreate, so it must only be attached to an
     * AboutCameraActivity.
     */
    public static class AboutCameraFragment extends Fragment {
        private View rootView;

        private AboutCameraActivity activity;

        private TextView availableText;

        private Button updateButton;

        private SeslProgressBar progressBar;

        /**
         * Remembered so a new no-network toast first cancels the previous one instead of queueing
         * behind it.
         */
        private Toast toast;

        private TextView openSourceButton = null;

        private TextView disclaimerButton = null;

        // -2: no check started, -1: check in progress, otherwise the last update check result
        private int checkingStatus = -2;

        /**
         * Kept so a second dialog is not stacked on a visible one, and so onDestroy can dismiss
         * it.
         */
        private AlertDialog dataWarningDialog = null;

        /**
         * Called from onResume and after a retry. If the data-usage dialog is needed, it hides the
         * progress bar and shows the dialog instead, leaving checkingStatus unchanged so the next
         * resume asks again. Otherwise a check starts only from status -2. Setting -1 first makes
         * later onResume calls do nothing until a result arrives, and a stored result also stops
         * them from rechecking.
         */
        private synchronized void startUpdateCheck() {
            if (this.activity.isNeedShowDataUsageDialog(this.getContext())) {
                this.progressBar.setVisibility(View.GONE);
                this.showDataWarningDialog();
            } else {
                Log.v("AboutCameraActivity", "startUpdateCheck : mCheckingStatus = " + this.checkingStatus);
                if (this.checkingStatus == -2) {
                    this.checkingStatus = -1;
                    this.progressBar.setVisibility(View.VISIBLE);
                    AppUpdateCheckManager.getInstance(this.getContext()).start();
                }
            }

        }

        /**
         * The flag says whether the result text is shown. True hides the progress bar and shows
         * availableText. False shows the progress bar and makes the text invisible while keeping
         * its layout space.
         */
        private void setProgressVisibility(boolean isVisible) {
            this.progressBar.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            this.availableText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Uses the flags-object overload of getPackageInfo with no flags. An unknown package
         * returns an empty string, so the version line then shows no number.
         */
        private String getVersionName(String packageName) {
            try {
                PackageInfo packageInfo = this.activity.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L));
                return packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        /**
         * Makes the license and disclaimer buttons, plus the update button when visible, as wide
         * as the widest of them. For example, widths 300, 360 and 320 all become 360. It reads
         * measured widths, so it must run after layout, which is why adjustButtonWidths posts it.
         */
        private void equalizeButtonWidths() {
            int maxWidth = this.openSourceButton.getWidth();
            maxWidth = Math.max(this.disclaimerButton.getWidth(), maxWidth);
            if (this.updateButton.getVisibility() == View.VISIBLE) {
                maxWidth = Math.max(this.updateButton.getWidth(), maxWidth);
                this.updateButton.setWidth(maxWidth);
            }

            this.openSourceButton.setWidth(maxWidth);
            this.disclaimerButton.setWidth(maxWidth);
        }

        /**
         * Saves the network permission so isNeedShowDataUsageDialog returns false from now on.
         * Then it shows progress and starts the manager directly, without touching checkingStatus.
         */
        private void onDataWarningAllow(DialogInterface dialog, int which) {
            this.progressBar.setVisibility(View.VISIBLE);
            SharedPreferencesHelper.savePreferences(this.getContext(), Constants.PREF_KEY_NETWORK_PERMISSION_ENABLED, true);
            AppUpdateCheckManager.getInstance(this.getContext()).start();
        }

        /**
         * Denying counts as a failed check (status 3), so the page shows the unable-to-check text
         * and a retry button.
         */
        private void onDataWarningDeny(DialogInterface dialog, int which) {
            this.onUpdateCheckCompleted(3);
        }

        /**
         * Cancelling the dialog, which setCancelable(true) allows, has the same effect as denying.
         */
        private void onDataWarningCancel(DialogInterface dialog) {
            this.onUpdateCheckCompleted(3);
        }

        /**
         * In landscape, buttons are sized against half the width inside the side margins. For
         * example, width 2400 and margin 0.05 give (2400 - 240) * 0.5 = 1080 px, multiplied by the
         * min and max width fractions. In portrait the widths set in onCreateView stay. In both
         * cases equalization is posted so it runs after the next layout pass.
         */
        private void adjustButtonWidths() {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float margin = ScreenUtil.getFlexibleSpacingList(this.activity);
                double columnWidth = (double)((float)this.getResources().getDisplayMetrics().widthPixels - (float)this.getResources().getDisplayMetrics().widthPixels * margin * 2.0F) * 0.5;
                if (this.updateButton.getVisibility() == View.VISIBLE) {
                    this.updateButton.setWidth((int)(columnWidth * (double)this.getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
                    this.updateButton.setMaxWidth((int)(columnWidth * (double)this.getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
                }

                this.openSourceButton.setWidth((int)(columnWidth * (double)this.getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
                this.openSourceButton.setMaxWidth((int)(columnWidth * (double)this.getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
                this.disclaimerButton.setWidth((int)(columnWidth * (double)this.getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
                this.disclaimerButton.setMaxWidth((int)(columnWidth * (double)this.getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
            }

            LinearLayout layout = this.rootView.findViewById(R.id.about_page_buttons_layout);
            layout.post(() -> {
                this.equalizeButtonWidths();
            });
        }

        private void showNoNetworkToast() {
            if (this.toast != null) {
                this.toast.cancel();
            }

            this.toast = Toast.makeText(this.activity, this.getString(R.string.no_network_connection_error), Toast.LENGTH_LONG);
            this.toast.show();
        }

        /**
         * Builds and shows a dialog only when none is showing, with the app name formatted into
         * the message. Allow, deny and cancel each go to their own handler.
         */
        private void showDataWarningDialog() {
            if (this.dataWarningDialog == null || !this.dataWarningDialog.isShowing()) {
                this.dataWarningDialog = (new AlertDialog.Builder(this.getActivity())).setCancelable(true).setMessage(this.getString(R.string.using_data_warning_dialog_body, new Object[]{this.getString(R.string.app_name)})).setPositiveButton(R.string.using_data_warning_dialog_button_allow, (dialog, which) -> {
                    this.onDataWarningAllow(dialog, which);
                }).setNegativeButton(R.string.using_data_warning_dialog_button_deny, (dialog, which) -> {
                    this.onDataWarningDeny(dialog, which);
                }).setOnCancelListener((dialog) -> {
                    this.onDataWarningCancel(dialog);
                }).create();
                this.dataWarningDialog.show();
            }

        }

        public AboutCameraFragment() {
            Log.v("AboutCameraActivity", "AboutCameraFragment");
        }

        /**
         * Restores checkingStatus from the "status" key when there is saved state. The default is
         * -2, so a check can start.
         */
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.activity = (AboutCameraActivity)this.getActivity();
            if (savedInstanceState != null) {
                this.checkingStatus = savedInstanceState.getInt("status", -2);
            }

        }

        /**
         * A missing target activity is only logged, so the click then does nothing visible.
         */
        private void openSourceLicenseScreen() {
            Intent intent = new Intent();
            intent.setClass(this.activity, this.activity.getOpenSourceLicenseActivityClass());

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("AboutCameraActivity", e.toString());
            }

        }

        /**
         * Sizes everything from display metrics before layout. The width inside the margins is
         * width * (1 - 2 * margin); for example, 1080 and 0.1 give 864 px. Each button gets that
         * value times the min fraction as its width and times the max fraction as its max width.
         * Spacer heights are fractions of screen height, and the bottom spacer may be absent from
         * the layout, hence the null check. All three buttons share one listener, and
         * adjustButtonWidths then applies landscape sizing.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            this.rootView = inflater.inflate(R.layout.about_page_layout, container, false);
            this.availableText = this.rootView.findViewById(R.id.about_page_available);
            this.updateButton = this.rootView.findViewById(R.id.about_page_update_button);
            TextView versionText = this.rootView.findViewById(R.id.about_page_version);
            this.progressBar = this.rootView.findViewById(R.id.about_progress);
            int contentWidth = this.getResources().getDisplayMetrics().widthPixels;
            float margin = ScreenUtil.getFlexibleSpacingList(this.activity);
            double contentWidthInsideMargins = (double)((float)contentWidth - (float)contentWidth * margin * 2.0F);
            versionText.setText(this.getString(R.string.version_name, this.getVersionName(this.activity.getPackageName())));
            this.updateButton.setWidth((int)(contentWidthInsideMargins * (double)this.getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
            this.updateButton.setMaxWidth((int)(contentWidthInsideMargins * (double)this.getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
            View topEmptyView = this.rootView.findViewById(R.id.top_empty_view);
            View midEmptyView = this.rootView.findViewById(R.id.mid_empty_view);
            topEmptyView.getLayoutParams().height = (int)((float)this.getResources().getDisplayMetrics().heightPixels * this.getResources().getFraction(R.fraction.about_page_top_margin, 1, 1));
            midEmptyView.getLayoutParams().height = (int)((float)this.getResources().getDisplayMetrics().heightPixels * this.getResources().getFraction(R.fraction.about_page_mid_margin, 1, 1));
            View bottomEmptyView = this.rootView.findViewById(R.id.bottom_empty_view);
            if (bottomEmptyView != null) {
                bottomEmptyView.getLayoutParams().height = (int)((float)this.getResources().getDisplayMetrics().heightPixels * this.getResources().getFraction(R.fraction.about_page_bottom_margin, 1, 1));
            }

            this.openSourceButton = this.rootView.findViewById(R.id.about_page_button_open_source);
            this.openSourceButton.setWidth((int)(contentWidthInsideMargins * (double)this.getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
            this.openSourceButton.setMaxWidth((int)(contentWidthInsideMargins * (double)this.getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
            this.openSourceButton.setFocusable(true);
            this.disclaimerButton = this.rootView.findViewById(R.id.about_page_button_disclaimer);
            this.disclaimerButton.setWidth((int)(contentWidthInsideMargins * (double)this.getResources().getFraction(R.fraction.about_page_button_min_width, 1, 1)));
            this.disclaimerButton.setMaxWidth((int)(contentWidthInsideMargins * (double)this.getResources().getFraction(R.fraction.about_page_button_max_width, 1, 1)));
            this.disclaimerButton.setFocusable(true);
            this.updateButton.setOnClickListener(this.buttonClickListener);
            this.openSourceButton.setOnClickListener(this.buttonClickListener);
            this.disclaimerButton.setOnClickListener(this.buttonClickListener);
            this.adjustButtonWidths();
            return this.rootView;
        }

        private void openDisclaimerScreen() {
            Intent intent = new Intent();
            intent.setClass(this.activity, this.activity.getDisclaimerActivityClass());

            try {
                this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("AboutCameraActivity", e.toString());
            }

        }

        /**
         * Dispatches by view id. The active network is read before the switch, whichever button
         * was pressed.
         */
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int id = view.getId();
                NetworkInfo networkInfo = AboutCameraFragment.this.activity.getConnectivityManager().getActiveNetworkInfo();
                switch (id) {
                    case R.id.about_page_button_disclaimer:
                        AboutCameraFragment.this.openDisclaimerScreen();
                        break;
                    case R.id.about_page_button_open_source:
                        AboutCameraFragment.this.openSourceLicenseScreen();
                        break;
                    case R.id.about_page_update_button:
                        // After a failure (status 3) the update button acts as retry. With a
                        // connection it resets status to -2, hides the button, restores the update
                        // label, shows progress and starts a new check. Without a connection it
                        // only shows the toast.
                        if (AboutCameraFragment.this.checkingStatus == 3) {
                            if (networkInfo != null && networkInfo.isConnected()) {
                                AboutCameraFragment.this.checkingStatus = -2;
                                AboutCameraFragment.this.updateButton.setVisibility(View.INVISIBLE);
                                AboutCameraFragment.this.updateButton.setText(R.string.update);
                                AboutCameraFragment.this.adjustButtonWidths();
                                AboutCameraFragment.this.setProgressVisibility(false);
                                AboutCameraFragment.this.startUpdateCheck();
                            } else {
                                AboutCameraFragment.this.showNoNetworkToast();
                            }
                        } else if (networkInfo != null && networkInfo.isConnected()) {
                            // Reached when the status is not 3 and a connection exists: clears the
                            // update badge preference and opens the update deep link. Without a
                            // connection, the toast shows and the page moves to the failure state
                            // so the button becomes retry.
                            SharedPreferencesHelper.savePreferences(AboutCameraFragment.this.getContext(), Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false);
                            Util.openGalaxyAppsDeepLinkForUpdate(AboutCameraFragment.this.getContext());
                        } else {
                            AboutCameraFragment.this.showNoNetworkToast();
                            AboutCameraFragment.this.onUpdateCheckCompleted(3);
                        }
                }

            }
        };

        /**
         * Handles only the update-check-completed action. A missing result extra reads as 0, which
         * onUpdateCheckCompleted treats as up to date.
         */
        private final BroadcastReceiver updateCheckReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v("AboutCameraActivity", "onReceive [" + action + "]");
                if (EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED.equals(action)) {
                    int status = intent.getIntExtra(EmojiLocalBroadcastManager.EXTRA_UPDATE_CHECK_RESULT, 0);
                    AboutCameraFragment.this.onUpdateCheckCompleted(status);
                }

            }
        };

        /**
         * Stops the update check and dismisses any open data-warning dialog before the fragment is
         * destroyed.
         */
        public void onDestroy() {
            Log.v("AboutCameraActivity", "onDestroy");
            AppUpdateCheckManager.getInstance(this.getContext()).stop();
            if (this.dataWarningDialog != null) {
                this.dataWarningDialog.dismiss();
                this.dataWarningDialog = null;
            }

            super.onDestroy();
        }

        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so results broadcast while the fragment is
            // paused are not received.
            EmojiLocalBroadcastManager.unregister(this.getContext(), this.updateCheckReceiver);
        }

        public void onResume() {
            Log.v("AboutCameraActivity", "onResume");
            super.onResume();
            // Registering before startUpdateCheck means a result sent right after the check starts
            // still reaches the receiver.
            EmojiLocalBroadcastManager.register(this.getContext(), this.updateCheckReceiver, new IntentFilter(EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED));
            this.startUpdateCheck();
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Stores the result as checkingStatus, which keeps startUpdateCheck idle until a retry
         * resets it to -2. It then swaps the progress bar for the result text. Status 2 shows the
         * new-version text with the update button. Status 3 shows the failure text and relabels
         * the button retry. Any other value reports up to date and hides the button. Widths are
         * redone because the update button's visibility may have changed.
         */
        public void onUpdateCheckCompleted(int status) {
            Log.d("AboutCameraActivity", "## onUpdateCheckCompleted : " + status);
            this.checkingStatus = status;
            this.setProgressVisibility(true);
            switch (this.checkingStatus) {
                case 2:
                    this.availableText.setText(this.getString(R.string.new_version_is_available));
                    this.updateButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    this.availableText.setText(this.getString(R.string.unable_to_check_for_updates));
                    this.updateButton.setText(this.getString(R.string.retry_button));
                    this.updateButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    this.availableText.setText(this.getString(R.string.your_application_is_up_to_date));
                    this.updateButton.setVisibility(View.INVISIBLE);
            }

            this.adjustButtonWidths();
        }
    }
}
