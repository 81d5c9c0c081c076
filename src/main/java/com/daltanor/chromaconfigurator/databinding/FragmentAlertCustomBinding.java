/*
 * Binds the custom alert dialog layout rooted in a card view, giving access to its inner
 * constraint layout, cancel and OK buttons, and title and message texts. bind resolves
 * alertLayout, btCancel and btOk, aliases the root as cvAlertBody, then resolves tvMessage and
 * tvTitle. It throws with the resource name of the first missing view. The inflate overloads
 * inflate the layout and pass its root to bind.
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
import com.daltanor.chromaconfigurator.view.RazerButton;

public final class FragmentAlertCustomBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout alertLayout;

  @NonNull
  public final RazerButton btCancel;

  @NonNull
  public final RazerButton btOk;

  /**
   * Holds the root card itself; getRoot returns this same object.
   */
  @NonNull
  public final CardView cvAlertBody;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentAlertCustomBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout alertLayout, @NonNull RazerButton btCancel,
      @NonNull RazerButton btOk, @NonNull CardView cvAlertBody,
      @NonNull AppCompatTextView tvMessage, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.alertLayout = alertLayout;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.cvAlertBody = cvAlertBody;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAlertCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent is applied by addView after inflating rather than by the inflater, so a true
   * flag with a null parent throws NullPointerException.
   */
  @NonNull
  public static FragmentAlertCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_alert_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAlertCustomBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Each found view is checked before the next search begins, so only the first absent ID in the
    // order shown is ever reported.
    missingId: {
      id = R.id.alertLayout;
      ConstraintLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.btCancel;
      RazerButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      RazerButton btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      // Happens after the alertLayout and button lookups, so a missing btOk is reported before a
      // wrong root type would throw ClassCastException.
      CardView cvAlertBody = (CardView) rootView;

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

      return new FragmentAlertCustomBinding((CardView) rootView, alertLayout, btCancel, btOk,
          cvAlertBody, tvMessage, tvTitle);
    }
    // For example, a layout lacking tvTitle but with everything else gives a message ending in
    // ":id/tvTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
