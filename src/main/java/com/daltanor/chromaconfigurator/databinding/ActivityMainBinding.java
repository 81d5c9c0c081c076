/*
 * Binds the activity_main layout's views into final fields, including a nested ContentMainBinding
 * for the included mainContent layout. The inflate overloads create a root and hand it to bind,
 * and bind can also take a root inflated elsewhere. bind checks chromaHeader, mainContent,
 * menu_add, menu_settings and toolbar in that order, and throws NullPointerException naming the
 * first ID it does not find.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ActivityMainBinding implements ViewBinding {
    public final AppCompatImageView chromaHeader;
    /**
     * Wraps the included layout, so its inner views are reached through this binding rather than
     * through this class.
     */
    public final ContentMainBinding mainContent;
    public final AppCompatImageView menuAdd;
    public final AppCompatImageView menuSettings;
    private final CoordinatorLayout rootView;
    public final Toolbar toolbar;

    @Override // androidx.viewbinding.ViewBinding
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    private ActivityMainBinding(CoordinatorLayout rootView, AppCompatImageView chromaHeader, ContentMainBinding mainContent, AppCompatImageView menuAdd, AppCompatImageView menuSettings, Toolbar toolbar) {
        this.rootView = rootView;
        this.chromaHeader = chromaHeader;
        this.mainContent = mainContent;
        this.menuAdd = menuAdd;
        this.menuSettings = menuSettings;
        this.toolbar = toolbar;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so parent only lends layout parameters; attaching is done
        // with addView, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // Before each lookup, id is set to that view's ID, so on failure it holds the ID of the
        // check that returned null.
        int id = R.id.chromaHeader;
        AppCompatImageView chromaHeader = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.chromaHeader);
        if (chromaHeader != null) {
            id = R.id.mainContent;
            View mainContent = ViewBindings.findChildViewById(rootView, R.id.mainContent);
            if (mainContent != null) {
                // mainContent is bound before the remaining lookups run, so its binding is built
                // even if a later view turns out to be missing.
                ContentMainBinding bindMainContent = ContentMainBinding.bind(mainContent);
                id = R.id.menu_add;
                AppCompatImageView menuAdd = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.menu_add);
                if (menuAdd != null) {
                    id = R.id.menu_settings;
                    AppCompatImageView menuSettings = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.menu_settings);
                    if (menuSettings != null) {
                        id = R.id.toolbar;
                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                        if (toolbar != null) {
                            // rootView must be a CoordinatorLayout, or this cast throws
                            // ClassCastException.
                            return new ActivityMainBinding((CoordinatorLayout) rootView, chromaHeader, bindMainContent, menuAdd, menuSettings, toolbar);
                        }
                    }
                }
            }
        }
        // For example, with menu_settings absent, id equals R.id.menu_settings here, and
        // getResourceName turns it into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
