/*
 * A settings-row preference whose switch can be hidden. setShowSwitch only stores a flag, and
 * onBindViewHolder applies it each time the row is bound by showing or hiding the widget frame and
 * the switch's container. A change therefore shows up only when the row is next bound.
 */
package com.samsung.android.aremoji.home.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SeslSwitchPreferenceScreen;

public class SyncSwitchPreference extends SeslSwitchPreferenceScreen {
    /**
     * Starts true, so the switch shows unless setShowSwitch(false) runs before the row is bound.
     */
    private boolean showSwitch = true;

    public SyncSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The widget frame may be missing from the bound layout, so each lookup is null-checked
        // and skipped when absent.
        View toggleParent = holder.findViewById(android.R.id.widget_frame);
        if (toggleParent != null) {
            toggleParent.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        }

        View toggle = holder.findViewById(android.R.id.switch_widget);
        if (toggle != null) {
            Log.d("SyncSettingsSwitchPreference", "onBindViewHolder - isShowSwitch : " + showSwitch);
            // The switch's parent is hidden rather than the switch itself, so the switch and
            // whatever sits beside it in that container go together.
            toggle = (View) toggle.getParent();
            toggle.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowSwitch(boolean show) {
        Log.d("SyncSettingsSwitchPreference", "setShowSwitch : " + show);
        // Nothing is rebound here, so the new value takes effect on the next onBindViewHolder.
        showSwitch = show;
    }

    public boolean getShowSwitch() {
        return showSwitch;
    }

    public SyncSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SyncSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncSwitchPreference(Context context) {
        super(context);
    }
}
