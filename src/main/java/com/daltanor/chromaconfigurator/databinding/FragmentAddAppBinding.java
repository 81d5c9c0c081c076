/*
 * Binds the add-app fragment layout, exposing a RecyclerView, a dotted progress indicator, two
 * inner guidelines and a toolbar under a constraint-layout root. bind aliases the root as
 * container and resolves the other five by ID in a fixed order, throwing with the name of the
 * first missing one. Callers either inflate through the overloads, which end in bind, or call bind
 * on a view they already have.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.view.dialog.DottedProgressBar;

public final class FragmentAddAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView appRecycler;

  /**
   * Same object as rootView, assigned by cast in bind.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * bind only requires that a view with ID dottedCircle exists; a view of another type under that
   * ID throws ClassCastException on assignment.
   */
  @NonNull
  public final DottedProgressBar dottedCircle;

  @NonNull
  public final Guideline guideLeftInner;

  @NonNull
  public final Guideline guideRightInner;

  @NonNull
  public final Toolbar toolbar;

  private FragmentAddAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView appRecycler, @NonNull ConstraintLayout container,
      @NonNull DottedProgressBar dottedCircle, @NonNull Guideline guideLeftInner,
      @NonNull Guideline guideRightInner, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appRecycler = appRecycler;
    this.container = container;
    this.dottedCircle = dottedCircle;
    this.guideLeftInner = guideLeftInner;
    this.guideRightInner = guideRightInner;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent for layout parameters but never attaches; addView does so only when
   * attachToParent is true, and parent must be non-null then.
   */
  @NonNull
  public static FragmentAddAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddAppBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Order is appRecycler, dottedCircle, guideLeftInner, guideRightInner, toolbar; id is
    // overwritten before each search so a break leaves the failing one.
    missingId: {
      id = R.id.appRecycler;
      RecyclerView appRecycler = ViewBindings.findChildViewById(rootView, id);
      if (appRecycler == null) {
        break missingId;
      }

      // Cast, not lookup: no null check is needed, but a non-ConstraintLayout root throws
      // ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.dottedCircle;
      DottedProgressBar dottedCircle = ViewBindings.findChildViewById(rootView, id);
      if (dottedCircle == null) {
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

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentAddAppBinding((ConstraintLayout) rootView, appRecycler, container,
          dottedCircle, guideLeftInner, guideRightInner, toolbar);
    }
    // For example, if guideRightInner is missing, the first three lookups pass and the message
    // names guideRightInner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
