/*
 * Wraps the one-view layout ck_item_supported_effects, whose root is the MaterialTextView exposed
 * as btStandBy, so that field and getRoot are the same object. Both inflate overloads end in bind,
 * which finds no children and only casts the root.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorlaren.R;
import com.google.android.material.textview.MaterialTextView;

public final class CkItemSupportedEffectsBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  @NonNull
  public final MaterialTextView btStandBy;

  private CkItemSupportedEffectsBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView btStandBy) {
    this.rootView = rootView;
    this.btStandBy = btStandBy;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CkItemSupportedEffectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkItemSupportedEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the parent still resolves its layout params; attaching
    // happens only when asked, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.ck_item_supported_effects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkItemSupportedEffectsBinding bind(@NonNull View rootView) {
    // Annotations do not stop a null at runtime, so the root is checked here by name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a MaterialTextView, otherwise this cast throws ClassCastException.
    MaterialTextView btStandBy = (MaterialTextView) rootView;

    return new CkItemSupportedEffectsBinding((MaterialTextView) rootView, btStandBy);
  }
}
