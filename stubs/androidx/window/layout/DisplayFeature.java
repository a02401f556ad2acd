// Stand-in for androidx.window's DisplayFeature (the window library is not served here): a
// physical feature of the display, such as a hinge or a fold.
package androidx.window.layout;

import android.graphics.Rect;

public interface DisplayFeature {
    Rect getBounds();
}
