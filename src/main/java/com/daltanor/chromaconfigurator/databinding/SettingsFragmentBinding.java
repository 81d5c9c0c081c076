/*
 * Gives typed access to the settings screen layout: a ConstraintLayout root holding a horizontally
 * intercepting scroll container, a device list view and a RecyclerView of settings. The inflate
 * overloads inflate the layout unattached, optionally add it to the parent, and then call bind.
 * bind looks up each required child by ID, and a single exception after the lookups reports
 * whichever one is absent.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.view.activities.settings.switchDevice.HorizontalInterceptNestedScrollView;
import com.daltanor.commonuicomponent.custom.DeviceListView;

public final class SettingsFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HorizontalInterceptNestedScrollView deviceListContainer;

  @NonNull
  public final DeviceListView deviceListView;

  @NonNull
  public final RecyclerView rvSettings;

  /**
   * Refers to the same object as rootView, because bind casts the root instead of looking up a
   * child.
   */
  @NonNull
  public final ConstraintLayout settings;

  private SettingsFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalInterceptNestedScrollView deviceListContainer,
      @NonNull DeviceListView deviceListView, @NonNull RecyclerView rvSettings,
      @NonNull ConstraintLayout settings) {
    this.rootView = rootView;
    this.deviceListContainer = deviceListContainer;
    this.deviceListView = deviceListView;
    this.rvSettings = rvSettings;
    this.settings = settings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the call returns the layout root and not the parent; the
    // optional attach follows.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and any null result breaks out of this
    // block. If rvSettings is absent, for example, id holds R.id.rvSettings when the break reaches
    // the throw below.
    missingId: {
      id = R.id.deviceListContainer;
      HorizontalInterceptNestedScrollView deviceListContainer = ViewBindings.findChildViewById(rootView, id);
      if (deviceListContainer == null) {
        break missingId;
      }

      id = R.id.deviceListView;
      DeviceListView deviceListView = ViewBindings.findChildViewById(rootView, id);
      if (deviceListView == null) {
        break missingId;
      }

      id = R.id.rvSettings;
      RecyclerView rvSettings = ViewBindings.findChildViewById(rootView, id);
      if (rvSettings == null) {
        break missingId;
      }

      // No lookup is done for this field: the root is cast directly, so a non-ConstraintLayout
      // root fails with a ClassCastException.
      ConstraintLayout settings = (ConstraintLayout) rootView;

      // Reached only when all three lookups succeed; returning here skips the throw after the
      // block.
      return new SettingsFragmentBinding((ConstraintLayout) rootView, deviceListContainer,
          deviceListView, rvSettings, settings);
    }
    // Reached only through a break, so id names the first required view that was not found.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
