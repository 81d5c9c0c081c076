package com.tallavik.android.ui.activity;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;

import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.certificate.SSOCertPresenter;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.SSOStartView;
import com.tallavik.android.ui.view.certificate.LegacyConverterView;

/**
 * "Continue as" screen for the app's own account when it has no active certificate
 * (IntentFactory.CreateSSOStartIntent): continuing converts the stored sign-in to a certificate
 * one (SSOCertPresenter) and goes to the landing page; the other choice signs in afresh.
 */
public class SSOStartActivity extends BgCustomizableActivity implements SSOStartView, LegacyConverterView {
    private SSOCertPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginRequired(false);
        setContentView(R.layout.cux_activity_sso_start);
        mPresenter = new SSOCertPresenter(this, this);
        mPresenter.onCreate();
        Account own = ModelCache.getInstance(this).getAuthenticationModel().getOwnAccount();
        AppCompatTextView account = findViewById(R.id.email);
        account.setText(own != null ? own.name : "");
        findViewById(R.id.button_continue).setOnClickListener(v -> {
            mPresenter.start(true);
            success();
        });
        findViewById(R.id.textView_switch_accounts).setOnClickListener(v -> baseGotoStartScreen());
    }

    @Override
    protected Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onLoggedOut() {
        baseGotoStartScreen();
    }

    @Override
    public void onError(String error) {
        snackBar(error);
    }

    @Override
    public void noNetwork() {
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void unAuthorized(Account account) {
        startActivity(IntentFactory.createStartIntent(this).putExtra("email", account.name));
        finish();
    }

    @Override
    public void success() {
        baseGotoLanding();
        finish();
    }
}
