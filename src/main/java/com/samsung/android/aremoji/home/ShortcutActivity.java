/*
 * Starts HomeMain and finishes itself at once in onCreate, so this activity never shows a screen
 * of its own.
 */
package com.samsung.android.aremoji.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ShortcutActivity", "---onCreate---");
       Intent intent = new Intent(this, HomeMain.class);
       startActivity(intent);
       finish();
    }
}
