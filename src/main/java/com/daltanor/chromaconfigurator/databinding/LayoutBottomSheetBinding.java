/*
 * Binds the layout_bottom_sheet layout, whose LinearLayout root is also exposed as baseLayout.
 * Alongside it are a dotted progress bar, an image view and a FrameLayout found beneath the root.
 * inflate creates the tree, and bind checks the three children, throwing with the name of the
 * first absent one before the constructor runs.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.view.dialog.DottedProgressBar;

public final class LayoutBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView: bind casts the root instead of looking it up, since
   * findChildViewById searches only the root's descendants.
   */
  @NonNull
  public final LinearLayout baseLayout;

  @NonNull
  public final DottedProgressBar dottedCircle;

  @NonNull
  public final AppCompatImageView noController;

  @NonNull
  public final FrameLayout progressLayout;

  private LayoutBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout baseLayout,
      @NonNull DottedProgressBar dottedCircle, @NonNull AppCompatImageView noController,
      @NonNull FrameLayout progressLayout) {
    this.rootView = rootView;
    this.baseLayout = baseLayout;
    this.dottedCircle = dottedCircle;
    this.noController = noController;
    this.progressLayout = progressLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call and done below, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when all children exist.
      LinearLayout baseLayout = (LinearLayout) rootView;

      // From here the order is dottedCircle, noController, progressLayout; if the last two are
      // both missing, the message names noController.
      id = R.id.dottedCircle;
      DottedProgressBar dottedCircle = ViewBindings.findChildViewById(rootView, id);
      if (dottedCircle == null) {
        break missingId;
      }

      id = R.id.noController;
      AppCompatImageView noController = ViewBindings.findChildViewById(rootView, id);
      if (noController == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      return new LayoutBottomSheetBinding((LinearLayout) rootView, baseLayout, dottedCircle,
          noController, progressLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
