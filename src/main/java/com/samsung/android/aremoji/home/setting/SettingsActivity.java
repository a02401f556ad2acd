/*
 * Hosts the home settings list: it sets up the toolbar, places a SettingsFragment in the list
 * container and sizes that container's side margins from the screen width. An intent extra names a
 * preference key that the fragment later scrolls to and highlights. When the screen is opened from
 * tips without such a key, the cloud sync key is used instead. A cloud setting manager is started
 * in onCreate and cancelled in onDestroy under the same support check. The screen closes itself
 * with a toast whenever it enters multi-window mode.
 */
package com.samsung.android.aremoji.home.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.sync.SamsungCloudSettingManager;
import com.samsung.android.aremoji.home.util.HomeUtil;

public class SettingsActivity extends AppCompatActivity {

    private static final String TAG = "SettingsActivity";

    /**
     * Toolbar up arrow: logs the navigate-up event, then goes through the normal back handling
     * rather than finishing directly.
     */
    private void onNavigationClick(View view) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_NAVIGATE_UP);
        onBackPressed();
    }

    /**
     * Gives the fragment container left and right margins equal to the screen width times the
     * flexible spacing fraction, truncated to whole pixels. It is recomputed on each configuration
     * change because the width changes with orientation.
     */
    private void updateListMargins() {
        FrameLayout frameLayout = findViewById(R.id.listContainer);
        float flexibleSpacingList = ScreenUtil.getFlexibleSpacingList(getApplicationContext());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        layoutParams.leftMargin = (int) (getResources().getDisplayMetrics().widthPixels * flexibleSpacingList);
        layoutParams.rightMargin = (int) (getResources().getDisplayMetrics().widthPixels * flexibleSpacingList);
        frameLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, configuration.orientation);
        updateListMargins();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.home_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.home_settings);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // The navigation listener is attached only when the support action bar exists, so the
        // analytics event is tied to the up arrow being shown.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
        }

        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Intent intent = getIntent();
        String key = intent.getStringExtra(Constants.EXTRA_FRAGMENT_ARG_KEY);
        boolean fromTips = intent.getBooleanExtra(Constants.INTENT_KEY_START_FROM_TIPS, false);
        // A tips launch with a null or empty key falls back to the cloud sync key, so the fragment
        // still has an item to highlight. Other launches pass the key through unchanged, which may
        // be null.
        if (fromTips && TextUtils.isEmpty(key)) {
            Log.d(TAG, "pref key is NULL in intent, replace with CloudSync key");
            key = getString(R.string.key_home_cloud_sync);
        }
        // replace swaps out any fragment already in the container, including one restored from
        // saved state, so a single settings fragment is shown.
        beginTransaction.replace(R.id.listContainer, SettingsFragment.newInstance(key));
        beginTransaction.commit();

        updateListMargins();

        // Started only where cloud sync is supported; onDestroy repeats the same check before
        // calling cancel, so start and cancel stay paired.
        if (HomeUtil.isSamsungCloudSyncSupported(getApplicationContext())) {
            SamsungCloudSettingManager.getInstance().start(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (HomeUtil.isSamsungCloudSyncSupported(getApplicationContext())) {
            SamsungCloudSettingManager.getInstance().cancel();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.d(TAG, "onMultiWindowModeChanged");
        // Entering multi-window mode shows a toast naming the kind of window (split screen, pop-up
        // or other) and then finishes the activity; leaving multi-window mode does nothing.
        if (isInMultiWindowMode) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_splitscreen), Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_popupscreen), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_support_multiwindow, getResources().getString(R.string.home_app_name)), Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume, so returning from another screen restores this screen id for
        // analytics.
        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_HOME_EMOJI_SETTINGS);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }
}
