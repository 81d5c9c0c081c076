/*
 * Holds typed references to the views of the item_forgot_device layout so callers reach them
 * without repeated lookups. Either inflate overload builds the view tree and hands it to bind,
 * which finds the six required children beneath the root. bind throws with the resource name of
 * the first absent child, and otherwise passes all six to the private constructor. Every field is
 * final and set once, so an instance reflects the tree it was bound to, and the root must be a
 * ConstraintLayout.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;

public final class ItemForgotDeviceBinding implements ViewBinding {
  /**
   * The root of the bound tree, kept private; getRoot exposes it and narrows the ViewBinding
   * return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final MaterialCardView btForgotDevice;

  @NonNull
  public final Guideline guideLeftInner;

  @NonNull
  public final Guideline guideRightInner;

  @NonNull
  public final MaterialTextView tvSettingsDes;

  @NonNull
  public final MaterialTextView tvSettingsTitle;

  /**
   * Private, so instances come only from bind, after every child has been found non-null.
   */
  private ItemForgotDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull MaterialCardView btForgotDevice, @NonNull Guideline guideLeftInner,
      @NonNull Guideline guideRightInner, @NonNull MaterialTextView tvSettingsDes,
      @NonNull MaterialTextView tvSettingsTitle) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.btForgotDevice = btForgotDevice;
    this.guideLeftInner = guideLeftInner;
    this.guideRightInner = guideRightInner;
    this.tvSettingsDes = tvSettingsDes;
    this.tvSettingsTitle = tvSettingsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemForgotDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemForgotDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so it can supply the root's layout parameters, but attaching is left to
    // the next step, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_forgot_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemForgotDeviceBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // id holds the ID last tried, so a break from this labeled block leaves the missing child's ID
    // for the message below.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.btForgotDevice;
      MaterialCardView btForgotDevice = ViewBindings.findChildViewById(rootView, id);
      if (btForgotDevice == null) {
        break missingId;
      }

      id = R.id.guideLeftInner;
      Guideline guideLeftInner = ViewBindings.findChildViewById(rootView, id);
      if (guideLeftInner == null) {
        break missingId;
      }

      id = R.id.guideRightInner;
      Guideline guideRightInner = ViewBindings.findChildViewById(rootView, id);
      if (guideRightInner == null) {
        break missingId;
      }

      id = R.id.tvSettingsDes;
      MaterialTextView tvSettingsDes = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsDes == null) {
        break missingId;
      }

      id = R.id.tvSettingsTitle;
      MaterialTextView tvSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingsTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, and only after all
      // six children were found.
      return new ItemForgotDeviceBinding((ConstraintLayout) rootView, barrier, btForgotDevice,
          guideLeftInner, guideRightInner, tvSettingsDes, tvSettingsTitle);
    }
    // Turns the numeric ID into its resource name so the error names the view, for example the
    // barrier when that first lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
