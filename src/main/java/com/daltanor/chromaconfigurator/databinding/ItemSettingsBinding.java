/*
 * Binds the item_settings row layout to nine final view fields plus its ConstraintLayout root.
 * Callers inflate it, optionally attaching it to a parent, and the resulting tree goes through
 * bind. bind searches beneath the root, in a fixed order, for a barrier, two guidelines, a button,
 * an image view, a switch and three text views. The first absent view aborts binding with a
 * NullPointerException naming it; otherwise all nine go to the private constructor, so every
 * public field is non-null for the life of the instance.
 */
package com.daltanor.chromaconfigurator.databinding;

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
import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerSwitch;

public final class ItemSettingsBinding implements ViewBinding {
  /**
   * Private, so the root is reached through getRoot, which returns it as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierEnd;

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

  /**
   * Only bind calls this, after checking each of the nine children, so the fields need no null
   * checks.
   */
  private ItemSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrierEnd,
      @NonNull RazerButton btForgot, @NonNull Guideline guideLeft, @NonNull Guideline guideRight,
      @NonNull AppCompatImageView ivOptionRight, @NonNull RazerSwitch switchRight,
      @NonNull MaterialTextView tvSettingsDes, @NonNull MaterialTextView tvSettingsSubTitle,
      @NonNull MaterialTextView tvSettingsTitle) {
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
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters; the explicit addView below
    // does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id at the failed lookup;
    // for example, with switchRight absent, the five lookups before it succeed and the message
    // names switchRight.
    missingId: {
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

      // A root of any type other than ConstraintLayout throws ClassCastException here, after all
      // lookups have succeeded.
      return new ItemSettingsBinding((ConstraintLayout) rootView, barrierEnd, btForgot, guideLeft,
          guideRight, ivOptionRight, switchRight, tvSettingsDes, tvSettingsSubTitle,
          tvSettingsTitle);
    }
    // Converts the numeric ID to its resource name, so the message identifies the view instead of
    // printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
