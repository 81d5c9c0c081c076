/*
 * Binds a list-item layout made of a LinearLayoutCompat root holding a plain View, an image view
 * and a text view. bind finds the three children by ID and throws naming the first one missing. It
 * exposes the root twice, through getRoot and as llNotificationAppItem, and both are the same
 * object.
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

public final class ItemChromanotificationListItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayoutCompat rootView;

    /**
     * color is typed only as View, so any widget under that ID satisfies bind.
     */
    @NonNull
    public final View color;

    @NonNull
    public final AppCompatImageView iconApp;

    /**
     * Same instance as rootView. It is not looked up because findChildViewById searches only the
     * root's descendants, so the root's own ID would never match.
     */
    @NonNull
    public final LinearLayoutCompat llNotificationAppItem;

    @NonNull
    public final AppCompatTextView name;

    private ItemChromanotificationListItemBinding(@NonNull LinearLayoutCompat rootView, @NonNull View color,
            @NonNull AppCompatImageView iconApp, @NonNull LinearLayoutCompat llNotificationAppItem,
            @NonNull AppCompatTextView name) {
        this.rootView = rootView;
        this.color = color;
        this.iconApp = iconApp;
        this.llNotificationAppItem = llNotificationAppItem;
        this.name = name;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemChromanotificationListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemChromanotificationListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_chromanotification_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemChromanotificationListItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.color;
            View color = ViewBindings.findChildViewById(rootView, id);
            if (color == null) {
                break missingId;
            }

            // If the root is not a LinearLayoutCompat, the cast right after this lookup throws
            // ClassCastException before name is checked, even when name is also missing.
            id = R.id.iconApp;
            AppCompatImageView iconApp = ViewBindings.findChildViewById(rootView, id);
            if (iconApp == null) {
                break missingId;
            }

            // The root view itself is the notification app item container
            LinearLayoutCompat llNotificationAppItem = (LinearLayoutCompat) rootView;

            id = R.id.name;
            AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // Both casts of rootView yield the same object, so changes made through getRoot and
            // through llNotificationAppItem affect one view.
            return new ItemChromanotificationListItemBinding((LinearLayoutCompat) rootView, color, iconApp,
                    llNotificationAppItem, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
