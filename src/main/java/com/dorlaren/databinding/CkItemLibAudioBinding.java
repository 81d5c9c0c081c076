/*
 * Binds the ck_item_lib_audio layout: a LinearLayoutCompat root whose one required child, ivColor,
 * is an AppCompatImageView. inflate creates the tree and passes it to bind. bind finds ivColor by
 * id before building the instance, so a returned binding always holds both views.
 */
package com.dorlaren.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorlaren.R;

public final class CkItemLibAudioBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView ivColor;

  private CkItemLibAudioBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView ivColor) {
    this.rootView = rootView;
    this.ivColor = ivColor;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CkItemLibAudioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CkItemLibAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent only supplies layout params; when
    // attachToParent is true, parent must be non-null, because addView is then called on it.
    View root = inflater.inflate(R.layout.ck_item_lib_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CkItemLibAudioBinding bind(@NonNull View rootView) {
    // On a missing child view, break out with its id still in `id`.
    int id;
    // The block holds a single lookup, and the cast of rootView to LinearLayoutCompat is reached
    // only after ivColor is found; a root of another type then throws ClassCastException.
    missingId: {
      id = R.id.ivColor;
      AppCompatImageView ivColor = ViewBindings.findChildViewById(rootView, id);
      if (ivColor == null) {
        break missingId;
      }

      return new CkItemLibAudioBinding((LinearLayoutCompat) rootView, ivColor);
    }
    // getResourceName turns R.id.ivColor into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
