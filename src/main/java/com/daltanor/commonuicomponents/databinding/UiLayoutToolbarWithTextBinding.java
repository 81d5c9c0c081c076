/*
 * Binds a layout whose root is a Toolbar containing the header layout as a child with id
 * layout_header_main. bind finds that child, delegates to UiLayoutHeaderWithTextBinding.bind to
 * wrap its views in a nested binding, and only then casts the root to Toolbar. The outer binding
 * therefore fails if the header child itself or any of the header's own views is missing.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.commonuicomponents.R;

public final class UiLayoutToolbarWithTextBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final UiLayoutHeaderWithTextBinding layoutHeaderMain;

  @NonNull
  public final Toolbar toolbar;

  private UiLayoutToolbarWithTextBinding(@NonNull Toolbar rootView,
      @NonNull UiLayoutHeaderWithTextBinding layoutHeaderMain, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.layoutHeaderMain = layoutHeaderMain;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutToolbarWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutToolbarWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.ui_layout_toolbar_with_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutToolbarWithTextBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.layout_header_main;
      View layoutHeaderMain = ViewBindings.findChildViewById(rootView, id);
      if (layoutHeaderMain == null) {
        break missingId;
      }
      // A missing view inside the header throws from the nested bind with that view's id, not
      // through this method's break.
      UiLayoutHeaderWithTextBinding binding_layoutHeaderMain = UiLayoutHeaderWithTextBinding.bind(layoutHeaderMain);

      // The toolbar field and the private rootView are the same Toolbar instance.
      Toolbar toolbar = (Toolbar) rootView;

      return new UiLayoutToolbarWithTextBinding((Toolbar) rootView, binding_layoutHeaderMain,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
