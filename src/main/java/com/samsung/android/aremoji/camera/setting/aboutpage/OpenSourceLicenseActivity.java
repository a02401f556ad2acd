/*
 * Shows the bundled NOTICE asset as an in-app license page. The activity sets up its toolbar with
 * an up arrow and puts an OpenSourceFragment into the preference frame. The fragment reads the
 * asset as UTF-8, escapes it into a preformatted HTML page colored with the theme text color,
 * percent-encodes that page and loads it into a WebView. Both onStart and configuration changes
 * ask ScreenUtil to hide the status bar for the current orientation, so this happens on first show
 * and again after each rotation.
 */
package com.samsung.android.aremoji.camera.setting.aboutpage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OpenSourceLicenseActivity extends AppCompatActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_opensource_activity);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // replace removes whatever fragment already sits in the frame, so when the activity is
        // recreated a restored fragment is swapped for a fresh one rather than stacked on top of
        // it.
        OpenSourceFragment OpensSourceFrg = new OpenSourceFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.preference_frame, OpensSourceFrg).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, but the item is still handed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }

    public static class OpenSourceFragment extends Fragment {
        private WebView webView;

        /**
         * Each line is prefixed with a newline, so the text starts with one blank line. On an
         * IOException the error is logged and whatever was read before the failure is returned,
         * down to an empty string.
         */
        private String readTextFromAsset(Context context, String filename) {
            StringBuilder partialContent = new StringBuilder();

            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(filename),
                            StandardCharsets.UTF_8))) {
                for (String line = br.readLine(); line != null; line = br.readLine()) {
                    partialContent.append('\n').append(line);
                }
            } catch (IOException e) {
                Log.e("OpenSourceLicenseActivity", "readTextFromAsset: " + e);
            }

            return partialContent.toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.about_page_opensource_fragment, container, false);
            // Kept in a field so that onViewCreated can fill it and onDestroy can release it.
            webView = view.findViewById(R.id.licenceweb);
            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // removeAllViews and then destroy release the WebView; clearing the field turns a
            // repeated call into a no-op.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // webView is null if the layout has no licenceweb view, and then nothing is loaded.
            if (webView != null) {
                // Masking with 0x00FFFFFF drops the alpha byte to give a six-digit CSS color, e.g.
                // 0xFF1A1A1A becomes "#1A1A1A".
                String color = String.format("#%06X",
                        getResources().getColor(R.color.theme_text_color, null)
                                & 0x00FFFFFF);
                String htmlBody = String.format(
                        "<html><head></head><meta name='viewport' content='width=device-width, " +
                                "user-scalable=yes'/><body style='color:%s'><pre>%s</pre></body></html>",
                        color, TextUtils.htmlEncode(readTextFromAsset(requireActivity(), "NOTICE")));
                // loadData expects percent-encoded data. URLEncoder writes spaces as '+', which
                // would show up literally, so they are rewritten as %20. Real plus signs in the
                // text were already encoded as %2B and are left alone.
                String result = URLEncoder.encode(htmlBody, StandardCharsets.UTF_8)
                        .replaceAll("\\+", "%20");

                webView.loadData(result, "text/html", "utf-8");
                webView.setBackgroundColor(
                        getResources().getColor(R.color.about_page_background_color, null));

                WebSettings webSettings = webView.getSettings();
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setDefaultFontSize(13);
            }
        }
    }
}
