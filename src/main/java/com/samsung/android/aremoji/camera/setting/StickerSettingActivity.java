/*
 * Shows every sticker package from PlugInStickerStorage in a reorderable list, where downloaded
 * packages can be selected, deleted, or (for a single my-emoji) duplicated through the external AR
 * Emoji Editor. onCreate builds StickerDragItems into a StickerDragDropAdapter, wires drag
 * handling and the two multi-selection gestures, and then initViews chooses a mode: with
 * downloaded items it starts a selection action mode after the first layout, otherwise it shows a
 * plain toolbar for reordering only. The adapter reports check changes through onCheckChange,
 * which refreshes the selection count, the select-all box and the bottom navigation. Checked state
 * is saved by package name across recreation, and two item decorations draw inset dividers and
 * rounded corners.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.CameraDialog;
import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.camera.util.DialogUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.StickerOrderListBinding;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import androidx.appcompat.util.SeslRoundedCorner;
import androidx.recyclerview.widget.SeslLongPressMultiSelectionListener;
import androidx.recyclerview.widget.SeslOnMultiSelectedListener;
import com.samsung.android.compat.SemCompat;

/**
 * The activity is its own ActionMode.Callback, passed to startSupportActionMode, and also the
 * adapter's click and drag listener, so adapter events arrive through onCheckChange,
 * onItemLongClick and onStartDrag.
 */
