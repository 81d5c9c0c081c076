/*
 * Gives typed access to the twenty child views of fragment_chromanotification_list, held under a
 * LinearLayoutCompat root. They include two permission sections, each with a title, a description,
 * a ChromaRoundedButton and a ConstraintLayout, plus two RecyclerViews, two AppCompatButtons and
 * several titles. Both inflate overloads inflate the layout and hand it to bind. Bind looks up the
 * twenty ids in field order and stops at the first one it cannot find. Only when every lookup
 * succeeds does it call the private constructor, so each public field of a returned instance
 * refers to a real view.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class FragmentChromanotificationListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Three fields share the ChromaRoundedButton type: accessAllowButton, emptyAppText and
   * postAllowButton. The views under those ids must be of that class for bind's assignments to
   * succeed.
   */
  @NonNull
  public final ChromaRoundedButton accessAllowButton;

  @NonNull
  public final AppCompatTextView accessNotificationDescriptionTV;

  @NonNull
  public final AppCompatTextView accessNotificationTitleTV;

  @NonNull
  public final ConstraintLayout accessNotificationsConstraintLayout;

  @NonNull
  public final MaterialTextView add;

  @NonNull
  public final RecyclerView appNotificationListRecycler;

  @NonNull
  public final AppCompatTextView appsTitle;

  @NonNull
  public final AppCompatButton btBatteryIndication;

  @NonNull
  public final AppCompatButton btDoNotDisturb;

  @NonNull
  public final ConstraintLayout clNotification;

  @NonNull
  public final ChromaRoundedButton emptyAppText;

  @NonNull
  public final RecyclerView internalAppListRecycler;

  @NonNull
  public final AppCompatTextView notificationDescription;

  @NonNull
  public final AppCompatTextView notificationTitle;

  @NonNull
  public final LinearLayoutCompat permissionLinearLayout;

  @NonNull
  public final AppCompatTextView phoneTitle;

  @NonNull
  public final ChromaRoundedButton postAllowButton;

  @NonNull
  public final AppCompatTextView postNotificationDescriptionTV;

  @NonNull
  public final AppCompatTextView postNotificationTitleTV;

  @NonNull
  public final ConstraintLayout postNotificationsConstraintLayout;

  /**
   * Parameters follow the field order exactly. Eight are AppCompatTextView and three are
   * ConstraintLayout, so swapping two arguments of the same type in bind would still compile but
   * would put the wrong view behind a field.
   */
  private FragmentChromanotificationListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ChromaRoundedButton accessAllowButton,
      @NonNull AppCompatTextView accessNotificationDescriptionTV,
      @NonNull AppCompatTextView accessNotificationTitleTV,
      @NonNull ConstraintLayout accessNotificationsConstraintLayout, @NonNull MaterialTextView add,
      @NonNull RecyclerView appNotificationListRecycler, @NonNull AppCompatTextView appsTitle,
      @NonNull AppCompatButton btBatteryIndication, @NonNull AppCompatButton btDoNotDisturb,
      @NonNull ConstraintLayout clNotification, @NonNull ChromaRoundedButton emptyAppText,
      @NonNull RecyclerView internalAppListRecycler,
      @NonNull AppCompatTextView notificationDescription,
      @NonNull AppCompatTextView notificationTitle,
      @NonNull LinearLayoutCompat permissionLinearLayout, @NonNull AppCompatTextView phoneTitle,
      @NonNull ChromaRoundedButton postAllowButton,
      @NonNull AppCompatTextView postNotificationDescriptionTV,
      @NonNull AppCompatTextView postNotificationTitleTV,
      @NonNull ConstraintLayout postNotificationsConstraintLayout) {
    // Each parameter is stored unchanged. The fields are final, so a binding keeps referring to
    // the views of the one layout it was built from.
    this.rootView = rootView;
    this.accessAllowButton = accessAllowButton;
    this.accessNotificationDescriptionTV = accessNotificationDescriptionTV;
    this.accessNotificationTitleTV = accessNotificationTitleTV;
    this.accessNotificationsConstraintLayout = accessNotificationsConstraintLayout;
    this.add = add;
    this.appNotificationListRecycler = appNotificationListRecycler;
    this.appsTitle = appsTitle;
    this.btBatteryIndication = btBatteryIndication;
    this.btDoNotDisturb = btDoNotDisturb;
    this.clNotification = clNotification;
    this.emptyAppText = emptyAppText;
    this.internalAppListRecycler = internalAppListRecycler;
    this.notificationDescription = notificationDescription;
    this.notificationTitle = notificationTitle;
    this.permissionLinearLayout = permissionLinearLayout;
    this.phoneTitle = phoneTitle;
    this.postAllowButton = postAllowButton;
    this.postNotificationDescriptionTV = postNotificationDescriptionTV;
    this.postNotificationTitleTV = postNotificationTitleTV;
    this.postNotificationsConstraintLayout = postNotificationsConstraintLayout;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChromanotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root gets no layout params from a container and is returned
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChromanotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params. The false flag leaves
    // attaching to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_chromanotification_list, parent, false);
    if (attachToParent) {
      // This call needs a non-null parent; passing true with a null parent throws here, before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChromanotificationListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if a layout lacks both permissionLinearLayout and phoneTitle, the first fourteen
    // lookups succeed and the fifteenth fails. The block exits with id equal to
    // R.id.permissionLinearLayout, so phoneTitle is never checked or named.
    missingId: {
      id = R.id.accessAllowButton;
      // findChildViewById searches below the root, so each view can sit at any depth. Each of the
      // twenty calls walks the tree again, so bind is best called once per inflated view and its
      // result kept.
      ChromaRoundedButton accessAllowButton = ViewBindings.findChildViewById(rootView, id);
      if (accessAllowButton == null) {
        break missingId;
      }

      id = R.id.accessNotificationDescriptionTV;
      AppCompatTextView accessNotificationDescriptionTV = ViewBindings.findChildViewById(rootView, id);
      if (accessNotificationDescriptionTV == null) {
        break missingId;
      }

      id = R.id.accessNotificationTitleTV;
      AppCompatTextView accessNotificationTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (accessNotificationTitleTV == null) {
        break missingId;
      }

      id = R.id.accessNotificationsConstraintLayout;
      ConstraintLayout accessNotificationsConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (accessNotificationsConstraintLayout == null) {
        break missingId;
      }

      id = R.id.add;
      // The field named add is typed MaterialTextView. A view of another class under that id
      // throws ClassCastException here rather than the missing-view error.
      MaterialTextView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.appNotificationListRecycler;
      RecyclerView appNotificationListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (appNotificationListRecycler == null) {
        break missingId;
      }

      id = R.id.appsTitle;
      AppCompatTextView appsTitle = ViewBindings.findChildViewById(rootView, id);
      if (appsTitle == null) {
        break missingId;
      }

      id = R.id.btBatteryIndication;
      AppCompatButton btBatteryIndication = ViewBindings.findChildViewById(rootView, id);
      if (btBatteryIndication == null) {
        break missingId;
      }

      id = R.id.btDoNotDisturb;
      AppCompatButton btDoNotDisturb = ViewBindings.findChildViewById(rootView, id);
      if (btDoNotDisturb == null) {
        break missingId;
      }

      id = R.id.clNotification;
      ConstraintLayout clNotification = ViewBindings.findChildViewById(rootView, id);
      if (clNotification == null) {
        break missingId;
      }

      id = R.id.emptyAppText;
      ChromaRoundedButton emptyAppText = ViewBindings.findChildViewById(rootView, id);
      if (emptyAppText == null) {
        break missingId;
      }

      id = R.id.internalAppListRecycler;
      RecyclerView internalAppListRecycler = ViewBindings.findChildViewById(rootView, id);
      if (internalAppListRecycler == null) {
        break missingId;
      }

      id = R.id.notificationDescription;
      AppCompatTextView notificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      id = R.id.notificationTitle;
      AppCompatTextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      id = R.id.permissionLinearLayout;
      // This lookup does not return the root, although the root is also a LinearLayoutCompat,
      // because the search covers only the views below it.
      LinearLayoutCompat permissionLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLinearLayout == null) {
        break missingId;
      }

      id = R.id.phoneTitle;
      AppCompatTextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitle == null) {
        break missingId;
      }

      id = R.id.postAllowButton;
      ChromaRoundedButton postAllowButton = ViewBindings.findChildViewById(rootView, id);
      if (postAllowButton == null) {
        break missingId;
      }

      id = R.id.postNotificationDescriptionTV;
      AppCompatTextView postNotificationDescriptionTV = ViewBindings.findChildViewById(rootView, id);
      if (postNotificationDescriptionTV == null) {
        break missingId;
      }

      id = R.id.postNotificationTitleTV;
      AppCompatTextView postNotificationTitleTV = ViewBindings.findChildViewById(rootView, id);
      if (postNotificationTitleTV == null) {
        break missingId;
      }

      id = R.id.postNotificationsConstraintLayout;
      ConstraintLayout postNotificationsConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (postNotificationsConstraintLayout == null) {
        break missingId;
      }

      // Reached only after all twenty null checks pass. The cast requires the layout's root to be
      // a LinearLayoutCompat; otherwise ClassCastException is thrown.
      return new FragmentChromanotificationListBinding((LinearLayoutCompat) rootView,
          accessAllowButton, accessNotificationDescriptionTV, accessNotificationTitleTV,
          accessNotificationsConstraintLayout, add, appNotificationListRecycler, appsTitle,
          btBatteryIndication, btDoNotDisturb, clNotification, emptyAppText,
          internalAppListRecycler, notificationDescription, notificationTitle,
          permissionLinearLayout, phoneTitle, postAllowButton, postNotificationDescriptionTV,
          postNotificationTitleTV, postNotificationsConstraintLayout);
    }
    // getResourceName turns the numeric id left by the block into a package:id/name string, so the
    // exception names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
