package com.tallavik.android.ui.widgets.navbar;

/** Clicks on the icons of RzrNavBar. */
public interface NavBarActions {
    void onProfileClicked();

    void onSearchClicked();
}
