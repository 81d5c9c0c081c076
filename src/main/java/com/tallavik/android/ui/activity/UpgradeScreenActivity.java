package com.tallavik.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.fragment.FragmentGuestProfileUpgrade;
import com.tallavik.android.ui.presenter.Presenter;

/**
 * Offers a guest to connect a full account (IntentFactory.createUpgradeScreen). Connecting opens
 * the sign-in screen in upgrade mode and passes its result (uuid and jwt on success) back to the
 * caller; dismissing cancels.
 */
public class UpgradeScreenActivity extends BaseActivity implements FragmentGuestProfileUpgrade.GuestUpgradeInterface {
    private static final int REQUEST_UPGRADE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoginRequired(false);
        if (savedInstanceState == null) {
            new FragmentGuestProfileUpgrade().show(getSupportFragmentManager(), "upgrade");
        }
    }

    @Override
    public void onUpgrade() {
        startActivityForResult(IntentFactory.createAuthGuestSigninSignUpIntent(this), REQUEST_UPGRADE);
    }

    @Override
    public void onDimiss() {
        if (!isFinishing()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UPGRADE) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    protected void onLoggedOut() {
    }
}
