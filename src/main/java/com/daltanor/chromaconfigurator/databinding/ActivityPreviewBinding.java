/*
 * Binds the activity_preview layout, where btLeft and btRight are two inclusions of one item
 * layout, each wrapped in its own ItemChromaDeviceBinding, plus a MaterialButton named dialog.
 * inflate hands the new root to bind. bind looks up the three views in order and throws
 * NullPointerException naming the first missing one.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.daltanor.chromaconfigurator.R;

public final class ActivityPreviewBinding implements ViewBinding {
    /**
     * btLeft and btRight share a binding type but refer to separate view subtrees.
     */
    public final ItemChromaDeviceBinding btLeft;
    public final ItemChromaDeviceBinding btRight;
    public final MaterialButton dialog;
    private final ConstraintLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    private ActivityPreviewBinding(ConstraintLayout rootView, ItemChromaDeviceBinding btLeft, ItemChromaDeviceBinding btRight, MaterialButton dialog) {
        this.rootView = rootView;
        this.btLeft = btLeft;
        this.btRight = btRight;
        this.dialog = dialog;
    }

    public static ActivityPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityPreviewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityPreviewBinding bind(View rootView) {
        // id starts at btLeft and is overwritten only on the branch where a later lookup failed,
        // so every failure path leaves it naming the missing view.
        int id = R.id.btLeft;
        View btLeft = ViewBindings.findChildViewById(rootView, R.id.btLeft);
        if (btLeft != null) {
            ItemChromaDeviceBinding bindBtLeft = ItemChromaDeviceBinding.bind(btLeft);
            View btRight = ViewBindings.findChildViewById(rootView, R.id.btRight);
            if (btRight != null) {
                ItemChromaDeviceBinding bindBtRight = ItemChromaDeviceBinding.bind(btRight);
                MaterialButton dialog = (MaterialButton) ViewBindings.findChildViewById(rootView, R.id.dialog);
                if (dialog != null) {
                    // rootView must be a ConstraintLayout for this cast to succeed.
                    return new ActivityPreviewBinding((ConstraintLayout) rootView, bindBtLeft, bindBtRight, dialog);
                }
                // Reached only when btLeft and btRight were both found but dialog was not.
                id = R.id.dialog;
            } else {
                // Reached when btLeft was found but btRight was not; dialog is then never
                // searched.
                id = R.id.btRight;
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
