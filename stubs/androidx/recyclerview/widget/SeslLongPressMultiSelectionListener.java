// Stand-in for RecyclerView.SeslLongPressMultiSelectionListener of Samsung's AppCompat fork:
// the callback of selecting rows by long-pressing and dragging. The AndroidX RecyclerView has no
// such gesture; SemCompat registers it where the fork's RecyclerView is present.
package androidx.recyclerview.widget;

import android.view.View;

public interface SeslLongPressMultiSelectionListener {
    void onItemSelected(RecyclerView parent, View view, int position, long id);

    void onLongPressMultiSelectionStarted(int x, int y);

    void onLongPressMultiSelectionEnded(int x, int y);
}
