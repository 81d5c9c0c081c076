/*
 * Gives typed access to the fragment_scan_or_connect layout, whose ConstraintLayout root holds two
 * buttons, a circular progress indicator, an image, two spacing views and two text views. inflate
 * builds the tree and hands it to bind. bind finds the eight children by id in field order and
 * either returns a complete instance or throws, naming the first one absent.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentScanOrConnectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChromaRoundedButton btAddNew;

  @NonNull
  public final ChromaRoundedButton btSearch;

  @NonNull
  public final CircularProgressIndicator circularProgress;

  @NonNull
  public final AppCompatImageView productImage;

  /**
   * A Space takes up room in the layout but draws nothing; bind still requires it like any other
   * child.
   */
  @NonNull
  public final Space space1;

  /**
   * Typed as plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View spacer;

  @NonNull
  public final MaterialTextView tvSearch;

  @NonNull
  public final MaterialTextView tvSearchHint;

  private FragmentScanOrConnectBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChromaRoundedButton btAddNew, @NonNull ChromaRoundedButton btSearch,
      @NonNull CircularProgressIndicator circularProgress,
      @NonNull AppCompatImageView productImage, @NonNull Space space1, @NonNull View spacer,
      @NonNull MaterialTextView tvSearch, @NonNull MaterialTextView tvSearchHint) {
    this.rootView = rootView;
    this.btAddNew = btAddNew;
    this.btSearch = btSearch;
    this.circularProgress = circularProgress;
    this.productImage = productImage;
    this.space1 = space1;
    this.spacer = spacer;
    this.tvSearch = tvSearch;
    this.tvSearchHint = tvSearchHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScanOrConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScanOrConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call so the returned view is the layout root even when
    // attaching is requested.
    View root = inflater.inflate(R.layout.fragment_scan_or_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScanOrConnectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Every miss breaks out of this block, leaving id at the view that failed.
    missingId: {
      id = R.id.btAddNew;
      ChromaRoundedButton btAddNew = ViewBindings.findChildViewById(rootView, id);
      if (btAddNew == null) {
        break missingId;
      }

      id = R.id.btSearch;
      ChromaRoundedButton btSearch = ViewBindings.findChildViewById(rootView, id);
      if (btSearch == null) {
        break missingId;
      }

      id = R.id.circularProgress;
      // Each typed local relies on an implicit cast, so a view with the right id but a different
      // class throws ClassCastException instead of the missing-view error.
      CircularProgressIndicator circularProgress = ViewBindings.findChildViewById(rootView, id);
      if (circularProgress == null) {
        break missingId;
      }

      id = R.id.productImage;
      AppCompatImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.space1;
      Space space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.tvSearch;
      MaterialTextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      id = R.id.tvSearchHint;
      MaterialTextView tvSearchHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchHint == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is only reported once all eight children
      // were found.
      return new FragmentScanOrConnectBinding((ConstraintLayout) rootView, btAddNew, btSearch,
          circularProgress, productImage, space1, spacer, tvSearch, tvSearchHint);
    }
    // Example: with tvSearch and tvSearchHint both absent, the message names tvSearch, which is
    // looked up first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
