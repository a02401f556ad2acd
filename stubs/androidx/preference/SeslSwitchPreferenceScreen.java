// Stand-in for SeslSwitchPreferenceScreen of Samsung's AppCompat fork (a preference row that
// opens a screen and carries a switch): the AndroidX SwitchPreferenceCompat, where a tap on the
// row runs only the click listener and only the switch changes the value (through the change
// listener).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class SeslSwitchPreferenceScreen extends SwitchPreferenceCompat {
    public SeslSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public SeslSwitchPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SeslSwitchPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeslSwitchPreferenceScreen(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.findViewById(R.id.switchWidget).setClickable(true);
    }
}
