/*
 * Binds the permission screen layout: a ConstraintLayout root, its child views, and a nested alert
 * card bound through FragmentPermissionAlertBinding. inflate always inflates detached, optionally
 * adds the root to the parent, then calls bind. bind looks up each id in a fixed order. The first
 * absent one ends the search with a NullPointerException naming it, while an absent view inside
 * the nested alert fails from the nested bind instead.
 */
package com.daltanor.commonbluetooth.databinding;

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

import com.daltanor.commonbluetooth.R;
import com.daltanor.commonbluetooth.base.bluetooth.custom.RippleBackground;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentPermissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChromaRoundedButton btDialogEnable;

  @NonNull
  public final LinearLayoutCompat cardGps;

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

  /**
   * A nested binding rather than a view; its getRoot() gives the card found under the
   * permissionAlert id, and its fields give that card's own children.
   */
  @NonNull
  public final FragmentPermissionAlertBinding permissionAlert;

  /**
   * Not a looked-up child: bind sets this to the root itself, so permissionRoot and getRoot()
   * return the same ConstraintLayout.
   */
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
      @NonNull ChromaRoundedButton btDialogEnable, @NonNull LinearLayoutCompat cardGps,
      @NonNull Group groupPermission, @NonNull Guideline guidelineLeft,
      @NonNull Guideline guidelineRight1, @NonNull AppCompatImageView ivDialogImage,
      @NonNull AppCompatImageView ivHeader, @NonNull AppCompatImageView ivSettings,
      @NonNull FragmentPermissionAlertBinding permissionAlert,
      @NonNull ConstraintLayout permissionRoot, @NonNull RippleBackground ripple,
      @NonNull Toolbar toolbar, @NonNull AppCompatTextView tvDialogMessage,
      @NonNull AppCompatTextView tvDialogTitle) {
    this.rootView = rootView;
    this.btDialogEnable = btDialogEnable;
    this.cardGps = cardGps;
    this.groupPermission = groupPermission;
    this.guidelineLeft = guidelineLeft;
    this.guidelineRight1 = guidelineRight1;
    this.ivDialogImage = ivDialogImage;
    this.ivHeader = ivHeader;
    this.ivSettings = ivSettings;
    this.permissionAlert = permissionAlert;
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
    // Without a parent, the root gets no parent layout params and stays detached until the caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate's return value the new root, not the parent; attaching, if
    // asked, happens just below.
    View root = inflater.inflate(R.layout.fragment_permission, parent, false);
    if (attachToParent) {
      // Fails with NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error below.
    int id;
    // Order decides which error is seen; a layout missing both toolbar and ripple fails naming
    // ripple, because ripple is searched first.
    missingId: {
      id = R.id.btDialogEnable;
      ChromaRoundedButton btDialogEnable = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.permissionAlert;
      // Looked up as a plain View; the nested bind below casts it to CardView and throws
      // ClassCastException if it is another type.
      View permissionAlert = ViewBindings.findChildViewById(rootView, id);
      if (permissionAlert == null) {
        break missingId;
      }
      // The nested bind throws its own NullPointerException for a missing inner view, naming that
      // inner id, so control never reaches the missingId block below. It runs before ripple is
      // searched, so a broken card is reported ahead of any later missing view.
      FragmentPermissionAlertBinding binding_permissionAlert = FragmentPermissionAlertBinding.bind(permissionAlert);

      // No lookup or null check here; the cast throws ClassCastException for a
      // non-ConstraintLayout root before the remaining lookups run.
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

      // This cast repeats the one above and cannot fail once that one has succeeded.
      return new FragmentPermissionBinding((ConstraintLayout) rootView, btDialogEnable, cardGps,
          groupPermission, guidelineLeft, guidelineRight1, ivDialogImage, ivHeader, ivSettings,
          binding_permissionAlert, permissionRoot, ripple, toolbar, tvDialogMessage, tvDialogTitle);
    }
    // id holds the missing view's id, because each assignment comes just before its lookup and the
    // break skips every later assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
