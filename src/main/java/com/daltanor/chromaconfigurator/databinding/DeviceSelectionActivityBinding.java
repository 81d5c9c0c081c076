/*
 * Binds the device-selection screen: a frame container, a settings image view and a toolbar under
 * a constraint-layout root. bind looks them up in the order container, menu_settings, toolbar and
 * throws a NullPointerException naming the first missing one. Both inflate overloads route through
 * bind, and no field aliases the root.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class DeviceSelectionActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Found under the ID menu_settings, which differs in spelling from the field name.
   */
  @NonNull
  public final AppCompatImageView menuSettings;

  /**
   * Plain toolbar widget, not a nested binding.
   */
  @NonNull
  public final Toolbar toolbar;

  private DeviceSelectionActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull AppCompatImageView menuSettings,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.menuSettings = menuSettings;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceSelectionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; attachment is done by addView only when requested, so a null
   * parent is accepted unless attachToParent is true.
   */
  @NonNull
  public static DeviceSelectionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.device_selection_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceSelectionActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Lookups stop at the first null, so with both menu_settings and toolbar absent only
    // menu_settings is reported.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.menu_settings;
      AppCompatImageView menuSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuSettings == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new DeviceSelectionActivityBinding((ConstraintLayout) rootView, container,
          menuSettings, toolbar);
    }
    // getResourceName maps the stored ID to a name, for example one ending in ":id/menu_settings".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
