/*
 * Wraps a ConstraintLayout holding an image and two text views, plus two Guidelines and a Barrier.
 * The inflate overloads produce the root and delegate to bind, which checks six children in turn
 * and returns an instance only when every one is found. All fields are final and set once in the
 * constructor, so an instance never changes which views it points to.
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
import com.daltanor.commonuicomponents.R;

public final class UiItemOptionPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrierEnd;

  /**
   * guideLeft and guideRight are positioning helpers, but bind requires them as strictly as the
   * text views.
   */
  @NonNull
  public final Guideline guideLeft;

  @NonNull
  public final Guideline guideRight;

  @NonNull
  public final AppCompatImageView ivOptionRight;

  @NonNull
  public final MaterialTextView tvSettingsSubTitle;

  @NonNull
  public final MaterialTextView tvSettingsTitle;

  /**
   * Private, so the static methods are the only way to build an instance, and they reach it only
   * after every lookup has passed.
   */
  private UiItemOptionPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierEnd, @NonNull Guideline guideLeft, @NonNull Guideline guideRight,
      @NonNull AppCompatImageView ivOptionRight, @NonNull MaterialTextView tvSettingsSubTitle,
      @NonNull MaterialTextView tvSettingsTitle) {
    this.rootView = rootView;
    this.barrierEnd = barrierEnd;
    this.guideLeft = guideLeft;
    this.guideRight = guideRight;
    this.ivOptionRight = ivOptionRight;
    this.tvSettingsSubTitle = tvSettingsSubTitle;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemOptionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemOptionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and attaching by hand means the root is added at most
    // once; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.ui_item_option_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemOptionPickerBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id and control leaves the block.
    int id;
    missingId: {
      // Each check writes id before searching, so at the break id names exactly the child that
      // failed.
      id = R.id.barrierEnd;
      Barrier barrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (barrierEnd == null) {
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

      // A root that is not a ConstraintLayout passes all six lookups and only then fails here with
      // a ClassCastException.
      return new UiItemOptionPickerBinding((ConstraintLayout) rootView, barrierEnd, guideLeft,
          guideRight, ivOptionRight, tvSettingsSubTitle, tvSettingsTitle);
    }
    // Example: if tvSettingsSubTitle is absent, id holds R.id.tvSettingsSubTitle and
    // tvSettingsTitle is never looked up, so the text names only the subtitle id, as
    // package:id/tvSettingsSubTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
