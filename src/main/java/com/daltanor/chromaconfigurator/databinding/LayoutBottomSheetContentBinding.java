/*
 * Binds layout_bottom_sheet_content, a ConstraintLayout holding header and content text views,
 * cancel and OK buttons, and four guidelines. The root also serves as bottomLayout, taken by cast
 * instead of by lookup. inflate builds the tree, optionally attaches it, and calls bind. bind
 * finds the eight children beneath the root in field order, then either builds the binding or
 * throws naming the first absent ID.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class LayoutBottomSheetContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same ConstraintLayout as rootView; bind assigns it by casting the root, so the
   * two fields are always identical.
   */
  @NonNull
  public final ConstraintLayout bottomLayout;

  @NonNull
  public final ChromaRoundedButton btnCancel;

  @NonNull
  public final ChromaRoundedButton btnOk;

  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineLeft1;

  @NonNull
  public final Guideline guidelineRight1;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final AppCompatTextView txtContent;

  @NonNull
  public final AppCompatTextView txtHeader;

  /**
   * Private, so only bind, having verified all eight children, can create an instance.
   */
  private LayoutBottomSheetContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomLayout, @NonNull ChromaRoundedButton btnCancel,
      @NonNull ChromaRoundedButton btnOk, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineLeft1, @NonNull Guideline guidelineRight1,
      @NonNull Guideline guidelineTop, @NonNull AppCompatTextView txtContent,
      @NonNull AppCompatTextView txtHeader) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.guidelineBottom = guidelineBottom;
    this.guidelineLeft1 = guidelineLeft1;
    this.guidelineRight1 = guidelineRight1;
    this.guidelineTop = guidelineTop;
    this.txtContent = txtContent;
    this.txtHeader = txtHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomSheetContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomSheetContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied for layout parameters only; the next step attaches when asked, and
    // with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.layout_bottom_sheet_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomSheetContentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      // findChildViewById looks only below the root, so the root's own view is taken by this cast;
      // a root of another type throws ClassCastException before any lookup.
      ConstraintLayout bottomLayout = (ConstraintLayout) rootView;

      // The IDs are btn_cancel and btn_ok while the fields are btnCancel and btnOk, so the error
      // message carries the underscore form.
      id = R.id.btn_cancel;
      ChromaRoundedButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      ChromaRoundedButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.guidelineBottom;
      Guideline guidelineBottom = ViewBindings.findChildViewById(rootView, id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guidelineLeft1;
      Guideline guidelineLeft1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineLeft1 == null) {
        break missingId;
      }

      id = R.id.guidelineRight1;
      Guideline guidelineRight1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineRight1 == null) {
        break missingId;
      }

      id = R.id.guidelineTop;
      Guideline guidelineTop = ViewBindings.findChildViewById(rootView, id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.txtContent;
      AppCompatTextView txtContent = ViewBindings.findChildViewById(rootView, id);
      if (txtContent == null) {
        break missingId;
      }

      id = R.id.txtHeader;
      AppCompatTextView txtHeader = ViewBindings.findChildViewById(rootView, id);
      if (txtHeader == null) {
        break missingId;
      }

      // The root is cast again for the rootView argument, so both of the first two arguments are
      // the same object.
      return new LayoutBottomSheetContentBinding((ConstraintLayout) rootView, bottomLayout,
          btnCancel, btnOk, guidelineBottom, guidelineLeft1, guidelineRight1, guidelineTop,
          txtContent, txtHeader);
    }
    // Reached only through a break; for example, with both guidelineTop and txtHeader absent, id
    // holds guidelineTop because it is tried first, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
