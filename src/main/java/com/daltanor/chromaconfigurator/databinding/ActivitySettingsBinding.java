/*
 * Binds the activity_settings layout: a FrameLayout named container and an included toolbar
 * wrapped in LayoutToolbarNormalBinding. inflate passes its new root to bind. bind finds container
 * and then toolbar, and throws NullPointerException naming whichever is missing first.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ActivitySettingsBinding implements ViewBinding {
    public final FrameLayout container;
    private final ConstraintLayout rootView;
    public final LayoutToolbarNormalBinding toolbar;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ActivitySettingsBinding(ConstraintLayout rootView, FrameLayout container, LayoutToolbarNormalBinding toolbar) {
        this.rootView = rootView;
        this.container = container;
        this.toolbar = toolbar;
    }

    public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout parameters only; with attachToParent true it must be non-null for
     * addView.
     */
    public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySettingsBinding bind(View rootView) {
        // id moves to R.id.toolbar before the toolbar lookup, so either failed check leaves the
        // right ID for the message.
        int id = R.id.container;
        FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.container);
        if (container != null) {
            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar != null) {
                LayoutToolbarNormalBinding bindToolbar = LayoutToolbarNormalBinding.bind(toolbar);
                // rootView must be a ConstraintLayout, or the cast throws ClassCastException.
                return new ActivitySettingsBinding((ConstraintLayout) rootView, container, bindToolbar);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
