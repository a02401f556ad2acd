/*
 * List preference whose choice is made through a hidden AppCompatSpinner placed in its own row
 * instead of the usual list dialog. Tapping the row opens the spinner's dropdown, which is fed by
 * an ArrayAdapter that is reloaded whenever the entries change. A selection goes through
 * callChangeListener before it is stored, so the settings fragment's change listener can reject
 * it. setSpinnerValue lets code set the value from an int setting.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceViewHolder;

import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;

public class SpinnerPreference extends ListPreference {
    private AppCompatSpinner spinner;
    private Context context;
    private ArrayAdapter<String> adapter;
    private String preferenceKey;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        Log.d("SpinnerPreference", "onBindViewHolder");

        // A new spinner is built on every bind, and the previous one is first removed from its old
        // parent so recycled row views do not collect extra spinners.
        if (spinner != null && spinner.getParent() instanceof ViewGroup) {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
        }
        spinner = new AppCompatSpinner(context);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        // The current value is mapped to its index among the entry values; the index is -1 when
        // the value is not among them.
        spinner.setSelection(findEntryValueIndex(String.valueOf(getValue())));
        spinner.setSoundEffectsEnabled(false);

        ((ViewGroup) holder.itemView).addView(spinner, 0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) spinner.getLayoutParams();
        if (params != null) {
            params.width = 0;
            params.gravity = Gravity.TOP;
            spinner.setLayoutParams(params);
        }
        spinner.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onClick() {
        Log.d("SpinnerPreference", "onClick " + preferenceKey);
        if (preferenceKey.equals(CameraSettings.Key.STORAGE.getPreferenceKey())) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SETTING_STORAGE_LOCATION);
        }
        spinner.setSoundEffectsEnabled(false);
        spinner.performClick();
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.i("SpinnerPreference", "onItemSelected() called with: " +
                    "key=" + preferenceKey + ", position=" + position);

            // The position indexes the entry values, so the adapter must list the entries in the
            // same order.
            String value = getEntryValues()[position].toString();
            if (value.equals(getValue())) {//if same item selected, skip item selection
                return;
            }

            // The value is stored and the summary updated only when the change listener accepts
            // it, for example when the fragment finds the activity is not finishing.
            if (callChangeListener(value)) {
                setValue(value);
                setSummary(getEntry());
                notifyDependencyChange(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public SpinnerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item);
        // The key is captured once, at construction, after super has read the XML attributes.
        preferenceKey = this.getKey();
        reloadAdapterEntries();
    }

    /**
     * Searches from the end, so with duplicate values the last match wins; it returns -1 for a
     * null value, null entry values or no match.
     */
    private int findEntryValueIndex(String value) {
        CharSequence[] entryValues = getEntryValues();
        if (value != null && entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (entryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Keeps the adapter in step with the entry labels; with null entries the adapter is left
     * empty.
     */
    private void reloadAdapterEntries() {
        adapter.clear();
        if (getEntries() != null) {
            for (CharSequence entry : getEntries()) {
                adapter.add(entry.toString());
            }
        }
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);

        reloadAdapterEntries();
    }

    /**
     * For example, with entry values {"0","1"} and a value of 1, index 1 is selected and the value
     * becomes "1"; both calls store the same value.
     */
    void setSpinnerValue(int value) {
        Log.d("SpinnerPreference", "setValue - value : " + value);
        setValueIndex(findEntryValueIndex(String.valueOf(value)));
        setValue(String.valueOf(value));
    }
}
