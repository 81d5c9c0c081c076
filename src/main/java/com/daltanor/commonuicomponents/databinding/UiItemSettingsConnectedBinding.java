/*
 * Wraps one inflated settings-row layout whose root is a MotionLayout, exposing twelve child views
 * plus the root itself as public final fields so callers need no lookups of their own. Either
 * inflate overload inflates the layout and hands the root to bind. bind finds each child by id in
 * a fixed order, casts the root for the container field, and builds the holder only when every
 * lookup succeeds. A failed lookup ends bind with a NullPointerException naming the first missing
 * id, so a half-filled binding is never returned.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponents.R;

public final class UiItemSettingsConnectedBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final RazerButton btConnect;

  @NonNull
  public final ConstraintLayout clDeviceName;

  /**
   * Not a child lookup: bind casts the root view into this field, so it and getRoot always refer
   * to the same instance.
   */
  @NonNull
  public final MotionLayout container;

  @NonNull
  public final MaterialCardView cvDeviceName;

  @NonNull
  public final AppCompatImageView ivDummy;

  @NonNull
  public final AppCompatImageView ivEdit;

  @NonNull
  public final AppCompatImageView ivForget;

  @NonNull
  public final AppCompatImageView ivIsConnectedTick;

  @NonNull
  public final Barrier rightBarrier;

  @NonNull
  public final MaterialTextView tvDeviceEditionName;

  @NonNull
  public final MaterialTextView tvDeviceName;

  @NonNull
  public final MaterialTextView tvForgot;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private UiItemSettingsConnectedBinding(@NonNull MotionLayout rootView, @NonNull View bottomLine,
      @NonNull RazerButton btConnect, @NonNull ConstraintLayout clDeviceName,
      @NonNull MotionLayout container, @NonNull MaterialCardView cvDeviceName,
      @NonNull AppCompatImageView ivDummy, @NonNull AppCompatImageView ivEdit,
      @NonNull AppCompatImageView ivForget, @NonNull AppCompatImageView ivIsConnectedTick,
      @NonNull Barrier rightBarrier, @NonNull MaterialTextView tvDeviceEditionName,
      @NonNull MaterialTextView tvDeviceName, @NonNull MaterialTextView tvForgot) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.btConnect = btConnect;
    this.clDeviceName = clDeviceName;
    this.container = container;
    this.cvDeviceName = cvDeviceName;
    this.ivDummy = ivDummy;
    this.ivEdit = ivEdit;
    this.ivForget = ivForget;
    this.ivIsConnectedTick = ivIsConnectedTick;
    this.rightBarrier = rightBarrier;
    this.tvDeviceEditionName = tvDeviceEditionName;
    this.tvDeviceName = tvDeviceName;
    this.tvForgot = tvForgot;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiItemSettingsConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build the root's layout parameters from,
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiItemSettingsConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false and attaches by hand below; the parent is still handed over so the
    // inflater can build layout parameters that suit that container.
    View root = inflater.inflate(R.layout.ui_item_settings_connected, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiItemSettingsConnectedBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    // Lookups run in field-declaration order, so when several views are missing the error names
    // the first of them; if ivEdit and tvForgot are both absent, id still holds R.id.ivEdit at the
    // break.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.btConnect;
      RazerButton btConnect = ViewBindings.findChildViewById(rootView, id);
      if (btConnect == null) {
        break missingId;
      }

      id = R.id.clDeviceName;
      ConstraintLayout clDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (clDeviceName == null) {
        break missingId;
      }

      // The container is the root itself, so it is cast rather than searched for; a root that is
      // not a MotionLayout fails here with ClassCastException instead of the missing-view error.
      MotionLayout container = (MotionLayout) rootView;

      id = R.id.cvDeviceName;
      MaterialCardView cvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (cvDeviceName == null) {
        break missingId;
      }

      id = R.id.iv_dummy;
      AppCompatImageView ivDummy = ViewBindings.findChildViewById(rootView, id);
      if (ivDummy == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      AppCompatImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.ivForget;
      AppCompatImageView ivForget = ViewBindings.findChildViewById(rootView, id);
      if (ivForget == null) {
        break missingId;
      }

      id = R.id.ivIsConnectedTick;
      AppCompatImageView ivIsConnectedTick = ViewBindings.findChildViewById(rootView, id);
      if (ivIsConnectedTick == null) {
        break missingId;
      }

      id = R.id.rightBarrier;
      Barrier rightBarrier = ViewBindings.findChildViewById(rootView, id);
      if (rightBarrier == null) {
        break missingId;
      }

      id = R.id.tvDeviceEditionName;
      MaterialTextView tvDeviceEditionName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceEditionName == null) {
        break missingId;
      }

      id = R.id.tvDeviceName;
      MaterialTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tvForgot;
      MaterialTextView tvForgot = ViewBindings.findChildViewById(rootView, id);
      if (tvForgot == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null; the second cast of the root yields
      // the same object already held in container.
      return new UiItemSettingsConnectedBinding((MotionLayout) rootView, bottomLine, btConnect,
          clDeviceName, container, cvDeviceName, ivDummy, ivEdit, ivForget, ivIsConnectedTick,
          rightBarrier, tvDeviceEditionName, tvDeviceName, tvForgot);
    }
    // Reached only by a break, when id holds the value assigned just before the failing lookup;
    // getResourceName turns it into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
