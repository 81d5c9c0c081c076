/*
 * Binds item_product_linear, whose ConstraintLayout root holds an image view and a text view, to
 * two final fields. inflate creates the tree and passes it to bind, which finds both children
 * beneath the root or throws naming the absent one. getRoot returns the root.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ItemProductLinearBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivProduct;

  @NonNull
  public final AppCompatTextView ivProductName;

  /**
   * Reachable only through bind, so both fields are non-null once an instance exists.
   */
  private ItemProductLinearBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivProduct, @NonNull AppCompatTextView ivProductName) {
    this.rootView = rootView;
    this.ivProduct = ivProduct;
    this.ivProductName = ivProductName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductLinearBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductLinearBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, even when a parent is given, so the parent only contributes
    // layout parameters unless addView runs below.
    View root = inflater.inflate(R.layout.item_product_linear, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductLinearBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // If ivProduct is missing the checks stop here, and the message names ivProduct even when
      // ivProductName is absent too.
      id = R.id.ivProduct;
      AppCompatImageView ivProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivProduct == null) {
        break missingId;
      }

      id = R.id.ivProductName;
      AppCompatTextView ivProductName = ViewBindings.findChildViewById(rootView, id);
      if (ivProductName == null) {
        break missingId;
      }

      return new ItemProductLinearBinding((ConstraintLayout) rootView, ivProduct, ivProductName);
    }
    // Only reached by a break, with id still holding the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
