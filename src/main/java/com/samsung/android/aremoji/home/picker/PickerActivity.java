/*
 * Shows the user's emoji in a horizontal selector and saved media in a grid, then hands the chosen
 * item back to the caller through setResult and finish. Each onResume reloads both lists: emoji
 * from MyEmojiContent, media through PickerContentsRepository, whose background query is joined on
 * the main thread. When there is nothing to pick, or the user asks to create an emoji, a
 * suggestion screen is started for a result. onActivityResult then sets a flag so the next
 * onResume can pick a newly made emoji on its own. Configuration changes re-inflate the layout and
 * refill it from data already loaded, without a new query.
 */
package com.samsung.android.aremoji.home.picker;

import com.samsung.android.compat.SemCompat;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.PickerLayoutBinding;
import com.samsung.android.aremoji.home.myemoji.MyEmojiContent;
import com.samsung.android.aremoji.home.picker.interfaces.PickerContentsItemClickListener;
import com.samsung.android.aremoji.home.picker.interfaces.PickerEmojiItemClickListener;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;
import com.samsung.android.aremoji.home.picker.item.PickerEmojiItem;
import com.samsung.android.aremoji.home.util.HomeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class PickerActivity extends AppCompatActivity
        implements PickerEmojiItemClickListener, PickerContentsItemClickListener {
    private static final String TAG = "PickerActivity";

    private PickerLayoutBinding binding;
    private PickerContentsRepository repository;
    /**
     * Set by onActivityResult when a suggestion screen returns RESULT_OK. onResume reads it once
     * and then clears it, because onActivityResult is delivered before onResume.
     */
    private boolean needsRefresh = false;
    /**
     * Emoji total seen by the previous onResume. A larger total after a suggestion screen means an
     * emoji was created.
     */
    private int lastEmojiCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        inflateLayout();
        // Built once per instance, so onConfigurationChanged can reuse the items from the last
        // onResume load.
        this.repository = new PickerContentsRepository(getContentResolver());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, getResources().getConfiguration().orientation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // finish only asks for the activity to close, so the rest of onResume still runs. This
        // check covers an activity that resumes already in multi-window; onMultiWindowModeChanged
        // covers switching into it later.
        if (isInMultiWindowMode()) {
            finish();
        }

        // Must run before loadEmojiItems and getTotalItemCount, which only read what this call
        // loaded into MyEmojiContent.
        MyEmojiContent.loadMyEmojiItemList(getApplicationContext());
        List<PickerEmojiItem> pickerEmojiItemList = loadEmojiItems();
        binding.pickerEmojiSelector.updateItems(pickerEmojiItemList);

        int emojiCount = MyEmojiContent.getTotalItemCount();
        binding.pickerEmojiTitle.setText(emojiCount == 0 ? R.string.picker_create_emoji_title : R.string.picker_emoji_title);

        // For example, with lastEmojiCount 2 and a suggestion screen returning OK with 3 emoji,
        // the first list item is chosen as if tapped. That returns its package name and finishes
        // the picker.
        if (needsRefresh && emojiCount > lastEmojiCount) {
            onEmojiItemClicked(pickerEmojiItemList.get(0));
            binding.pickerEmojiSelector.scrollToPosition(0);
        }

        // Recording the count and clearing the flag means the automatic pick happens at most once
        // per suggestion result.
        lastEmojiCount = emojiCount;
        needsRefresh = false;

        // join() blocks until the query has completed, and updateContentsItems then fills the
        // contents list on this thread before onResume returns.
        CompletableFuture<List<PickerContentsItem>> future = repository.loadItemsAsync();
        updateContentsItems(emojiCount, future.join());

        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_HOME_EMOJI_LIST_FROM_OUTSIDE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_HOME_NAVIGATE_UP);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ScreenUtil.setScreenOrientation(this);
        ScreenUtil.hideStatusBarForLandscape(this, newConfig.orientation);

        // Re-inflating creates new views, so both selectors are refilled. Emoji come from
        // MyEmojiContent.ITEMS as already loaded, and media from the repository's list from the
        // last load. No suggestion screen is launched here even when both are empty.
        inflateLayout();
        binding.pickerEmojiSelector.updateItems(loadEmojiItems());

        if (this.repository.getItems().size() > 0) {
            binding.pickerContentsNoItem.setVisibility(View.GONE);
        }
        binding.pickerContentsSelector.updateItems(this.repository.getItems());
    }

    /**
     * Builds a fresh binding and sets it as the content view. Called from onCreate and
     * onConfigurationChanged, so the toolbar, corners, listeners and margins are set up again on
     * the new views each time.
     */
    private void inflateLayout() {
        binding = PickerLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupToolbar();

        SemCompat.semSetRoundedCornerColor(binding.pickerContentsLayout,
                15,
                getResources().getColor(R.color.default_bg_color, null));
        SemCompat.semSetRoundedCorners(binding.pickerContentsLayout, 15);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.default_bg_color, null));
        binding.pickerEmojiSelector.setPickerEmojiItemClickListener(this);
        binding.pickerContentsSelector.setPickerContentsItemClickListener(this);
        applyLayoutMargins();
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.v(TAG, "onMultiWindowModeChanged");
        // Leaves the picker as soon as it enters multi-window mode; leaving multi-window needs no
        // action.
        if (isInMultiWindowMode) {
            finish();
        }
    }

    @Override
    public void onEmojiItemClicked(PickerEmojiItem itemData) {
        Log.i(TAG, "onEmojiItemClicked");
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_PICKER_CHOOSE_MYEMOJI);

        // A non-null package name is returned under INTENT_KEY_SELECTED_MY_EMOJI with RESULT_OK. A
        // null one gives RESULT_CANCELED. The picker closes in both cases.
        if (itemData.getPackageName() != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(Constants.INTENT_KEY_SELECTED_MY_EMOJI, itemData.getPackageName());
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * Copies MyEmojiContent.ITEMS in order, skipping title rows, into new PickerEmojiItems. It
     * does not reload MyEmojiContent itself.
     */
    private List<PickerEmojiItem> loadEmojiItems() {
        List<PickerEmojiItem> list = new ArrayList<>();

        MyEmojiContent.ITEMS.stream()
                .filter(PickerActivity::isDisplayable)
                .forEach(itemData -> addEmojiItem(list, itemData));

        return list;
    }

    /**
     * Title items are left out of the picker list.
     */
    private static boolean isDisplayable(MyEmojiContent.MyEmojiItem itemData) {
        return itemData.getViewType() != MyEmojiContent.VIEW_TYPE_TITLE_MSG;
    }

    private void applyLayoutMargins() {
        // The value is used as a fraction of the screen width. For example, 0.05 on a 1080 px wide
        // screen gives 54 px margins on each side of the contents layout.
        float margin = ScreenUtil.getFlexibleSpacingList(getApplicationContext());
        ViewGroup.MarginLayoutParams contentsLayoutParams
                = (ViewGroup.MarginLayoutParams) binding.pickerContentsLayout.getLayoutParams();
        contentsLayoutParams.leftMargin = (int) (getResources().getDisplayMetrics().widthPixels * margin);
        contentsLayoutParams.rightMargin = (int) (getResources().getDisplayMetrics().widthPixels * margin);

        binding.pickerContentsLayout.setLayoutParams(contentsLayoutParams);
    }

    private static void addEmojiItem(List<PickerEmojiItem> list, MyEmojiContent.MyEmojiItem emojiItem) {
        list.add(new PickerEmojiItem(
                emojiItem.getPackageName(),
                emojiItem.getStickerName(),
                emojiItem.getViewType(),
                emojiItem.getThumbnail()));
    }

    @Override
    public void onPickerContentsItemClicked(PickerContentsItem itemData) {
        Log.i(TAG, "onPickerContentsItemClicked");
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_PICKER_CREATE_SCENE);

        // Media results use the custom RESULT_CODE_PICKER_RETURN_URI code, carrying the content
        // URI and MIME type as the intent's data and type. A missing URI cancels instead.
        if (itemData.getUri() != null) {
            Intent resultIntent = new Intent();
            resultIntent.setDataAndType(itemData.getUri(), itemData.getMimeType());
            setResult(Constants.RESULT_CODE_PICKER_RETURN_URI, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    /**
     * With no emoji and no media the list is left alone and the suggestion screen opens instead.
     * Otherwise the grid is filled, and the no-item view is hidden only when media exists; nothing
     * here shows it again.
     */
    private void updateContentsItems(int emojiItemsSize, List<PickerContentsItem> contentsItems) {
        Log.d(TAG, "emojiCount : " + emojiItemsSize + ", contentsItems size : " + contentsItems.size());
        if (emojiItemsSize == 0 && contentsItems.size() == 0) {
            launchSuggestion();
        } else {
            if (contentsItems.size() > 0) {
                binding.pickerContentsNoItem.setVisibility(View.GONE);
            }
            binding.pickerContentsSelector.updateItems(contentsItems);
        }
    }

    @Override
    public void onCreateItemClick() {
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_PICKER_CREATE_MYEMOJI);
        launchSuggestion();
    }

    private void launchSuggestion() {
        Log.d(TAG, "launchSuggestionActivity");
        // The suggestion screen starts only when the HomeUtil check returns true. The analytics
        // screen id below is set either way.
        if (HomeUtil.checkMyEmojiCountToCreateMoreAndShowMessage(this, false)) {
            Intent suggestionIntent = HomeUtil.getLaunchSuggestionIntent();
            suggestionIntent.putExtra(Constants.KEY_SKIP_MYEMOJI_STICKER, true);
            // The request code depends on whether any emoji exist. With zero emoji, a cancelled
            // suggestion also closes the picker (see onActivityResult). With some emoji,
            // cancelling only sets the result and leaves the picker open.
            if (MyEmojiContent.getTotalItemCount() == 0) {
                startActivityForResult(suggestionIntent, Constants.REQUEST_CODE_HOME_MYEMOJI_SUGGESTION_PICKER);
            } else {
                startActivityForResult(suggestionIntent, Constants.REQUEST_CODE_HOME_MYEMOJI_SUGGESTION);
            }
        }
        SamsungAnalyticsLogUtil.setSAScreenId(SamsungAnalyticsLogIdMap.SCREEN_MAKER_SUGGESTION_FROM_CALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Either request code with RESULT_OK marks a refresh for the following onResume.
        // RESULT_CANCELED is passed on as this activity's result, and for the zero-emoji request
        // it also finishes.
        switch (requestCode) {
            case Constants.REQUEST_CODE_HOME_MYEMOJI_SUGGESTION:
                if (resultCode == RESULT_OK) {
                    needsRefresh = true;
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(resultCode);
                }
                break;
            case Constants.REQUEST_CODE_HOME_MYEMOJI_SUGGESTION_PICKER:
                if (resultCode == RESULT_OK) {
                    needsRefresh = true;
                } else if (resultCode == RESULT_CANCELED) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
