/*
 * Wraps the views of the hazel_layout resource so callers reach them as typed final fields instead
 * of repeated lookups. Either inflate overload builds the view tree and hands it to bind, while
 * bind alone can wrap a tree that already exists. bind searches the tree for each required ID and
 * throws if any is absent, so a returned binding always holds ten non-null views plus its root.
 * Instances keep no other state, and when attachToParent is false the caller still has to add the
 * root to a hierarchy.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class HazelLayoutBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot. Its type is fixed by the cast in bind, so
     * a layout whose root is not a ConstraintLayout fails there with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView batteryPercentage;

    @NonNull
    public final AppCompatButton factoryReset;

    @NonNull
    public final AppCompatButton initiateFirmwareUpdate;

    @NonNull
    public final RadioGroup leftFan;

    /**
     * The three left-side RadioButtons are found by ID across the whole tree, not through leftFan,
     * so bind does not check that they sit inside that group.
     */
    @NonNull
    public final RadioButton leftHigh;

    @NonNull
    public final RadioButton leftLow;

    @NonNull
    public final RadioButton leftOff;

    @NonNull
    public final RadioButton ri;

    @NonNull
    public final RadioGroup rightFan;

    @NonNull
    public final AppCompatButton updateKitty;

    /**
     * Private so that bind is the only way to build an instance, and bind calls this only after
     * every lookup has returned a view.
     */
    private HazelLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView batteryPercentage,
            @NonNull AppCompatButton factoryReset, @NonNull AppCompatButton initiateFirmwareUpdate,
            @NonNull RadioGroup leftFan, @NonNull RadioButton leftHigh, @NonNull RadioButton leftLow,
            @NonNull RadioButton leftOff, @NonNull RadioButton ri, @NonNull RadioGroup rightFan,
            @NonNull AppCompatButton updateKitty) {
        this.rootView = rootView;
        this.batteryPercentage = batteryPercentage;
        this.factoryReset = factoryReset;
        this.initiateFirmwareUpdate = initiateFirmwareUpdate;
        this.leftFan = leftFan;
        this.leftHigh = leftHigh;
        this.leftLow = leftLow;
        this.leftOff = leftOff;
        this.ri = ri;
        this.rightFan = rightFan;
        this.updateKitty = updateKitty;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HazelLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout_* attributes get no LayoutParams from a
        // container and the root is left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static HazelLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is always told not to attach, so it returns the layout root rather than the
        // parent; parent only supplies LayoutParams. Attaching is done by addView below, which
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.hazel_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HazelLayoutBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress; after a break it still names the view that was
        // not found, which the error message below reports.
        int id;
        missingId: {
            // Lookups run in declaration order, so when several views are missing only the first
            // is reported, e.g. leftFan before rightFan. findChildViewById is generic, so a view
            // of another class under an ID fails with ClassCastException at the assignment, not
            // with the missing-view error.
            id = R.id.batteryPercentage;
            TextView batteryPercentage = ViewBindings.findChildViewById(rootView, id);
            if (batteryPercentage == null) {
                break missingId;
            }

            id = R.id.factoryReset;
            AppCompatButton factoryReset = ViewBindings.findChildViewById(rootView, id);
            if (factoryReset == null) {
                break missingId;
            }

            id = R.id.initiateFirmwareUpdate;
            AppCompatButton initiateFirmwareUpdate = ViewBindings.findChildViewById(rootView, id);
            if (initiateFirmwareUpdate == null) {
                break missingId;
            }

            id = R.id.leftFan;
            RadioGroup leftFan = ViewBindings.findChildViewById(rootView, id);
            if (leftFan == null) {
                break missingId;
            }

            id = R.id.leftHigh;
            RadioButton leftHigh = ViewBindings.findChildViewById(rootView, id);
            if (leftHigh == null) {
                break missingId;
            }

            id = R.id.leftLow;
            RadioButton leftLow = ViewBindings.findChildViewById(rootView, id);
            if (leftLow == null) {
                break missingId;
            }

            id = R.id.leftOff;
            RadioButton leftOff = ViewBindings.findChildViewById(rootView, id);
            if (leftOff == null) {
                break missingId;
            }

            id = R.id.ri;
            RadioButton ri = ViewBindings.findChildViewById(rootView, id);
            if (ri == null) {
                break missingId;
            }

            id = R.id.rightFan;
            RadioGroup rightFan = ViewBindings.findChildViewById(rootView, id);
            if (rightFan == null) {
                break missingId;
            }

            id = R.id.updateKitty;
            AppCompatButton updateKitty = ViewBindings.findChildViewById(rootView, id);
            if (updateKitty == null) {
                break missingId;
            }

            return new HazelLayoutBinding((ConstraintLayout) rootView, batteryPercentage, factoryReset,
                    initiateFirmwareUpdate, leftFan, leftHigh, leftLow, leftOff, ri, rightFan, updateKitty);
        }
        // getResourceName turns the int ID into a name of the form package:id/leftFan, so the
        // NullPointerException message shows which view was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
