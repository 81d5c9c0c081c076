/*
 * Binds the ck_item_chroma_mode_carousel layout, a ConstraintLayout root with one required
 * ShapeableImageView child. inflate creates the tree and hands it to bind. bind exposes the root
 * both through getRoot and as itemMode, then looks up ivMode by id before building the instance.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorlaren.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class CkItemChromaModeCarouselBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView; bind takes it from the root, not from a lookup by id.
   */
  @NonNull
  public final ConstraintLayout itemMode;

  @NonNull
  public final ShapeableImageView ivMode;

  private CkItemChromaModeCarouselBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemMode, @NonNull ShapeableImageView ivMode) {
    this.rootView = rootView;
    this.itemMode = itemMode;
    this.ivMode = ivMode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CkItemChromaModeCarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkItemChromaModeCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent only shapes layout params; attaching
    // happens below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.ck_item_chroma_mode_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkItemChromaModeCarouselBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a ConstraintLayout fails with
    // ClassCastException even when ivMode is present.
    ConstraintLayout itemMode = (ConstraintLayout) rootView;

    int id = R.id.ivMode;
    ShapeableImageView ivMode = ViewBindings.findChildViewById(rootView, id);
    // With a single child there is no labeled block: the failure is thrown directly, and its
    // message carries the resource name of R.id.ivMode.
    if (ivMode == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new CkItemChromaModeCarouselBinding((ConstraintLayout) rootView, itemMode, ivMode);
  }
}
