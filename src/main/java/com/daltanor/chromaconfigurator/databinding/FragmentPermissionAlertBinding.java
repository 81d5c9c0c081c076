/*
 * Gives typed access to the views of the fragment_permission_alert layout, whose root is a
 * CardView. inflate creates the view tree and passes it to bind, which can also be called on a
 * view inflated elsewhere. bind finds six child views by id and throws if any is absent, so every
 * returned instance has all of them.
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

/**
 * Holds the root plus six children, each fixed at construction; nothing in this class changes them
 * afterward.
 */
public final class FragmentPermissionAlertBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout alertLayout;

  @NonNull
  public final ChromaRoundedButton btCancel;

  @NonNull
  public final ChromaRoundedButton btOk;

  @NonNull
  public final DottedProgressBar dottedProgress;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentPermissionAlertBinding(@NonNull CardView rootView,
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
  public static FragmentPermissionAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_permission_alert, parent, false);
    // Attaching is done by hand after inflating with attach false, so the view passed to bind is
    // the layout's own root rather than the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionAlertBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run in field order; the first miss breaks out here with id left at that view's id.
    missingId: {
      id = R.id.alertLayout;
      ConstraintLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.btCancel;
      // A view found by this id but of another class fails the implicit cast on assignment with
      // ClassCastException, not with the missing-view error below.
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

      // The root is cast to CardView only after all lookups, so a root of another type fails only
      // once every child was found.
      return new FragmentPermissionAlertBinding((CardView) rootView, alertLayout, btCancel, btOk,
          dottedProgress, tvMessage, tvTitle);
    }
    // getResourceName yields the package:type/entry form, e.g.
    // "com.daltanor.chromaconfigurator:id/btOk".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
