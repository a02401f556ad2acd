/*
 * Wires the action bar buttons to the presenter. The constructor maps the views into a 6-slot
 * array and creates three click callbacks carrying source ids, and invalidateAll schedules a pass
 * in which executeBindings attaches them. A click reaches _internalCallbackOnClick with its source
 * id, which reads mPresenter at that moment and forwards the click to it. Because the presenter is
 * looked up on each click, setPresenter only marks bit 0x1L, while the listeners are attached only
 * when bit 0x2L is set.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;
import com.samsung.android.aremoji.generated.callback.OnClickListener;

public class CameraPreviewActionBarViewBindingImpl extends CameraPreviewActionBarViewBinding implements com.samsung.android.aremoji.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the two container layouts are listed here. Slots 1 to 3 hold the buttons, which
        // mapBindings finds without an id entry, and slot 0 is the root, giving 6 slots in all.
        sViewsWithIds.put(R.id.layout_capture_and_view_button, 4);
        sViewsWithIds.put(R.id.layout_sub_screen_button, 5);
    }
    // views
    @NonNull
    private final RelativeLayout rootLayout;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;

    public CameraPreviewActionBarViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private CameraPreviewActionBarViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (ImageButton) bindings[2]
            , (ImageButton) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[5]
            );
        this.captureAndViewButton.setTag(null);
        this.flipSubScreenButton.setTag(null);
        this.foldSubScreenButton.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.samsung.android.aremoji.generated.callback.OnClickListener(this, 3);
        // Field numbers and source ids differ: mCallback1 above carries source 3 for the fold
        // button, this one carries 1 for capture and view, and mCallback3 carries 2 for flip.
        mCallback2 = new com.samsung.android.aremoji.generated.callback.OnClickListener(this, 1);
        mCallback3 = new com.samsung.android.aremoji.generated.callback.OnClickListener(this, 2);
        // Runs after the callbacks exist, because the pass it schedules attaches them to the
        // buttons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the initial all-ones value with only the full-rebind bit, which is the
                // bit executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the presenter variable. Any other id returns false, telling the caller the value
        // was not applied.
        if (1 == variableId) {
            setPresenter((PreviewActionBarContract.Presenter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable PreviewActionBarContract.Presenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property 1 before requesting the rebind. That rebind finds only
        // bit 0x1L set, so it leaves the listeners as they are.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means changes made during the pass set
            // new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Presenter-only changes skip this block. The listeners need attaching only once, because
        // they fetch the presenter themselves when clicked.
        if ((dirtyFlags & 0x2L) != 0) {
            this.captureAndViewButton.setOnClickListener(mCallback2);
            this.flipSubScreenButton.setOnClickListener(mCallback3);
            this.foldSubScreenButton.setOnClickListener(mCallback1);
        }
    }

    // Dispatches clicks by source id: 1 = capture and view, 2 = flip sub screen, 3 = fold sub screen
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                PreviewActionBarContract.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.handleCaptureAndViewButtonClicked();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                PreviewActionBarContract.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    presenter.handleSubScreenButtonClicked();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                PreviewActionBarContract.Presenter presenter = mPresenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = false;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {
                    // Flip and fold both end in the same presenter method, so the presenter cannot
                    // tell which of the two buttons was pressed.
                    presenter.handleSubScreenButtonClicked();
                }
                break;
            }
        }
    }
    // dirty flag: 0x1L presenter changed, 0x2L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
