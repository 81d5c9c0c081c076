/*
 * Holds the views of a battery-level layout rooted at a ConstraintLayout: a circular progress
 * indicator, a power icon, a level label, two groups, a centre guideline, and left and right
 * circle images with their labels. Callers inflate through either overload, which passes the root
 * to bind. bind casts the root into batteryContainer, then looks up the ten children by id in a
 * fixed order. Any missing child ends bind with a NullPointerException naming its id, so a
 * returned binding always has every field set.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.daltanor.commonuicomponents.R;

public final class UiLayoutBatteryLevelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout batteryContainer;

  @NonNull
  public final CircularProgressIndicator batteryProgress;

  @NonNull
  public final Group groupLeft;

  @NonNull
  public final Group groupRight;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final AppCompatImageView ivBatteryPower;

  @NonNull
  public final ShapeableImageView ivLeftCircle;

  @NonNull
  public final ShapeableImageView ivRightCircle;

  @NonNull
  public final AppCompatTextView tvBatteryLevel;

  @NonNull
  public final AppCompatTextView tvLeft;

  @NonNull
  public final AppCompatTextView tvRight;

  /**
   * Private; only bind calls it, after every lookup has succeeded.
   */
  private UiLayoutBatteryLevelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout batteryContainer,
      @NonNull CircularProgressIndicator batteryProgress, @NonNull Group groupLeft,
      @NonNull Group groupRight, @NonNull Guideline guidelineCenter,
      @NonNull AppCompatImageView ivBatteryPower, @NonNull ShapeableImageView ivLeftCircle,
      @NonNull ShapeableImageView ivRightCircle, @NonNull AppCompatTextView tvBatteryLevel,
      @NonNull AppCompatTextView tvLeft, @NonNull AppCompatTextView tvRight) {
    this.rootView = rootView;
    this.batteryContainer = batteryContainer;
    this.batteryProgress = batteryProgress;
    this.groupLeft = groupLeft;
    this.groupRight = groupRight;
    this.guidelineCenter = guidelineCenter;
    this.ivBatteryPower = ivBatteryPower;
    this.ivLeftCircle = ivLeftCircle;
    this.ivRightCircle = ivRightCircle;
    this.tvBatteryLevel = tvBatteryLevel;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutBatteryLevelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutBatteryLevelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_layout_battery_level, parent, false);
    // addView is called on parent directly, so attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutBatteryLevelBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Cast before any lookup and outside the id checks, so a root of another type throws
      // ClassCastException and never reaches the missing-view message.
      ConstraintLayout batteryContainer = (ConstraintLayout) rootView;

      // Lookup order sets which id is reported: if groupRight and tvLeft are both absent, the
      // break happens at groupRight and that is the name in the message.
      id = R.id.batteryProgress;
      CircularProgressIndicator batteryProgress = ViewBindings.findChildViewById(rootView, id);
      if (batteryProgress == null) {
        break missingId;
      }

      id = R.id.groupLeft;
      Group groupLeft = ViewBindings.findChildViewById(rootView, id);
      if (groupLeft == null) {
        break missingId;
      }

      id = R.id.groupRight;
      Group groupRight = ViewBindings.findChildViewById(rootView, id);
      if (groupRight == null) {
        break missingId;
      }

      id = R.id.guidelineCenter;
      Guideline guidelineCenter = ViewBindings.findChildViewById(rootView, id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.ivBatteryPower;
      AppCompatImageView ivBatteryPower = ViewBindings.findChildViewById(rootView, id);
      if (ivBatteryPower == null) {
        break missingId;
      }

      id = R.id.ivLeftCircle;
      ShapeableImageView ivLeftCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftCircle == null) {
        break missingId;
      }

      id = R.id.ivRightCircle;
      ShapeableImageView ivRightCircle = ViewBindings.findChildViewById(rootView, id);
      if (ivRightCircle == null) {
        break missingId;
      }

      id = R.id.tvBatteryLevel;
      AppCompatTextView tvBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (tvBatteryLevel == null) {
        break missingId;
      }

      id = R.id.tvLeft;
      AppCompatTextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tvRight;
      AppCompatTextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; both casts give the object already held in
      // batteryContainer.
      return new UiLayoutBatteryLevelBinding((ConstraintLayout) rootView, batteryContainer,
          batteryProgress, groupLeft, groupRight, guidelineCenter, ivBatteryPower, ivLeftCircle,
          ivRightCircle, tvBatteryLevel, tvLeft, tvRight);
    }
    // id holds the value set just before the failing lookup, so the message names exactly the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
