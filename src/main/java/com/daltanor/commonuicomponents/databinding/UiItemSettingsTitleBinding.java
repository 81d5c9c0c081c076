/*
 * Wraps a layout whose root is a single MaterialTextView, exposing that same view both through
 * getRoot and as tvDeviceName. bind does no child lookup at all: it rejects a null root and casts
 * it, so the holder can be built from any MaterialTextView.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponents.R;

public final class UiItemSettingsTitleBinding implements ViewBinding {
  @NonNull
  private final MaterialTextView rootView;

  @NonNull
  public final MaterialTextView tvDeviceName;

  private UiItemSettingsTitleBinding(@NonNull MaterialTextView rootView,
      @NonNull MaterialTextView tvDeviceName) {
    this.rootView = rootView;
    this.tvDeviceName = tvDeviceName;
  }

  @Override
  @NonNull
  public MaterialTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemSettingsTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemSettingsTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_item_settings_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemSettingsTitleBinding bind(@NonNull View rootView) {
    // A cast of null would succeed and leave both fields null, so this explicit check is what
    // keeps the fields non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    MaterialTextView tvDeviceName = (MaterialTextView) rootView;

    return new UiItemSettingsTitleBinding((MaterialTextView) rootView, tvDeviceName);
  }
}
