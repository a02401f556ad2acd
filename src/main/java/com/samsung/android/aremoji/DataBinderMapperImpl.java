/*
 * Connects the app's data-bound layout resources to their generated binding classes, and converts
 * between root view tags and layout resource ids. Both getDataBinder overloads use
 * INTERNAL_LAYOUT_ID_LOOKUP to turn a layout resource id into a local number from 1 to 39. They
 * then check that the root view's tag is the expected "layout/<name>_0" string and construct the
 * matching binding class. getLayoutId goes the other way, from a tag string to a resource id,
 * through InnerLayoutIdLookup. convertBrIdToString names binding variable ids through
 * InnerBrLookup, and collectDependencies adds the base adapters mapper from the androidx data
 * binding library.
 */
package com.samsung.android.aremoji;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.databinding.BackgroundItemBindingImpl;
import com.samsung.android.aremoji.databinding.CameraEmojiBottomPanelBindingImpl;
import com.samsung.android.aremoji.databinding.CameraIndicatorsViewBindingImpl;
import com.samsung.android.aremoji.databinding.CameraModeSelectorItemBindingImpl;
import com.samsung.android.aremoji.databinding.CameraNotifierViewBindingImpl;
import com.samsung.android.aremoji.databinding.CameraPreviewActionBarViewBindingImpl;
import com.samsung.android.aremoji.databinding.CameraRecordingIndicatorBindingImpl;
import com.samsung.android.aremoji.databinding.CameraToastGuideViewBindingImpl;
import com.samsung.android.aremoji.databinding.CaptureViewLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.CaptureViewListLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.DisplayCutoutAnimationLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.FilterItemBindingImpl;
import com.samsung.android.aremoji.databinding.HomeVideoMakerLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.HomeVideoMakerTagItemBindingImpl;
import com.samsung.android.aremoji.databinding.MainBindingImpl;
import com.samsung.android.aremoji.databinding.MultiAvatarDialogBindingImpl;
import com.samsung.android.aremoji.databinding.MultiAvatarItemBindingImpl;
import com.samsung.android.aremoji.databinding.PermissionDialogBindingImpl;
import com.samsung.android.aremoji.databinding.PickerContentsItemBindingImpl;
import com.samsung.android.aremoji.databinding.PickerContentsItemMediaTypeBindingImpl;
import com.samsung.android.aremoji.databinding.PickerEmojiCreateItemBindingImpl;
import com.samsung.android.aremoji.databinding.PickerEmojiItemBindingImpl;
import com.samsung.android.aremoji.databinding.PickerLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.PreviewAnimationLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.ProfileEmojiCreateLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.ProfileEmojiItemLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.RearSelfieGuideBindingImpl;
import com.samsung.android.aremoji.databinding.SingleAvatarDialogBindingImpl;
import com.samsung.android.aremoji.databinding.SingleAvatarItemBindingImpl;
import com.samsung.android.aremoji.databinding.SmallSubScreenForFlipLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.StickerDragItemBindingImpl;
import com.samsung.android.aremoji.databinding.StickerOrderListBindingImpl;
import com.samsung.android.aremoji.databinding.SubScreenForFlipLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.SubScreenForFoldLayoutBindingImpl;
import com.samsung.android.aremoji.databinding.SwipeLockButtonBindingImpl;
import com.samsung.android.aremoji.databinding.VideoMakerAssetItemBindingImpl;
import com.samsung.android.aremoji.databinding.VideoMakerBackgroundItemBindingImpl;
import com.samsung.android.aremoji.databinding.VideoSaveProgressDialogBindingImpl;
import com.samsung.android.aremoji.databinding.ViewPagerNumberIndicatorBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Four places must list the same layouts and agree with each other: the LAYOUT_ constants,
 * INTERNAL_LAYOUT_ID_LOOKUP, the switch cases, and InnerLayoutIdLookup, including its exact tag
 * strings. A layout added to only some of them is either never bound (null is returned) or has a
 * tag that no longer resolves back to its id.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as "not a layout of this module"; giving a layout the number 0 would
   * make it unbindable.
   */
  private static final int LAYOUT_BACKGROUNDITEM = 1;

  private static final int LAYOUT_CAMERAEMOJIBOTTOMPANEL = 2;

  private static final int LAYOUT_CAMERAINDICATORSVIEW = 3;

  private static final int LAYOUT_CAMERAMODESELECTORITEM = 4;

  private static final int LAYOUT_CAMERANOTIFIERVIEW = 5;

  private static final int LAYOUT_CAMERAPREVIEWACTIONBARVIEW = 6;

  private static final int LAYOUT_CAMERARECORDINGINDICATOR = 7;

  private static final int LAYOUT_CAMERATOASTGUIDEVIEW = 8;

  private static final int LAYOUT_CAPTUREVIEWLAYOUT = 9;

  private static final int LAYOUT_CAPTUREVIEWLISTLAYOUT = 10;

  private static final int LAYOUT_DISPLAYCUTOUTANIMATIONLAYOUT = 11;

  private static final int LAYOUT_FILTERITEM = 12;

  private static final int LAYOUT_HOMEVIDEOMAKERLAYOUT = 13;

  private static final int LAYOUT_HOMEVIDEOMAKERTAGITEM = 14;

  private static final int LAYOUT_MAIN = 15;

  private static final int LAYOUT_MULTIAVATARDIALOG = 16;

  private static final int LAYOUT_MULTIAVATARITEM = 17;

  private static final int LAYOUT_PERMISSIONDIALOG = 18;

  private static final int LAYOUT_PICKERCONTENTSITEM = 19;

  private static final int LAYOUT_PICKERCONTENTSITEMMEDIATYPE = 20;

  private static final int LAYOUT_PICKEREMOJICREATEITEM = 21;

  private static final int LAYOUT_PICKEREMOJIITEM = 22;

  private static final int LAYOUT_PICKERLAYOUT = 23;

  private static final int LAYOUT_PREVIEWANIMATIONLAYOUT = 24;

  private static final int LAYOUT_PROFILEEMOJICREATELAYOUT = 25;

  private static final int LAYOUT_PROFILEEMOJIITEMLAYOUT = 26;

  private static final int LAYOUT_REARSELFIEGUIDE = 27;

  private static final int LAYOUT_SINGLEAVATARDIALOG = 28;

  private static final int LAYOUT_SINGLEAVATARITEM = 29;

  private static final int LAYOUT_SMALLSUBSCREENFORFLIPLAYOUT = 30;

  private static final int LAYOUT_STICKERDRAGITEM = 31;

  private static final int LAYOUT_STICKERORDERLIST = 32;

  private static final int LAYOUT_SUBSCREENFORFLIPLAYOUT = 33;

  private static final int LAYOUT_SUBSCREENFOR_FOLD_LAYOUT = 34;

  private static final int LAYOUT_SWIPELOCKBUTTON = 35;

  private static final int LAYOUT_VIDEOMAKERASSETITEM = 36;

  private static final int LAYOUT_VIDEOMAKERBACKGROUNDITEM = 37;

  private static final int LAYOUT_VIDEOSAVEPROGRESSDIALOG = 38;

  /**
   * 39 is the highest local number and equals the count of layouts, which is also the initial
   * capacity given to INTERNAL_LAYOUT_ID_LOOKUP and InnerLayoutIdLookup.sKeys.
   */
  private static final int LAYOUT_VIEWPAGERNUMBERINDICATOR = 39;

  // Maps layout resource ids to the local layout numbers used in getDataBinder.
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(39);

  static {
    // Each put pairs an R.layout resource id with its local number, so the switch in getDataBinder
    // can branch on a small dense constant instead of on resource ids. Leaving a layout out here
    // makes both getDataBinder overloads return null for it, even if a switch case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.background_item, LAYOUT_BACKGROUNDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_emoji_bottom_panel, LAYOUT_CAMERAEMOJIBOTTOMPANEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_indicators_view, LAYOUT_CAMERAINDICATORSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_mode_selector_item, LAYOUT_CAMERAMODESELECTORITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_notifier_view, LAYOUT_CAMERANOTIFIERVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_preview_action_bar_view, LAYOUT_CAMERAPREVIEWACTIONBARVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_recording_indicator, LAYOUT_CAMERARECORDINGINDICATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.camera_toast_guide_view, LAYOUT_CAMERATOASTGUIDEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.capture_view_layout, LAYOUT_CAPTUREVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.capture_view_list_layout, LAYOUT_CAPTUREVIEWLISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.display_cutout_animation_layout, LAYOUT_DISPLAYCUTOUTANIMATIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.filter_item, LAYOUT_FILTERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_video_maker_layout, LAYOUT_HOMEVIDEOMAKERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.home_video_maker_tag_item, LAYOUT_HOMEVIDEOMAKERTAGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main, LAYOUT_MAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_avatar_dialog, LAYOUT_MULTIAVATARDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.multi_avatar_item, LAYOUT_MULTIAVATARITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.permission_dialog, LAYOUT_PERMISSIONDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_contents_item, LAYOUT_PICKERCONTENTSITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_contents_item_media_type, LAYOUT_PICKERCONTENTSITEMMEDIATYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_emoji_create_item, LAYOUT_PICKEREMOJICREATEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_emoji_item, LAYOUT_PICKEREMOJIITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.picker_layout, LAYOUT_PICKERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_animation_layout, LAYOUT_PREVIEWANIMATIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_emoji_create_layout, LAYOUT_PROFILEEMOJICREATELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_emoji_item_layout, LAYOUT_PROFILEEMOJIITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rear_selfie_guide, LAYOUT_REARSELFIEGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.single_avatar_dialog, LAYOUT_SINGLEAVATARDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.single_avatar_item, LAYOUT_SINGLEAVATARITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.small_sub_screen_for_flip_layout, LAYOUT_SMALLSUBSCREENFORFLIPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sticker_drag_item, LAYOUT_STICKERDRAGITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sticker_order_list, LAYOUT_STICKERORDERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sub_screen_for_flip_layout, LAYOUT_SUBSCREENFORFLIPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sub_screen_for_fold_layout, LAYOUT_SUBSCREENFOR_FOLD_LAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.swipe_lock_button, LAYOUT_SWIPELOCKBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_maker_asset_item, LAYOUT_VIDEOMAKERASSETITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_maker_background_item, LAYOUT_VIDEOMAKERBACKGROUNDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.video_save_progress_dialog, LAYOUT_VIDEOSAVEPROGRESSDIALOG);
    // This table is filled once, when the class is initialized, and is only read afterwards.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_pager_number_indicator, LAYOUT_VIEWPAGERNUMBERINDICATOR);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list has capacity 1 because it holds exactly one dependency mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Layouts and binding variables that this class does not know about are left to the base
    // adapters mapper added here.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a layout whose root is a single view. Example: layoutId
   * R.layout.filter_item gives local number 12, so the view's tag must equal
   * "layout/filter_item_0" and a FilterItemBindingImpl is returned. An unknown layoutId returns
   * null. A known layoutId with a null tag throws a RuntimeException, and a known layoutId with
   * any other tag throws an IllegalArgumentException.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId not registered in the static block yields 0 here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The tag is checked only for known layouts, so views from other layouts can reach the null
    // return below without carrying a tag.
    if(localizedLayoutId > 0) {
      // The tag set on the root view of the inflated layout identifies which layout it came from.
      // It is checked against the expected string before any binding is constructed.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose root view has no tag fails here before the switch, so a missing tag
        // and a wrong tag produce different exception types.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // Every case follows the same pattern: compare the tag to the exact "layout/<name>_0"
        // string, construct that layout's binding on a match, and otherwise throw with the
        // received tag in the message.
        case  LAYOUT_BACKGROUNDITEM: {
          // String.equals takes the tag as an Object, so a tag that is not a String never matches
          // and falls through to the exception.
          if ("layout/background_item_0".equals(tag)) {
            return new BackgroundItemBindingImpl(component, view);
          }
          // Throwing here stops a view from one layout from being bound with the class of another
          // layout that shares its resource id mapping.
          throw new IllegalArgumentException("The tag for background_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAEMOJIBOTTOMPANEL: {
          if ("layout/camera_emoji_bottom_panel_0".equals(tag)) {
            return new CameraEmojiBottomPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_emoji_bottom_panel is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAINDICATORSVIEW: {
          if ("layout/camera_indicators_view_0".equals(tag)) {
            return new CameraIndicatorsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_indicators_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAMODESELECTORITEM: {
          if ("layout/camera_mode_selector_item_0".equals(tag)) {
            return new CameraModeSelectorItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_mode_selector_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERANOTIFIERVIEW: {
          if ("layout/camera_notifier_view_0".equals(tag)) {
            return new CameraNotifierViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_notifier_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERAPREVIEWACTIONBARVIEW: {
          if ("layout/camera_preview_action_bar_view_0".equals(tag)) {
            return new CameraPreviewActionBarViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_preview_action_bar_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERARECORDINGINDICATOR: {
          if ("layout/camera_recording_indicator_0".equals(tag)) {
            return new CameraRecordingIndicatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_recording_indicator is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERATOASTGUIDEVIEW: {
          if ("layout/camera_toast_guide_view_0".equals(tag)) {
            return new CameraToastGuideViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_toast_guide_view is invalid. Received: " + tag);
        }
        case  LAYOUT_CAPTUREVIEWLAYOUT: {
          if ("layout/capture_view_layout_0".equals(tag)) {
            return new CaptureViewLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for capture_view_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_CAPTUREVIEWLISTLAYOUT: {
          if ("layout/capture_view_list_layout_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root view is wrapped in
            // a one-element array. The same layout is also handled by the array overload of
            // getDataBinder.
            return new CaptureViewListLayoutBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for capture_view_list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DISPLAYCUTOUTANIMATIONLAYOUT: {
          if ("layout/display_cutout_animation_layout_0".equals(tag)) {
            return new DisplayCutoutAnimationLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for display_cutout_animation_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FILTERITEM: {
          if ("layout/filter_item_0".equals(tag)) {
            return new FilterItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for filter_item is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEVIDEOMAKERLAYOUT: {
          if ("layout/home_video_maker_layout_0".equals(tag)) {
            return new HomeVideoMakerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_video_maker_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_HOMEVIDEOMAKERTAGITEM: {
          if ("layout/home_video_maker_tag_item_0".equals(tag)) {
            return new HomeVideoMakerTagItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for home_video_maker_tag_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MAIN: {
          if ("layout/main_0".equals(tag)) {
            return new MainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTIAVATARDIALOG: {
          if ("layout/multi_avatar_dialog_0".equals(tag)) {
            return new MultiAvatarDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for multi_avatar_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_MULTIAVATARITEM: {
          if ("layout/multi_avatar_item_0".equals(tag)) {
            return new MultiAvatarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for multi_avatar_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PERMISSIONDIALOG: {
          if ("layout/permission_dialog_0".equals(tag)) {
            return new PermissionDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for permission_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKERCONTENTSITEM: {
          if ("layout/picker_contents_item_0".equals(tag)) {
            return new PickerContentsItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for picker_contents_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKERCONTENTSITEMMEDIATYPE: {
          if ("layout/picker_contents_item_media_type_0".equals(tag)) {
            return new PickerContentsItemMediaTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for picker_contents_item_media_type is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKEREMOJICREATEITEM: {
          if ("layout/picker_emoji_create_item_0".equals(tag)) {
            return new PickerEmojiCreateItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for picker_emoji_create_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKEREMOJIITEM: {
          if ("layout/picker_emoji_item_0".equals(tag)) {
            return new PickerEmojiItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for picker_emoji_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PICKERLAYOUT: {
          if ("layout/picker_layout_0".equals(tag)) {
            return new PickerLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for picker_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PREVIEWANIMATIONLAYOUT: {
          if ("layout/preview_animation_layout_0".equals(tag)) {
            return new PreviewAnimationLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for preview_animation_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILEEMOJICREATELAYOUT: {
          if ("layout/profile_emoji_create_layout_0".equals(tag)) {
            return new ProfileEmojiCreateLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for profile_emoji_create_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILEEMOJIITEMLAYOUT: {
          if ("layout/profile_emoji_item_layout_0".equals(tag)) {
            return new ProfileEmojiItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for profile_emoji_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_REARSELFIEGUIDE: {
          if ("layout/rear_selfie_guide_0".equals(tag)) {
            return new RearSelfieGuideBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rear_selfie_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_SINGLEAVATARDIALOG: {
          if ("layout/single_avatar_dialog_0".equals(tag)) {
            return new SingleAvatarDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for single_avatar_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_SINGLEAVATARITEM: {
          if ("layout/single_avatar_item_0".equals(tag)) {
            return new SingleAvatarItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for single_avatar_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SMALLSUBSCREENFORFLIPLAYOUT: {
          if ("layout/small_sub_screen_for_flip_layout_0".equals(tag)) {
            return new SmallSubScreenForFlipLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for small_sub_screen_for_flip_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_STICKERDRAGITEM: {
          if ("layout/sticker_drag_item_0".equals(tag)) {
            return new StickerDragItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sticker_drag_item is invalid. Received: " + tag);
        }
        case  LAYOUT_STICKERORDERLIST: {
          if ("layout/sticker_order_list_0".equals(tag)) {
            return new StickerOrderListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sticker_order_list is invalid. Received: " + tag);
        }
        case  LAYOUT_SUBSCREENFORFLIPLAYOUT: {
          if ("layout/sub_screen_for_flip_layout_0".equals(tag)) {
            return new SubScreenForFlipLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sub_screen_for_flip_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SUBSCREENFOR_FOLD_LAYOUT: {
          if ("layout/sub_screen_for_fold_layout_0".equals(tag)) {
            return new SubScreenForFoldLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sub_screen_for_fold_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SWIPELOCKBUTTON: {
          if ("layout/swipe_lock_button_0".equals(tag)) {
            // Like capture_view_list_layout, this binding is built from a View array. The single
            // view is wrapped in a one-element array, and the array overload also accepts this
            // layout.
            return new SwipeLockButtonBindingImpl(component, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for swipe_lock_button is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOMAKERASSETITEM: {
          if ("layout/video_maker_asset_item_0".equals(tag)) {
            return new VideoMakerAssetItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_maker_asset_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOMAKERBACKGROUNDITEM: {
          if ("layout/video_maker_background_item_0".equals(tag)) {
            return new VideoMakerBackgroundItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_maker_background_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIDEOSAVEPROGRESSDIALOG: {
          if ("layout/video_save_progress_dialog_0".equals(tag)) {
            return new VideoSaveProgressDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for video_save_progress_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWPAGERNUMBERINDICATOR: {
          if ("layout/view_pager_number_indicator_0".equals(tag)) {
            return new ViewPagerNumberIndicatorBindingImpl(component, view);
          }
          // The switch has no default branch. Every number from 1 to 39 has a case, so a positive
          // local number always either returns a binding or throws.
          throw new IllegalArgumentException("The tag for view_pager_number_indicator is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is unknown to this mapper.
    return null;
  }

  /**
   * Resolves a root view tag back to its layout resource id. For example, "layout/main_0" gives
   * R.layout.main. The result is 0 for a null tag or a tag not in InnerLayoutIdLookup.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      // A null tag returns 0 before any lookup is made, and 0 is the same value an unknown tag
      // produces.
      return 0;
    }
    // The first access here initializes InnerLayoutIdLookup, so its 39-entry map is built only
    // once getLayoutId is called.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is unboxed only after the null check, so an unknown tag returns 0 instead of
    // throwing a NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Builds bindings for layouts whose content is given as several root views. Only
   * capture_view_list_layout and swipe_lock_button are handled. Any other registered layout passes
   * the tag check and then leaves the switch without a match, so it returns null. For example,
   * R.layout.filter_item maps to 12, which has no case here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      // A null or empty array returns null before views[0] is read, which avoids an index or null
      // pointer failure.
      return null;
    }
    // The same lookup as the single-view overload, so an unregistered layoutId returns null here
    // too.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined; the tags of the other views in the array are not
      // checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // This throws for any registered layout with an untagged first view, including the layouts
        // that this overload would otherwise turn into null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CAPTUREVIEWLISTLAYOUT: {
          if ("layout/capture_view_list_layout_0".equals(tag)) {
            // The whole array is passed to the constructor, not just the tagged first view.
            return new CaptureViewListLayoutBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for capture_view_list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SWIPELOCKBUTTON: {
          if ("layout/swipe_lock_button_0".equals(tag)) {
            return new SwipeLockButtonBindingImpl(component, views);
          }
          throw new IllegalArgumentException("The tag for swipe_lock_button is invalid. Received: " + tag);
        }
      }
    }
    // Reached when the layout is unknown, or when it is known but has no case in this switch.
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns the variable name for a binding variable id: 0 gives "_all" and 1 gives "presenter".
    // Any other id gives null, because SparseArray.get returns null for missing keys.
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * Declared as a nested holder class, so its table is built when convertBrIdToString first reads
   * sKeys and not when the outer class loads.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 2 matches the two ids registered below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is registered under the name "_all".
      sKeys.put(0, "_all");
      // "presenter" is the only named binding variable in this table.
      sKeys.put(1, "presenter");
    }
  }

  /**
   * Holds the reverse of the tag checks in getDataBinder. Each tag string here must match,
   * character for character, the string its switch case compares against. Otherwise getLayoutId
   * and getDataBinder would disagree about the same view.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Keys are tag strings and values are R.layout resource ids. The capacity is 39, one slot per
     * layout; the default load factor may still cause a resize before all 39 entries are added.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(39);

    static {
      // Every key has the form "layout/" plus the layout name plus "_0", the same form that the
      // switch cases in getDataBinder check.
      sKeys.put("layout/background_item_0", R.layout.background_item);
      sKeys.put("layout/camera_emoji_bottom_panel_0", R.layout.camera_emoji_bottom_panel);
      sKeys.put("layout/camera_indicators_view_0", R.layout.camera_indicators_view);
      sKeys.put("layout/camera_mode_selector_item_0", R.layout.camera_mode_selector_item);
      sKeys.put("layout/camera_notifier_view_0", R.layout.camera_notifier_view);
      sKeys.put("layout/camera_preview_action_bar_view_0", R.layout.camera_preview_action_bar_view);
      sKeys.put("layout/camera_recording_indicator_0", R.layout.camera_recording_indicator);
      sKeys.put("layout/camera_toast_guide_view_0", R.layout.camera_toast_guide_view);
      sKeys.put("layout/capture_view_layout_0", R.layout.capture_view_layout);
      sKeys.put("layout/capture_view_list_layout_0", R.layout.capture_view_list_layout);
      sKeys.put("layout/display_cutout_animation_layout_0", R.layout.display_cutout_animation_layout);
      sKeys.put("layout/filter_item_0", R.layout.filter_item);
      sKeys.put("layout/home_video_maker_layout_0", R.layout.home_video_maker_layout);
      sKeys.put("layout/home_video_maker_tag_item_0", R.layout.home_video_maker_tag_item);
      sKeys.put("layout/main_0", R.layout.main);
      sKeys.put("layout/multi_avatar_dialog_0", R.layout.multi_avatar_dialog);
      sKeys.put("layout/multi_avatar_item_0", R.layout.multi_avatar_item);
      sKeys.put("layout/permission_dialog_0", R.layout.permission_dialog);
      sKeys.put("layout/picker_contents_item_0", R.layout.picker_contents_item);
      sKeys.put("layout/picker_contents_item_media_type_0", R.layout.picker_contents_item_media_type);
      sKeys.put("layout/picker_emoji_create_item_0", R.layout.picker_emoji_create_item);
      sKeys.put("layout/picker_emoji_item_0", R.layout.picker_emoji_item);
      sKeys.put("layout/picker_layout_0", R.layout.picker_layout);
      sKeys.put("layout/preview_animation_layout_0", R.layout.preview_animation_layout);
      sKeys.put("layout/profile_emoji_create_layout_0", R.layout.profile_emoji_create_layout);
      sKeys.put("layout/profile_emoji_item_layout_0", R.layout.profile_emoji_item_layout);
      sKeys.put("layout/rear_selfie_guide_0", R.layout.rear_selfie_guide);
      sKeys.put("layout/single_avatar_dialog_0", R.layout.single_avatar_dialog);
      sKeys.put("layout/single_avatar_item_0", R.layout.single_avatar_item);
      sKeys.put("layout/small_sub_screen_for_flip_layout_0", R.layout.small_sub_screen_for_flip_layout);
      sKeys.put("layout/sticker_drag_item_0", R.layout.sticker_drag_item);
      sKeys.put("layout/sticker_order_list_0", R.layout.sticker_order_list);
      sKeys.put("layout/sub_screen_for_flip_layout_0", R.layout.sub_screen_for_flip_layout);
      sKeys.put("layout/sub_screen_for_fold_layout_0", R.layout.sub_screen_for_fold_layout);
      sKeys.put("layout/swipe_lock_button_0", R.layout.swipe_lock_button);
      sKeys.put("layout/video_maker_asset_item_0", R.layout.video_maker_asset_item);
      sKeys.put("layout/video_maker_background_item_0", R.layout.video_maker_background_item);
      sKeys.put("layout/video_save_progress_dialog_0", R.layout.video_save_progress_dialog);
      // Each of the 39 layouts in INTERNAL_LAYOUT_ID_LOOKUP has exactly one tag entry in this map.
      sKeys.put("layout/view_pager_number_indicator_0", R.layout.view_pager_number_indicator);
    }
  }
}
