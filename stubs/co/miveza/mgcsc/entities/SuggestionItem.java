// Stand-in for the Miveza composition-guide SDK's suggestion entry (no field of it is read).
package co.miveza.mgcsc.entities;

public class SuggestionItem {
    public SuggestionItem copy() {
        return new SuggestionItem();
    }
}
