/*
 * Gives typed access to the views of fragment_chromadevice_list: a RecyclerView, two
 * ChromaRoundedButton fields, a title text view and its ConstraintLayout container, all under a
 * LinearLayoutCompat root. Callers get an instance from either inflate overload, or from bind on a
 * view that is already inflated. The constructor is private, so bind is the one place instances
 * are made. Bind resolves all five ids in turn and returns only when every one is found, so each
 * public field is non-null on a returned object.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentChromadeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final RecyclerView appChromaDeviceList;

  @NonNull
  public final ChromaRoundedButton btAddDevice;

  /**
   * The view under id emptyText must be a ChromaRoundedButton or a subclass. If it has another
   * class, the assignment in bind throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final ChromaRoundedButton emptyText;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final ConstraintLayout titleContainer;

  private FragmentChromadeviceListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull RecyclerView appChromaDeviceList, @NonNull ChromaRoundedButton btAddDevice,
      @NonNull ChromaRoundedButton emptyText, @NonNull AppCompatTextView title,
      @NonNull ConstraintLayout titleContainer) {
    this.rootView = rootView;
    this.appChromaDeviceList = appChromaDeviceList;
    this.btAddDevice = btAddDevice;
    this.emptyText = emptyText;
    this.title = title;
    this.titleContainer = titleContainer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChromadeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root's layout_ attributes do not become layout params, and the
    // root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChromadeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done by the addView below, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_chromadevice_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChromadeviceListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: in a layout lacking both btAddDevice and title, the first lookup succeeds and the
    // second fails. The block exits with id equal to R.id.btAddDevice, so the message names only
    // that view.
    missingId: {
      id = R.id.appChromaDeviceList;
      RecyclerView appChromaDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (appChromaDeviceList == null) {
        break missingId;
      }

      id = R.id.btAddDevice;
      ChromaRoundedButton btAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btAddDevice == null) {
        break missingId;
      }

      id = R.id.emptyText;
      ChromaRoundedButton emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleContainer;
      ConstraintLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      // Reached only after all five checks pass. The cast requires the layout's root to be a
      // LinearLayoutCompat.
      return new FragmentChromadeviceListBinding((LinearLayoutCompat) rootView, appChromaDeviceList,
          btAddDevice, emptyText, title, titleContainer);
    }
    // getResourceName turns the numeric id into a readable package:id/name string, so the message
    // shows a name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
