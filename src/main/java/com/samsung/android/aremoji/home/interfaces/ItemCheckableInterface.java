/*
 * Checked-state contract for list items: lookups by package name or position, setting one or all
 * items checked, and a count of checked items.
 */
package com.samsung.android.aremoji.home.interfaces;

public interface ItemCheckableInterface {

    boolean isItemChecked(String packageName);
    boolean isItemChecked(int position);

    int getCheckedItemCount();

    int checkAllItems(boolean isChecked);

    void setItemChecked(int position, boolean isChecked);

    void setItemMultiSelected();
}
