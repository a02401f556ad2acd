/*
 * Gives typed access to the views of the home_video_maker_layout resource: a video play area with
 * its texture view and time indicator, asset, tag and background selectors, sound and
 * show-and-hide buttons, three share-via buttons and a toolbar. Each view is held in a final field
 * that the constructor assigns once, so a subclass must pass the views in the constructor's
 * parameter order. The static inflate overloads end in ViewDataBinding.inflateInternal with this
 * layout id, and the bind overloads end in ViewDataBinding.bind. Callers only choose whether to
 * inflate new views or to wrap views that are already inflated.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SeslProgressBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.StrokedTextView;
import com.samsung.android.aremoji.home.videomaker.background.VideoMakerBackgroundSelector;
import com.samsung.android.aremoji.home.videomaker.widget.VideoMakerAssetSelector;
import com.samsung.android.aremoji.home.videomaker.widget.VideoMakerAssetTagLayout;
import com.samsung.android.aremoji.home.videomaker.widget.VideoTextureView;

public abstract class HomeVideoMakerLayoutBinding extends ViewDataBinding {
  /**
   * Views are public final fields with no getters, so callers reach them directly and cannot
   * replace them after construction.
   */
  public final ConstraintLayout assetInfoArea;

  public final ConstraintLayout assetMusicInfoArea;

  public final ImageView assetMusicInfoIcon;

  public final StrokedTextView assetMusicInfoText;

  public final ImageView backgroundBlurImageView;

  public final SeslProgressBar loadingProgress;

  /**
   * A ConstraintLayout Guideline is an invisible anchor line rather than a drawn view; moving it
   * shifts every view constrained to it.
   */
  public final Guideline navigationBarGuideline;

  public final ImageView shareViaCall;

  public final LinearLayout shareViaCallButtonBaseLayout;

  public final LinearLayout shareViaCallButtonLayout;

  public final TextView shareViaCallTitle;

  public final LinearLayout shareViaLayout;

  public final ImageView shareViaLockscreen;

  public final LinearLayout shareViaLockscreenButtonBaseLayout;

  public final LinearLayout shareViaLockscreenButtonLayout;

  public final TextView shareViaLockscreenTitle;

  public final ImageView shareViaShareSheet;

  public final TextView shareViaShareSheetTitle;

  public final LinearLayout shareViaSharesheetButtonBaseLayout;

  public final LinearLayout shareViaSharesheetButtonLayout;

  /**
   * The toolbar takes the last id in the subclass's table (slot 34), which is the highest index
   * the bindings array must hold.
   */
  public final Toolbar toolbar;

  public final VideoMakerAssetSelector videoMakerAssetSelector;

  public final ImageButton videoMakerAvatarList;

  public final ImageButton videoMakerBackgroundButton;

  public final VideoMakerBackgroundSelector videoMakerBackgroundSelector;

  /**
   * videoMakerRoot is the layout's root view; the subclass fills it from slot 0 of its bindings
   * array.
   */
  public final ConstraintLayout videoMakerRoot;

  public final ImageButton videoMakerShowAndHideHandler;

  public final ConstraintLayout videoMakerShowAndHideLayout;

  public final ImageButton videoMakerSoundOnOff;

  public final VideoMakerAssetTagLayout videoMakerTagLayout;

  public final FrameLayout videoPlayArea;

  public final FrameLayout videoPlayLayout;

  public final TextView videoPlayTimeIndicator;

  public final VideoTextureView videoPlayView;

  public final ImageView videoPlayerSoundOnOff;

  /**
   * Arguments are stored in the order they arrive, one per field. _bindingComponent, _root and
   * _localFieldCount go straight to ViewDataBinding, where _localFieldCount sizes the table of
   * observed fields; the subclass passes 0. Swapping two arguments of the same type, such as two
   * LinearLayouts, would still compile but would put the wrong view in each field.
   */
  protected HomeVideoMakerLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout assetInfoArea, ConstraintLayout assetMusicInfoArea,
      ImageView assetMusicInfoIcon, StrokedTextView assetMusicInfoText,
      ImageView backgroundBlurImageView, SeslProgressBar loadingProgress,
      Guideline navigationBarGuideline, ImageView shareViaCall,
      LinearLayout shareViaCallButtonBaseLayout, LinearLayout shareViaCallButtonLayout,
      TextView shareViaCallTitle, LinearLayout shareViaLayout, ImageView shareViaLockscreen,
      LinearLayout shareViaLockscreenButtonBaseLayout,
      LinearLayout shareViaLockscreenButtonLayout, TextView shareViaLockscreenTitle,
      ImageView shareViaShareSheet, TextView shareViaShareSheetTitle,
      LinearLayout shareViaSharesheetButtonBaseLayout,
      LinearLayout shareViaSharesheetButtonLayout, Toolbar toolbar,
      VideoMakerAssetSelector videoMakerAssetSelector, ImageButton videoMakerAvatarList,
      ImageButton videoMakerBackgroundButton,
      VideoMakerBackgroundSelector videoMakerBackgroundSelector, ConstraintLayout videoMakerRoot,
      ImageButton videoMakerShowAndHideHandler, ConstraintLayout videoMakerShowAndHideLayout,
      ImageButton videoMakerSoundOnOff, VideoMakerAssetTagLayout videoMakerTagLayout,
      FrameLayout videoPlayArea, FrameLayout videoPlayLayout, TextView videoPlayTimeIndicator,
      VideoTextureView videoPlayView, ImageView videoPlayerSoundOnOff) {
    super(_bindingComponent, _root, _localFieldCount);
    this.assetInfoArea = assetInfoArea;
    this.assetMusicInfoArea = assetMusicInfoArea;
    this.assetMusicInfoIcon = assetMusicInfoIcon;
    this.assetMusicInfoText = assetMusicInfoText;
    this.backgroundBlurImageView = backgroundBlurImageView;
    this.loadingProgress = loadingProgress;
    this.navigationBarGuideline = navigationBarGuideline;
    this.shareViaCall = shareViaCall;
    this.shareViaCallButtonBaseLayout = shareViaCallButtonBaseLayout;
    this.shareViaCallButtonLayout = shareViaCallButtonLayout;
    this.shareViaCallTitle = shareViaCallTitle;
    this.shareViaLayout = shareViaLayout;
    this.shareViaLockscreen = shareViaLockscreen;
    this.shareViaLockscreenButtonBaseLayout = shareViaLockscreenButtonBaseLayout;
    this.shareViaLockscreenButtonLayout = shareViaLockscreenButtonLayout;
    this.shareViaLockscreenTitle = shareViaLockscreenTitle;
    this.shareViaShareSheet = shareViaShareSheet;
    this.shareViaShareSheetTitle = shareViaShareSheetTitle;
    this.shareViaSharesheetButtonBaseLayout = shareViaSharesheetButtonBaseLayout;
    this.shareViaSharesheetButtonLayout = shareViaSharesheetButtonLayout;
    this.toolbar = toolbar;
    this.videoMakerAssetSelector = videoMakerAssetSelector;
    this.videoMakerAvatarList = videoMakerAvatarList;
    this.videoMakerBackgroundButton = videoMakerBackgroundButton;
    this.videoMakerBackgroundSelector = videoMakerBackgroundSelector;
    this.videoMakerRoot = videoMakerRoot;
    this.videoMakerShowAndHideHandler = videoMakerShowAndHideHandler;
    this.videoMakerShowAndHideLayout = videoMakerShowAndHideLayout;
    this.videoMakerSoundOnOff = videoMakerSoundOnOff;
    this.videoMakerTagLayout = videoMakerTagLayout;
    this.videoPlayArea = videoPlayArea;
    this.videoPlayLayout = videoPlayLayout;
    this.videoPlayTimeIndicator = videoPlayTimeIndicator;
    this.videoPlayView = videoPlayView;
    this.videoPlayerSoundOnOff = videoPlayerSoundOnOff;
  }

  /**
   * Uses the process-wide default DataBindingComponent from DataBindingUtil. attachToRoot follows
   * LayoutInflater rules: with false, a non-null root only supplies layout parameters.
   */
  public static HomeVideoMakerLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Each inflate overload reaches inflateInternal, which inflates R.layout.home_video_maker_layout
   * and returns the binding tied to the new root.
   */
  @Deprecated
  public static HomeVideoMakerLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<HomeVideoMakerLayoutBinding>inflateInternal(inflater, R.layout.home_video_maker_layout, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so the root view gets no layout parameters from a container and is
   * not attached anywhere.
   */
  public static HomeVideoMakerLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeVideoMakerLayoutBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<HomeVideoMakerLayoutBinding>inflateInternal(inflater, R.layout.home_video_maker_layout, null, false, component);
  }

  /**
   * Wraps a view hierarchy already inflated from this layout instead of inflating a new one, again
   * with the default component.
   */
  public static HomeVideoMakerLayoutBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeVideoMakerLayoutBinding bind(View view, Object component) {
    // The cast assumes the view belongs to this layout; the base bind resolves the binding using
    // the layout id passed here.
    return (HomeVideoMakerLayoutBinding)bind(component, view, R.layout.home_video_maker_layout);
  }
}
