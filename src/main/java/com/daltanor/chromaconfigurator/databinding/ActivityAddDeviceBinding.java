/*
 * Binds the views of the activity_add_device layout into final typed fields, so callers reach them
 * without repeated lookups. Callers either use an inflate overload, which creates the layout and
 * hands its root to bind, or pass an already inflated root straight to bind. bind looks up each
 * required child by ID in a fixed order and wraps the included bottom-sheet layout in its own
 * binding. It throws NullPointerException naming the first ID it cannot find. Once an instance
 * exists, every field points to a view inside rootView.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;
import com.daltanor.commonbluetooth.base.custom.ChromaRoundedButton;

public final class ActivityAddDeviceBinding implements ViewBinding {
    public final AppCompatImageView blurBackground;
    /**
     * Holds a nested binding for the included layout rather than a raw View, so that layout's own
     * children are reached through this field.
     */
    public final LayoutBottomSheetContentBinding bottomSheetContent;
    public final ChromaRoundedButton btAddDevice;
    public final Group groupContent;
    public final AppCompatImageView ivAddDevice;
    public final Guideline leftGuide;
    public final Guideline rightGuide;
    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
     * CoordinatorLayout.
     */
    private final CoordinatorLayout rootView;
    public final RecyclerView rvDeviceList;
    public final Toolbar toolbar;
    public final AppCompatTextView tvTips;
    public final AppCompatTextView tvTipsDesc;

    @Override // androidx.viewbinding.ViewBinding
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    /**
     * Private, so instances come only from bind, which has already checked that every argument is
     * non-null.
     */
    private ActivityAddDeviceBinding(CoordinatorLayout rootView, AppCompatImageView blurBackground, LayoutBottomSheetContentBinding bottomSheetContent, ChromaRoundedButton btAddDevice, Group groupContent, AppCompatImageView ivAddDevice, Guideline leftGuide, Guideline rightGuide, RecyclerView rvDeviceList, Toolbar toolbar, AppCompatTextView tvTips, AppCompatTextView tvTipsDesc) {
        this.rootView = rootView;
        this.blurBackground = blurBackground;
        this.bottomSheetContent = bottomSheetContent;
        this.btAddDevice = btAddDevice;
        this.groupContent = groupContent;
        this.ivAddDevice = ivAddDevice;
        this.leftGuide = leftGuide;
        this.rightGuide = rightGuide;
        this.rvDeviceList = rvDeviceList;
        this.toolbar = toolbar;
        this.tvTips = tvTips;
        this.tvTipsDesc = tvTipsDesc;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container, and the
     * caller must attach getRoot() to the hierarchy itself.
     */
    public static ActivityAddDeviceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater always receives false for attaching, so parent is used only to build layout
     * parameters, and any attaching is done here with addView. When attachToParent is true, parent
     * must be non-null, or addView throws NullPointerException.
     */
    public static ActivityAddDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_add_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a missing view throws only after the root has already
        // been added to parent.
        return bind(root);
    }

    /**
     * Works on any root whose subtree holds the required IDs, but rootView itself must be a
     * CoordinatorLayout, or the final cast throws ClassCastException.
     */
    public static ActivityAddDeviceBinding bind(View rootView) {
        // id is set to each view's ID just before that view is looked up, so when a lookup returns
        // null, the fall-through below reports exactly that view.
        int id = R.id.blurBackground;
        AppCompatImageView blurBackground = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.blurBackground);
        if (blurBackground != null) {
            id = R.id.bottomSheetContent;
            View bottomSheetContent = ViewBindings.findChildViewById(rootView, R.id.bottomSheetContent);
            if (bottomSheetContent != null) {
                // The include is bound as soon as it is found, before the later siblings are
                // checked.
                LayoutBottomSheetContentBinding bindBottomSheetContent = LayoutBottomSheetContentBinding.bind(bottomSheetContent);
                id = R.id.btAddDevice;
                ChromaRoundedButton btAddDevice = (ChromaRoundedButton) ViewBindings.findChildViewById(rootView, R.id.btAddDevice);
                if (btAddDevice != null) {
                    id = R.id.groupContent;
                    Group groupContent = (Group) ViewBindings.findChildViewById(rootView, R.id.groupContent);
                    if (groupContent != null) {
                        id = R.id.ivAddDevice;
                        AppCompatImageView ivAddDevice = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.ivAddDevice);
                        if (ivAddDevice != null) {
                            id = R.id.leftGuide;
                            Guideline leftGuide = (Guideline) ViewBindings.findChildViewById(rootView, R.id.leftGuide);
                            if (leftGuide != null) {
                                id = R.id.rightGuide;
                                Guideline rightGuide = (Guideline) ViewBindings.findChildViewById(rootView, R.id.rightGuide);
                                if (rightGuide != null) {
                                    id = R.id.rvDeviceList;
                                    RecyclerView rvDeviceList = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.rvDeviceList);
                                    if (rvDeviceList != null) {
                                        id = R.id.toolbar;
                                        Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, R.id.toolbar);
                                        if (toolbar != null) {
                                            id = R.id.tvTips;
                                            AppCompatTextView tvTips = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvTips);
                                            if (tvTips != null) {
                                                id = R.id.tvTipsDesc;
                                                AppCompatTextView tvTipsDesc = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.tvTipsDesc);
                                                if (tvTipsDesc != null) {
                                                    // Reached only when all eleven lookups succeed; the
                                                    // root itself is cast rather than looked up.
                                                    return new ActivityAddDeviceBinding((CoordinatorLayout) rootView, blurBackground, bindBottomSheetContent, btAddDevice, groupContent, ivAddDevice, leftGuide, rightGuide, rvDeviceList, toolbar, tvTips, tvTipsDesc);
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
        // getResourceName gives the "package:type/entry" form, e.g.
        // "com.daltanor.chromaconfigurator:id/tvTips" when tvTips is absent.
        String missingId = rootView.getResources().getResourceName(id);
        // For example, if ivAddDevice is absent, the chain stops at its null check with id still
        // equal to R.id.ivAddDevice, so the views after it are never searched and only that ID is
        // reported.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
