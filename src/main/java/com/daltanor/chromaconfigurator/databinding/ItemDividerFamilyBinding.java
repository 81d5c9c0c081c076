/*
 * Wraps the item_divider_family layout, whose root is kept as a plain View with no child views
 * bound, so bind accepts any root type.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daltanor.chromaconfigurator.R;

public final class ItemDividerFamilyBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ItemDividerFamilyBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDividerFamilyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDividerFamilyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_divider_family, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDividerFamilyBinding bind(@NonNull View rootView) {
        // With no child lookups, bind only guards against a null argument, throwing
        // NullPointerException with the message rootView instead of building a binding around
        // null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ItemDividerFamilyBinding(rootView);
    }
}
