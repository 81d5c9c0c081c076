/*
 * Gives typed access to the views of the fragment_pairing_one layout. A caller either inflates the
 * layout, which hands the new view to bind, or passes an existing view straight to bind. Both
 * paths return one instance holding the root and six child views. bind looks the children up in a
 * fixed order and throws on the first one absent, so an instance exists only when every field is
 * filled.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.daltanor.chromaconfigurator.R;

/**
 * All fields are final and set once by the private constructor, so an instance reflects the views
 * found when bind ran.
 */
public final class FragmentPairingOneBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ConstraintLayout alertLayout;

  @NonNull
  public final MaterialButton btCancel;

  @NonNull
  public final AppCompatImageView ivAddNewDevice;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvMessageExtra;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentPairingOneBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ConstraintLayout alertLayout, @NonNull MaterialButton btCancel,
      @NonNull AppCompatImageView ivAddNewDevice, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvMessageExtra, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.alertLayout = alertLayout;
    this.btCancel = btCancel;
    this.ivAddNewDevice = ivAddNewDevice;
    this.tvMessage = tvMessage;
    this.tvMessageExtra = tvMessageExtra;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairingOneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to derive layout params from and nothing to attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairingOneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater can use the parent for layout params without
    // adding the view; adding happens below only on request.
    View root = inflater.inflate(R.layout.fragment_pairing_one, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairingOneBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block with id still set to the id that failed.
    missingId: {
      id = R.id.alertLayout;
      ConstraintLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.btCancel;
      MaterialButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.ivAddNewDevice;
      AppCompatImageView ivAddNewDevice = ViewBindings.findChildViewById(rootView, id);
      if (ivAddNewDevice == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvMessageExtra;
      AppCompatTextView tvMessageExtra = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageExtra == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayoutCompat makes this cast throw ClassCastException even when
      // all six children exist.
      return new FragmentPairingOneBinding((LinearLayoutCompat) rootView, alertLayout, btCancel,
          ivAddNewDevice, tvMessage, tvMessageExtra, tvTitle);
    }
    // When several views are missing, only the first in lookup order is named, for example
    // alertLayout before btCancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