public class StickerSettingActivity extends AppCompatActivity
        implements ActionMode.Callback, StickerDragDropAdapter.StickerItemClickListener, StickerDragDropAdapter.StickerItemDragListener {

    private static final String TAG = "StickerSetting";
    /**
     * Bundle key for the checked items' package names, written in onSaveInstanceState and read
     * back in onRestoreInstanceState.
     */
    private static final String KEY_CHECKED_IDS = "key_checked_ids";

    private StickerOrderListBinding mBinding;
    private RecyclerView mRecyclerView;
    private ActionMode mActionMode;
    private TextView mSelectCountTextView;
    private CheckBox mSelectAllCheckBox;
    private SeslRoundedCorner mFastScroller;
    private StickerDividerItemDecoration mDividerItemDecoration;
    private StickerDragDropAdapter mStickerAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * The decoration reads mFastScroller only when it draws, so it can be created here even though
     * mFastScroller is assigned later in onCreate.
     */
    private RoundedDecoration mRoundedDecoration = new RoundedDecoration();
    /**
     * True from onCreate until onPause and again after onResume; onConfigurationChanged refreshes
     * the bottom navigation only while this is set.
     */
    private boolean mResumed = false;

    /**
     * Handles the long-press drag gesture: each row the finger passes over is toggled, and
     * selectedIds records the ids touched during the current gesture so that a second pass over a
     * row unchecks it.
     */
    private SeslLongPressMultiSelectionListener mLongPressMultiSelectionListener = new SeslLongPressMultiSelectionListener() {
        final HashSet<Long> selectedIds = new HashSet<Long>();
        int longPressPosition;

        @Override
        public void onItemSelected(RecyclerView parent, View view, int position, long id) {
            Log.d(TAG, "onItemSelected : position = " + position);
            // The check state comes from membership in selectedIds, not from the item's earlier
            // state, so a row that was already checked stays checked on its first pass and is
            // unchecked on its second.
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
                mStickerAdapter.setItemChecked(position, false);
            } else {
                selectedIds.add(id);
                mStickerAdapter.setItemChecked(position, true);
            }
        }

        @Override
        public void onLongPressMultiSelectionStarted(int x, int y) {
            Log.d(TAG, "onLongPressMultiSelectionStarted");
            selectedIds.clear();

            // A touch point between rows finds no child and yields NO_POSITION, so the nearest
            // child is looked up through SemCompat instead.
            longPressPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.findChildViewUnder(x, y));
            if (longPressPosition == RecyclerView.NO_POSITION) {
                longPressPosition = mRecyclerView.getChildLayoutPosition(SemCompat.seslFindNearChildViewUnder(mRecyclerView, x, y));
            }
            // The row under the initial press is checked directly without being added to
            // selectedIds.
            mStickerAdapter.setItemChecked(longPressPosition, true);
        }

        @Override
        public void onLongPressMultiSelectionEnded(int x, int y) {
            Log.d(TAG, "onLongPressMultiSelectionEnded");
            // Cleared so the next gesture starts with no remembered ids.
            selectedIds.clear();
            longPressPosition = RecyclerView.NO_POSITION;
        }
    };

    /**
     * Handles a drag-rectangle selection: the start and stop rows are resolved from the touch
     * points, and on stop every row in between has its check state inverted.
     */
    private SeslOnMultiSelectedListener mOnMultiSelectedListener = new SeslOnMultiSelectedListener() {
        int multiSelectStart;
        int multiSelectEnd;

        @Override
        public void onMultiSelectStart(int start_x, int start_y) {
            Log.d(TAG, "onMultiSelectStart");
            multiSelectStart = mRecyclerView.getChildLayoutPosition(
                    mRecyclerView.findChildViewUnder(start_x, start_y));
            if (multiSelectStart == RecyclerView.NO_POSITION) {
                multiSelectStart = mRecyclerView.getChildLayoutPosition(
                        SemCompat.seslFindNearChildViewUnder(mRecyclerView, start_x, start_y));
            }
        }

        @Override
        public void onMultiSelectStop(int stop_x, int stop_y) {
            Log.d(TAG, "onMultiSelectStop");
            multiSelectEnd = mRecyclerView.getChildLayoutPosition(
                    mRecyclerView.findChildViewUnder(stop_x, stop_y));
            if (multiSelectEnd == RecyclerView.NO_POSITION) {
                multiSelectEnd = mRecyclerView.getChildLayoutPosition(
                        SemCompat.seslFindNearChildViewUnder(mRecyclerView, stop_x, stop_y));
            }

            // The range is inclusive and independent of drag direction; for example, start row 5
            // and stop row 2 invert rows 2, 3, 4 and 5.
            int smallerPos, biggerPos;
            smallerPos = Math.min(multiSelectStart, multiSelectEnd);
            biggerPos = Math.max(multiSelectStart, multiSelectEnd);
            for (int i = smallerPos; i <= biggerPos; i++) {
                boolean isCheckedItem = mStickerAdapter.isItemChecked(i);
                mStickerAdapter.setItemChecked(i, !isCheckedItem);
            }
        }
    };

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The adapter reports a drag-handle touch, and ItemTouchHelper then moves the row using
        // StickerSettingItemCallback.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied again in onConfigurationChanged because the orientation can change while the
        // activity is running.
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);

        // The side margins are a ratio of the screen width, so they are recomputed whenever the
        // configuration changes.
        updateListMargins();

        if (mResumed) {
            updateBottomNavVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate");

        mBinding = StickerOrderListBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        mRecyclerView = mBinding.dragList;
        mRecyclerView.setHasFixedSize(true);

        mStickerAdapter = new StickerDragDropAdapter(this, buildStickerItems());
        // Stable ids keep the id passed to onItemSelected tied to the same sticker across rebinds,
        // and the selectedIds toggle depends on that.
        mStickerAdapter.setHasStableIds(true);
        mStickerAdapter.setClickListener(this);
        mStickerAdapter.setDragListener(this);

        int dividerLeftMargin;
        // When downloaded items exist, rows show a checkbox and the divider starts after it;
        // otherwise the checkbox width and the start padding are subtracted, so with values of
        // 100, 40 and 16 px the inset would be 44 px.
        if (mStickerAdapter.hasDownloadedItems()) {
            dividerLeftMargin = getResources().getDimensionPixelSize(R.dimen.sticker_setting_divider_left_margin);
        } else {
            dividerLeftMargin = getResources().getDimensionPixelSize(R.dimen.sticker_setting_divider_left_margin)
                    - getResources().getDimensionPixelSize(R.dimen.sticker_setting_checkbox_width)
                    - getResources().getDimensionPixelSize(R.dimen.sticker_drag_item_start_padding);
        }
        // In right-to-left layouts the inset is applied at the right end: onDraw adds the right
        // offset to the right edge, so a negative value pulls that edge inward.
        if (ScreenUtil.isLocaleRTL()) {
            mDividerItemDecoration = new StickerDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 0, -dividerLeftMargin);
        } else {
            mDividerItemDecoration = new StickerDividerItemDecoration(this, DividerItemDecoration.VERTICAL, dividerLeftMargin, 0);
        }

        mFastScroller = new SeslRoundedCorner(this);
        mFastScroller.setRoundedCorners(15);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(mDividerItemDecoration);
        // Added after the divider decoration; onDrawOver runs after the children are drawn, so the
        // rounded corners cover the rows.
        mRecyclerView.addItemDecoration(mRoundedDecoration);
        mRecyclerView.setAdapter(mStickerAdapter);
        // Both selection gestures are installed through SemCompat and report back to the two
        // listener fields above.
        SemCompat.seslSetLongPressMultiSelectionListener(mRecyclerView, mLongPressMultiSelectionListener);
        SemCompat.seslSetOnMultiSelectedListener(mRecyclerView, mOnMultiSelectedListener);

        StickerSettingItemCallback itemTouchCallback = new StickerSettingItemCallback(this, mStickerAdapter);
        mItemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // initViews runs after the adapter is attached because it asks the adapter whether any
        // downloaded items exist.
        initViews();

        mResumed = true;
    }

    /**
     * Builds the list of StickerDragItems from all available stickers.
     */
    private ArrayList<StickerDragItem> buildStickerItems() {
        // Items follow the iteration order of the values in PlugInStickerStorage.getAllStickers().
        ArrayList<StickerDragItem> items = new ArrayList<>();

        for (PlugInStickerStorage.StickerPackage sticker : PlugInStickerStorage.getAllStickers().values()) {
            String type = sticker.type;
            String group = sticker.cpName;
            String packageName = sticker.packageName;
            boolean preloaded = sticker.isPreloaded;
            String name;
            // The display name is the app's AR Emoji title for the my-emoji type, the installed
            // app label for preloaded packages, and the package's content name otherwise; type
            // must be non-null for equals to be called.
            if (type.equals(Constants.STICKER_TYPE_MY_EMOJI)) {
                name = getResources().getString(com.samsung.android.aremoji.R.string.ar_emoji_title);
            } else if (preloaded) {
                name = Util.getApplicationLabel(getApplicationContext(), sticker.packageName);
            } else {
                name = sticker.contentName;
            }
            items.add(new StickerDragItem(type, name, packageName, group, preloaded, sticker.representativePressedResource, sticker.representativePressedResourceId));
        }
        return items;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Only a return from the editor launched by duplicateSticker matches; the list is rebuilt
        // from storage so a newly created my-emoji appears, and the title and bottom navigation
        // are recomputed for the new data.
        if (requestCode == Constants.REQUEST_CODE_MYEMOJI_EDITOR) {
            mStickerAdapter.updateItems(buildStickerItems());
            mStickerAdapter.notifyDataSetChanged();
            updateActionBarTitle();
            updateBottomNavVisibility();
        }
    }

    /**
     * Initializes the list margins, bottom navigation listener, and action mode.
     */
    private void initViews() {
        mBinding.editBottomNavigation.setOnNavigationItemSelectedListener(this::onBottomMenuItemSelected);

        // With downloaded items, selection mode starts only after the first global layout; the
        // listener removes itself so it runs once, and the null check prevents starting a second
        // action mode.
        if (mStickerAdapter.hasDownloadedItems()) {
            CoordinatorLayout mLayout = findViewById(R.id.sticker_order_list_layout);

            mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (mActionMode == null) {
                        mActionMode = startSupportActionMode(StickerSettingActivity.this);
                    }
                }
            });
        } else {
            // Without downloaded items nothing can be selected, so a plain toolbar with an up
            // arrow is shown for reordering only.
            mBinding.toolbar.setTitle(R.string.reorder_ar_emoji);
            mBinding.toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(mBinding.toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        updateListMargins();
    }

    private boolean onBottomMenuItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_sticker_delete) {
            showDeleteDialog();
        } else if (id == R.id.menu_sticker_copy) {
            duplicateSticker();
        }
        // Returns true for every id, so the selection is always consumed.
        return true;
    }

    @Override
    public void onCheckChange() {
        // Called by the adapter when a check state changes, keeping the count text, the select-all
        // box and the bottom navigation in step.
        updateActionBarTitle();
        updateBottomNavVisibility();
    }

    private void onDeleteDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        // The positive button exists only once the dialog is shown, so it is recolored red from
        // the show listener.
        Button deleteButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (deleteButton != null) {
            deleteButton.setTextColor(getResources().getColor(R.color.theme_functional_red, null));
        }
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_NEGATIVE_DIALOG_DELETE_AR_EMOJI);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deletion happens before the analytics event is sent.
        applyEditMode();
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_POSITIVE_DIALOG_DELETE_AR_EMOJI);
    }

    private void onSelectAllClicked(View view) {
        // The click lands on the container, not on the checkbox, so the checkbox's current state
        // is read and inverted to decide whether to check or uncheck everything.
        boolean selectAll = !mSelectAllCheckBox.isChecked();
        mStickerAdapter.setAllItemsChecked(selectAll);
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_AR_EMOJI_SELECT_ALL);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        LayoutInflater inflater = this.getLayoutInflater();
        // The layout is inflated without a parent, so its layout params are set explicitly to fill
        // the action bar.
        View actionModeView = inflater.inflate(R.layout.sticker_select_all, null, false);
        actionModeView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mode.setCustomView(actionModeView);

        mSelectCountTextView = actionModeView.findViewById(R.id.actionbar_select_count);

        RelativeLayout selectAllContainer = actionModeView.findViewById(R.id.actionbar_select_all_container);
        mSelectAllCheckBox = actionModeView.findViewById(R.id.actionbar_select_checkbox);

        selectAllContainer.setOnClickListener(this::onSelectAllClicked);

        // With only one downloaded item, check it right away
        if (mStickerAdapter.getDownloadedCount() == 1 && !mSelectAllCheckBox.isChecked()) {
            mStickerAdapter.setAllItemsChecked(true);
        }

        updateActionBarTitle();
        updateBottomNavVisibility();

        // The action mode bar takes the toolbar's place, so the toolbar is hidden.
        mBinding.toolbar.setVisibility(View.GONE);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because nothing in the action menu needs updating.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        // Cleared so that later code does not finish an action mode that is already gone. Closing
        // selection mode while downloaded items remain leaves the screen; after applyEditMode
        // removes the last one, the activity stays in toolbar mode instead.
        mActionMode = null;
        if (mStickerAdapter.hasDownloadedItems()) {
            onBackPressed();
        }
    }

    @Override
    public void onItemLongClick(int position) {
        Log.d(TAG, "onItemLongClick " + position);
        // A long click hands control to the long-press multi-selection gesture, which then reports
        // through mLongPressMultiSelectionListener.
        SemCompat.seslStartLongPressMultiSelection(mRecyclerView);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d(TAG, "BACK KEY PRESSED!");
            // Releasing the back key closes the activity directly.
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window is not supported: a toast worded for split screen, pop-up, or other
        // multi-window modes is shown, and the activity finishes in every case.
        if (isInMultiWindowMode) {
            if (ScreenUtil.isMultiWindowSplitScreen()) {
                Toast.makeText(this,
                        getResources().getString(com.samsung.android.aremoji.R.string.not_support_splitscreen),
                        Toast.LENGTH_LONG).show();
            } else if (ScreenUtil.isMultiWindowPopupScreen()) {
                Toast.makeText(this,
                        getResources().getString(com.samsung.android.aremoji.R.string.not_support_popupscreen),
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                        getResources().getString(com.samsung.android.aremoji.R.string.not_support_multiwindow, getResources().getString(com.samsung.android.aremoji.R.string.reorder_ar_emoji)),
                        Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");
        mResumed = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the adapter already holds the items whose check state is
        // restored by package name.
        ArrayList<String> checkedPackageNames = savedInstanceState.getStringArrayList(KEY_CHECKED_IDS);
        restoreCheckedIds(checkedPackageNames);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        mResumed = true;
        SamsungAnalyticsLogUtil.setScreenIdInSettingMenu(FoldUtil.isSubDisplay(getApplicationContext()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The package names are copied into an ArrayList because putStringArrayList requires that
        // type.
        if (mStickerAdapter != null) {
            outState.putStringArrayList(KEY_CHECKED_IDS, new ArrayList<>(
                    mStickerAdapter.getCheckedPackageNames()));
        }
    }

    private void duplicateSticker() {
        // check if maximum number of my emoji is reached
        int myEmojiCount = SharedPreferencesHelper.loadPreferences(
                getApplicationContext(), Constants.PREF_KEY_MY_EMOJI_COUNT, 0);
        // Duplication is refused once the stored my-emoji count, read as 0 when unset, reaches 20;
        // the dialog title and message are built from that limit and the category name.
        if (myEmojiCount >= 20) {
            Log.w(TAG, "launchEditorActivity : Too many my emojis are created. Can not create my emoji anymore.");
            String category = getResources().getString(R.string.sticker_category_my_emoji);
            String title = getResources().getString(R.string.cannot_create_my_emoji_popup_title, 20, category);
            String msg = getResources().getString(R.string.cannot_create_my_emoji_popup, category, category);
            showCameraDialogWithText(CameraDialogManager.DialogId.MY_EMOJI_REACHED_MAX_COUNT_DLG, title, msg);
            return;
        }
        // check if only 1 sticker is checked for duplication
        List<StickerDragItem> checkedItems = mStickerAdapter.getCheckedItems();
        // Exactly one checked item is required; updateMenuState enables the second bottom menu
        // item only when the single checked item is a my-emoji package.
        if(checkedItems.size() != 1) {
            Log.e(TAG, "Checked stickers size is more than 1");
            return;
        }
        // check whether selected sticker is my emoji
        final StickerDragItem item = checkedItems.get(0);
        if(!PlugInStickerStorage.isMyEmojiPackage(item.getPackageName())) {
            Log.e(TAG, "Can't duplicate emoji. because this is not emoji package");
            return;
        }
        // launch AR Emoji Editor
        if(Util.isPkgExist(getApplicationContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR)) {
            Intent intent = new Intent();
            intent.setClassName(Constants.PACKAGE_NAME_AR_EMOJI_EDITOR, Constants.ACTIVITY_CLASS_NAME_AR_EMOJI_EDITOR);
            intent.setAction(Constants.ACTION_EDITOR_LAUNCH_MODEL);
            intent.putExtra(Constants.EDITOR_REQUEST_MODE, Constants.EDITOR_MODE_DUPLICATE);
            intent.putExtra(Constants.MODEL_FILE_URL,
                    StickerUtil.getMyEmojiGltfFilePath(item.getPackageName()));
            try {
                startActivityForResult(intent, Constants.REQUEST_CODE_MYEMOJI_EDITOR);
            } catch (ActivityNotFoundException e) {
                // A launch failure with the package installed is split into two cases: a disabled
                // editor gets a dialog offering to enable it, and any other cause is only logged.
                if (!Util.isPkgEnabled(getApplicationContext(), Constants.PACKAGE_NAME_AR_EMOJI_EDITOR)) {
                    Log.w(TAG, "AR Emoji Editor : Disable package.");
                    showCameraDialog(CameraDialogManager.DialogId.ENABLE_AR_EMOJI_EDITOR_DLG);
                } else {
                    Log.e(TAG, "AR Emoji Editor : Not found activity.");
                }
            }
        } else {
            Log.w(TAG, "AR Emoji Editor : Not found package.");
            showCameraDialog(CameraDialogManager.DialogId.DOWNLOAD_AR_EMOJI_EDITOR_DLG);
        }
    }

    private void restoreCheckedIds(List<String> checkedIds) {
        if (checkedIds != null && checkedIds.size() > 0) {
            mStickerAdapter.setItemsCheckedByPackageNames(checkedIds);
        }
    }

    private void showCameraDialog(CameraDialogManager.DialogId id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Dialogs are tagged with the id's ordinal, so an earlier dialog with the same id is
        // dismissed before the new one is shown. show can throw IllegalStateException after state
        // has been saved, and that exception is caught and logged.
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(
                Integer.toString(id.ordinal()));
        if (prev != null) {
            prev.dismissAllowingStateLoss();
        }

        DialogFragment newFragment = CameraDialog.newInstance(id);
        try {
            newFragment.show(ft, Integer.toString(id.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }
    }

    private void showCameraDialogWithText(CameraDialogManager.DialogId id, String title, String text) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag(
                Integer.toString(id.ordinal()));
        if (prev != null) {
            prev.dismissAllowingStateLoss();
        }

        // Same replace-then-show flow as showCameraDialog, with a caller-supplied title and text.
        DialogFragment newFragment = CameraDialog.newInstance(id, title, text);
        try {
            newFragment.show(ft, Integer.toString(id.ordinal()));
        } catch (IllegalStateException e) {
            Log.e(TAG, "showCameraDialog : " + e);
        }

    }

    private void showDeleteDialog() {
        // The dialog has no title; the positive button runs onDeleteConfirmed and the negative
        // button runs onDeleteCancelled.
        final AlertDialog dialog = DialogUtil.createAlertDialog(this, null,
                getResources().getString(com.samsung.android.aremoji.R.string.home_list_my_emoji_delete_desc),
                this::onDeleteConfirmed,
                StickerSettingActivity::onDeleteCancelled,
                com.samsung.android.aremoji.R.string.delete,
                android.R.string.cancel);
        dialog.setOnShowListener(dlg -> onDeleteDialogShown(dialog, dlg));
        dialog.show();
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_AR_EMOJI_DELETE);
    }

    private void updateListMargins() {
        // Each side margin is the screen width times the ratio, truncated; for example, 1080 px at
        // 0.05 gives 54 px on each side.
        float flexibleMarginRatio = ScreenUtil.getFlexibleSpacingList(getApplicationContext());
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRecyclerView.getLayoutParams();
        lp.leftMargin = (int) (getResources().getDisplayMetrics().widthPixels * flexibleMarginRatio);
        lp.rightMargin = (int) (getResources().getDisplayMetrics().widthPixels * flexibleMarginRatio);
        mRecyclerView.setLayoutParams(lp);
    }

    private void updateBottomNavVisibility() {
        // The bottom navigation appears only while at least one item is checked, and its enabled
        // items are refreshed each time it does.
        if (mStickerAdapter.getCheckedCount() > 0) {
            mBinding.editBottomNavigation.setVisibility(View.VISIBLE);
            updateMenuState();
        } else {
            mBinding.editBottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Applies edit mode: removes checked stickers and exits action mode if no downloaded items remain.
     */
    private void applyEditMode() {
        // After deletion, if no downloaded items remain, the toolbar is restored before the action
        // mode is finished; onDestroyActionMode then sees no downloaded items and does not leave
        // the screen.
        mStickerAdapter.deleteCheckedStickers();
        updateBottomNavVisibility();
        if (!mStickerAdapter.hasDownloadedItems()) {
            setupToolbarAndDivider();
            if (mActionMode != null) {
                mActionMode.finish();
            }
        } else {
            updateActionBarTitle();
        }
    }

    /**
     * Sets up the back toolbar and adjusts the divider left margin.
     */
    private void setupToolbarAndDivider() {
        // Same reduced inset as in onCreate, used now that rows no longer show a checkbox.
        int dividerLeftMargin = getResources().getDimensionPixelSize(R.dimen.sticker_setting_divider_left_margin)
                - getResources().getDimensionPixelSize(R.dimen.sticker_setting_checkbox_width)
                - getResources().getDimensionPixelSize(R.dimen.sticker_drag_item_start_padding);
        if (ScreenUtil.isLocaleRTL()) {
            mDividerItemDecoration.setOffsets(0, -dividerLeftMargin);
        } else {
            mDividerItemDecoration.setOffsets(dividerLeftMargin, 0);
        }
        mBinding.toolbar.setTitle(R.string.reorder_ar_emoji);
        mBinding.toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(mBinding.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void updateMenuState() {
        // With exactly one checked item, the second bottom menu item is enabled only if that item
        // is a my-emoji package; with any other count it is disabled.
        if(mStickerAdapter.getCheckedItems().size() == 1) {
            final StickerDragItem item = mStickerAdapter.getCheckedItems().get(0);
            Log.d(TAG, "package : " + item.getPackageName());
            boolean isMyEmojiPackage = PlugInStickerStorage.isMyEmojiPackage(item.getPackageName());
            mBinding.editBottomNavigation.getMenu().getItem(1).setEnabled(isMyEmojiPackage);
        } else {
            mBinding.editBottomNavigation.getMenu().getItem(1).setEnabled(false);
        }
    }

    private void updateActionBarTitle() {
        // Null until onCreateActionMode has run, so the title is left alone outside selection
        // mode.
        if (mSelectCountTextView != null) {
            if (mStickerAdapter.getCheckedCount() > 0) {
                mSelectCountTextView.setText(
                        getResources().getQuantityString(R.plurals.setting_selected_item_count,
                                mStickerAdapter.getCheckedCount(), mStickerAdapter.getCheckedCount()));
                // Comparing against the downloaded count decides the select-all state. For
                // example, with 3 downloaded items, 2 checked clears the box and titles the first
                // menu item "delete", while 3 checked ticks it and uses "delete all". The views
                // change only when their state differs.
                if (mStickerAdapter.getCheckedCount() < mStickerAdapter.getDownloadedCount()) {
                    if (mSelectAllCheckBox.isChecked()) {
                        mSelectAllCheckBox.setChecked(false);
                        mBinding.editBottomNavigation.getMenu().getItem(0).setTitle(R.string.delete);
                    }
                } else {
                    if (!mSelectAllCheckBox.isChecked()) {
                        mSelectAllCheckBox.setChecked(true);
                        mBinding.editBottomNavigation.getMenu().getItem(0).setTitle(R.string.delete_all);
                    }
                }
            } else {
                // With nothing checked, the text prompts for a selection while downloaded items
                // exist; otherwise it shows the reorder title.
                if (mStickerAdapter.hasDownloadedItems()) {
                    mSelectCountTextView.setText(R.string.select_items);
                } else {
                    mSelectCountTextView.setText(R.string.reorder_ar_emoji);
                }
                if (mSelectAllCheckBox.isChecked()) {
                    mSelectAllCheckBox.setChecked(false);
                    mBinding.editBottomNavigation.getMenu().getItem(0).setTitle(R.string.delete);
                }
            }
        }
    }

    /**
     * A custom decorator to draw rounded corners over the list.
     */
    private class RoundedDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            mFastScroller.drawRoundedCorner(c);
        }
    }

    /**
     * Draws dividers with its own left and right offsets instead of the base class's full-width
     * drawing, using the theme's list divider drawable.
     */
    private static class StickerDividerItemDecoration extends DividerItemDecoration {
        private final Rect mBounds = new Rect();
        private Drawable mDivider;
        private int mLeftOffset;
        private int mRightOffset;

        private StickerDividerItemDecoration(Context context, int orientation, int leftOffset,
                int rightOffset) {
            super(context, orientation);
            // The theme's listDivider is read directly, and the typed array is recycled right
            // after the drawable is taken from it.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            mDivider = a.getDrawable(0);
            a.recycle();
            mLeftOffset = leftOffset;
            mRightOffset = rightOffset;
        }

        /**
         * Changes the insets after construction; applyEditMode uses this through
         * setupToolbarAndDivider when rows lose their checkboxes.
         */
        private void setOffsets(int leftOffset, int rightOffset) {
            mLeftOffset = leftOffset;
            mRightOffset = rightOffset;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Offsets are added to the padded edges, so a positive left offset or a negative right
            // offset narrows the divider.
            final int left = parent.getPaddingLeft() + mLeftOffset;
            final int right = parent.getWidth() - parent.getPaddingRight() + mRightOffset;

            final int childCount = parent.getChildCount();
            // The last visible child is skipped, so five visible rows get four dividers.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, mBounds);

                if (mDivider != null) {
                    // The child's translationY is added so the divider follows a row while it is
                    // animated or dragged.
                    final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                    // The divider sits just above the row's decorated bottom edge and is as tall
                    // as the drawable's intrinsic height.
                    final int top = bottom - mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }
}
