/*
 * Turns a view click into a call on a shared Listener, passing the position fixed at construction
 * so that one listener can tell which bound view was clicked.
 */
package com.samsung.android.aremoji.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener listener;
    final int position;
    public OnClickListener(Listener listener, int position) {
        this.listener = listener;
        this.position = position;
    }
    @Override
    public void onClick(android.view.View view) {
        listener._internalCallbackOnClick(position, view);
    }
    public interface Listener {
        void _internalCallbackOnClick(int position, android.view.View view);
    }
}
