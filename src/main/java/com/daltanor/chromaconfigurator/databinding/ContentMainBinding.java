/*
 * Binds the main content layout, whose root is a scrolling view, exposing two reveal-capable frame
 * containers, a constraint layout and two guidelines. bind resolves container, leftGuide,
 * mainParent, notificationsListContainer and rightGuide by ID in that order, stopping at the first
 * miss and throwing with that ID's resource name. content is not looked up but taken from the root
 * by cast, so it and getRoot return the same object. The inflate overloads differ only in whether
 * a parent supplies layout parameters and receives the view.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.circularreveal.CircularRevealFrameLayout;
import com.daltanor.chromaconfigurator.R;

public final class ContentMainBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CircularRevealFrameLayout container;

  /**
   * Same instance as rootView.
   */
  @NonNull
  public final NestedScrollView content;

  /**
   * Guideline fields are required like any other view; a layout lacking leftGuide or rightGuide
   * fails binding.
   */
  @NonNull
  public final Guideline leftGuide;

  @NonNull
  public final ConstraintLayout mainParent;

  @NonNull
  public final CircularRevealFrameLayout notificationsListContainer;

  @NonNull
  public final Guideline rightGuide;

  private ContentMainBinding(@NonNull NestedScrollView rootView,
      @NonNull CircularRevealFrameLayout container, @NonNull NestedScrollView content,
      @NonNull Guideline leftGuide, @NonNull ConstraintLayout mainParent,
      @NonNull CircularRevealFrameLayout notificationsListContainer,
      @NonNull Guideline rightGuide) {
    this.rootView = rootView;
    this.container = container;
    this.content = content;
    this.leftGuide = leftGuide;
    this.mainParent = mainParent;
    this.notificationsListContainer = notificationsListContainer;
    this.rightGuide = rightGuide;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches directly; when attachToParent is true the view is added afterwards,
   * which throws NullPointerException if parent is null.
   */
  @NonNull
  public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentMainBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // Each step writes id before searching, so the value left after a break names the lookup that
    // failed.
    missingId: {
      id = R.id.container;
      CircularRevealFrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // A root that is not a NestedScrollView throws ClassCastException here, after container was
      // already found.
      NestedScrollView content = (NestedScrollView) rootView;

      id = R.id.leftGuide;
      Guideline leftGuide = ViewBindings.findChildViewById(rootView, id);
      if (leftGuide == null) {
        break missingId;
      }

      id = R.id.mainParent;
      ConstraintLayout mainParent = ViewBindings.findChildViewById(rootView, id);
      if (mainParent == null) {
        break missingId;
      }

      id = R.id.notificationsListContainer;
      CircularRevealFrameLayout notificationsListContainer =
          ViewBindings.findChildViewById(rootView, id);
      if (notificationsListContainer == null) {
        break missingId;
      }

      id = R.id.rightGuide;
      Guideline rightGuide = ViewBindings.findChildViewById(rootView, id);
      if (rightGuide == null) {
        break missingId;
      }

      // Reaching here means all five lookups returned non-null.
      return new ContentMainBinding((NestedScrollView) rootView, container, content, leftGuide,
          mainParent, notificationsListContainer, rightGuide);
    }
    // For instance, if only mainParent is absent, container and leftGuide succeed and the message
    // ends with ":id/mainParent".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
