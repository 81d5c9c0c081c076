/*
 * Binds a layout whose root is itself the single MaterialTextView, so no child lookup happens.
 * inflate creates the view detached, optionally adds it to the parent, and passes it to bind,
 * which only checks for null and casts.
 */
package com.daltanor.commonbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonbluetooth.R;

public final class LayoutButtonTextBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  @NonNull
  public final MaterialTextView btText;

  private LayoutButtonTextBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView btText) {
    this.rootView = rootView;
    this.btText = btText;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutButtonTextBinding inflate(@NonNull LayoutInflater inflater) {
    // The view is built without parent layout params and left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutButtonTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the text view itself, which bind casts.
    View root = inflater.inflate(R.layout.layout_button_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutButtonTextBinding bind(@NonNull View rootView) {
    // With no id lookup, nothing else would report a null root, so it is rejected here with the
    // parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // btText and rootView end up as the same object; a root of any other type throws
    // ClassCastException here.
    MaterialTextView btText = (MaterialTextView) rootView;

    return new LayoutButtonTextBinding((MaterialTextView) rootView, btText);
  }
}
