/*
 * Shows a screen asking the user to verify an email login, and checks whether that verification
 * has happened. The email comes from the launching intent or, if absent, from an unverified entry
 * among the first two email logins in the cached user data, looked up on a background task.
 * Without a registration key, onResume binds the profile pub/sub service, whose connection
 * registers this activity as a profile-change observer, and then refreshes the account; onPause
 * unbinds and deregisters. With a registration key, continue and resend go through
 * VerifyExpiredPresenter instead. gotoLogin finishes the activity once freshly fetched user data
 * shows the displayed email as verified.
 */
package com.tallavik.android.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.core.LoginData;
import com.tallavik.android.core.UserDataV7;
import com.tallavik.android.core.models.Data;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.activity.base.BaseActivity;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.presenter.VerifyExpiredPresenter;
import com.tallavik.android.ui.services.ProfilePubsubListener;
import com.tallavik.android.ui.utils.Constants;
import com.tallavik.android.ui.utils.LoginUtils;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.VerifyExpiredView;

import java.io.IOException;
import java.util.ArrayList;

public class VerifyExpiredActivity extends BaseActivity implements VerifyExpiredView, ProfilePubsubListener.IProfileChange {

    private final static String TAG = "VerifyExpiredActivity";
    private VerifyExpiredPresenter mPresenter;
    private String mEmail;
    private String mPassword;
    private String mRegistrationKey;

