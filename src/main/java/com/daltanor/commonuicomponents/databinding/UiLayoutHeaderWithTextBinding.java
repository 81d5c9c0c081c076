/*
 * Binds a header layout rooted at a ConstraintLayout holding an image and two text views. Either
 * inflate overload feeds the inflated root to bind, which looks up ivHeader, tvAddDevices and
 * tvToolbarTitle in that order. It returns a binding only when all three exist, and otherwise
 * throws a NullPointerException naming the first absent id. The toolbar binding in this package
 * calls bind on a child view of its own layout, so these lookup rules also decide whether that
 * outer binding succeeds.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponents.R;

public final class UiLayoutHeaderWithTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivHeader;

  @NonNull
  public final MaterialTextView tvAddDevices;

  @NonNull
  public final MaterialTextView tvToolbarTitle;

  /**
   * Private, so every instance passes through bind's checks first.
   */
  private UiLayoutHeaderWithTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivHeader, @NonNull MaterialTextView tvAddDevices,
      @NonNull MaterialTextView tvToolbarTitle) {
    this.rootView = rootView;
    this.ivHeader = ivHeader;
    this.tvAddDevices = tvAddDevices;
    this.tvToolbarTitle = tvToolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutHeaderWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutHeaderWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attachment is done by hand below, so
    // attachToParent with a null parent throws from addView.
    View root = inflater.inflate(R.layout.ui_layout_header_with_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutHeaderWithTextBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The root is cast only at the constructor call, after all three lookups have succeeded.
      id = R.id.ivHeader;
      AppCompatImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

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

      return new UiLayoutHeaderWithTextBinding((ConstraintLayout) rootView, ivHeader, tvAddDevices,
          tvToolbarTitle);
    }
    // Only reached by break; turns the stored int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
