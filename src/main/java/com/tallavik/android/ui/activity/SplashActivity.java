package com.tallavik.android.ui.activity;

import android.os.Bundle;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseSplashActivity;
import com.tallavik.android.ui.fragment.SplashFragment;

/**
 * The SDK's entry screen (IntentFactory.createAuth / CreateAuthIntent): shows the app's splash
 * while SplashPresenter decides between the landing page, the SSO screen and the start screen.
 */
public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginRequired(false);
        setContentView(R.layout.cux_activity_splash);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, new SplashFragment()).commit();
        }
    }
}
