/*
 * Inserts a toolbar nav bar into an activity by rearranging its window hierarchy. It takes the
 * parent of android.R.id.content and removes that parent's child at index 1. It then appends the
 * inflated bar and re-adds the removed child after it, so the bar comes first in child order. The
 * toolbar becomes the support action bar, the title is applied when given, and profile and search
 * icon clicks go to NavBarActions.
 */
package com.tallavik.android.ui.widgets.navbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tallavik.android.ui.R;

public class RzrNavBar implements View.OnClickListener {

    AppCompatActivity mActivityRef;
    NavBarActions mListener;
    ViewGroup mViewRoot;

    public SimpleDraweeView profileIcon;

    /**
     * Resolves the string resource, then builds the bar the same way as the String constructor.
     */
    public RzrNavBar(AppCompatActivity activity,
                     NavBarActions actions,
                     @StringRes int titleRes) {
        mListener = actions;
        init(activity, activity.getString(titleRes));
    }

    public RzrNavBar(AppCompatActivity activity,
                     NavBarActions actions,
                     String title) {
        mListener = actions;
        init(activity, title);
    }

    private void init(AppCompatActivity activity, String title) {
        // A null activity leaves the bar unbuilt and every field except the listener null.
        if (activity != null) {
            mActivityRef = activity;

            ViewGroup content = activity.findViewById(android.R.id.content);
            // Assumes this parent has a second child.
            mViewRoot = (ViewGroup) content.getParent();

            // The child is removed here and re-added after the bar, which places the bar ahead of
            // it.
            View oldRoot = mViewRoot.getChildAt(1);
            mViewRoot.removeViewAt(1);

            ViewGroup.LayoutParams mainLayoutParam =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            RelativeLayout navBarLayout = new RelativeLayout(activity);
            navBarLayout.setLayoutParams(mainLayoutParam);

            // With a root given, inflate attaches to it and returns the root, so navBarLayoutChild
            // is the RelativeLayout wrapper that gets added to mViewRoot.
            View navBarLayoutChild = LayoutInflater.from(activity).inflate(R.layout.cux_nav_bar_view, navBarLayout);
            Toolbar actionbar = navBarLayoutChild.findViewById(R.id.nav_bar_toolbar);
            if (actionbar != null) {
                activity.setSupportActionBar(actionbar);
            }

            AppCompatTextView navBarTitle = navBarLayoutChild.findViewById(R.id.nav_bar_title);
            if (navBarTitle != null && title != null) {
                navBarTitle.setText(title);
            }
            if (navBarLayoutChild != null) {
                mViewRoot.addView(navBarLayoutChild);
                mViewRoot.addView(oldRoot);
                profileIcon = navBarLayoutChild.findViewById(R.id.nav_bar_profile_icon);
                if (profileIcon != null) {
                    profileIcon.setOnClickListener(this);
                }
                View navBarSearchIcon = navBarLayoutChild.findViewById(R.id.nav_bar_search_icon);
                if (navBarSearchIcon != null) {
                    navBarSearchIcon.setOnClickListener(this);
                }
            }
        }
    }

    public void disableSearch() {
        // Searches the whole rearranged hierarchy; GONE also frees the icon's space, unlike
        // INVISIBLE.
        View searchIcon = mViewRoot.findViewById(R.id.nav_bar_search_icon);
        if (searchIcon != null) {
            searchIcon.setVisibility(View.GONE);
        }
    }

    public void enableSearch() {
        View searchIcon = mViewRoot.findViewById(R.id.nav_bar_search_icon);
        if (searchIcon != null) {
            searchIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing at all, including search.
        if (mListener != null) {
            if (v.getId() == R.id.nav_bar_profile_icon) {
                mListener.onProfileClicked();
            } else if (v.getId() == R.id.nav_bar_search_icon) {
                mListener.onSearchClicked();
                // Opens the activity's search UI with no initial query, no preselection, default
                // app data and globalSearch false.
                mActivityRef.startSearch(null, false, null, false);
            }
        }
    }
}
