/*
 * Shows a static page that lists the permission groups this app uses, filling each row with the
 * system's label for that group. It adapts its side margins to the screen width and hides the
 * status bar in landscape. Rows for content used only in China or Korea are revealed in onCreate
 * according to the device's country features.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Looks up the group's label resource through PackageManager and sets it on the given row. An
     * unknown group name or a missing label resource is ignored, leaving the row's layout text.
     */
    private void setPermissionGroupLabel(int res, String permissionName) {
        try {
            TextView permission = findViewById(res);
            if (permission != null) {
                PackageManager packageManager = getPackageManager();
                PermissionGroupInfo pgi = packageManager.getPermissionGroupInfo(
                        permissionName, PackageManager.GET_META_DATA);

                permission.setText(getString(pgi.labelRes));
            }
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException ignore) {
        }
    }

    /**
     * Side margins are the flexible spacing rate times the display width; for example, 0.05 of
     * 1080 pixels gives 54 pixels. It runs in onStart and on configuration changes, both after
     * setContentView has inflated the layout.
     */
    private void adjustListMargins() {
        LinearLayout appPermissionsLayout = findViewById(R.id.app_permissions_layout);
        float marginRate = ScreenUtil.getFlexibleSpacingList(getApplicationContext());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) appPermissionsLayout.getLayoutParams();
        layoutParams.leftMargin = (int) (marginRate * getResources().getDisplayMetrics().widthPixels);
        layoutParams.rightMargin = (int) (marginRate * getResources().getDisplayMetrics().widthPixels);
        appPermissionsLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);
        adjustListMargins();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setting main layout
        setContentView(R.layout.app_permissions_activity);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each row's TextView id is paired with the platform permission group whose label it
        // shows.
        setPermissionGroupLabel(R.id.camera, "android.permission-group.CAMERA");
        setPermissionGroupLabel(R.id.microphone, "android.permission-group.MICROPHONE");
        setPermissionGroupLabel(R.id.storage, "android.permission-group.READ_MEDIA_VISUAL");
        setPermissionGroupLabel(R.id.location, "android.permission-group.LOCATION");

        // China shows the appear-on-top row, and China or Korea shows the optional permissions
        // note.
        boolean isCountryChina = Feature.COUNTRY_CHINA;
        if (isCountryChina) {
            findViewById(R.id.appear_on_top_layout).setVisibility(View.VISIBLE);
        }
        if (isCountryChina || Feature.COUNTRY_KOREA) {
            findViewById(R.id.optional_permissions_description)
                    .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the page, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Margins are applied on each start, so they match the current width.
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
        adjustListMargins();
    }
}
