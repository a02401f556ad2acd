/*
 * Shows the user's emoji items as a grid in a RecyclerView, with the column count taken from
 * resources for the current orientation and side padding that centres the grid. onAttach must run
 * first: it takes two listener roles from the host context, and onCreateView hands both to the
 * adapter it builds. onCreateView then selects and scrolls to the item matching the package name
 * read in onCreate. The ItemFragmentInterface methods forward to that adapter and do nothing
 * before it exists. Two gesture listeners change check states: a long-press drag toggles items one
 * at a time, and a dragged rectangle toggles the items in its position range whose grid column it
 * touched.
 */
package com.samsung.android.aremoji.home.myemoji;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.util.SeslRoundedCorner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SeslLongPressMultiSelectionListener;
import androidx.recyclerview.widget.SeslOnMultiSelectedListener;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.interfaces.ItemFragmentInterface;
import com.samsung.android.compat.SemCompat;

import java.util.HashSet;

public class MyEmojiItemFragment extends Fragment implements ItemFragmentInterface {

    private static final String ARG_EMOJIPACKAGE_NAME = "emoji_package_name";
    private static final String TAG = "MyEmojiItemFragment";
    /**
     * Starts at 2 and is replaced from resources in onCreateView and on every configuration
     * change; both the span count and the padding follow it.
     */
    private int mColumnCount = 2;
    private OnListFragmentInteractionListener mListener;
    private MyEmojiItemAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private MyEmojiItemAdapter.OnListAdapterInteractionListener mAdapterInteractionListener;
    /**
     * Created in onCreateView; RoundedDecoration draws with it, so that decoration must only be
     * added after it exists.
     */
    private SeslRoundedCorner mRoundedCornerHelper;
    /**
     * Null when the fragment was created without arguments; used to find the item to select and
     * scroll to at first display.
     */
    private String mEmojiPackageName;
    private GridLayoutManager mLayoutManager;

