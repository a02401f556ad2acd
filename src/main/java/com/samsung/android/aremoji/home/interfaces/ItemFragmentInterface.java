package com.samsung.android.aremoji.home.interfaces;

public interface ItemFragmentInterface {
    void setSelectedPosition(int position);

    void removeItem();

    void removeItems();

    int getCheckedItemCount();

    int checkAllItems(boolean isChecked);

    void notifyDataSetChanged();

    void notifyItemChanged(int position);

    /**
     * This takes a payload, not a position like notifyItemChanged.
     */
    void notifyAllItemChanged(String payload, boolean multiSelectMode);
}
