/*
 * Shows the disclaimer text followed by the data-usage text in one TextView under a toolbar with
 * Up navigation. Side margins follow the screen width and are reapplied on each start and each
 * configuration change, together with the landscape status-bar rule.
 */
package com.samsung.android.aremoji.camera.setting.aboutpage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;

public class DisclaimerActivity extends AppCompatActivity {
    public DisclaimerActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.about_page_disclaimer_activity);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView disclaimer = this.findViewById(R.id.disclaimer_content);
        // The two string resources are joined with a blank line between them.
        disclaimer.setText(this.getResources().getString(R.string.disclaimer_text) + "\n\n" + this.getResources().getString(R.string.data_usage_text));
    }

    protected void onStart() {
        super.onStart();
        ScreenUtil.hideStatusBarForLandscape(this, this.getResources().getConfiguration().orientation);
        this.updateTextMargins();
    }

    /**
     * Left and right margins are screen width times the ScreenUtil fraction. For example, 1440 *
     * 0.05 = 72 px on each side.
     */
    private void updateTextMargins() {
        TextView content = this.findViewById(R.id.disclaimer_content);
        float margin = ScreenUtil.getFlexibleSpacingList(this.getApplicationContext());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)content.getLayoutParams();
        params.leftMargin = (int)((float)this.getResources().getDisplayMetrics().widthPixels * margin);
        params.rightMargin = (int)((float)this.getResources().getDisplayMetrics().widthPixels * margin);
        content.setLayoutParams(params);
    }

    /**
     * Recomputes the margins because the screen width changes with the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);
        this.updateTextMargins();
    }

    /**
     * Up navigation finishes the activity, and the superclass still gets every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
