/*
 * Holds typed references to the twenty-three views of the item_chroma_device layout, whose root is
 * a ConstraintLayout. The inflate overloads build that tree and pass it to bind. bind looks up
 * every ID across the whole tree, including views nested inside the two inner ConstraintLayouts
 * and the MaterialCardView. It either returns a binding with all fields set or throws naming the
 * first absent view. Besides standard widgets, the fields include layout helpers (a Barrier and
 * four Guidelines) and three custom view classes, whose types must match the views the layout
 * declares.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorlaren.view.custom.BrightnessSeekBar;
import com.google.android.material.card.MaterialCardView;
import com.daltanor.chromaconfigurator.R;
import com.daltanor.chromaconfigurator.utils.VerticalProgressBar;
import com.daltanor.chromaconfigurator.view.dialog.DottedProgressBar;

public final class ItemChromaDeviceBinding implements ViewBinding {
    /**
     * Root returned by getRoot. bind casts the passed view to ConstraintLayout, so the layout's
     * root must keep that type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A Barrier is a ConstraintLayout helper with no content of its own, yet it is still required:
     * bind fails if the layout drops its ID.
     */
    @NonNull
    public final Barrier barrierSynapse;

    /**
     * Both VerticalProgressBar fields come from the app's utils package; bind requires the view
     * under each ID to be that class or a subclass.
     */
    @NonNull
    public final VerticalProgressBar bgChromaDisconnected;

    @NonNull
    public final VerticalProgressBar bgChromaOnOffProgress;

    /**
     * clContent and clModes are nested ConstraintLayouts. Lookups search all descendants, so their
     * child views are bound here directly rather than through them.
     */
    @NonNull
    public final ConstraintLayout clContent;

    @NonNull
    public final ConstraintLayout clModes;

    @NonNull
    public final AppCompatImageView color1;

    @NonNull
    public final AppCompatImageView color2;

    @NonNull
    public final DottedProgressBar dottedProgress;

    @NonNull
    public final AppCompatImageView effectType;

    /**
     * The four Guidelines are bound like ordinary views, so renaming or removing any of them in
     * the layout makes bind throw.
     */
    @NonNull
    public final Guideline guideBottom;

    @NonNull
    public final Guideline guideEnd;

    @NonNull
    public final Guideline guideStart;

    @NonNull
    public final Guideline guideTop;

    @NonNull
    public final AppCompatImageView icNotification;

    @NonNull
    public final MaterialCardView itemHolder;

    @NonNull
    public final AppCompatImageView ivChromaOff;

    @NonNull
    public final AppCompatImageView ivCurrentChromaIcon;

    @NonNull
    public final AppCompatImageView ivSynapse;

    @NonNull
    public final AppCompatImageView razerlogo;

    /**
     * sbEnable is a BrightnessSeekBar from a separate library package; a layout that declares a
     * different widget under this ID fails in bind with ClassCastException.
     */
    @NonNull
    public final BrightnessSeekBar sbEnable;

    @NonNull
    public final AppCompatTextView tvChromaOff;

    /**
     * Despite their names, tvDeviceName and tvDeviceNameTile are declared as AppCompatImageView,
     * unlike the AppCompatTextView above, so through this binding they take images, not text.
     */
    @NonNull
    public final AppCompatImageView tvDeviceName;

    @NonNull
    public final AppCompatImageView tvDeviceNameTile;

    /**
     * Private; only bind calls it, passing views in the same order as the fields are declared,
     * which is alphabetical by ID.
     */
    private ItemChromaDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrierSynapse,
            @NonNull VerticalProgressBar bgChromaDisconnected, @NonNull VerticalProgressBar bgChromaOnOffProgress,
            @NonNull ConstraintLayout clContent, @NonNull ConstraintLayout clModes, @NonNull AppCompatImageView color1,
            @NonNull AppCompatImageView color2, @NonNull DottedProgressBar dottedProgress,
            @NonNull AppCompatImageView effectType, @NonNull Guideline guideBottom, @NonNull Guideline guideEnd,
            @NonNull Guideline guideStart, @NonNull Guideline guideTop, @NonNull AppCompatImageView icNotification,
            @NonNull MaterialCardView itemHolder, @NonNull AppCompatImageView ivChromaOff,
            @NonNull AppCompatImageView ivCurrentChromaIcon, @NonNull AppCompatImageView ivSynapse,
            @NonNull AppCompatImageView razerlogo, @NonNull BrightnessSeekBar sbEnable,
            @NonNull AppCompatTextView tvChromaOff, @NonNull AppCompatImageView tvDeviceName,
            @NonNull AppCompatImageView tvDeviceNameTile) {
        this.rootView = rootView;
        this.barrierSynapse = barrierSynapse;
        this.bgChromaDisconnected = bgChromaDisconnected;
        this.bgChromaOnOffProgress = bgChromaOnOffProgress;
        this.clContent = clContent;
        this.clModes = clModes;
        this.color1 = color1;
        this.color2 = color2;
        this.dottedProgress = dottedProgress;
        this.effectType = effectType;
        this.guideBottom = guideBottom;
        this.guideEnd = guideEnd;
        this.guideStart = guideStart;
        this.guideTop = guideTop;
        this.icNotification = icNotification;
        this.itemHolder = itemHolder;
        this.ivChromaOff = ivChromaOff;
        this.ivCurrentChromaIcon = ivCurrentChromaIcon;
        this.ivSynapse = ivSynapse;
        this.razerlogo = razerlogo;
        this.sbEnable = sbEnable;
        this.tvChromaOff = tvChromaOff;
        this.tvDeviceName = tvDeviceName;
        this.tvDeviceNameTile = tvDeviceNameTile;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChromaDeviceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChromaDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches; parent, when given, only supplies LayoutParams, and the
        // manual addView keeps the returned view the item root rather than the parent.
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.item_chroma_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChromaDeviceBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress so that, after a break out of the labeled block,
        // getResourceName can report exactly which view was not found.
        int id;
        missingId: {
            // Lookups follow alphabetical ID order. If both guideTop and sbEnable were absent, the
            // message would name guideTop and sbEnable would not be tried.
            id = R.id.barrierSynapse;
            // findChildViewById returns its generic type, so the unchecked cast happens at this
            // assignment: a view of the wrong class under an ID throws ClassCastException instead
            // of the missing-view error.
            Barrier barrierSynapse = ViewBindings.findChildViewById(rootView, id);
            if (barrierSynapse == null) {
                break missingId;
            }

            id = R.id.bgChromaDisconnected;
            VerticalProgressBar bgChromaDisconnected = ViewBindings.findChildViewById(rootView, id);
            if (bgChromaDisconnected == null) {
                break missingId;
            }

            id = R.id.bgChromaOnOffProgress;
            VerticalProgressBar bgChromaOnOffProgress = ViewBindings.findChildViewById(rootView, id);
            if (bgChromaOnOffProgress == null) {
                break missingId;
            }

            id = R.id.clContent;
            ConstraintLayout clContent = ViewBindings.findChildViewById(rootView, id);
            if (clContent == null) {
                break missingId;
            }

            id = R.id.clModes;
            ConstraintLayout clModes = ViewBindings.findChildViewById(rootView, id);
            if (clModes == null) {
                break missingId;
            }

            id = R.id.color1;
            AppCompatImageView color1 = ViewBindings.findChildViewById(rootView, id);
            if (color1 == null) {
                break missingId;
            }

            id = R.id.color2;
            AppCompatImageView color2 = ViewBindings.findChildViewById(rootView, id);
            if (color2 == null) {
                break missingId;
            }

            id = R.id.dottedProgress;
            DottedProgressBar dottedProgress = ViewBindings.findChildViewById(rootView, id);
            if (dottedProgress == null) {
                break missingId;
            }

            id = R.id.effectType;
            AppCompatImageView effectType = ViewBindings.findChildViewById(rootView, id);
            if (effectType == null) {
                break missingId;
            }

            id = R.id.guideBottom;
            Guideline guideBottom = ViewBindings.findChildViewById(rootView, id);
            if (guideBottom == null) {
                break missingId;
            }

            id = R.id.guideEnd;
            Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
            if (guideEnd == null) {
                break missingId;
            }

            id = R.id.guideStart;
            Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
            if (guideStart == null) {
                break missingId;
            }

            id = R.id.guideTop;
            Guideline guideTop = ViewBindings.findChildViewById(rootView, id);
            if (guideTop == null) {
                break missingId;
            }

            id = R.id.icNotification;
            AppCompatImageView icNotification = ViewBindings.findChildViewById(rootView, id);
            if (icNotification == null) {
                break missingId;
            }

            id = R.id.itemHolder;
            MaterialCardView itemHolder = ViewBindings.findChildViewById(rootView, id);
            if (itemHolder == null) {
                break missingId;
            }

            id = R.id.ivChromaOff;
            AppCompatImageView ivChromaOff = ViewBindings.findChildViewById(rootView, id);
            if (ivChromaOff == null) {
                break missingId;
            }

            id = R.id.ivCurrentChromaIcon;
            AppCompatImageView ivCurrentChromaIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivCurrentChromaIcon == null) {
                break missingId;
            }

            id = R.id.ivSynapse;
            AppCompatImageView ivSynapse = ViewBindings.findChildViewById(rootView, id);
            if (ivSynapse == null) {
                break missingId;
            }

            id = R.id.razerlogo;
            AppCompatImageView razerlogo = ViewBindings.findChildViewById(rootView, id);
            if (razerlogo == null) {
                break missingId;
            }

            id = R.id.sbEnable;
            BrightnessSeekBar sbEnable = ViewBindings.findChildViewById(rootView, id);
            if (sbEnable == null) {
                break missingId;
            }

            id = R.id.tvChromaOff;
            AppCompatTextView tvChromaOff = ViewBindings.findChildViewById(rootView, id);
            if (tvChromaOff == null) {
                break missingId;
            }

            id = R.id.tvDeviceName;
            AppCompatImageView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceName == null) {
                break missingId;
            }

            id = R.id.tvDeviceNameTile;
            AppCompatImageView tvDeviceNameTile = ViewBindings.findChildViewById(rootView, id);
            if (tvDeviceNameTile == null) {
                break missingId;
            }

            // Reached only when all twenty-three lookups returned non-null. Argument order must
            // match the constructor's parameter list exactly, since many arguments share a type
            // and a swap would still compile.
            return new ItemChromaDeviceBinding((ConstraintLayout) rootView, barrierSynapse, bgChromaDisconnected,
                    bgChromaOnOffProgress, clContent, clModes, color1, color2, dottedProgress, effectType, guideBottom,
                    guideEnd, guideStart, guideTop, icNotification, itemHolder, ivChromaOff, ivCurrentChromaIcon,
                    ivSynapse, razerlogo, sbEnable, tvChromaOff, tvDeviceName, tvDeviceNameTile);
        }
        // The message carries a resource name of the form package:id/entry, e.g. ending in
        // id/guideTop when that guideline is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
