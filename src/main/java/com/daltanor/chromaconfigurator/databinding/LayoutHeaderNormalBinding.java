/*
 * Binds layout_header_normal, a ConstraintLayout root with two text views, to final fields.
 * inflate produces the tree, attaching it to a parent only on request. bind then finds both text
 * views beneath the root or throws naming the first absent ID, and getRoot returns the root typed
 * as ConstraintLayout.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;

public final class LayoutHeaderNormalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView tvAddDevices;

  @NonNull
  public final MaterialTextView tvToolbarTitle;

  /**
   * Private; bind calls it only once both text views are found.
   */
  private LayoutHeaderNormalBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView tvAddDevices, @NonNull MaterialTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.tvAddDevices = tvAddDevices;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutHeaderNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout parameters without attaching; attaching happens below
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_header_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutHeaderNormalBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // tvAddDevices is checked first, so if both are missing the error names tvAddDevices.
      id = R.id.tvAddDevices;
      MaterialTextView tvAddDevices = ViewBindings.findChildViewById(rootView, id);
      if (tvAddDevices == null) {
        break missingId;
      }

      id = R.id.tvToolbarTitle;
      MaterialTextView tvToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvToolbarTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new LayoutHeaderNormalBinding((ConstraintLayout) rootView, tvAddDevices,
          tvToolbarTitle);
    }
    // id still holds the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
