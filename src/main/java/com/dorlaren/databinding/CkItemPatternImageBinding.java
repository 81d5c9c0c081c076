/*
 * Wraps the one-view layout ck_item_pattern_image, whose root is itself the image view, so getRoot
 * and ivPatterns return the same ShapeableImageView. Both inflate overloads end in bind, which
 * finds no children and only casts the root to the expected type.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorlaren.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class CkItemPatternImageBinding implements ViewBinding {
  @NonNull
  private final ShapeableImageView rootView;

  @NonNull
  public final ShapeableImageView ivPatterns;

  private CkItemPatternImageBinding(@NonNull ShapeableImageView rootView,
      @NonNull ShapeableImageView ivPatterns) {
    this.rootView = rootView;
    this.ivPatterns = ivPatterns;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CkItemPatternImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkItemPatternImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so the parent only supplies layout params; attaching is done
    // below, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.ck_item_pattern_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkItemPatternImageBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not checked at runtime, so a null root is rejected here with its
    // parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails this cast with ClassCastException.
    ShapeableImageView ivPatterns = (ShapeableImageView) rootView;

    return new CkItemPatternImageBinding((ShapeableImageView) rootView, ivPatterns);
  }
}
