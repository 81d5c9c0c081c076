/*
 * Passes taps on continue and resend email to VerifyAccountPresenter and shows what the presenter
 * reports back as a toast or snackbar. Back is ignored, and logging out restarts at the start
 * intent.
 */
package com.tallavik.android.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.presenter.VerifyAccountPresenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.VerifyAccountView;

import java.io.IOException;

public class VerifyAccountActivity extends BaseActivity implements VerifyAccountView{
    private static final String TAG = VerifyAccountActivity.class.getSimpleName();

    private VerifyAccountPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so getPresenter already returns it while the base class
        // sets up.
        mPresenter = new VerifyAccountPresenter(this, this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cux_activity_verify_account);

        findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                mPresenter.onContinue();
            }
        });

        findViewById(R.id.resend_email_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                mPresenter.onResendEmail();
            }
        });

    }

    @Override
    public Presenter getPresenter(){
        return mPresenter;
    }

    @Override
    protected void onLoggedOut(){
        // Finishing removes this screen so the start screen does not lead back to it.
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }

    @Override
    public void onBackPressed(){
        // Don't call super, back navigation is ignored on this screen
    }

    @Override
    public void verificationResent(){
        Log.v(TAG, "verificationResent");
        Toast.makeText(this, R.string.cux_toast_text_sent_activity_verify_account, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void verificationResendFailed(Exception ex){
        // An IOException gets the no-network snackbar; any other error gets the generic
        // send-failure message.
        if (ex instanceof IOException) {
            UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
        } else {
            snackBar(R.string.cux_toast_text_error_send_activity_verify_account);
        }
    }

    @Override
    public String emailToResend(){
        return null;
    }
}
