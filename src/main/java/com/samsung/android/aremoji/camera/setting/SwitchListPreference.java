/*
 * Preference that shows a switch from a custom layout and forwards user toggles to the preference
 * change listener. onBindViewHolder puts the stored checked state on the switch it binds, and
 * setChecked updates the stored state and also the switch while it is still bound to this key.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.samsung.android.aremoji.R;

public class SwitchListPreference extends Preference {

    private boolean mIsChecked;
    private SwitchCompat mSwitch;
    private String mSwitchDescription;

    public SwitchListPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.camera_switch_divide_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        mSwitch = (SwitchCompat)holder.findViewById(R.id.switchwidget);
        mSwitch.setTag(getKey());
        // Listeners are removed before setChecked so that applying the stored state during binding
        // does not fire callChangeListener.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setOnClickListener(null);
        mSwitch.setChecked(mIsChecked);
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            callChangeListener(isChecked);
        });

        if (!TextUtils.isEmpty(mSwitchDescription)) {
            mSwitch.setContentDescription(mSwitchDescription);
        }
    }

    protected void setChecked(boolean isChecked) {
        if (mSwitch != null) {
            // The tag set at bind time holds the key the switch was bound for; on a mismatch
            // neither the switch nor mIsChecked changes.
            if (!mSwitch.getTag().equals(getKey())) {
                Log.d("SwitchListPreference", "setChecked: [" + getKey() + "] and switch [" +
                        mSwitch.getTag() + "] are wrong matched");
                return;
            }
            // With the listener from binding attached, a change made here also reaches
            // callChangeListener.
            mSwitch.setChecked(isChecked);
        }
        // Stored even before the first bind, so onBindViewHolder applies it once the switch
        // exists.
        mIsChecked = isChecked;
    }

    public void setSwitchDescription(String description) {
        mSwitchDescription = description;
    }
}
