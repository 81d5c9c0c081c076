/*
 * Gives typed access to the fragment_permission layout, a ConstraintLayout tree with a toolbar,
 * images, text views, a button and a nested alert layout. inflate builds the tree and passes it to
 * bind, which looks up thirteen children by id, wraps one of them in its own binding, and takes
 * one field directly from the root. The first missing child aborts bind with an exception naming
 * it, so a returned instance has every field set.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.view.RazerButton;
import com.daltanor.commonbluetooth.base.bluetooth.custom.RippleBackground;

/**
 * Fourteen public fields plus the private root, all final; permissionRoot and rootView refer to
 * the same object.
 */
public final class FragmentPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the nested binding built from the alertCustom child rather than the child view itself.
   */
  @NonNull
  public final FragmentAlertCustomBinding alertCustom;

  @NonNull
  public final RazerButton btDialogEnable;

  @NonNull
  public final LinearLayoutCompat cardGps;

  /**
   * Group and Guideline are ConstraintLayout helpers, yet they carry ids and are found by the same
   * lookup as ordinary views.
   */
  @NonNull
  public final Group groupPermission;

  @NonNull
  public final Guideline guidelineLeft;

  @NonNull
  public final Guideline guidelineRight1;

  @NonNull
  public final AppCompatImageView ivDialogImage;

  @NonNull
  public final AppCompatImageView ivHeader;

  @NonNull
  public final AppCompatImageView ivSettings;

  @NonNull
  public final ConstraintLayout permissionRoot;

  @NonNull
  public final RippleBackground ripple;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatTextView tvDialogMessage;

  @NonNull
  public final AppCompatTextView tvDialogTitle;

  private FragmentPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentAlertCustomBinding alertCustom, @NonNull RazerButton btDialogEnable,
      @NonNull LinearLayoutCompat cardGps, @NonNull Group groupPermission,
      @NonNull Guideline guidelineLeft, @NonNull Guideline guidelineRight1,
      @NonNull AppCompatImageView ivDialogImage, @NonNull AppCompatImageView ivHeader,
      @NonNull AppCompatImageView ivSettings, @NonNull ConstraintLayout permissionRoot,
      @NonNull RippleBackground ripple, @NonNull Toolbar toolbar,
      @NonNull AppCompatTextView tvDialogMessage, @NonNull AppCompatTextView tvDialogTitle) {
    this.rootView = rootView;
    this.alertCustom = alertCustom;
    this.btDialogEnable = btDialogEnable;
    this.cardGps = cardGps;
    this.groupPermission = groupPermission;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight1 = guidelineRight1;
    this.ivDialogImage = ivDialogImage;
    this.ivHeader = ivHeader;
    this.ivSettings = ivSettings;
    this.permissionRoot = permissionRoot;
    this.ripple = ripple;
    this.toolbar = toolbar;
    this.tvDialogMessage = tvDialogMessage;
    this.tvDialogTitle = tvDialogTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout params from one and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; when attaching is requested the view is
    // added below, and the binding is still built from the inflated root, not from the parent.
    View root = inflater.inflate(R.layout.fragment_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups follow field order, except that permissionRoot is not searched for; any miss breaks
    // out with id set to the failing id.
    missingId: {
      id = R.id.alertCustom;
      // Found as a plain View; its typing is left to the nested bind call that follows.
      View alertCustom = ViewBindings.findChildViewById(rootView, id);
      if (alertCustom == null) {
        break missingId;
      }
      // The nested binding is built only after the presence check, so the null case never reaches
      // it.
      FragmentAlertCustomBinding binding_alertCustom = FragmentAlertCustomBinding.bind(alertCustom);

      id = R.id.btDialogEnable;
      RazerButton btDialogEnable = ViewBindings.findChildViewById(rootView, id);
      if (btDialogEnable == null) {
        break missingId;
      }

      id = R.id.cardGps;
      LinearLayoutCompat cardGps = ViewBindings.findChildViewById(rootView, id);
      if (cardGps == null) {
        break missingId;
      }

      id = R.id.groupPermission;
      Group groupPermission = ViewBindings.findChildViewById(rootView, id);
      if (groupPermission == null) {
        break missingId;
      }

      id = R.id.guidelineLeft;
      Guideline guidelineLeft = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft == null) {
        break missingId;
      }

      id = R.id.guidelineRight1;
      Guideline guidelineRight1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight1 == null) {
        break missingId;
      }

      id = R.id.ivDialogImage;
      AppCompatImageView ivDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogImage == null) {
        break missingId;
      }

      id = R.id.ivHeader;
      AppCompatImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.ivSettings;
      AppCompatImageView ivSettings = ViewBindings.findChildViewById(rootView, id);
      if (ivSettings == null) {
        break missingId;
      }

      // Taken from the root by cast rather than looked up, since the lookup searches only below
      // the root; a root of another type throws ClassCastException here, before ripple and later
      // views are checked.
      ConstraintLayout permissionRoot = (ConstraintLayout) rootView;

      id = R.id.ripple;
      RippleBackground ripple = ViewBindings.findChildViewById(rootView, id);
      if (ripple == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDialogMessage;
      AppCompatTextView tvDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogMessage == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      AppCompatTextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so the root and permissionRoot end up as the
      // same object.
      return new FragmentPermissionBinding((ConstraintLayout) rootView, binding_alertCustom,
          btDialogEnable, cardGps, groupPermission, guidelineLeft, guidelineRight1, ivDialogImage,
          ivHeader, ivSettings, permissionRoot, ripple, toolbar, tvDialogMessage, tvDialogTitle);
    }
    // Example: if both ripple and toolbar are absent, only ripple is named, as it is looked up
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
