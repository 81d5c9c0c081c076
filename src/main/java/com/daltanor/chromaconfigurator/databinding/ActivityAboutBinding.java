/*
 * Holds typed references to the views of the activity_about layout, including a nested binding for
 * the included toolbar layout. inflate creates the view tree and passes its root to bind. bind
 * finds each required child by id in a fixed order and, once all are found, calls the private
 * constructor to store them in final fields. A missing child makes bind throw a
 * NullPointerException naming that id, so a returned instance never carries a null field.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivIcon;

  @NonNull
  public final LinearLayout linTerms;

  /**
   * Not a view but the binding of the included toolbar layout, created in bind from the view found
   * under R.id.toolbar.
   */
  @NonNull
  public final LayoutToolbarNormalBinding toolbar;

  @NonNull
  public final MaterialTextView tvAllRights;

  @NonNull
  public final MaterialTextView tvCopyRight;

  @NonNull
  public final MaterialTextView tvOpenSource;

  @NonNull
  public final MaterialTextView tvTermsPrivacy;

  @NonNull
  public final MaterialTextView tvTitle;

  @NonNull
  public final MaterialTextView tvVersion;

  /**
   * Called only from bind, after every lookup has succeeded.
   */
  private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivIcon, @NonNull LinearLayout linTerms,
      @NonNull LayoutToolbarNormalBinding toolbar, @NonNull MaterialTextView tvAllRights,
      @NonNull MaterialTextView tvCopyRight, @NonNull MaterialTextView tvOpenSource,
      @NonNull MaterialTextView tvTermsPrivacy, @NonNull MaterialTextView tvTitle,
      @NonNull MaterialTextView tvVersion) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.linTerms = linTerms;
    this.toolbar = toolbar;
    this.tvAllRights = tvAllRights;
    this.tvCopyRight = tvCopyRight;
    this.tvOpenSource = tvOpenSource;
    this.tvTermsPrivacy = tvTermsPrivacy;
    this.tvTitle = tvTitle;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets it supply layout parameters, while attachToParent false keeps the
    // returned view the layout's own root. Attaching happens explicitly just below and throws
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out here with id holding the missing view's id, so the first
    // absent view in lookup order is the one named.
    missingId: {
      id = R.id.ivIcon;
      AppCompatImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.linTerms;
      LinearLayout linTerms = ViewBindings.findChildViewById(rootView, id);
      if (linTerms == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found as a plain View because it is the root of an included layout; the next step wraps it
      // in its own binding before the remaining lookups continue.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      LayoutToolbarNormalBinding binding_toolbar = LayoutToolbarNormalBinding.bind(toolbar);

      id = R.id.tvAllRights;
      MaterialTextView tvAllRights = ViewBindings.findChildViewById(rootView, id);
      if (tvAllRights == null) {
        break missingId;
      }

      id = R.id.tvCopyRight;
      MaterialTextView tvCopyRight = ViewBindings.findChildViewById(rootView, id);
      if (tvCopyRight == null) {
        break missingId;
      }

      id = R.id.tvOpenSource;
      MaterialTextView tvOpenSource = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenSource == null) {
        break missingId;
      }

      id = R.id.tvTermsPrivacy;
      MaterialTextView tvTermsPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsPrivacy == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      MaterialTextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException for any other root
      // type.
      return new ActivityAboutBinding((ConstraintLayout) rootView, ivIcon, linTerms,
          binding_toolbar, tvAllRights, tvCopyRight, tvOpenSource, tvTermsPrivacy, tvTitle,
          tvVersion);
    }
    // Turns the failing numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
