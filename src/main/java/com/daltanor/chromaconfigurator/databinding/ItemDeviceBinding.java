/*
 * Wraps the item_device layout, a LinearLayoutCompat root with a single AppCompatTextView. inflate
 * builds the tree and bind checks that the text view exists, so a returned binding always has
 * txtDevice set.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ItemDeviceBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatTextView txtDevice;

    private ItemDeviceBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatTextView txtDevice) {
        this.rootView = rootView;
        this.txtDevice = txtDevice;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches; addView does it when asked, so the item root is returned
        // either way, and parent must be non-null in that case.
        View root = inflater.inflate(R.layout.item_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemDeviceBinding bind(@NonNull View rootView) {
        int id;
        // With one lookup the labeled block has one exit; a missing txtDevice produces a
        // NullPointerException naming its resource.
        missingId: {
            id = R.id.txtDevice;
            AppCompatTextView txtDevice = ViewBindings.findChildViewById(rootView, id);
            if (txtDevice == null) {
                break missingId;
            }

            // The cast requires a LinearLayoutCompat root; any other root type throws
            // ClassCastException here even though txtDevice was found.
            return new ItemDeviceBinding((LinearLayoutCompat) rootView, txtDevice);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
