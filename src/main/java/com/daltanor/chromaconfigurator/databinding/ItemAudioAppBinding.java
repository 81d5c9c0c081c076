/*
 * Typed holder for the four views of the item_audio_app layout, two image views each paired with a
 * text view, under a LinearLayoutCompat root. The inflate overloads build the tree and pass it to
 * bind, which looks up each view by ID. bind either returns a binding with all of them set or
 * throws naming the first one missing.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ItemAudioAppBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final AppCompatImageView editionIV;

    @NonNull
    public final AppCompatTextView editionNameTV;

    @NonNull
    public final AppCompatImageView productIV;

    @NonNull
    public final AppCompatTextView productNameTV;

    /**
     * Only bind calls this, and only once all four lookups have succeeded, so no field of a built
     * binding is null.
     */
    private ItemAudioAppBinding(@NonNull LinearLayoutCompat rootView, @NonNull AppCompatImageView editionIV,
            @NonNull AppCompatTextView editionNameTV, @NonNull AppCompatImageView productIV,
            @NonNull AppCompatTextView productNameTV) {
        this.rootView = rootView;
        this.editionIV = editionIV;
        this.editionNameTV = editionNameTV;
        this.productIV = productIV;
        this.productNameTV = productNameTV;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAudioAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAudioAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is handled by addView rather than by the inflater, so the result is
        // always the item's own root; with attachToParent true, parent must not be null.
        View root = inflater.inflate(R.layout.item_audio_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAudioAppBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets every failed lookup jump to one error path; id is assigned before
        // each lookup so that it names the view that broke out.
        missingId: {
            id = R.id.editionIV;
            AppCompatImageView editionIV = ViewBindings.findChildViewById(rootView, id);
            if (editionIV == null) {
                break missingId;
            }

            id = R.id.editionNameTV;
            AppCompatTextView editionNameTV = ViewBindings.findChildViewById(rootView, id);
            if (editionNameTV == null) {
                break missingId;
            }

            id = R.id.productIV;
            AppCompatImageView productIV = ViewBindings.findChildViewById(rootView, id);
            if (productIV == null) {
                break missingId;
            }

            id = R.id.productNameTV;
            AppCompatTextView productNameTV = ViewBindings.findChildViewById(rootView, id);
            if (productNameTV == null) {
                break missingId;
            }

            // The cast needs the layout's root to be a LinearLayoutCompat; any other root type
            // throws ClassCastException here, after all four views were found.
            return new ItemAudioAppBinding((LinearLayoutCompat) rootView, editionIV, editionNameTV, productIV,
                    productNameTV);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
