/*
 * Binds the activity_forgot_device layout, whose two required children are both included layouts,
 * each wrapped in its own binding. inflate creates the layout and passes its root to bind. bind
 * finds settingContent and then toolbar, and throws NullPointerException naming the first one that
 * is absent.
 */
package com.daltanor.chromaconfigurator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltanor.chromaconfigurator.R;

public final class ActivityForgotDeviceBinding implements ViewBinding {
    public final SettingsFragmentBinding settingContent;
    public final LayoutToolbarNormalBinding toolbar;
    private final LinearLayoutCompat rootView;

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayoutCompat getRoot() {
        return this.rootView;
    }

    private ActivityForgotDeviceBinding(LinearLayoutCompat rootView, SettingsFragmentBinding settingContent, LayoutToolbarNormalBinding toolbar) {
        this.rootView = rootView;
        this.settingContent = settingContent;
        this.toolbar = toolbar;
    }

    public static ActivityForgotDeviceBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent only supplies layout parameters during inflation; it must be non-null when
     * attachToParent is true, because addView is called on it.
     */
    public static ActivityForgotDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_forgot_device, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityForgotDeviceBinding bind(View rootView) {
        // id starts at settingContent and is switched to toolbar only after the toolbar lookup has
        // failed, so it names the missing view on both failure paths.
        int id = R.id.settingContent;
        View settingContent = ViewBindings.findChildViewById(rootView, R.id.settingContent);
        if (settingContent != null) {
            // The settings include is bound before the toolbar is searched for, so this runs even
            // when the toolbar turns out to be missing.
            SettingsFragmentBinding bindSettingContent = SettingsFragmentBinding.bind(settingContent);
            View toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
            if (toolbar != null) {
                LayoutToolbarNormalBinding bindToolbar = LayoutToolbarNormalBinding.bind(toolbar);
                // rootView must be a LinearLayoutCompat, or this cast throws ClassCastException.
                return new ActivityForgotDeviceBinding((LinearLayoutCompat) rootView, bindSettingContent, bindToolbar);
            }
            id = R.id.toolbar;
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
