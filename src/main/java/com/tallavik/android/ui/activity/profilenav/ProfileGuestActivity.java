/*
 * Builds the guest profile screen from a shared layout: a close button, a connect button that
 * starts the guest sign-in/sign-up flow, and feedback and support entries that open the same
 * feedback screen with a flag telling them apart. The screen has no presenter and closes itself on
 * logout.
 */
package com.tallavik.android.ui.activity.profilenav;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.CuxPrimerCSFeedbackActivity;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.presenter.Presenter;

/**
 * The profile screen of a guest: connect a full account, send feedback or ask support. It keeps
 * its own header, so BaseActivity gives it no toolbar.
 */
public class ProfileGuestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginRequired(false);
        setContentView(R.layout.cux_activity_profile_guest);
        findViewById(R.id.profile_nav_close).setOnClickListener(v -> finish());
        findViewById(R.id.connect).setOnClickListener(v -> startActivity(IntentFactory.createAuthGuestSigninSignUpIntent(this)));
        findViewById(R.id.feedback).setOnClickListener(v -> openFeedback(false));
        findViewById(R.id.customerSupport).setOnClickListener(v -> openFeedback(true));
        // The layout also holds FAQ and About entries, and this screen hides both.
        findViewById(R.id.faq).setVisibility(View.GONE);
        findViewById(R.id.about).setVisibility(View.GONE);
    }

    /**
     * customerSupport goes under KEY_IS_CUSTOMER_SUPPORT: true for the support entry, false for
     * feedback, so one feedback screen serves both.
     */
    private void openFeedback(boolean customerSupport) {
        Intent intent = IntentFactory.CreatePrimerCSFeedbackIntent(this);
        intent.putExtra(CuxPrimerCSFeedbackActivity.KEY_IS_CUSTOMER_SUPPORT, customerSupport);
        startActivity(intent);
    }

    @Override
    protected Presenter getPresenter() {
        // No presenter backs this screen, so BaseActivity gets null here.
        return null;
    }

    @Override
    protected void onLoggedOut() {
        finish();
    }
}
