/*
 * Drives the capture view panel of recent photos and videos, deciding when the view shows, hides,
 * expands or collapses. It listens to create-mode setting changes, flex state changes, preview
 * layout and transition events and event-bus messages, all registered in start and removed in
 * stop, and gets item add, remove and count events from the capture view manager between onShow
 * and onHide. Flags kept across these callbacks let later callbacks act on what earlier ones
 * recorded, such as a pending expand or a transition that just ended.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.graphics.Rect;
import android.util.Log;
import android.widget.ImageView;

import com.samsung.android.aremoji.camera.contract.CaptureViewContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.CaptureViewManager;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.ui.view.adapter.AttachedViewHolderController;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class CaptureViewPresenter extends AbstractPresenter<CaptureViewContract.View>
        implements CaptureViewContract.Presenter,
        CaptureViewManager.EventListener,
        CameraFlexStateManager.FlexStateChangedListener,
        PreviewLayoutManager.PreviewLayoutChangedListener,
        CameraSettings.CameraSettingChangedListener,
        PreviewLayoutManager.PreviewTransitionStateListener {

    /**
     * Passed to the view's adapter in the constructor; started and stopped with the presenter and
     * around timers and the recording panel.
     */
    private final AttachedViewHolderController viewHolderController;
    /**
     * Mirrors the last reported CREATE_MODE value; while true, onPreviewLayoutChanged never
     * updates the layout, shows or expands the view.
     */
    private boolean createModeActive = false;
    /**
     * Set by a capture view button click and consumed by the next layout change that reaches it,
     * which expands the view only when the layout needs updating.
     */
    private boolean expandPending = false;
    /**
     * Set when a transition ends; the next onPreviewLayoutChanged with no transition running is
     * skipped and clears this flag.
     */
    private boolean transitionEnded = false;
    private boolean transitioning = false;
    /**
     * previousFlexState keeps the state before the latest change so onPreviewLayoutChanged can
     * choose between hiding, showing and expanding.
     */
    private int flexState = CameraFlexStateManager.NONE;
    private int previousFlexState = CameraFlexStateManager.NONE;

    public CaptureViewPresenter(CameraContext cameraContext,
                                Engine engine,
                                CaptureViewContract.View view) {
        super(cameraContext, engine, view);
        viewHolderController = new AttachedViewHolderController(mContext);
        mView.initAdapter(viewHolderController);
    }

    /**
     * Refreshes the latest media and thumbnail when the list is empty or its first item's URI is
     * not the latest media's URI; the size check comes first so get(0) is never called on an empty
     * list.
     */
    private void refreshLatestMedia() {
        if (mCameraContext.getCaptureViewManager().getSize() == 0 ||
                mCameraContext.getLatestMedia().getUri() !=
                        mCameraContext.getCaptureViewManager().getList().get(0)
                                .getUri()) {
            mCameraContext.updateLatestMedia();
            mCameraContext.updateThumbnail();
        }
    }

    /**
     * The refresh is posted 30 ms later on the background handler, and only when the manager
     * reports it removed the item.
     */
    private void removeItemAndRefresh(CaptureViewItem item) {
        if (mCameraContext.getCaptureViewManager().removeCaptureViewItem(item)) {
            mCameraContext.getBackgroundHandler().postDelayed(this::refreshLatestMedia, 30L);
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v("CaptureViewPresenter", "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        if (key == CameraSettings.Key.CREATE_MODE) {
            if (value == CameraSettings.CREATE_MODE_ON) {
                createModeActive = true;
                mView.clearView();
                mView.hideView();
            } else {
                createModeActive = false;
                if (flexState != CameraFlexStateManager.NONE) {
                    mView.updateCaptureViewLayout();
                    mView.showView();
                }
            }
        }
    }

    @Override
    public void onDeleteClicked(CaptureViewItem item) {
        try {
            if (CaptureViewUtil.deleteItem(mCameraContext.getContext(), item)) {
                removeItemAndRefresh(item);
                Log.i("CaptureViewPresenter", "deleteItem, success");
            } else {
                Log.e("CaptureViewPresenter", "deleteItem, failed : " + item.getFilePath());
            }
        } catch (IllegalArgumentException e) {
            Log.e("CaptureViewPresenter", e.toString());
        }
    }

    @Override
    public void onFlexStateChanged(int newFlexState,
                                   Rect cameraRect) {
        Log.v("CaptureViewPresenter", "onFlexStateChanged : flexState = " + newFlexState);

        if (newFlexState == CameraFlexStateManager.FLEX_MODE &&
                mCameraContext.getCameraSettings().getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_OFF &&
                !ScreenUtil.isDeviceLandscape(mCameraContext.getContext())) {
            mView.expandView();
        }

        if (flexState == newFlexState) {
            return;
        }

        // A move to NONE needs no layout update; on this feature path, that case or create mode
        // not off clears the view, then hides it when the old state was FLEX_MODE in landscape and
        // collapses it otherwise.
        boolean needUpdateLayout = newFlexState != CameraFlexStateManager.NONE;

        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            if (!needUpdateLayout || mCameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_OFF) {
                if (flexState == CameraFlexStateManager.FLEX_MODE &&
                        ScreenUtil.isDeviceLandscape(mCameraContext.getContext())) {
                    mView.clearView();
                    mView.hideView();
                } else {
                    mView.clearView();
                    mView.collapseView();
                }
            }
            mView.handleFlexModeChanged(newFlexState, cameraRect);
            mView.updateItemCount(mCameraContext.getCaptureViewManager().getPhotoSize(),
                    mCameraContext.getCaptureViewManager().getVideoSize());
        }
        // The old state is saved before being overwritten so onPreviewLayoutChanged can compare
        // old and new.
        previousFlexState = flexState;
        flexState = newFlexState;
        // During a transition a flex change replays the layout logic at once, except FLEX_MODE
        // with capture-and-view off in portrait, which was already expanded above.
        if (transitioning &&
                (newFlexState != CameraFlexStateManager.FLEX_MODE ||
                        mCameraContext.getCameraSettings().getCaptureAndViewMode() != CameraSettings.CAPTURE_AND_VIEW_MODE_OFF ||
                        ScreenUtil.isDeviceLandscape(mCameraContext.getContext()))) {
            onPreviewLayoutChanged();
        }
    }

    @Override
    public void onHide() {
        Log.v("CaptureViewPresenter", "onHide");
        mCameraContext.getCaptureViewManager().setEventListener(null);
    }

    @Override
    public void onImageClicked(ImageView imageView, CaptureViewItem item) {
        Log.v("CaptureViewPresenter", "onImageClicked");
        if (mEngine.getShutterTimerManager().isTimerRunning()) {
            Log.w("CaptureViewPresenter", "onImageClicked : Timer is running. Return.");
            return;
        }
        mCameraContext.launchGallery(imageView, item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d("CaptureViewPresenter", "Event occurred: " + event);
        switch (event) {
            case EVENT_PREVIEW_TOUCH:
                mView.deselectItems();
                break;
            case EVENT_HIDE_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_FINISHED:
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_RECORDING_TIMER_FINISHED:
            case EVENT_RECORDING_TIMER_CANCELED:
                viewHolderController.start();
                break;
            case EVENT_SHOW_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
                viewHolderController.stop();
                break;
            case EVENT_CAPTURE_VIEW_BUTTON_CLICKED:
                expandPending = true;
                break;
        }
    }

    @Override
    public void onPreviewLayoutChanged() {
        Log.v("CaptureViewPresenter", "onPreviewLayoutChanged");
        if (transitioning || !transitionEnded) {
            boolean needUpdateLayout = mCameraContext.getFlexStateManager().getFlexState() != CameraFlexStateManager.NONE;
            // With no flex state or create mode not off, a pending expand is dropped; otherwise
            // the view hides unless the previous state was FLEX_MODE, the current is NONE and the
            // device is in portrait.
            if (!needUpdateLayout || mCameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_OFF) {
                if (expandPending) {
                    expandPending = false;
                } else {
                    if (previousFlexState != CameraFlexStateManager.FLEX_MODE ||
                            mCameraContext.getFlexStateManager().getFlexState() != CameraFlexStateManager.NONE ||
                            ScreenUtil.isDeviceLandscape(mCameraContext.getContext())) {
                        mView.hideView();
                    }
                }
            } else if (!createModeActive) {
                mView.updateCaptureViewLayout();
                if (expandPending) {
                    mView.expandView();
                    expandPending = false;
                } else {
                    if (ScreenUtil.isDeviceLandscape(mCameraContext.getContext()) &&
                            previousFlexState == CameraFlexStateManager.FLEX_MODE &&
                            mCameraContext.getFlexStateManager().getFlexState() == CameraFlexStateManager.CAPTURE_VIEW) {
                        previousFlexState = CameraFlexStateManager.CAPTURE_VIEW;
                        mView.expandView();
                    } else {
                        mView.showView();
                    }
                }
            }
        } else {
            transitionEnded = false;
        }
    }

    @Override
    public void onPreviewTransitionState(PreviewLayoutManager.TransitionState state, Rect viewRect,
                                         Rect webcamRect) {
        if (state.equals(PreviewLayoutManager.TransitionState.START)) {
            transitioning = true;
        } else if (state.equals(PreviewLayoutManager.TransitionState.END)) {
            transitioning = false;
            transitionEnded = true;
        }
    }

    @Override
    public void onShow() {
        Log.v("CaptureViewPresenter", "onShow");
        mCameraContext.getCaptureViewManager().setEventListener(this);
        mView.updateItems(mCameraContext.getCaptureViewManager().getList());
        mView.updateItemCount(mCameraContext.getCaptureViewManager().getPhotoSize(),
                mCameraContext.getCaptureViewManager().getVideoSize());
    }

    @Override
    public void start() {
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().registerPreviewLayoutChangedListener(this);
        mCameraContext.getPreviewManager().registerPreviewTransitionStateListener(this);
        EventBus.getDefault().register(this);
        viewHolderController.start();
    }

    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
        mCameraContext.getPreviewManager().unregisterPreviewTransitionStateListener(this);
        EventBus.getDefault().unregister(this);
        mView.dismissDeleteDialog();
        viewHolderController.stop();
    }

    @Override
    public void clear() {
        mView.clear();
    }

    @Override
    public void onItemAdded(CaptureViewItem item) {
        mView.addItem(item);
    }

    @Override
    public void onItemRemoved(CaptureViewItem item, int position) {
        mView.removeItem(item, position);
    }

    @Override
    public void onItemSizeChanged(int photoSize, int videoSize) {
        mView.updateItemCount(photoSize, videoSize);
    }

    @Override
    public void onShareClicked(CaptureViewItem item) {
        CaptureViewUtil.showShareViaDialog(mCameraContext.getActivity(), item);
    }
}
