/*
 * Holds the views of a card layout: two text views, two buttons, an inner ConstraintLayout and a
 * progress widget. Either inflate overload inflates the layout and hands it to bind, which can
 * also take a root inflated elsewhere. bind casts the root to MaterialCardView, then looks up six
 * children in a fixed order and builds the object only when all are found, so no field of a
 * returned instance is null.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponent.custom.RazerDottedProgressBar;
import com.daltanor.commonuicomponents.R;

public final class UiFragmentDialogBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same object as rootView, since bind sets both from the one cast of the root.
   */
  @NonNull
  public final MaterialCardView alertCard;

  @NonNull
  public final RazerButton btCancel;

  @NonNull
  public final RazerButton btOk;

  @NonNull
  public final ConstraintLayout clAlert;

  @NonNull
  public final RazerDottedProgressBar dottedProgress;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  private UiFragmentDialogBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView alertCard, @NonNull RazerButton btCancel,
      @NonNull RazerButton btOk, @NonNull ConstraintLayout clAlert,
      @NonNull RazerDottedProgressBar dottedProgress, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.alertCard = alertCard;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.clAlert = clAlert;
    this.dottedProgress = dottedProgress;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater give the root layout params from it without attaching;
    // attachToParent true then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.ui_fragment_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiFragmentDialogBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id and control leaves the block.
    int id;
    missingId: {
      // This cast runs before any lookup, so a root that is not a MaterialCardView fails with a
      // ClassCastException rather than the missing-view message.
      MaterialCardView alertCard = (MaterialCardView) rootView;

      id = R.id.btCancel;
      // Lookups run in the order written and stop at the first miss, so with both btOk and tvTitle
      // absent only btOk is reported.
      RazerButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      RazerButton btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.clAlert;
      ConstraintLayout clAlert = ViewBindings.findChildViewById(rootView, id);
      if (clAlert == null) {
        break missingId;
      }

      id = R.id.dottedProgress;
      RazerDottedProgressBar dottedProgress = ViewBindings.findChildViewById(rootView, id);
      if (dottedProgress == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new UiFragmentDialogBinding((MaterialCardView) rootView, alertCard, btCancel, btOk,
          clAlert, dottedProgress, tvMessage, tvTitle);
    }
    // Example: if only tvMessage is absent, the first four lookups pass, id keeps R.id.tvMessage,
    // and getResourceName yields a name of the form package:id/tvMessage for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
