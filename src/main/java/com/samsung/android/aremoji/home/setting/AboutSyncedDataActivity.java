/*
 * Shows a fixed description screen about synced data, with an up button in the toolbar and side
 * margins that follow the screen width. The description is built once in onCreate. Orientation,
 * status-bar handling and margins are set again in onStart and on every configuration change, so
 * the layout follows rotation without the activity being recreated.
 */
package com.samsung.android.aremoji.home.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.home.util.HomeUtil;

public class AboutSyncedDataActivity extends AppCompatActivity {

    /**
     * Sets equal left and right margins on the content layout as a fraction of the current screen
     * width. For example, a width of 1080 pixels and a spacing of 0.05 give 54 pixels on each
     * side, truncated by the int cast. The width is read on each call, so this must run again
     * after rotation.
     */
    private void updateLayoutMargins() {
        LinearLayout linearLayout = findViewById(R.id.about_synced_data_layout);
        float flexibleSpacingList = ScreenUtil.getFlexibleSpacingList(getApplicationContext());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        layoutParams.leftMargin = (int) (getResources().getDisplayMetrics().widthPixels * flexibleSpacingList);
        layoutParams.rightMargin = (int) (getResources().getDisplayMetrics().widthPixels * flexibleSpacingList);
        linearLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, configuration.orientation);
        updateLayoutMargins();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_synced_data_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Joins three strings with the platform line separator into one block of text; the first
        // string has the cloud service name filled in from HomeUtil.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.about_synced_data_description, getString(HomeUtil.getSamsungCloudStringId())));
        stringBuilder.append(System.lineSeparator());
        stringBuilder.append(getString(R.string.about_synced_data_cannot_sync_sticker));
        stringBuilder.append(System.lineSeparator());
        stringBuilder.append(getString(R.string.about_synced_data_app_update_description));

        TextView textView = findViewById(R.id.description);
        textView.setText(stringBuilder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen when the toolbar up arrow is pressed; the event is still passed on to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
        updateLayoutMargins();
    }
}
