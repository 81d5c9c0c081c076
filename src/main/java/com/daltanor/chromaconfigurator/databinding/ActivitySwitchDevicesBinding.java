/*
 * Wraps the inflated switch-devices screen, holding typed references to its container, its root
 * layout and a nested toolbar binding. Both inflate overloads funnel into bind. bind looks up each
 * required child by ID, wraps the toolbar view in its own binding, and throws if any lookup fails.
 * A returned instance therefore has every field non-null.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ActivitySwitchDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Same object as rootView: bind assigns the root itself here rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout settings;

  /**
   * Holds a nested binding built from the toolbar child view instead of the raw view.
   */
  @NonNull
  public final LayoutToolbarNormalBinding toolbar;

  private ActivitySwitchDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull ConstraintLayout settings,
      @NonNull LayoutToolbarNormalBinding toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.settings = settings;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySwitchDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching, so the parent only supplies layout parameters, then adds the view
   * by hand when asked; a null parent with attachToParent true fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static ActivitySwitchDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_switch_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySwitchDevicesBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Each lookup stores its ID in id before searching, so on a miss the break leaves the failing
    // ID there for the error message; lookups run container then toolbar, and the first absent one
    // is reported.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, before the
      // toolbar is checked.
      ConstraintLayout settings = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      LayoutToolbarNormalBinding binding_toolbar = LayoutToolbarNormalBinding.bind(toolbar);

      return new ActivitySwitchDevicesBinding((ConstraintLayout) rootView, container, settings,
          binding_toolbar);
    }
    // getResourceName turns the numeric ID into a readable name, so a missing toolbar yields a
    // message ending in ":id/toolbar".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
