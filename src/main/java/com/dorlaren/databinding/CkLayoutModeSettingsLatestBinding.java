/*
 * Binds the views of the ck_layout_mode_settings_latest layout to typed fields, so callers can
 * reach each slider, seek bar, text, image, group and guide without their own id lookups. Both
 * inflate overloads inflate the layout and pass the resulting root to bind. bind looks up each
 * required child by id, and only once all are found does the private constructor store them. A
 * missing view stops bind with a NullPointerException that names the resource, so every public
 * field of a returned instance is non-null, and getRoot hands back the inflated root.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorlaren.R;
import com.daltanor.commonuicomponent.custom.DottedSeekBar;
import com.google.android.material.slider.Slider;

/**
 * Instances come only from bind, called directly or through inflate, because the constructor is
 * private; every field is final and set once, so a binding keeps pointing at the same view objects
 * for its whole lifetime.
 */
public final class CkLayoutModeSettingsLatestBinding implements ViewBinding {
/**
 * Root returned by getRoot; bind stores this same object in clModeSettings as well, so both
 * references name one ConstraintLayout.
 */
@NonNull
private final ConstraintLayout rootView;

/**
 * A Barrier takes its position from the outermost edge of the views it references, so views
 * constrained to it move as those views change size.
 */
@NonNull
public final Barrier barrierDirection;

/**
 * Brightness uses a Material Slider while the speed and pulse-speed controls are DottedSeekBar
 * instances, so their listener and value APIs differ.
 */
@NonNull
public final Slider brightnessSeekBar;

/**
 * Not a child lookup: bind casts the root view itself into this field, so it is identical to
 * getRoot().
 */
@NonNull
public final ConstraintLayout clModeSettings;

@NonNull
public final View divBrightness1;

@NonNull
public final View divDirection;

@NonNull
public final View divLib;

@NonNull
public final View divPulseSpeed1;

@NonNull
public final View divSpeed1;

@NonNull
public final View divSpeed5;

/**
 * Group is a ConstraintLayout helper; setting visibility on a group applies it to every view the
 * group references in the layout.
 */
@NonNull
public final Group groupBrightness;

@NonNull
public final Group groupDirectionIN;

@NonNull
public final Group groupDirectionLeft;

@NonNull
public final Group groupDirectionTitle;

@NonNull
public final Group groupPulseSpeed;

@NonNull
public final Group groupSpeed;

@NonNull
public final Group groupSpeed5;

/**
 * Guidelines are invisible anchors that other views constrain to; moving one at runtime shifts the
 * views constrained to it.
 */
@NonNull
public final Guideline guideLeftNested;

@NonNull
public final Guideline guideRightNested;

@NonNull
public final AppCompatImageView ivDirectionIn;

@NonNull
public final AppCompatImageView ivDirectionOut;

@NonNull
public final AppCompatImageView ivDirectionOutLeft;

@NonNull
public final AppCompatImageView ivDirectionRight;

@NonNull
public final DottedSeekBar pulseSpeedSeekBar;

@NonNull
public final DottedSeekBar speedSeekBar;

@NonNull
public final DottedSeekBar speedSeekBar5;

@NonNull
public final AppCompatTextView tvBrightness;

@NonNull
public final AppCompatTextView tvBrightnessLevel;

@NonNull
public final AppCompatTextView tvDirection;

@NonNull
public final AppCompatTextView tvDirectionMode;

@NonNull
public final AppCompatTextView tvPulseSpeed;

@NonNull
public final AppCompatTextView tvPulseSpeedLevel;

@NonNull
public final AppCompatTextView tvSpeed;

@NonNull
public final AppCompatTextView tvSpeed5;

@NonNull
public final AppCompatTextView tvSpeedLevel;

@NonNull
public final AppCompatTextView tvSpeedLevel5;

/**
 * Takes the root plus one argument per field, in the order bind passes them; many parameters share
 * a type, so a swapped argument here or in bind would still compile yet bind the wrong view.
 */
private CkLayoutModeSettingsLatestBinding(@NonNull ConstraintLayout rootView,
    @NonNull Barrier barrierDirection, @NonNull Slider brightnessSeekBar,
    @NonNull ConstraintLayout clModeSettings, @NonNull View divBrightness1,
    @NonNull View divDirection, @NonNull View divLib, @NonNull View divPulseSpeed1,
    @NonNull View divSpeed1, @NonNull View divSpeed5, @NonNull Group groupBrightness,
    @NonNull Group groupDirectionIN, @NonNull Group groupDirectionLeft,
    @NonNull Group groupDirectionTitle, @NonNull Group groupPulseSpeed, @NonNull Group groupSpeed,
    @NonNull Group groupSpeed5, @NonNull Guideline guideLeftNested,
    @NonNull Guideline guideRightNested, @NonNull AppCompatImageView ivDirectionIn,
    @NonNull AppCompatImageView ivDirectionOut, @NonNull AppCompatImageView ivDirectionOutLeft,
    @NonNull AppCompatImageView ivDirectionRight, @NonNull DottedSeekBar pulseSpeedSeekBar,
    @NonNull DottedSeekBar speedSeekBar, @NonNull DottedSeekBar speedSeekBar5,
    @NonNull AppCompatTextView tvBrightness, @NonNull AppCompatTextView tvBrightnessLevel,
    @NonNull AppCompatTextView tvDirection, @NonNull AppCompatTextView tvDirectionMode,
    @NonNull AppCompatTextView tvPulseSpeed, @NonNull AppCompatTextView tvPulseSpeedLevel,
    @NonNull AppCompatTextView tvSpeed, @NonNull AppCompatTextView tvSpeed5,
    @NonNull AppCompatTextView tvSpeedLevel, @NonNull AppCompatTextView tvSpeedLevel5) {
  this.rootView = rootView;
  this.barrierDirection = barrierDirection;
  this.brightnessSeekBar = brightnessSeekBar;
  this.clModeSettings = clModeSettings;
  this.divBrightness1 = divBrightness1;
  this.divDirection = divDirection;
  this.divLib = divLib;
  this.divPulseSpeed1 = divPulseSpeed1;
  this.divSpeed1 = divSpeed1;
  this.divSpeed5 = divSpeed5;
  this.groupBrightness = groupBrightness;
  this.groupDirectionIN = groupDirectionIN;
  this.groupDirectionLeft = groupDirectionLeft;
  this.groupDirectionTitle = groupDirectionTitle;
  this.groupPulseSpeed = groupPulseSpeed;
  this.groupSpeed = groupSpeed;
  this.groupSpeed5 = groupSpeed5;
  this.guideLeftNested = guideLeftNested;
  this.guideRightNested = guideRightNested;
  this.ivDirectionIn = ivDirectionIn;
  this.ivDirectionOut = ivDirectionOut;
  this.ivDirectionOutLeft = ivDirectionOutLeft;
  this.ivDirectionRight = ivDirectionRight;
  this.pulseSpeedSeekBar = pulseSpeedSeekBar;
  this.speedSeekBar = speedSeekBar;
  this.speedSeekBar5 = speedSeekBar5;
  this.tvBrightness = tvBrightness;
  this.tvBrightnessLevel = tvBrightnessLevel;
  this.tvDirection = tvDirection;
  this.tvDirectionMode = tvDirectionMode;
  this.tvPulseSpeed = tvPulseSpeed;
  this.tvPulseSpeedLevel = tvPulseSpeedLevel;
  this.tvSpeed = tvSpeed;
  this.tvSpeed5 = tvSpeed5;
  this.tvSpeedLevel = tvSpeedLevel;
  this.tvSpeedLevel5 = tvSpeedLevel5;
}

/**
 * Narrows ViewBinding.getRoot to ConstraintLayout, so callers get the layout type without a cast.
 */
@Override
@NonNull
public ConstraintLayout getRoot() {
  return rootView;
}

/**
 * Inflates with no parent, so no LayoutParams are generated for the root and the inflater ignores
 * its layout_ attributes until the view is added to a container.
 */
@NonNull
public static CkLayoutModeSettingsLatestBinding inflate(@NonNull LayoutInflater inflater) {
  return inflate(inflater, null, false);
}

/**
 * When parent is non-null, the inflater uses it to build the root's LayoutParams from its layout_
 * attributes; parent must be non-null whenever attachToParent is true, because it is dereferenced
 * to add the view.
 */
@NonNull
public static CkLayoutModeSettingsLatestBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passes false for attachToRoot even when attaching, because LayoutInflater returns the parent
  // instead of the layout root when it attaches, and bind needs the root itself.
  View root = inflater.inflate(R.layout.ck_layout_mode_settings_latest, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  // Binding runs after the optional addView, on the same root either way; for example,
  // inflate(inflater, container, true) adds the root to container and then returns its binding.
  return bind(root);
}

/**
 * Also serves roots inflated elsewhere, but rootView must be this layout's ConstraintLayout root,
 * because it is cast to that type and any other class throws ClassCastException instead of the
 * missing-view exception.
 */
@NonNull
public static CkLayoutModeSettingsLatestBinding bind(@NonNull View rootView) {
  // Leaves the block with the id of the first required view that is missing.
  int id;
  // Lookups follow the fields' alphabetical order, so when several views are absent only the first
  // in that order is reported; with both tvSpeed and divLib missing, the message names divLib.
  missingId: {
    // Each lookup searches the descendants of rootView and yields null when no view has the id;
    // the result lands in a typed local, so a view found under the id but of another class throws
    // ClassCastException instead of reaching the null check.
    id = R.id.barrierDirection;
    Barrier barrierDirection = ViewBindings.findChildViewById(rootView, id);
    if (barrierDirection == null) {
      break missingId;
    }

    id = R.id.brightnessSeekBar;
    Slider brightnessSeekBar = ViewBindings.findChildViewById(rootView, id);
    if (brightnessSeekBar == null) {
      break missingId;
    }

    // The cast comes after two lookups have already run, so a root that is not a ConstraintLayout
    // but lacks barrierDirection or brightnessSeekBar still reports the missing view first.
    ConstraintLayout clModeSettings = (ConstraintLayout) rootView;

    id = R.id.divBrightness1;
    View divBrightness1 = ViewBindings.findChildViewById(rootView, id);
    if (divBrightness1 == null) {
      break missingId;
    }

    id = R.id.divDirection;
    View divDirection = ViewBindings.findChildViewById(rootView, id);
    if (divDirection == null) {
      break missingId;
    }

    id = R.id.divLib;
    View divLib = ViewBindings.findChildViewById(rootView, id);
    if (divLib == null) {
      break missingId;
    }

    id = R.id.divPulseSpeed1;
    View divPulseSpeed1 = ViewBindings.findChildViewById(rootView, id);
    if (divPulseSpeed1 == null) {
      break missingId;
    }

    id = R.id.divSpeed1;
    View divSpeed1 = ViewBindings.findChildViewById(rootView, id);
    if (divSpeed1 == null) {
      break missingId;
    }

    id = R.id.divSpeed5;
    View divSpeed5 = ViewBindings.findChildViewById(rootView, id);
    if (divSpeed5 == null) {
      break missingId;
    }

    id = R.id.groupBrightness;
    Group groupBrightness = ViewBindings.findChildViewById(rootView, id);
    if (groupBrightness == null) {
      break missingId;
    }

    id = R.id.groupDirectionIN;
    Group groupDirectionIN = ViewBindings.findChildViewById(rootView, id);
    if (groupDirectionIN == null) {
      break missingId;
    }

    id = R.id.groupDirectionLeft;
    Group groupDirectionLeft = ViewBindings.findChildViewById(rootView, id);
    if (groupDirectionLeft == null) {
      break missingId;
    }

    id = R.id.groupDirectionTitle;
    Group groupDirectionTitle = ViewBindings.findChildViewById(rootView, id);
    if (groupDirectionTitle == null) {
      break missingId;
    }

    id = R.id.groupPulseSpeed;
    Group groupPulseSpeed = ViewBindings.findChildViewById(rootView, id);
    if (groupPulseSpeed == null) {
      break missingId;
    }

    id = R.id.groupSpeed;
    Group groupSpeed = ViewBindings.findChildViewById(rootView, id);
    if (groupSpeed == null) {
      break missingId;
    }

    id = R.id.groupSpeed5;
    Group groupSpeed5 = ViewBindings.findChildViewById(rootView, id);
    if (groupSpeed5 == null) {
      break missingId;
    }

    id = R.id.guideLeftNested;
    Guideline guideLeftNested = ViewBindings.findChildViewById(rootView, id);
    if (guideLeftNested == null) {
      break missingId;
    }

    id = R.id.guideRightNested;
    Guideline guideRightNested = ViewBindings.findChildViewById(rootView, id);
    if (guideRightNested == null) {
      break missingId;
    }

    id = R.id.ivDirectionIn;
    AppCompatImageView ivDirectionIn = ViewBindings.findChildViewById(rootView, id);
    if (ivDirectionIn == null) {
      break missingId;
    }

    id = R.id.ivDirectionOut;
    AppCompatImageView ivDirectionOut = ViewBindings.findChildViewById(rootView, id);
    if (ivDirectionOut == null) {
      break missingId;
    }

    id = R.id.ivDirectionOutLeft;
    AppCompatImageView ivDirectionOutLeft = ViewBindings.findChildViewById(rootView, id);
    if (ivDirectionOutLeft == null) {
      break missingId;
    }

    id = R.id.ivDirectionRight;
    AppCompatImageView ivDirectionRight = ViewBindings.findChildViewById(rootView, id);
    if (ivDirectionRight == null) {
      break missingId;
    }

    id = R.id.pulseSpeedSeekBar;
    DottedSeekBar pulseSpeedSeekBar = ViewBindings.findChildViewById(rootView, id);
    if (pulseSpeedSeekBar == null) {
      break missingId;
    }

    id = R.id.speedSeekBar;
    DottedSeekBar speedSeekBar = ViewBindings.findChildViewById(rootView, id);
    if (speedSeekBar == null) {
      break missingId;
    }

    id = R.id.speedSeekBar5;
    DottedSeekBar speedSeekBar5 = ViewBindings.findChildViewById(rootView, id);
    if (speedSeekBar5 == null) {
      break missingId;
    }

    id = R.id.tvBrightness;
    AppCompatTextView tvBrightness = ViewBindings.findChildViewById(rootView, id);
    if (tvBrightness == null) {
      break missingId;
    }

    id = R.id.tvBrightnessLevel;
    AppCompatTextView tvBrightnessLevel = ViewBindings.findChildViewById(rootView, id);
    if (tvBrightnessLevel == null) {
      break missingId;
    }

    id = R.id.tvDirection;
    AppCompatTextView tvDirection = ViewBindings.findChildViewById(rootView, id);
    if (tvDirection == null) {
      break missingId;
    }

    id = R.id.tvDirectionMode;
    AppCompatTextView tvDirectionMode = ViewBindings.findChildViewById(rootView, id);
    if (tvDirectionMode == null) {
      break missingId;
    }

    id = R.id.tvPulseSpeed;
    AppCompatTextView tvPulseSpeed = ViewBindings.findChildViewById(rootView, id);
    if (tvPulseSpeed == null) {
      break missingId;
    }

    id = R.id.tvPulseSpeedLevel;
    AppCompatTextView tvPulseSpeedLevel = ViewBindings.findChildViewById(rootView, id);
    if (tvPulseSpeedLevel == null) {
      break missingId;
    }

    id = R.id.tvSpeed;
    AppCompatTextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
    if (tvSpeed == null) {
      break missingId;
    }

    id = R.id.tvSpeed5;
    AppCompatTextView tvSpeed5 = ViewBindings.findChildViewById(rootView, id);
    if (tvSpeed5 == null) {
      break missingId;
    }

    id = R.id.tvSpeedLevel;
    AppCompatTextView tvSpeedLevel = ViewBindings.findChildViewById(rootView, id);
    if (tvSpeedLevel == null) {
      break missingId;
    }

    id = R.id.tvSpeedLevel5;
    AppCompatTextView tvSpeedLevel5 = ViewBindings.findChildViewById(rootView, id);
    if (tvSpeedLevel5 == null) {
      break missingId;
    }

    // Reached only when every lookup above returned non-null, which is what lets the @NonNull
    // field annotations hold; rootView is cast again here to fill the rootView field.
    return new CkLayoutModeSettingsLatestBinding((ConstraintLayout) rootView, barrierDirection,
        brightnessSeekBar, clModeSettings, divBrightness1, divDirection, divLib, divPulseSpeed1,
        divSpeed1, divSpeed5, groupBrightness, groupDirectionIN, groupDirectionLeft,
        groupDirectionTitle, groupPulseSpeed, groupSpeed, groupSpeed5, guideLeftNested,
        guideRightNested, ivDirectionIn, ivDirectionOut, ivDirectionOutLeft, ivDirectionRight,
        pulseSpeedSeekBar, speedSeekBar, speedSeekBar5, tvBrightness, tvBrightnessLevel,
        tvDirection, tvDirectionMode, tvPulseSpeed, tvPulseSpeedLevel, tvSpeed, tvSpeed5,
        tvSpeedLevel, tvSpeedLevel5);
  }
  // Turns the numeric id into its full resource name for the message, for example
  // "com.dorlaren:id/tvSpeed", so the failure names the view.
  String missingId = rootView.getResources().getResourceName(id);
  // Views found before the failure are held only in locals, so a failed bind gives the caller no
  // partly filled binding to use.
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
