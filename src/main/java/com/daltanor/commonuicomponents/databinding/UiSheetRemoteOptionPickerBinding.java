/*
 * Gives typed access to the views of the ui_sheet_remote_option_picker layout: a ConstraintLayout
 * root with a button, a RecyclerView for the options, and a title and subtitle text view. Both
 * inflate overloads end in bind, which can also take a view that is already inflated. bind looks
 * each child up in turn and builds the binding only when all four are present.
 */
package com.daltanor.commonuicomponents.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.commonuicomponent.custom.RazerButton;
import com.daltanor.commonuicomponents.R;

public final class UiSheetRemoteOptionPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RazerButton btDialog;

  @NonNull
  public final RecyclerView rvRemoteOptions;

  @NonNull
  public final MaterialTextView tvSubTitle;

  @NonNull
  public final MaterialTextView tvTitle;

  private UiSheetRemoteOptionPickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull RazerButton btDialog, @NonNull RecyclerView rvRemoteOptions,
      @NonNull MaterialTextView tvSubTitle, @NonNull MaterialTextView tvTitle) {
    this.rootView = rootView;
    this.btDialog = btDialog;
    this.rvRemoteOptions = rvRemoteOptions;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSheetRemoteOptionPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSheetRemoteOptionPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent only supplies layout params; attaching
    // happens below through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.ui_sheet_remote_option_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSheetRemoteOptionPickerBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out and report the id that was not found.
    int id;
    // Lookups run in the order btDialog, rvRemoteOptions, tvSubTitle, tvTitle, and id is set
    // before each one. If both subtitle and title are missing, the message therefore names
    // tvSubTitle.
    missingId: {
      id = R.id.btDialog;
      RazerButton btDialog = ViewBindings.findChildViewById(rootView, id);
      if (btDialog == null) {
        break missingId;
      }

      id = R.id.rvRemoteOptions;
      RecyclerView rvRemoteOptions = ViewBindings.findChildViewById(rootView, id);
      if (rvRemoteOptions == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      MaterialTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException.
      return new UiSheetRemoteOptionPickerBinding((ConstraintLayout) rootView, btDialog,
          rvRemoteOptions, tvSubTitle, tvTitle);
    }
    // id still holds the id of the lookup that failed, and getResourceName turns it into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
