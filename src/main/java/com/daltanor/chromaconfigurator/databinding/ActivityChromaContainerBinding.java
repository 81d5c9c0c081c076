/*
 * Binds the views of the activity_chroma_container layout to final fields and checks that every
 * required one is present. The inflate overloads create the layout and pass its root to bind, and
 * bind can also be given a root that was inflated elsewhere. Lookups run in a fixed order, and the
 * id variable tracks the current lookup, so a failure throws NullPointerException naming the first
 * missing ID. The container field is the root ConstraintLayout itself, so it and getRoot refer to
 * the same view.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.view.dialog.DottedProgressBar;

public final class ActivityChromaContainerBinding implements ViewBinding {
    public final FrameLayout chromaBgContainer;
    public final FrameLayout chromaContainer;
    public final ConstraintLayout clTitle;
    /**
     * Same object as rootView; bind fills it with a cast of the root instead of a lookup.
     */
    public final ConstraintLayout container;
    public final AppCompatTextView description;
    public final DottedProgressBar dottedCircle;
    public final AppCompatImageView razerlogo;
    public final RelativeLayout rlDottedProgress;
    /**
     * Returned by getRoot as ConstraintLayout, which narrows the ViewBinding return type.
     */
    private final ConstraintLayout rootView;
    public final Toolbar toolbar;
    public final AppCompatTextView tvBlockingText;
    public final AppCompatImageView tvDeviceName;
    public final AppCompatImageView tvDeviceNameTile;
    /**
     * Typed as plain View because bind stores the lookup result without a cast.
     */
    public final View viewBlocking;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Private; only bind creates instances, and only after all of its lookups have returned
     * non-null views.
     */
    private ActivityChromaContainerBinding(ConstraintLayout rootView, FrameLayout chromaBgContainer, FrameLayout chromaContainer, ConstraintLayout clTitle, ConstraintLayout container, AppCompatTextView description, DottedProgressBar dottedCircle, AppCompatImageView razerlogo, RelativeLayout rlDottedProgress, Toolbar toolbar, AppCompatTextView tvBlockingText, AppCompatImageView tvDeviceName, AppCompatImageView tvDeviceNameTile, View viewBlocking) {
        this.rootView = rootView;
        this.chromaBgContainer = chromaBgContainer;
        this.chromaContainer = chromaContainer;
        this.clTitle = clTitle;
        this.container = container;
        this.description = description;
        this.dottedCircle = dottedCircle;
        this.razerlogo = razerlogo;
        this.rlDottedProgress = rlDottedProgress;
        this.toolbar = toolbar;
        this.tvBlockingText = tvBlockingText;
        this.tvDeviceName = tvDeviceName;
        this.tvDeviceNameTile = tvDeviceNameTile;
        this.viewBlocking = viewBlocking;
    }

    /**
     * Passes a null parent and no attach, leaving the caller to place getRoot() in the view
     * hierarchy.
     */
    public static ActivityChromaContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is told not to attach, so parent only supplies layout parameters, and addView
     * attaches explicitly when asked. A true flag with a null parent throws NullPointerException
     * at addView.
     */
    public static ActivityChromaContainerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_chroma_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // If a required view is missing, bind throws even though the root may already have been
        // added to parent.
        return bind(root);
    }

    /**
     * rootView must be a ConstraintLayout; otherwise the cast for container throws
     * ClassCastException once the first three lookups have passed.
     */
    public static ActivityChromaContainerBinding bind(View rootView) {
        // id is advanced before each lookup, so the fall-through below always names the view whose
        // check failed.
        int id = R.id.chroma_bg_container;
        FrameLayout chromaBgContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.chroma_bg_container);
        if (chromaBgContainer != null) {
            id = R.id.chroma_container;
            FrameLayout chromaContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.chroma_container);
            if (chromaContainer != null) {
                id = R.id.clTitle;
                ConstraintLayout clTitle = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.clTitle);
                if (clTitle != null) {
                    // There is no lookup and no id update here, because the root itself is taken
                    // as the container; the next assignment moves id straight to R.id.description.
                    ConstraintLayout container = (ConstraintLayout) rootView;
                    id = R.id.description;
                    AppCompatTextView description = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.description);
                    if (description != null) {
                        id = R.id.dottedCircle;
                        // If the view under this ID is of a different type, the cast throws
                        // ClassCastException instead of reaching the missing-view path.
                        DottedProgressBar dottedCircle = (DottedProgressBar) ViewBindings.findChildViewById(rootView, R.id.dottedCircle);
                        if (dottedCircle != null) {
                            id = R.id.razerlogo;
                            AppCompatImageView razerlogo = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.razerlogo);
                            if (razerlogo != null) {
                                id = R.id.rlDottedProgress;
                                RelativeLayout rlDottedProgress = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.rlDottedProgress);
                                if (rlDottedProgress != null) {
                                    id = R.id.toolbar;
                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                    if (toolbar != null) {
                                        id = R.id.tvBlockingText;
                                        AppCompatTextView tvBlockingText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvBlockingText);
                                        if (tvBlockingText != null) {
                                            id = R.id.tvDeviceName;
                                            AppCompatImageView tvDeviceName = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.tvDeviceName);
                                            if (tvDeviceName != null) {
                                                id = R.id.tvDeviceNameTile;
                                                AppCompatImageView tvDeviceNameTile = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.tvDeviceNameTile);
                                                if (tvDeviceNameTile != null) {
                                                    id = R.id.viewBlocking;
                                                    // Not cast, because the field is declared as View.
                                                    View viewBlocking = ViewBindings.findChildViewById(rootView, R.id.viewBlocking);
                                                    if (viewBlocking != null) {
                                                        // Reached only when all twelve lookups succeed; the
                                                        // root is passed twice, once as rootView and once as
                                                        // container.
                                                        return new ActivityChromaContainerBinding((ConstraintLayout) rootView, chromaBgContainer, chromaContainer, clTitle, container, description, dottedCircle, razerlogo, rlDottedProgress, toolbar, tvBlockingText, tvDeviceName, tvDeviceNameTile, viewBlocking);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, "com.daltanor.chromaconfigurator:id/viewBlocking" when that view is absent.
        // Only the first missing ID is ever reported.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if rlDottedProgress is missing, id was last set to R.id.rlDottedProgress
        // before that null check, so the message names it and the views from toolbar onward are
        // never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
