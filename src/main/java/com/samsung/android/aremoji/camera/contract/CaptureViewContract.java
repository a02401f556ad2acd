/*
 * Defines the View and Presenter for a list of captured items. The view holds CaptureViewItem
 * entries, adds, removes and updates them, expands or collapses, and reports item and photo/video
 * counts. The presenter receives image, share and delete clicks on a given item, plus show and
 * hide events, and the view can dismiss a delete dialog.
 */
package com.samsung.android.aremoji.camera.contract;

import android.widget.ImageView;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.ui.view.adapter.AttachedViewHolderController;

import java.util.List;

public interface CaptureViewContract {
    public interface View extends BaseView<Presenter> {
        void updateCaptureViewLayout();
        void initAdapter(AttachedViewHolderController controller);
        void expandView();
        void collapseView();
        void clear();
        void clearView();
        void addItem(CaptureViewItem item);
        void removeItem(CaptureViewItem item, int index);
        int getCount();
        void updateItemCount(int photoCount, int videoCount);
        void deselectItems();
        void updateItems(List<CaptureViewItem> list);

        void dismissDeleteDialog();
    }

    public interface Presenter extends BasePresenter {
        void onImageClicked(ImageView imageView, CaptureViewItem item);
        void onShareClicked(CaptureViewItem item);
        void onDeleteClicked(CaptureViewItem item);

        void onShow();

        void onHide();
    }
}
