/*
 * Holds direct references to the views of the acivity_scan_pair layout so callers need not look
 * each one up. Callers go through inflate, which builds the view tree and passes its root to bind.
 * bind finds every required child by id and then calls the private constructor, which stores each
 * reference in a final field. If any child is missing, bind throws instead of returning a partly
 * filled object, so every public field of a returned instance refers to a view found under the
 * root.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class AcivityScanPairBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ChromaRoundedButton btAddNew;

  @NonNull
  public final ChromaRoundedButton btSearch;

  @NonNull
  public final AppCompatImageView ivHeader;

  @NonNull
  public final AppCompatImageView menuSettings;

  @NonNull
  public final AppCompatImageView productImage;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final Space space1;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final MaterialTextView tvHelp;

  @NonNull
  public final MaterialTextView tvSearch;

  @NonNull
  public final MaterialTextView tvSearchHint;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument reaches it as null.
   */
  private AcivityScanPairBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChromaRoundedButton btAddNew, @NonNull ChromaRoundedButton btSearch,
      @NonNull AppCompatImageView ivHeader, @NonNull AppCompatImageView menuSettings,
      @NonNull AppCompatImageView productImage, @NonNull CircularProgressIndicator progressBar,
      @NonNull Space space1, @NonNull Toolbar toolbar, @NonNull MaterialTextView tvHelp,
      @NonNull MaterialTextView tvSearch, @NonNull MaterialTextView tvSearchHint) {
    this.rootView = rootView;
    this.btAddNew = btAddNew;
    this.btSearch = btSearch;
    this.ivHeader = ivHeader;
    this.menuSettings = menuSettings;
    this.productImage = productImage;
    this.progressBar = progressBar;
    this.space1 = space1;
    this.toolbar = toolbar;
    this.tvHelp = tvHelp;
    this.tvSearch = tvSearch;
    this.tvSearchHint = tvSearchHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcivityScanPairBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcivityScanPairBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so the layout's own root, not the
    // parent, is what reaches bind; a non-null parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.acivity_scan_pair, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcivityScanPairBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labeled block and skips the return, leaving id set to
    // the failing view's id. Lookups run in a fixed order, so only the first missing view is
    // reported.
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

      id = R.id.ivHeader;
      AppCompatImageView ivHeader = ViewBindings.findChildViewById(rootView, id);
      if (ivHeader == null) {
        break missingId;
      }

      id = R.id.menu_settings;
      AppCompatImageView menuSettings = ViewBindings.findChildViewById(rootView, id);
      if (menuSettings == null) {
        break missingId;
      }

      id = R.id.productImage;
      AppCompatImageView productImage = ViewBindings.findChildViewById(rootView, id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.space1;
      Space space1 = ViewBindings.findChildViewById(rootView, id);
      if (space1 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvHelp;
      MaterialTextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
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

      // The cast assumes the bound root is a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new AcivityScanPairBinding((ConstraintLayout) rootView, btAddNew, btSearch, ivHeader,
          menuSettings, productImage, progressBar, space1, toolbar, tvHelp, tvSearch,
          tvSearchHint);
    }
    // getResourceName turns the numeric id into its full package:id/name resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
