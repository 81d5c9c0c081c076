/*
 * Binds the ck_item_chroma_disable_text layout, whose root is itself an AppCompatTextView, so no
 * child lookups run. inflate builds the view and passes it to bind, which casts it and stores it
 * twice, as the root and as tvChromaDisableTxt.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.dorlaren.R;

public final class CkItemChromaDisableTextBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView tvChromaDisableTxt;

  private CkItemChromaDisableTextBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView tvChromaDisableTxt) {
    this.rootView = rootView;
    this.tvChromaDisableTxt = tvChromaDisableTxt;
  }

  @Override
  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static CkItemChromaDisableTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkItemChromaDisableTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.ck_item_chroma_disable_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkItemChromaDisableTextBinding bind(@NonNull View rootView) {
    // Explicit check, because no lookup runs that would otherwise fail on a null view; the message
    // is only the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type fails here with ClassCastException; on success, tvChromaDisableTxt
    // and getRoot refer to the same object.
    AppCompatTextView tvChromaDisableTxt = (AppCompatTextView) rootView;

    return new CkItemChromaDisableTextBinding((AppCompatTextView) rootView, tvChromaDisableTxt);
  }
}
