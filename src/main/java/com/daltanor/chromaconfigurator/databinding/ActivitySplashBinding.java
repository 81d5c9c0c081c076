/*
 * Binds the activity_splash layout, whose only required child is the ivSplash image view, to a
 * final field. inflate passes the new root to bind. bind throws NullPointerException with the
 * resource name of ivSplash if that view is absent.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ActivitySplashBinding implements ViewBinding {
    public final AppCompatImageView ivSplash;
    private final ConstraintLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ActivitySplashBinding(ConstraintLayout rootView, AppCompatImageView ivSplash) {
        this.rootView = rootView;
        this.ivSplash = ivSplash;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, so parent gives only layout parameters; attachToParent set to
     * true needs a non-null parent.
     */
    public static ActivitySplashBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySplashBinding bind(View rootView) {
        // With a single lookup there is no id tracking, and the failure path names R.id.ivSplash
        // directly.
        AppCompatImageView ivSplash = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.ivSplash);
        if (ivSplash != null) {
            // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
            return new ActivitySplashBinding((ConstraintLayout) rootView, ivSplash);
        }
        String missingId = rootView.getResources().getResourceName(R.id.ivSplash);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
