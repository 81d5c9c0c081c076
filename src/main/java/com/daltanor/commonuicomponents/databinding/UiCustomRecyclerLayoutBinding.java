/*
 * Wraps an inflated list layout holding a RecyclerView and nested bindings for its empty, error
 * and progress child views, each found once and kept in a final field. Both inflate overloads end
 * in bind, which can also be called on a root inflated elsewhere. bind resolves every child before
 * calling the private constructor, so a returned instance holds no null field; the first absent
 * child instead raises a NullPointerException naming its id.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.commonuicomponents.R;

public final class UiCustomRecyclerLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Built by passing the child view found under custom_empty_view to the nested type's bind; the
   * error and progress fields below are made the same way.
   */
  @NonNull
  public final UiRecyclerEmptyViewBinding customEmptyView;

  @NonNull
  public final UiRecyclerErrorViewBinding customErrorView;

  @NonNull
  public final UiRecyclerLoadingViewBinding customProgressView;

  @NonNull
  public final RecyclerView customRecyclerView;

  private UiCustomRecyclerLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull UiRecyclerEmptyViewBinding customEmptyView,
      @NonNull UiRecyclerErrorViewBinding customErrorView,
      @NonNull UiRecyclerLoadingViewBinding customProgressView,
      @NonNull RecyclerView customRecyclerView) {
    this.rootView = rootView;
    this.customEmptyView = customEmptyView;
    this.customErrorView = customErrorView;
    this.customProgressView = customProgressView;
    this.customRecyclerView = customRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiCustomRecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiCustomRecyclerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params to the root here; attaching waits for the next step, so
    // a null parent with attachToParent false gives a detached view.
    View root = inflater.inflate(R.layout.ui_custom_recycler_layout, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiCustomRecyclerLayoutBinding bind(@NonNull View rootView) {
    // On the first missing child, id holds its resource id and control leaves the block.
    int id;
    missingId: {
      id = R.id.custom_empty_view;
      View customEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (customEmptyView == null) {
        break missingId;
      }
      // The nested bind runs as soon as its view is found, so anything it throws stops bind before
      // the later ids are looked up.
      UiRecyclerEmptyViewBinding binding_customEmptyView = UiRecyclerEmptyViewBinding.bind(customEmptyView);

      id = R.id.custom_error_view;
      View customErrorView = ViewBindings.findChildViewById(rootView, id);
      if (customErrorView == null) {
        break missingId;
      }
      UiRecyclerErrorViewBinding binding_customErrorView = UiRecyclerErrorViewBinding.bind(customErrorView);

      id = R.id.custom_progress_view;
      View customProgressView = ViewBindings.findChildViewById(rootView, id);
      if (customProgressView == null) {
        break missingId;
      }
      UiRecyclerLoadingViewBinding binding_customProgressView = UiRecyclerLoadingViewBinding.bind(customProgressView);

      id = R.id.custom_recycler_view;
      RecyclerView customRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (customRecyclerView == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root that is not a
      // ConstraintLayout fails here with a ClassCastException.
      return new UiCustomRecyclerLayoutBinding((ConstraintLayout) rootView, binding_customEmptyView,
          binding_customErrorView, binding_customProgressView, customRecyclerView);
    }
    // Example: with the empty and error views present but custom_progress_view absent, id still
    // holds R.id.custom_progress_view, so the message ends in a name of the form
    // package:id/custom_progress_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
