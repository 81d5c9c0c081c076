/*
 * Gives typed access to the views of the ui_recycler_loading_view layout, a ConstraintLayout root
 * holding one dotted progress bar. Both inflate overloads end in bind, which can also be called on
 * a view that is already inflated. bind finds the child by id and throws, naming the id, when the
 * child is absent.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.commonuicomponent.custom.RazerDottedProgressBar;
import com.daltanor.commonuicomponents.R;

public final class UiRecyclerLoadingViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RazerDottedProgressBar dottedProgress;

  private UiRecyclerLoadingViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RazerDottedProgressBar dottedProgress) {
    this.rootView = rootView;
    this.dottedProgress = dottedProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRecyclerLoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRecyclerLoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when a parent is given, so the parent only supplies
    // layout params; the view is attached by the explicit addView below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ui_recycler_loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRecyclerLoadingViewBinding bind(@NonNull View rootView) {
    // On a missing child view, break out and report the id that was not found.
    int id;
    missingId: {
      id = R.id.dottedProgress;
      RazerDottedProgressBar dottedProgress = ViewBindings.findChildViewById(rootView, id);
      if (dottedProgress == null) {
        break missingId;
      }

      // The cast requires the root of the given view to be a ConstraintLayout; any other root type
      // fails here with a ClassCastException.
      return new UiRecyclerLoadingViewBinding((ConstraintLayout) rootView, dottedProgress);
    }
    // getResourceName turns the numeric id into a readable resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
