/*
 * Binds an alert dialog layout with a card-view root, exposing its inner layout, cancel and OK
 * buttons, a dotted progress indicator and title and message texts. bind performs six ID lookups
 * in field order and throws a NullPointerException naming the first that returns null. No field
 * aliases the root, so the card is reachable only through getRoot. Both inflate overloads end by
 * calling bind on the freshly inflated root.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.view.dialog.DottedProgressBar;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentAlertVerticalButtonsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout alertLayout;

  /**
   * A view of another type under this ID throws ClassCastException when assigned here.
   */
  @NonNull
  public final ChromaRoundedButton btCancel;

  @NonNull
  public final ChromaRoundedButton btOk;

  /**
   * Required like the others, so a layout variant without dottedProgress cannot be bound.
   */
  @NonNull
  public final DottedProgressBar dottedProgress;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentAlertVerticalButtonsBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout alertLayout, @NonNull ChromaRoundedButton btCancel,
      @NonNull ChromaRoundedButton btOk, @NonNull DottedProgressBar dottedProgress,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.alertLayout = alertLayout;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.dottedProgress = dottedProgress;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlertVerticalButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; when attachToParent is true, addView attaches the view and needs a
   * non-null parent.
   */
  @NonNull
  public static FragmentAlertVerticalButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alert_vertical_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlertVerticalButtonsBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups run alertLayout, btCancel, btOk, dottedProgress, tvMessage, tvTitle, writing id
    // before each so a break leaves the failing ID behind.
    missingId: {
      id = R.id.alertLayout;
      ConstraintLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.btCancel;
      ChromaRoundedButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      ChromaRoundedButton btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.dottedProgress;
      DottedProgressBar dottedProgress = ViewBindings.findChildViewById(rootView, id);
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

      // The root cast throws ClassCastException if the layout root is not a CardView; by this
      // point all six children were found.
      return new FragmentAlertVerticalButtonsBinding((CardView) rootView, alertLayout, btCancel,
          btOk, dottedProgress, tvMessage, tvTitle);
    }
    // For example, with both btOk and tvTitle missing, only btOk is named because the search stops
    // there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
