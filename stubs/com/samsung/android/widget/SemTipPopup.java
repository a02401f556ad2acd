// Stand-in for Samsung's tip popup (a balloon with a message pointing at a spot on screen). It
// shows the message in a plain popup window at the target position.
package com.samsung.android.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SemTipPopup {
    private final View parent;
    private final TextView messageView;
    private final PopupWindow popupWindow;
    private int targetX;
    private int targetY;

    public SemTipPopup(View parent) {
        this.parent = parent;
        messageView = new TextView(parent.getContext());
        messageView.setTextColor(Color.WHITE);
        int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(messageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.rgb(0x3c, 0x6e, 0xc8)));
        popupWindow.setOutsideTouchable(true);
        messageView.setOnClickListener(v -> popupWindow.dismiss());
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setTargetPosition(int x, int y) {
        targetX = x;
        targetY = y;
    }

    /** Direction 3 (right-to-left layouts) starts the popup at the target; otherwise it ends there. */
    public void show(int direction) {
        messageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = direction == 3 ? targetX : targetX - messageView.getMeasuredWidth();
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, Math.max(x, 0), targetY);
    }
}
