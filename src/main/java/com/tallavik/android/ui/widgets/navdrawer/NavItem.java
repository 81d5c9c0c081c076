/*
 * Read-only holder for an id, label, icon and focusable flag, all fixed at construction.
 */
package com.tallavik.android.ui.widgets.navdrawer;

/**
 * GUI handle for nav items.
 */

public class NavItem {
    private int mId;
    private int mLabel;
    private int mIcon;
    /**
     * Stays true unless the four-argument constructor sets it.
     */
    private boolean mFocusable = true;

    public NavItem(int id, int label, int icon) {
        mId = id;
        mLabel = label;
        mIcon = icon;
    }

    public NavItem(int id, int label, int icon, boolean focusable) {
        this(id, label, icon);
        mFocusable = focusable;
    }

    public int getId() {
        return mId;
    }

    public int getLabel() {
        return mLabel;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isFocusable() {
        return mFocusable;
    }
}
