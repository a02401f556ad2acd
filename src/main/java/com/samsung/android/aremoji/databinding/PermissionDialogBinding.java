/*
 * Exposes the permission dialog's ListView and message TextView as final fields, and inflates the
 * layout through the data binding library. Unlike overloads that take a parent, inflate here
 * always builds a detached view tree.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.permission_dialog: the dialog message and the list of permissions not granted.
 */
public abstract class PermissionDialogBinding extends ViewDataBinding {
  @NonNull
  public final ListView listView;

  @NonNull
  public final TextView message;

  protected PermissionDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView listView, TextView message) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
    this.message = message;
  }

  @NonNull
  public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PermissionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and false for attachToRoot, so the returned root is detached. The caller
    // has to place getRoot() itself, for example as a dialog's content view.
    return ViewDataBinding.<PermissionDialogBinding>inflateInternal(inflater, R.layout.permission_dialog, null, false, component);
  }
}
