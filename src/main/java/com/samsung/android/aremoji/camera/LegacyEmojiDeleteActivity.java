/*
 * Shows a notice screen and, on each creation, deletes downloaded stickers whose server ids were
 * stored under two preference keys, then saves those sets back empty. The button_get_started
 * button and the toolbar's up arrow both close the screen. On a configuration change, tablet UIs
 * rebuild the layout and toolbar. Other devices only update the screen orientation and the
 * landscape status bar.
 */
package com.samsung.android.aremoji.camera;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerLoader;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LegacyEmojiDeleteActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "LegacyEmojiDeleteActivity";

    /**
     * Each stored id is deleted with the type that matches its key (TypeD2Only for the my-emoji
     * set, TypeD for the character set) and is removed from the set as the loop goes. Saving the
     * emptied set means a later creation finds nothing left to delete.
     */
    private void deleteOldVersionStickers() {
        Log.v(TAG, "deleteOldVersionMyEmoji");
        String typeD2 = "TypeD2Only";
        String typeD = "TypeD";
        Set<String> deletedTypeD2;
        Iterator<String> iterator;
        String serverId;

        deletedTypeD2 = SharedPreferencesHelper.loadPreferences(
                getApplicationContext(),
                Constants.PREF_KEY_OLD_VERSION_MY_EMOJI,
                new HashSet<>());

        iterator = deletedTypeD2.iterator();
        while (iterator.hasNext()) {
            serverId = iterator.next();
            PlugInStickerLoader.deleteDownloadStickerWithServer(getApplicationContext(), typeD2, serverId);
            iterator.remove();
        }
        SharedPreferencesHelper.savePreferences(getApplicationContext(),
                Constants.PREF_KEY_OLD_VERSION_MY_EMOJI,
                deletedTypeD2);

        deletedTypeD2 = SharedPreferencesHelper.loadPreferences(
                getApplicationContext(),
                Constants.PREF_KEY_OLD_VERSION_CHARACTER,
                new HashSet<>());
        iterator = deletedTypeD2.iterator();
        while (iterator.hasNext()) {
            serverId = iterator.next();
            PlugInStickerLoader.deleteDownloadStickerWithServer(getApplicationContext(), typeD, serverId);
            iterator.remove();
        }
        SharedPreferencesHelper.savePreferences(getApplicationContext(),
                Constants.PREF_KEY_OLD_VERSION_CHARACTER,
                deletedTypeD2);
    }

    /**
     * Inflates the layout and installs the toolbar as the action bar with an up arrow. It runs
     * again on tablet configuration changes, so everything in it must be safe to repeat.
     */
    private void setupToolbar() {
        setContentView(R.layout.legacy_emoji_delete_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_get_started) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);

        // Only the tablet UX reloads the layout on a configuration change.
        if (!ScreenUtil.isTabletUXSupported(getApplicationContext())) {
            return;
        }

        setupToolbar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();

        deleteOldVersionStickers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Orientation and status bar handling also run on every start, using the current
     * configuration, not only when the configuration changes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setScreenOrientation(this);
        Configuration config = getResources().getConfiguration();
        ScreenUtil.hideStatusBarForLandscape(this, config.orientation);
    }
}