    private AppCompatTextView email;
    private AppCompatTextView unverifiedError;

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unbindService throws when nothing is bound, as happens when a registration key
            // skipped the bind in onResume, so the exception is caught and logged rather than
            // crashing the pause.
            unbindService(mServiceConnection);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        try {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(this);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Registers this activity for profile changes only while the service is connected, so
     * onEmailVerify can fire only between a successful bind and the next unbind or disconnect.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            ProfilePubsubListener.getInstance().addProfileChangeObserver(VerifyExpiredActivity.this);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            ProfilePubsubListener.getInstance().removeProfileChangeObserver(VerifyExpiredActivity.this);
        }
    };

    /**
     * Read from the intent; only used after the background email lookup, to create the presenter
     * there.
     */
    private boolean sendEmailNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Extras are read before super.onCreate, so the fields are already set when the base class
        // runs.
        Intent intent = getIntent();
        mEmail = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_EMAIL_EXTRA");
        mPassword = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_PASSWORD_EXTRA");
        mRegistrationKey = intent.getStringExtra("com.tallavik.cux.base.IntentFactory.VERIFY_EXPIRED_REGISTRATION_KEY_EXTRA");

        sendEmailNow = intent.getBooleanExtra("sendEmailNow", false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_v5_expired_account);
        unverifiedError = (AppCompatTextView) findViewById(R.id.unverifiedError);
        email = (AppCompatTextView) findViewById(R.id.email);

        if (mEmail == null) {
            // Index 0 is checked and then index 1, so if both are unverified the second one wins;
            // a failure at either index, such as a missing entry, is logged and that index is
            // skipped.
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(final String... voids) {
                    String foundEmail = null;
                    try {
                        LoginData data = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7().GetEmailLogin(0);
                        if (!data.Verified) {
                            foundEmail = data.Login;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    try {
                        LoginData data = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7().GetEmailLogin(1);
                        if (!data.Verified) {
                            foundEmail = data.Login;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    return foundEmail;
                }

                @Override
                protected void onPostExecute(final String mEmail) {
                    super.onPostExecute(mEmail);
                    // A null result is turned into an empty string, so getEmail never returns null
                    // and gotoLogin can lower-case the text view's contents.
                    VerifyExpiredActivity.this.mEmail = mEmail;
                    if (VerifyExpiredActivity.this.mEmail == null) {
                        VerifyExpiredActivity.this.mEmail = "";
                    }

                    // This replaces any presenter created further down in onCreate, and the key
                    // passed may be null.
                    if (sendEmailNow) {
                        mPresenter = new VerifyExpiredPresenter(VerifyExpiredActivity.this, VerifyExpiredActivity.this, mRegistrationKey);
                    }

                    email.setText(VerifyExpiredActivity.this.mEmail);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (mEmail == null) {
                mEmail = "";
            }
            email.setText(mEmail);
        }

        // The presenter is created up front only with a registration key; otherwise the resend
        // click creates it on first use.
        if (mRegistrationKey != null) {
            mPresenter = new VerifyExpiredPresenter(this, this, mRegistrationKey);
        }
        // Passing true means a result that is still unverified makes the error text visible.
        findViewById(R.id.btn_continue_verification_expired).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin(true);
            }
        });

        AppCompatTextView resend = (AppCompatTextView) findViewById(R.id.btn_resend_email);
        LoginUtils.setupResendEmail(resend);
        resend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPresenter == null) {
                    mPresenter = new VerifyExpiredPresenter(VerifyExpiredActivity.this, VerifyExpiredActivity.this, mRegistrationKey);
                }
                mPresenter.onResendEmail();
            }
        });
        setLoginRequired(false);
        showBackButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding and the refresh only happen without a registration key; refreshAccount(false)
        // means an unverified result stays silent on resume.
        if (mRegistrationKey == null) {
            bindService(new Intent(this, ProfilePubsubListener.class), mServiceConnection, BIND_AUTO_CREATE);
            refreshAccount(false);
        }
    }

    @Override
    public Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onLoggedOut() {
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }

    @Override
    public void onLoginFailed(SynapseAuthenticationModel.Status reason) {
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }


    @Override
    public void noNetwork() {
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
    }

    @Override
    public void verificationResent() {
        Log.v(TAG, "verificationResent");
        Snackbar.make(findViewById(android.R.id.content), R.string.cux_email_verify_toast_text_resent, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void verificationResendFailed(SynapseAuthenticationModel.Status reason) {
        Log.v(TAG, "verificationResendFailed: " + reason);
        // The server message is the default. NO_NETWORK shows a snackbar and skips the toast,
        // LOGIN_ID_NOT_VERIFIED always uses the resend hint, and AUTHENTICATION uses the
        // flood-check hint only when the message contains "banned". An empty result falls back to
        // the generic error string.
        String errMessage = reason.message;
        switch (reason.code) {
            case NO_NETWORK:
                noNetwork();
                return;
            case LOGIN_ID_NOT_VERIFIED:
                errMessage = getString(R.string.cux_login_verify_resend_hint);
                break;
            case AUTHENTICATION:
                if (reason.message.contains("banned")) {
                    errMessage = getString(R.string.cux_login_verify_floodcheck_hint);
                }
                break;
        }
        Toast.makeText(this, TextUtils.isEmpty(errMessage) ? getResources().getString(R.string.cux_email_verify_toast_text_error_send_activity_verify_expired) : errMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void stillUnverified() {
        // Called by gotoLogin after a user click; the registration-key branch of gotoLogin hides
        // this text again.
        unverifiedError.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorMessage() {

    }

    /**
     * No terms-of-service tokens are supplied from this screen.
     */
    @Override
    public String getToSReadToken() {
        return null;
    }

    @Override
    public String getTosFinalToken() {
        return null;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getPassword() {
        return mPassword;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back only offers logout when logged in and
        // otherwise does nothing.
        if (ModelCache.getInstance(this).getAuthenticationModel().isLoggedIn()) {
            askToLogout();
        }
    }

    /**
     * The view callbacks from here on that have empty bodies take no action on this screen.
     */
    @Override
    public void show2FaDialog(Data data) {

    }

    @Override
    public void unableToExtractEmail() {

    }

    @Override
    public void ssoLoginSuccess() {

    }

    @Override
    public void onProfileUpdate() {

    }


    @Override
    public void ssiConflict(String linkAddress, String email, String nickname, String avatar) {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void showBackupCodes(ArrayList<String> backupCodes) {

    }

    @Override
    public void lowBackupCodes(int remaining, String topt, String token) {

    }

    @Override
    public void showTOS(String tosOauth2Session, String tosScope) {

    }

    @Override
    public void showError(String error) {

    }

    /**
     * Starts the account-creation intent built by IntentFactory, giving it the landing-page
     * intent, then closes this screen.
     */
    public void launchCreateRazerIdActivity() {
        startActivity(IntentFactory.CreateRazerIdIntent(this, IntentFactory.getLandingPageIntent(this)));
        finish();
    }

    public void launchStartActivity() {
        startActivity(IntentFactory.createStartIntent(this));
        finish();
    }

    @Override
    public void onEmailVerify() {
        // A profile email-verify event refreshes the account and rechecks verification silently,
        // finishing the activity if the email is now verified.
        refreshAccount(false);
    }

    @Override
    public void onAccountDeleted() {

    }

    /**
     * Refreshes the session token and reloads user data for the cached UUID, discarding the result
     * and logging any failure. onPostExecute calls gotoLogin whether or not the reload worked,
     * passing fromResume as gotoLogin's fromClick; both callers pass false.
     */
    private void refreshAccount(final boolean fromResume) {
        new AsyncTask<String, String, Boolean>() {
            @Override
            protected Boolean doInBackground(final String... strings) {
                String uuid = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getCachedUserData().getUUID();
                try {
                    String cop = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().refreshAndGetCopSessionToken();
                    ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7(uuid, cop);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));

                    Log.e("exceptionCaught", "exception:" + e.getMessage());
                }
                System.out.print("");
                return null;
            }

            @Override
            protected void onPostExecute(final Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                gotoLogin(fromResume);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void gotoLogin(final boolean fromClick) {
        if (mRegistrationKey == null) {
            // The task's single argument, strings[0], is the lower-cased text of the email view
            // taken when the task starts.
            new AsyncTask<String, String, Object>() {
                @Override
                protected Object doInBackground(final String... strings) {
                    try {
                        String cop = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().refreshAndGetCopSessionToken();
                        UserDataV7 cacheData = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getCachedUserData();
                        UserDataV7 newData = ModelCache.getInstance(VerifyExpiredActivity.this).getAuthenticationModel().getUserDataV7(cacheData.getUUID(), cop);
                        if (newData == null) {
                            return false;
                        }
                        if (newData != null) {
                            // The fetched data is stored in Constants.cachedAccountData before the
                            // login checks.
                            Constants.cachedAccountData = newData;
                        }
                        LoginData data = newData.GetEmailLogin(0);
                        if (data != null && data.Verified && data.Login != null && (data.Login.toLowerCase().equals(strings[0]))) {
                            return true;
                        }
                        data = newData.GetEmailLogin(1);
                        if (data != null && data.Verified && data.Login != null && (data.Login.toLowerCase().equals(strings[0]))) {
                            return true;
                        }

                    } catch (IOException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        return e;
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(final Object o) {
                    super.onPostExecute(o);

                    // Skips all UI work if the activity is closing or gone, or the task was
                    // cancelled.
                    if (isFinishing() || isDestroyed() || isCancelled()) {
                        return;
                    }

                    // true closes the screen; false shows the error only when the user pressed
                    // continue; the only non-Boolean result is an IOException.
                    if (o instanceof Boolean) {
                        if ((Boolean) o) {
                            finish();
                        } else if (fromClick) {
                            stillUnverified();
                        }
                    } else {
                        if (o instanceof IOException)
                            noNetwork();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email.getText().toString().toLowerCase());
        } else {
            // INVISIBLE hides the error but keeps its layout space; without a presenter, nothing
            // else happens.
            unverifiedError.setVisibility(View.INVISIBLE);
            if (mPresenter == null) {
                return;
            }
            mPresenter.onContinue();
        }
    }
}
