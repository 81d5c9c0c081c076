/*
 * Binds layout_refresh_hint, a ConstraintLayout root holding a card view and a close image view,
 * to final fields. inflate builds the tree and passes it to bind. bind finds both children beneath
 * the root and builds the binding, or throws with the resource name of the first one absent.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.daltanor.chromaconfigurator.R;

public final class LayoutRefreshHintBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cvRefresh;

  @NonNull
  public final AppCompatImageView ivClose;

  /**
   * Only bind creates instances, so cvRefresh and ivClose are never null.
   */
  private LayoutRefreshHintBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cvRefresh, @NonNull AppCompatImageView ivClose) {
    this.rootView = rootView;
    this.cvRefresh = cvRefresh;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutRefreshHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutRefreshHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies layout parameters; attaching waits for the addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_refresh_hint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutRefreshHintBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // cvRefresh is tried before ivClose, so with both absent the message names cvRefresh.
    missingId: {
      id = R.id.cvRefresh;
      MaterialCardView cvRefresh = ViewBindings.findChildViewById(rootView, id);
      if (cvRefresh == null) {
        break missingId;
      }

      id = R.id.ivClose;
      AppCompatImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here.
      return new LayoutRefreshHintBinding((ConstraintLayout) rootView, cvRefresh, ivClose);
    }
    // Resolves the failed ID to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
