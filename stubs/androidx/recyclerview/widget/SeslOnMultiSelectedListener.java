// Stand-in for RecyclerView.SeslOnMultiSelectedListener of Samsung's AppCompat fork: the callback
// of selecting rows by dragging a rectangle (pen or mouse). The AndroidX RecyclerView has no such
// gesture; SemCompat registers it where the fork's RecyclerView is present.
package androidx.recyclerview.widget;

public interface SeslOnMultiSelectedListener {
    void onMultiSelectStart(int x, int y);

    void onMultiSelectStop(int x, int y);
}