    /**
     * Splits the width left over after all columns equally between start and end padding, where
     * each column takes the item size plus a side margin on both sides. For example, a 1080-pixel
     * screen with 300-pixel items, 20-pixel margins and 2 columns leaves 1080 - 2 * 340 = 400, so
     * 200 goes on each side. When the columns are wider than the screen the padding is clamped to
     * 0.
     */
    private void updatePadding(int columnCount) {
        int width = getResources().getDisplayMetrics().widthPixels;
        width = width - columnCount * (
                getResources().getDimensionPixelSize(R.dimen.home_list_item_size)
                        + getResources().getDimensionPixelSize(R.dimen.home_list_item_side_margin) * 2);
        width = width / 2;
        if (width < 0) {
            width = 0;
        }
        // Called from onConfigurationChanged, which may come before the view is built.
        if (mRecyclerView != null) {
            mRecyclerView.setPaddingRelative(width, 0, width, 0);
        }
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MyEmojiItemFragment() {
    }

    public static MyEmojiItemFragment newInstance(String emojiPackageName) {
        MyEmojiItemFragment fragment = new MyEmojiItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMOJIPACKAGE_NAME, emojiPackageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCheckedItemCount() {
        if (mAdapter != null) {
            return mAdapter.getCheckedItemCount();
        } else return -1;
    }

    @Override
    public void notifyAllItemChanged(String payload, boolean multiSelectMode) {
        if (mAdapter != null) {
            mAdapter.notifyAllItemChanged(payload, multiSelectMode);
        }
    }

    @Override
    public int checkAllItems(boolean checked) {
        return mAdapter.checkAllItems(checked);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int pos) {
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(pos);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required because the same context is passed to the adapter as two
        // separate listeners; a host implementing only one fails here with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener
                && context instanceof MyEmojiItemAdapter.OnListAdapterInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
            mAdapterInteractionListener = (MyEmojiItemAdapter.OnListAdapterInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Mirrors the column choice in onCreateView, so a rotation updates span count and padding
        // without rebuilding the view. The span lookup reads getSpanCount, so title rows keep
        // filling the new width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mColumnCount = getResources().getInteger(R.integer.home_emoji_item_column_count_landscape);
        } else {
            mColumnCount = getResources().getInteger(R.integer.home_emoji_item_column_count_portrait);
        }

        if (mLayoutManager != null)
            mLayoutManager.setSpanCount(mColumnCount);

        updatePadding(mColumnCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
        if (getArguments() != null) {
            mEmojiPackageName = getArguments().getString(ARG_EMOJIPACKAGE_NAME);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        int index;
        View view = inflater.inflate(R.layout.home_myemoji_item_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            mRecyclerView = recyclerView;
            mRoundedCornerHelper = new SeslRoundedCorner(context);
            mRoundedCornerHelper.setRoundedCorners(12);

            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                mColumnCount = getResources().getInteger(R.integer.home_emoji_item_column_count_landscape);
            } else {
                mColumnCount = getResources().getInteger(R.integer.home_emoji_item_column_count_portrait);
            }

            int offset = getResources().getDimensionPixelSize(R.dimen.home_list_item_bottom_margin);
            mLayoutManager = new GridLayoutManager(context, mColumnCount);
            mAdapter = new MyEmojiItemAdapter(getContext(), mListener, mAdapterInteractionListener);
            mAdapter.setHasStableIds(true);
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The title fills a whole row, and every other type takes one column.
                    return mAdapter.getItemViewType(position) != MyEmojiContent.VIEW_TYPE_TITLE_MSG ? 1 : mLayoutManager.getSpanCount();
                }
            });
            // The selection is set on the adapter before it is attached, and the same index is
            // used below to scroll that item into view.
            index = mAdapter.getSelectedItemPosition(mEmojiPackageName);
            setSelectedPosition(index);
            updatePadding(mColumnCount);

            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(mAdapter);
            recyclerView.addItemDecoration(new MyEmojiSpacingItemDecoration(offset));
            recyclerView.addItemDecoration(new RoundedDecoration());
            // Both gesture listeners read mRecyclerView and mAdapter, which are set above, so they
            // must be attached only after these are assigned.
            SemCompat.seslSetLongPressMultiSelectionListener(recyclerView, mLongPressListener);
            SemCompat.seslSetOnMultiSelectedListener(recyclerView, mMultiSelectedListener);
            recyclerView.getLayoutManager().scrollToPosition(index);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void removeItem() {
        if (mAdapter != null) {
            mAdapter.removeItem();
        }
    }

    @Override
    public void removeItems() {
        if (mAdapter != null) {
            mAdapter.removeItems();
        }
    }

    @Override
    public void setSelectedPosition(int position) {
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(MyEmojiContent.MyEmojiItem item, boolean checked);

        void onLongPressMultiSelectionEnded();
    }

    /**
     * Paints the rounded corners in onDrawOver, which runs after the children are drawn, so the
     * corners sit on top of the item views.
     */
    private class RoundedDecoration extends RecyclerView.ItemDecoration {
        private RoundedDecoration() {
        }

        @Override
        public void onDrawOver(
                @NonNull Canvas canvas,
                @NonNull RecyclerView recyclerView,
                @NonNull RecyclerView.State state) {
            super.onDrawOver(canvas, recyclerView, state);
            mRoundedCornerHelper.drawRoundedCorner(canvas);
        }
    }

    /**
     * Toggles items one by one while a long press is dragged across the grid. The set holds the
     * stable ids, enabled in onCreateView, of items checked by this drag, so passing an item a
     * second time unchecks it.
     */
    private final SeslLongPressMultiSelectionListener mLongPressListener = new SeslLongPressMultiSelectionListener() {
        final HashSet<Long> sStartPosMap = new HashSet<>();
        int startPosition;

        @Override
        public void onItemSelected(RecyclerView recyclerView, View view, int position, long id) {
            Log.d(TAG, "onItemSelected : position = " + position);
            // An id already in the set means the drag came back over that item, so it is unchecked
            // and removed from the set.
            if (sStartPosMap.contains(id)) {
                sStartPosMap.remove(id);
                mAdapter.setItemChecked(position, false);
            } else {
                sStartPosMap.add(id);
                mAdapter.setItemChecked(position, true);
            }
            mAdapter.notifyItemChanged(position);
        }

        @Override
        public void onLongPressMultiSelectionStarted(int x, int y) {
            Log.d(TAG, "onLongPressMultiSelectionStarted");

            // The starting item is checked directly, and its id is not added to the set.
            sStartPosMap.clear();
            startPosition = mRecyclerView.getChildLayoutPosition(
                    mRecyclerView.findChildViewUnder(x, y));
            // -1 means no child lies under the touch point, so the nearest child is taken instead.
            if (startPosition == -1) {
                startPosition = mRecyclerView.getChildLayoutPosition(
                        SemCompat.seslFindNearChildViewUnder(mRecyclerView, x, y));
            }

            mAdapter.setItemChecked(startPosition, true);
            mAdapter.notifyItemChanged(startPosition);
        }

        @Override
        public void onLongPressMultiSelectionEnded(int x, int y) {
            Log.d(TAG, "onLongPressMultiSelectionEnded");

            // Resets the drag state so the next long press starts from an empty set, then tells
            // the host the gesture is over.
            sStartPosMap.clear();
            startPosition = -1;
            mListener.onLongPressMultiSelectionEnded();
        }
    };

    /**
     * Handles a dragged selection rectangle. mLastPoint keeps the start corner and the integer set
     * collects the grid columns the rectangle touched. On stop, every item between the start and
     * end positions whose column is in that set has its check state flipped.
     */
    private final SeslOnMultiSelectedListener mMultiSelectedListener = new SeslOnMultiSelectedListener() {
        final Point mLastPoint = new Point();
        final HashSet<Integer> sStartPosMap = new HashSet<>();
        int startPosition;
        int endPosition;

        // Collects the grid columns of the children touched by the dragged rectangle
        private void selectRange(Point start, Point end) {
            Point topLeft = new Point(Math.min(start.x, end.x), Math.min(start.y, end.y));
            Point bottomRight = new Point(Math.max(start.x, end.x), Math.max(start.y, end.y));
            Rect areaRect = new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
            int count = ((GridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount();
            Rect tempRect = new Rect();
            boolean isFind = false;

            int childCount = mRecyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = mRecyclerView.getChildAt(i);
                tempRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

                // Stops at the first miss after a hit on a column item, so only the first unbroken
                // run of hits in child order adds columns.
                if (tempRect.intersect(areaRect)) {
                    // Positions are shifted by one, so position 1 is column 0; with 3 columns,
                    // position 5 maps to (5 - 1) % 3 = 1. A full-row child at position 0 gives -1,
                    // since the Java remainder keeps the sign.
                    sStartPosMap.add((mRecyclerView.getChildAdapterPosition(child) - 1) % count);
                    // A child spanning the full row does not start the run.
                    if (((GridLayoutManager.LayoutParams) child.getLayoutParams()).getSpanSize() != count) {
                        isFind = true;
                    }
                } else if (isFind) {
                    return;
                }
            }
        }

        @Override
        public void onMultiSelectStart(int x, int y) {
            Log.d(TAG, "onMultiSelectStart");

            // Only the start corner is kept here; the end corner arrives in onMultiSelectStop.
            mLastPoint.set(x, y);
            startPosition = mRecyclerView.getChildLayoutPosition(
                    mRecyclerView.findChildViewUnder(x, y));
            if (startPosition == -1) {
                startPosition = mRecyclerView.getChildLayoutPosition(
                        SemCompat.seslFindNearChildViewUnder(mRecyclerView, x, y));
            }

            // selectRange only adds columns, so those from the previous rectangle are dropped
            // here.
            sStartPosMap.clear();
        }

        @Override
        public void onMultiSelectStop(int x, int y) {
            Log.d(TAG, "onMultiSelectStop");
            endPosition = mRecyclerView.getChildLayoutPosition(
                    mRecyclerView.findChildViewUnder(x, y));
            if (endPosition == -1) {
                endPosition = mRecyclerView.getChildLayoutPosition(
                        SemCompat.seslFindNearChildViewUnder(mRecyclerView, x, y));
            }

            // Must run before the loop below, which toggles only items whose column this call
            // recorded.
            selectRange(mLastPoint, new Point(x, y));

            if (startPosition > endPosition) {
                int tempPos = startPosition;
                startPosition = endPosition;
                endPosition = tempPos;
            }

            int count = ((GridLayoutManager) mRecyclerView.getLayoutManager()).getSpanCount();
            int startIndex = (startPosition - 1) % count;
            int endIndex = (endPosition - 1) % count;

            // When the start item sits in a column right of the end item, the rectangle's corners
            // lie outside the position range, so the range is widened by the column gap on both
            // ends. For example, with 2 columns, start 2 (column 1) and end 3 (column 0) become 1
            // and 4, covering both full rows.
            if (startIndex > endIndex) {
                startPosition = startPosition - (startIndex - endIndex);
                endPosition = endPosition + (startIndex - endIndex);
            }

            // Widening can run past the last item, so the end is clamped to the adapter's last
            // position.
            if (endPosition >= mAdapter.getItemCount()) {
                endPosition = mAdapter.getItemCount() - 1;
            }

            for (int i = startPosition; i <= endPosition; i++) {
                if (sStartPosMap.contains((i - 1) % count)) {
                    // Flips rather than sets, so dragging over items that are already checked
                    // unchecks them.
                    mAdapter.setItemChecked(i, !mAdapter.isItemChecked(i));
                    mAdapter.notifyItemChanged(i);
                }
            }

            mAdapter.setItemMultiSelected();
        }
    };
}
