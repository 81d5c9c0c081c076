/*
 * Gives typed access to the views of fragment_packageinfo_item: a CardView, two Guideline fields,
 * an image view and a text view, all under a ConstraintLayout root. Either inflate overload
 * inflates the layout and passes the result to bind. Bind resolves the five ids in a fixed order
 * and builds the holder only if all are found. If one is missing, it throws and names the first id
 * it failed to find, so a returned instance never holds a null field.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class FragmentPackageinfoItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardImage;

  /**
   * The guidelines are required just like the visible views. A layout without guideLeftInner or
   * guideRightInner fails bind, even though a Guideline draws nothing itself.
   */
  @NonNull
  public final Guideline guideLeftInner;

  @NonNull
  public final Guideline guideRightInner;

  @NonNull
  public final AppCompatImageView ivGame;

  @NonNull
  public final AppCompatTextView tvGameName;

  private FragmentPackageinfoItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardImage, @NonNull Guideline guideLeftInner,
      @NonNull Guideline guideRightInner, @NonNull AppCompatImageView ivGame,
      @NonNull AppCompatTextView tvGameName) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.guideLeftInner = guideLeftInner;
    this.guideRightInner = guideRightInner;
    this.ivGame = ivGame;
    this.tvGameName = tvGameName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackageinfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied as layout params, and the view
    // is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPackageinfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here. Attaching is left to addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_packageinfo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackageinfoItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: a layout that has cardImage but neither guideline leaves the block after the second
    // lookup. The message names guideLeftInner, and guideRightInner is never checked.
    missingId: {
      id = R.id.cardImage;
      CardView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.guideLeftInner;
      Guideline guideLeftInner = ViewBindings.findChildViewById(rootView, id);
      if (guideLeftInner == null) {
        break missingId;
      }

      id = R.id.guideRightInner;
      Guideline guideRightInner = ViewBindings.findChildViewById(rootView, id);
      if (guideRightInner == null) {
        break missingId;
      }

      id = R.id.ivGame;
      // The view under ivGame must be an AppCompatImageView or a subclass; a plain view of another
      // class throws ClassCastException at this assignment.
      AppCompatImageView ivGame = ViewBindings.findChildViewById(rootView, id);
      if (ivGame == null) {
        break missingId;
      }

      id = R.id.tvGameName;
      AppCompatTextView tvGameName = ViewBindings.findChildViewById(rootView, id);
      if (tvGameName == null) {
        break missingId;
      }

      // Reached only after all five checks pass. The cast requires the layout's root to be a
      // ConstraintLayout.
      return new FragmentPackageinfoItemBinding((ConstraintLayout) rootView, cardImage,
          guideLeftInner, guideRightInner, ivGame, tvGameName);
    }
    // getResourceName converts the numeric id into a package:id/name string, so the message names
    // the missing view instead of printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
