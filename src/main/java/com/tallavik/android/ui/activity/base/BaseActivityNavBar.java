/*
 * Concrete base activity with a navigation bar built in onCreate with the home title. It has no
 * presenter, so the inherited lifecycle forwarding is skipped. A profile tap opens profile
 * navigation with a slide-up animation, and logout needs no extra handling.
 */
package com.tallavik.android.ui.activity.base;

import android.os.Bundle;
import android.util.Log;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.widgets.navbar.NavBarActions;
import com.tallavik.android.ui.widgets.navbar.RzrNavBar;

public class BaseActivityNavBar extends BaseActivity implements NavBarActions {

  protected RzrNavBar mNavBar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mNavBar = new RzrNavBar(this, this, R.string.cux_nav_item_home_title);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clears the profile icon on every resume by passing a null URI.
    mNavBar.profileIcon.setImageURI((String) null);
  }

  @Override
  protected void onLoggedOut() {

  }



  @Override
  public void onProfileClicked() {
    startActivity(IntentFactory.CreateProfileNavIntent(BaseActivityNavBar.this));
    overridePendingTransition(R.anim.cux_slide_up_from_bottom, R.anim.cux_no_movement);
  }


  @Override
  public void onSearchClicked() {
    // Search only logs a message here; subclasses override it to act.
    Log.i("DEVTEST", "onSearchClicked");

  }

  protected void enableSearch() {
    mNavBar.enableSearch();
  }

  protected void disableSearch() {
    mNavBar.disableSearch();
  }

  @Override
  protected Presenter getPresenter() {
    // Returning null makes BaseActivity skip every presenter lifecycle call.
    return null;
  }
}
