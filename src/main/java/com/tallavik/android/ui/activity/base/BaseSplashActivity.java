/*
 * Base splash activity whose presenter picks and starts the next screen on each resume unless a
 * logout was reported during that resume; the activity stays marked as logging in from creation.
 */
package com.tallavik.android.ui.activity.base;

import android.os.Bundle;

import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.presenter.SplashPresenter;
import com.tallavik.android.ui.view.SplashView;

public abstract class BaseSplashActivity extends BaseActivity implements SplashView {
  private SplashPresenter mPresenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created after super.onCreate, so BaseActivity.onCreate sees a null presenter and skips the
    // presenter's onCreate.
    mPresenter = new SplashPresenter(this, this);
    setLoggingIn(true);
  }

  @Override
  protected void onResume() {
    // Reset before super.onResume, so if onLoggedOut runs during that call the flag becomes true
    // and startNextActivity is skipped.
    mDidLaunchLoginAlready = false;

    super.onResume();
    if (!mDidLaunchLoginAlready) {
      mPresenter.startNextActivity();
    }
  }

  @Override
  protected Presenter getPresenter() {
    return mPresenter;
  }

  private boolean mDidLaunchLoginAlready;

  @Override
  protected void onLoggedOut() {
    mPresenter.onLoggedOut();
    mDidLaunchLoginAlready = true;
  }
}
