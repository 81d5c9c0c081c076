/*
 * Gives typed access to the six child views of fragment_pairing_instructions: a
 * ChromaRoundedButton, two image views, a RippleBackground and two MaterialTextViews, all under a
 * ConstraintLayout root. Both inflate overloads inflate the layout and pass it to bind. Bind looks
 * up the ids in field order and stops at the first one it cannot find. An instance is built only
 * when all six are present, so each public field of a returned binding refers to a real view.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.bluetooth.custom.RippleBackground;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentPairingInstructionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field is named buttonSearch, but bind looks it up with the layout id button_search.
   * Renaming the id in the layout therefore changes the R.id reference used in bind.
   */
  @NonNull
  public final ChromaRoundedButton buttonSearch;

  @NonNull
  public final AppCompatImageView ivDialogImage;

  @NonNull
  public final AppCompatImageView productImage;

  /**
   * The view under id ripple must be a RippleBackground or a subclass, or the assignment in bind
   * throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final RippleBackground ripple;

  @NonNull
  public final MaterialTextView tvPairingMsgText;

  @NonNull
  public final MaterialTextView tvPairingText;

  private FragmentPairingInstructionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChromaRoundedButton buttonSearch, @NonNull AppCompatImageView ivDialogImage,
      @NonNull AppCompatImageView productImage, @NonNull RippleBackground ripple,
      @NonNull MaterialTextView tvPairingMsgText, @NonNull MaterialTextView tvPairingText) {
    this.rootView = rootView;
    this.buttonSearch = buttonSearch;
    this.ivDialogImage = ivDialogImage;
    this.productImage = productImage;
    this.ripple = ripple;
    this.tvPairingMsgText = tvPairingMsgText;
    this.tvPairingText = tvPairingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPairingInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes do not become layout params, and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPairingInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. The addView below attaches the root when asked, and it
    // requires a non-null parent in that case.
    View root = inflater.inflate(R.layout.fragment_pairing_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPairingInstructionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if productImage and ripple are both absent, the first two lookups succeed and the
    // third fails. The block exits with id equal to R.id.productImage, so the message names
    // productImage alone.
    missingId: {
      id = R.id.button_search;
      ChromaRoundedButton buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      id = R.id.ivDialogImage;
      AppCompatImageView ivDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogImage == null) {
        break missingId;
      }

      id = R.id.productImage;
      AppCompatImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.ripple;
      RippleBackground ripple = ViewBindings.findChildViewById(rootView, id);
      if (ripple == null) {
        break missingId;
      }

      id = R.id.tvPairingMsgText;
      MaterialTextView tvPairingMsgText = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingMsgText == null) {
        break missingId;
      }

      id = R.id.tvPairingText;
      MaterialTextView tvPairingText = ViewBindings.findChildViewById(rootView, id);
      if (tvPairingText == null) {
        break missingId;
      }

      // Reached only after all six checks pass. The cast requires the layout's root to be a
      // ConstraintLayout.
      return new FragmentPairingInstructionsBinding((ConstraintLayout) rootView, buttonSearch,
          ivDialogImage, productImage, ripple, tvPairingMsgText, tvPairingText);
    }
    // getResourceName gives the missing id as a package:id/name string. For the first lookup, that
    // entry part reads button_search rather than the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
