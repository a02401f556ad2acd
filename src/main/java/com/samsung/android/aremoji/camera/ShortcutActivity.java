/*
 * Launches the Camera activity and finishes itself immediately, so it shows no screen of its own
 * and does not stay on the back stack.
 */
package com.samsung.android.aremoji.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ShortcutActivity extends Activity {

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ShortcutActivity", "---onCreate---");
        Intent intent = new Intent(this, Camera.class);
        startActivity(intent);
        finish();
    }
}
