/*
 * Binds the item_phone_notification layout to typed fields. inflate builds the tree, and bind
 * looks up the barrier, two image views and the title beneath the root. When all four are present
 * they go to the private constructor; otherwise bind throws with the resource name of the first
 * absent one. The root is a MaterialCardView, and getRoot returns it with that type.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.daltanor.chromaconfigurator.R;

public final class ItemPhoneNotificationBinding implements ViewBinding {
  /**
   * Kept private; getRoot is the only access, typed as MaterialCardView rather than View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final AppCompatImageView ivNormalEffect;

  @NonNull
  public final AppCompatImageView ivSpecialEffect;

  @NonNull
  public final AppCompatTextView title;

  private ItemPhoneNotificationBinding(@NonNull MaterialCardView rootView,
      @NonNull Barrier barrier, @NonNull AppCompatImageView ivNormalEffect,
      @NonNull AppCompatImageView ivSpecialEffect, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.ivNormalEffect = ivNormalEffect;
    this.ivSpecialEffect = ivSpecialEffect;
    this.title = title;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhoneNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhoneNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the parent supply layout parameters,
    // while attaching stays under this method's control.
    View root = inflater.inflate(R.layout.item_phone_notification, parent, false);
    if (attachToParent) {
      // Done only on request; with attachToParent true the parent must be non-null for this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhoneNotificationBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The lookups run in field order, so with both image views missing the error names
    // ivNormalEffect.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.ivNormalEffect;
      AppCompatImageView ivNormalEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivNormalEffect == null) {
        break missingId;
      }

      id = R.id.ivSpecialEffect;
      AppCompatImageView ivSpecialEffect = ViewBindings.findChildViewById(rootView, id);
      if (ivSpecialEffect == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a MaterialCardView; any other root type throws
      // ClassCastException here.
      return new ItemPhoneNotificationBinding((MaterialCardView) rootView, barrier,
          ivNormalEffect, ivSpecialEffect, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
