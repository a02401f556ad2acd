// Stand-in for the Miveza composition-guide SDK's suggestion entry: the suggested framing.
package co.miveza.mgcsc.entities;

import android.graphics.RectF;

public class SuggestionItem {
    public RectF targetRect;

    public SuggestionItem copy() {
        SuggestionItem item = new SuggestionItem();
        item.targetRect = targetRect == null ? null : new RectF(targetRect);
        return item;
    }
}
