/*
 * A preference row with a switch that keeps its own checked value and reports user changes through
 * the standard preference change listener.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.samsung.android.aremoji.R;

public class CameraSwitchPreference extends Preference {
    /**
     * The view from the latest bind. Recycled rows can reuse it for another key, so it is tagged
     * with the key.
     */
    private SwitchCompat switchView = null;
    private boolean checked = false;

    public CameraSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.camera_switch_layout);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        switchView = holder.itemView.findViewById(R.id.switchwidget);
        switchView.setTag(getKey());
        // The listener is detached while the stored value is pushed to the view, so rebinding does
        // not report a change, and is attached again afterwards.
        switchView.setOnCheckedChangeListener(null);
        setChecked(checked);
        switchView.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    @Override
    public void onClick() {
        Log.i("CameraSwitchPreference", "onClick : " + getKey() + ", checked : " + !switchView.isChecked());
        // Toggling the view fires onSwitchChanged, which stores the value and calls the change
        // listener.
        setChecked(!switchView.isChecked());
    }

    /**
     * The stored value is updated even when no view is bound yet.
     */
    void setChecked(boolean checked) {
        this.checked = checked;
        if (switchView != null) {
            // On a mismatch only the view is left unchanged; the next bind shows the stored value.
            if (!switchView.getTag().equals(getKey())) {
                Log.d("CameraSwitchPreference", "setChecked: [" + getKey() + "] and switch [" + switchView.getTag() + "] are wrong matched");
                return;
            }
            switchView.setChecked(checked);
        }
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
        callChangeListener(isChecked);
    }

    protected boolean isChecked() {
        return checked;
    }

}
