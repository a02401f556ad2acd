/*
 * Horizontal RecyclerView for the multi-avatar list. init must run before any other method: it
 * sets the layout manager and spacing, creates the adapter with stable ids and scrolls to the
 * first checked avatar. The remaining methods delegate to that adapter, and getAdapter throws if
 * init has not been called.
 */
package com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.AvatarDialogItem;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.AvatarDialogListInterface;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.interfaces.MultiAvatarDialogInterface;

import java.util.List;

public class MultiAvatarSelector extends RecyclerView {

  public MultiAvatarSelector(Context context) {
    super(context);
  }

  public MultiAvatarSelector(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void init(AvatarDialogListInterface avatarDialogListInterface,
      MultiAvatarDialogInterface multiAvatarDialogInterface) {
    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(linearLayoutManager);
    addItemDecoration(new MultiAvatarItemOffsetDecoration());

    MultiAvatarAdapter adapter = new MultiAvatarAdapter(getContext(), avatarDialogListInterface,
        multiAvatarDialogInterface
    );
    // Stable ids must be enabled before setAdapter, because RecyclerView rejects the change once
    // the adapter has observers.
    adapter.setHasStableIds(true);
    setAdapter(adapter);
    // Starts the list at the first checked avatar, so that avatar is visible on open.
    linearLayoutManager.scrollToPosition(adapter.getDefaultPosition());
  }

  @Override
  public MultiAvatarAdapter getAdapter() {
    MultiAvatarAdapter adapter = (MultiAvatarAdapter) super.getAdapter();
    if (adapter == null) {
      throw new IllegalStateException("Adapter is not initialized, do you forgot to call init?");
    }
    return adapter;
  }

  private class MultiAvatarItemOffsetDecoration extends ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
        @NonNull RecyclerView parent,
        @NonNull RecyclerView.State state) {
      // Each item gets half the margin on both sides. With a 16px dimension, each item gets 8px
      // left and right, so neighbours sit 16px apart and the ends keep 8px. The int cast
      // truncates, so 15px gives 7px per side.
      int spaceBetweenItem = (int) (getResources()
          .getDimension(R.dimen.multi_avatar_item_between_margin) / 2.0f);
      outRect.right = spaceBetweenItem;
      outRect.left = spaceBetweenItem;
    }
  }

  public void clearCheckedMultiAvatarList() {
    getAdapter().clearCheckedMultiAvatarList();
  }

  public List<AvatarDialogItem> getCheckedMultiAvatarList() {
    return getAdapter().getCheckedMultiAvatarList();
  }
}
