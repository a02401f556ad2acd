/*
 * Plain preference that, after its row is bound, gives the title and summary views custom
 * accessibility content descriptions.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class SettingPreference extends Preference {
    private String titleDescription;
    private String summaryDescription;

    public SettingPreference(Context context) {
        super(context);
    }

    public SettingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);

        // TextUtils.isEmpty treats null as empty, so a missing description leaves the default
        // read-out of the view's text.
        if (!TextUtils.isEmpty(titleDescription)) {
            title.setContentDescription(titleDescription);
        }
        if (!TextUtils.isEmpty(summaryDescription)) {
            summary.setContentDescription(summaryDescription);
        }
    }
}
