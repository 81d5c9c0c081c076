/*
 * Gives typed access to a toolbar layout whose root view is itself a Toolbar and which nests a
 * header layout with its own binding. Both inflate overloads inflate the layout unattached,
 * optionally add it to the parent, and then pass it to bind. bind finds the header child by ID and
 * wraps it in a LayoutHeaderNormalBinding.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class LayoutToolbarNormalBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  /**
   * Refers to the same Toolbar object as rootView, because bind casts the root itself instead of
   * searching for a child.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LayoutHeaderNormalBinding toolbarHeader;

  private LayoutToolbarNormalBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
      @NonNull LayoutHeaderNormalBinding toolbarHeader) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.toolbarHeader = toolbarHeader;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutToolbarNormalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutToolbarNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that the call returns the layout root rather than the parent;
    // attaching to the parent is done separately below.
    View root = inflater.inflate(R.layout.layout_toolbar_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutToolbarNormalBinding bind(@NonNull View rootView) {
    // A root that is not a Toolbar fails here with a ClassCastException.
    Toolbar toolbar = (Toolbar) rootView;

    View toolbarHeader = ViewBindings.findChildViewById(rootView, R.id.toolbarHeader);
    // A layout without the header child ends binding with a NullPointerException whose message
    // carries the resource name of the ID.
    if (toolbarHeader == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(R.id.toolbarHeader)));
    }
    LayoutHeaderNormalBinding binding_toolbarHeader = LayoutHeaderNormalBinding.bind(toolbarHeader);

    return new LayoutToolbarNormalBinding((Toolbar) rootView, toolbar, binding_toolbarHeader);
  }
}
