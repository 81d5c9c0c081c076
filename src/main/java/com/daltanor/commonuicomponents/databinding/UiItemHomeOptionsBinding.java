/*
 * Collects the views of a card layout: two images, two text views, a button and a switch, plus a
 * Barrier and a Guideline that only position the others. The inflate overloads inflate the card
 * layout and pass it to bind, which can also wrap a root inflated elsewhere. bind needs all eight
 * children present and stops at the first absent one with a NullPointerException, so a built
 * instance always has every field set.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerSwitch;
import com.daltanor.commonuicomponents.R;

public final class UiItemHomeOptionsBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * A ConstraintLayout helper placed at the edge of the views it references; it is looked up like
   * any child, and missing it fails bind just as a missing visible view would.
   */
  @NonNull
  public final Barrier barrierEnd;

  @NonNull
  public final RazerButton btOption;

  /**
   * Also a layout helper rather than visible content, yet equally required by bind.
   */
  @NonNull
  public final Guideline guideForText;

  @NonNull
  public final AppCompatImageView ivOptionLeft;

  @NonNull
  public final AppCompatImageView ivOptionRight;

  /**
   * Both the button and this switch are required, so a layout that lacks either one cannot be
   * bound.
   */
  @NonNull
  public final RazerSwitch switchRight;

  @NonNull
  public final MaterialTextView tvOptionDescription;

  @NonNull
  public final MaterialTextView tvOptionTitle;

  private UiItemHomeOptionsBinding(@NonNull MaterialCardView rootView,
      @NonNull Barrier barrierEnd, @NonNull RazerButton btOption,
      @NonNull Guideline guideForText, @NonNull AppCompatImageView ivOptionLeft,
      @NonNull AppCompatImageView ivOptionRight, @NonNull RazerSwitch switchRight,
      @NonNull MaterialTextView tvOptionDescription, @NonNull MaterialTextView tvOptionTitle) {
    this.rootView = rootView;
    this.barrierEnd = barrierEnd;
    this.btOption = btOption;
    this.guideForText = guideForText;
    this.ivOptionLeft = ivOptionLeft;
    this.ivOptionRight = ivOptionRight;
    this.switchRight = switchRight;
    this.tvOptionDescription = tvOptionDescription;
    this.tvOptionTitle = tvOptionTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemHomeOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemHomeOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created unattached even when a parent is given; the parent only supplies layout
    // params, and addView below attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.ui_item_home_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemHomeOptionsBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id and control leaves the block.
    int id;
    missingId: {
      // Checks follow the field order, so the reported id is always the earliest missing one in
      // that order.
      id = R.id.barrierEnd;
      Barrier barrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.btOption;
      RazerButton btOption = ViewBindings.findChildViewById(rootView, id);
      if (btOption == null) {
        break missingId;
      }

      id = R.id.guideForText;
      Guideline guideForText = ViewBindings.findChildViewById(rootView, id);
      if (guideForText == null) {
        break missingId;
      }

      id = R.id.ivOptionLeft;
      AppCompatImageView ivOptionLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivOptionLeft == null) {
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

      id = R.id.tvOptionDescription;
      MaterialTextView tvOptionDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionDescription == null) {
        break missingId;
      }

      id = R.id.tvOptionTitle;
      MaterialTextView tvOptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOptionTitle == null) {
        break missingId;
      }

      // The root itself is cast only here, after all eight lookups, so a root that is not a
      // MaterialCardView passes every lookup and then fails with a ClassCastException.
      return new UiItemHomeOptionsBinding((MaterialCardView) rootView, barrierEnd, btOption,
          guideForText, ivOptionLeft, ivOptionRight, switchRight, tvOptionDescription,
          tvOptionTitle);
    }
    // Example: with barrierEnd through switchRight found but tvOptionDescription missing, id holds
    // R.id.tvOptionDescription and the exception text reads Missing required view with ID:
    // followed by package:id/tvOptionDescription.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
