/*
 * Binds the audio device list fragment, whose root is a scrolling view holding two RecyclerViews.
 * bind looks up audioRV and then rvDeviceList, throwing a NullPointerException with the resource
 * name of the first one missing; the inflate overloads inflate the layout and call bind.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class FragmentAudioDeviceListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Both RecyclerView fields are required; a missing one aborts binding rather than leaving a null
   * field.
   */
  @NonNull
  public final RecyclerView audioRV;

  @NonNull
  public final RecyclerView rvDeviceList;

  private FragmentAudioDeviceListBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView audioRV, @NonNull RecyclerView rvDeviceList) {
    this.rootView = rootView;
    this.audioRV = audioRV;
    this.rvDeviceList = rvDeviceList;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only lends layout parameters to inflation; actual attachment happens through
   * addView when attachToParent is true, which needs parent non-null.
   */
  @NonNull
  public static FragmentAudioDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_audio_device_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioDeviceListBinding bind(@NonNull View rootView) {
    // Breaks out with the ID of the first missing view.
    int id;
    // id is written before each search so the break below carries the ID that failed.
    missingId: {
      id = R.id.audioRV;
      RecyclerView audioRV = ViewBindings.findChildViewById(rootView, id);
      if (audioRV == null) {
        break missingId;
      }

      id = R.id.rvDeviceList;
      RecyclerView rvDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceList == null) {
        break missingId;
      }

      // Casts the root to NestedScrollView, throwing ClassCastException for any other root type.
      return new FragmentAudioDeviceListBinding((NestedScrollView) rootView, audioRV, rvDeviceList);
    }
    // For example, if rvDeviceList is absent, audioRV is found first and the message ends with
    // ":id/rvDeviceList".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
