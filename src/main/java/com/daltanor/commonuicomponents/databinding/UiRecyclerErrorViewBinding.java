/*
 * Binds an error-state layout rooted at a ConstraintLayout that holds the same three ids as the
 * empty-state layout (emptyDescription, emptyImage, emptyTitle) plus an errorButton of the custom
 * button type. bind looks the four children up in that order and builds the binding only when all
 * are found. Otherwise it throws a NullPointerException naming the first missing id. The ids are
 * shared with the empty-state binding, but each class checks only its own layout.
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
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponents.R;

public final class UiRecyclerErrorViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView emptyDescription;

  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final MaterialTextView emptyTitle;

  /**
   * findChildViewById returns a generic type, so assigning it here inserts a cast: a view of
   * another class under this id throws ClassCastException in bind.
   */
  @NonNull
  public final RazerButton errorButton;

  private UiRecyclerErrorViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView emptyDescription, @NonNull AppCompatImageView emptyImage,
      @NonNull MaterialTextView emptyTitle, @NonNull RazerButton errorButton) {
    this.rootView = rootView;
    this.emptyDescription = emptyDescription;
    this.emptyImage = emptyImage;
    this.emptyTitle = emptyTitle;
    this.errorButton = errorButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRecyclerErrorViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRecyclerErrorViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent because addView is called on it; false leaves
    // attaching to the caller.
    View root = inflater.inflate(R.layout.ui_recycler_error_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRecyclerErrorViewBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.emptyDescription;
      MaterialTextView emptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (emptyDescription == null) {
        break missingId;
      }

      id = R.id.emptyImage;
      AppCompatImageView emptyImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyImage == null) {
        break missingId;
      }

      id = R.id.emptyTitle;
      MaterialTextView emptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyTitle == null) {
        break missingId;
      }

      // Checked last, so the error names errorButton only when the text and image views were all
      // found.
      id = R.id.errorButton;
      RazerButton errorButton = ViewBindings.findChildViewById(rootView, id);
      if (errorButton == null) {
        break missingId;
      }

      return new UiRecyclerErrorViewBinding((ConstraintLayout) rootView, emptyDescription,
          emptyImage, emptyTitle, errorButton);
    }
    // id is still the value from the lookup that returned null, and is turned into a readable
    // resource name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
