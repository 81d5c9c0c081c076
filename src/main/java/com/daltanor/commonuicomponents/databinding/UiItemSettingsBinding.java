/*
 * Holds the root and nine children of a ConstraintLayout layout: three text views, an image, a
 * switch, a button, two Guidelines and a Barrier. Either inflate overload inflates that layout,
 * optionally attaches it and returns the result of bind, which can also wrap a root inflated
 * elsewhere. bind fills every field before the constructor runs, so each field of a built instance
 * is non-null, and the first child it cannot find aborts the whole bind with a
 * NullPointerException.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerSwitch;
import com.daltanor.commonuicomponents.R;

public final class UiItemSettingsBinding implements ViewBinding {
  /**
   * The same view passed to bind; getRoot gives it back under its ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierEnd;

  /**
   * Required like every other field, so a layout without this button cannot be bound.
   */
  @NonNull
  public final RazerButton btForgot;

  @NonNull
  public final Guideline guideLeft;

  @NonNull
  public final Guideline guideRight;

  @NonNull
  public final AppCompatImageView ivOptionRight;

  @NonNull
  public final RazerSwitch switchRight;

  @NonNull
  public final MaterialTextView tvSettingsDes;

  @NonNull
  public final MaterialTextView tvSettingsSubTitle;

  @NonNull
  public final MaterialTextView tvSettingsTitle;

  private UiItemSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrierEnd,
      @NonNull RazerButton btForgot, @NonNull Guideline guideLeft,
      @NonNull Guideline guideRight, @NonNull AppCompatImageView ivOptionRight,
      @NonNull RazerSwitch switchRight, @NonNull MaterialTextView tvSettingsDes,
      @NonNull MaterialTextView tvSettingsSubTitle, @NonNull MaterialTextView tvSettingsTitle) {
    this.rootView = rootView;
    this.barrierEnd = barrierEnd;
    this.btForgot = btForgot;
    this.guideLeft = guideLeft;
    this.guideRight = guideRight;
    this.ivOptionRight = ivOptionRight;
    this.switchRight = switchRight;
    this.tvSettingsDes = tvSettingsDes;
    this.tvSettingsSubTitle = tvSettingsSubTitle;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params at this point; the root joins it through addView
    // below, and only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.ui_item_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemSettingsBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id and control leaves the block.
    int id;
    missingId: {
      // The nine lookups run in the order written; each assigns id first so that a break leaves id
      // on the child that was not found.
      id = R.id.barrierEnd;
      Barrier barrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.btForgot;
      RazerButton btForgot = ViewBindings.findChildViewById(rootView, id);
      if (btForgot == null) {
        break missingId;
      }

      id = R.id.guideLeft;
      Guideline guideLeft = ViewBindings.findChildViewById(rootView, id);
      if (guideLeft == null) {
        break missingId;
      }

      id = R.id.guideRight;
      Guideline guideRight = ViewBindings.findChildViewById(rootView, id);
      if (guideRight == null) {
        break missingId;
      }

      id = R.id.ivOptionRight;
      AppCompatImageView ivOptionRight = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionRight == null) {
        break missingId;
      }

      id = R.id.switchRight;
      RazerSwitch switchRight = ViewBindings.findChildViewById(rootView, id);
      if (switchRight == null) {
        break missingId;
      }

      id = R.id.tvSettingsDes;
      MaterialTextView tvSettingsDes = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsDes == null) {
        break missingId;
      }

      id = R.id.tvSettingsSubTitle;
      MaterialTextView tvSettingsSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsSubTitle == null) {
        break missingId;
      }

      id = R.id.tvSettingsTitle;
      MaterialTextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type clears all nine lookups and then
      // throws ClassCastException here.
      return new UiItemSettingsBinding((ConstraintLayout) rootView, barrierEnd, btForgot, guideLeft,
          guideRight, ivOptionRight, switchRight, tvSettingsDes, tvSettingsSubTitle,
          tvSettingsTitle);
    }
    // Example: if btForgot and tvSettingsDes are both missing, btForgot is checked second and
    // breaks first, so only package:id/btForgot appears in the message and tvSettingsDes goes
    // unreported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
