/*
 * Holds typed references to the views of the permission-alert layout, a card whose root and five
 * children are exposed as fields. Both inflate overloads end in bind. bind finds each child by id
 * in a fixed order and stops at the first one absent, throwing a NullPointerException that names
 * its resource. The private constructor is reached only from bind, so every field is set once and
 * is non-null.
 */
package com.daltanor.commonbluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.commonbluetooth.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentPermissionAlertBinding implements ViewBinding {
  /**
   * Kept private; callers reach the card through getRoot, which returns this same object typed as
   * CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout alertLayout;

  @NonNull
  public final ChromaRoundedButton btCancel;

  @NonNull
  public final ChromaRoundedButton btOk;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final AppCompatTextView tvTitle;

  private FragmentPermissionAlertBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout alertLayout, @NonNull ChromaRoundedButton btCancel,
      @NonNull ChromaRoundedButton btOk, @NonNull AppCompatTextView tvMessage,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.alertLayout = alertLayout;
    this.btCancel = btCancel;
    this.btOk = btOk;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPermissionAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach builds the view without a parent to supply layout params and
    // leaves it detached, so the caller must place getRoot() in a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPermissionAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false even when attachToParent is true, so inflate returns the new root
    // rather than the parent, which bind needs; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.fragment_permission_alert, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent this line throws NullPointerException, so
      // callers must pass a parent whenever they ask to attach.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPermissionAlertBinding bind(@NonNull View rootView) {
    // A missing view leaves the block with its id kept for the error below.
    int id;
    // Lookups run in this fixed order, so only the first absent view is reported; a layout lacking
    // both btOk and tvTitle fails naming btOk.
    missingId: {
      id = R.id.alertLayout;
      ConstraintLayout alertLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertLayout == null) {
        break missingId;
      }

      id = R.id.btCancel;
      ChromaRoundedButton btCancel = ViewBindings.findChildViewById(rootView, id);
      if (btCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      ChromaRoundedButton btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // With all five found, the root itself is cast to CardView, which throws ClassCastException
      // if a root of another type was passed in.
      return new FragmentPermissionAlertBinding((CardView) rootView, alertLayout, btCancel, btOk,
          tvMessage, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full name from getResourceName, of the form package:id/entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
