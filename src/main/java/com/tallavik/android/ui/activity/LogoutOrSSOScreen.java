/*
 * Lists stored accounts and lets the user continue as one of them, remove one, or switch to the
 * sign-in screen. Tapping an entry stores it as lastSelected and enables continue. Continue marks
 * that entry active and copies it to lastSubmitted. It then either opens the landing page directly
 * when the entry carries a signed certificate, or shows progress and asks SelectionSSoPresenter to
 * start SSO. The presenter answers through the SSOStartView and SSOSwitchView callbacks: errors
 * and lost network clear the active mark and re-enable continue, while an unauthorized result
 * drops the account and returns to sign-in. Every resume also re-checks the account store and may
 * redirect.
 */
package com.tallavik.android.ui.activity;

import android.accounts.Account;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.tallavik.android.auth.certificate.CertAuthenticationModel;
import com.tallavik.android.auth.model.ModelCache;
import com.tallavik.android.auth.model.SynapseAuthenticationModel;
import com.tallavik.android.auth.utils.ConfigurationHelper;
import com.tallavik.android.ui.R;
import com.tallavik.android.ui.base.IntentFactory;
import com.tallavik.android.ui.components.CuxV2AccentedButton;
import com.tallavik.android.ui.fragment.AccountListFragment;
import com.tallavik.android.ui.fragment.AccountModel;
import com.tallavik.android.ui.fragment.FragmentConfirmDialog;
import com.tallavik.android.ui.presenter.Presenter;
import com.tallavik.android.ui.presenter.SelectionSSoPresenter;
import com.tallavik.android.ui.utils.UiUtils;
import com.tallavik.android.ui.view.SSOStartView;
import com.tallavik.android.ui.view.SSOSwitchView;

public class LogoutOrSSOScreen extends BgCustomizableActivity implements View.OnClickListener, AccountListFragment.OnListFragmentInteractionListener, SSOStartView, SSOSwitchView {
    private static final String TAG = "LogoutOrSSOScreen";
    private AppCompatTextView appTitle, fixed;
    private CuxV2AccentedButton mContinueButton;

    /**
     * lastSelected follows list taps. lastSubmitted keeps the entry that continue acted on, so
     * callbacks address that entry even if another is tapped later.
     */
    private AccountModel lastSelected;
    AccountModel lastSubmitted;
    private AccountListFragment mAccountListFragment;
    private SelectionSSoPresenter mSelectionSSoPresenter;
    private AppCompatTextView mSwitchAccountsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_sso_logout);
        mSelectionSSoPresenter = new SelectionSSoPresenter(this, this);
        mContinueButton = findViewById(R.id.button_continue);
        appTitle = findViewById(R.id.appTitle);
        fixed = findViewById(R.id.fixed);
        // Only a positive configured value is used, as a string resource id for the title. Zero or
        // below keeps the layout's own text.
        if (ConfigurationHelper.getInstance(this).getInt("KEY_INT_TITLE_RESOURCE") > 0) {
            appTitle.setText(ConfigurationHelper.getInstance(this).getInt("KEY_INT_TITLE_RESOURCE"));
        }
        appTitle.setAllCaps(true);

        mSwitchAccountsTextView = findViewById(R.id.textView_switch_accounts);
        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                continueWithSSO(v);
            }
        });
        mSwitchAccountsTextView.setOnClickListener(this);
        mAccountListFragment = (AccountListFragment) getSupportFragmentManager().findFragmentById(R.id.ssoList);
        // button disabled by default
        mContinueButton.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // hasBackground is inherited. With a custom background, the three text views switch to
        // white to stay readable.
        if(hasBackground) {
            mSwitchAccountsTextView.setTextColor(Color.WHITE);
            appTitle.setTextColor(Color.WHITE);
            fixed.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkIfAccountStillExists();
    }

    @Override
    protected void onLoggedOut() {
        Intent intent = IntentFactory.createStartIntent(LogoutOrSSOScreen.this);
        // The extra tells the start screen that it was opened from this account screen after
        // logout.
        intent.putExtra("fromSSOSwitch", true);
        startActivity(intent);
        finish();

    }

    @Override
    protected Presenter getPresenter() {
        return null;
    }

    @Override
    public void onListFragmentInteraction(final AccountModel item) {
        lastSelected = item;
        // The fragment highlights the tapped entry. Continue, disabled in onCreate, becomes usable
        // only from the first tap on.
        mAccountListFragment.select(item);
        mContinueButton.setEnabled(true);
    }

    @Override
    public void onListMenuOpen(final View view, final AccountModel item) {
        // The confirm dialog is titled with the entry's razerId field and asks whether to remove
        // that account.
        FragmentConfirmDialog dialog = new FragmentConfirmDialog.Builder(LogoutOrSSOScreen.this)
                .setTitle(item.razerId)
                .setMessage(getString(R.string.cux_v7_do_you_want_to_remove_this_account_from))
                .setCancelLabel(getString(R.string.cux_dialog_logout_label_cancel))
                .setConfirmLabel(getString(R.string.cux_v7_remove))
                .build();
        dialog.setOnConfirmListener(new FragmentConfirmDialog.OnConfirmListener() {
            @Override
            public void onDisimis() {

            }

            @Override
            public void onOkay() {
                // Removal runs as an AsyncTask on the thread pool. A please-wait toast shows
                // first, doInBackground returns null, and the entry leaves the list in
                // onPostExecute on the main thread.
                new AsyncTask<String, String, String>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Toast.makeText(LogoutOrSSOScreen.this, R.string.cux_generic_label_please_wait, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onPostExecute(final String s) {
                        super.onPostExecute(s);
                        mAccountListFragment.remove(item);
                    }

                    @Override
                    protected String doInBackground(final String... strings) {
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onCancel() {

            }
        });
        // Shown through getFragmentManager, not the support manager that holds the account list
        // fragment.
        dialog.show(getFragmentManager(), "diag");

    }

    @Override
    public void noMoreAccountsGoToSignin() {
        // No email is passed, so the start screen opens without a prefilled address.
        gotoStartScreen(null);
    }

    @Override
    public void onError(final String string) {
        // Undoes the active mark that continueWithSSO set on the same entry, then re-enables
        // continue so the user can retry.
        mAccountListFragment.setToActive(lastSubmitted, false);

        hideProgress();
        Snackbar.make(findViewById(android.R.id.content),string, Snackbar.LENGTH_LONG).show();
        mContinueButton.setEnabled(true);
    }

    @Override
    public void noNetwork() {
        mAccountListFragment.setToActive(lastSubmitted, false);

        hideProgress();
        UiUtils.createNoNetworkSnackbarAndShow(this, findViewById(android.R.id.content));
        mContinueButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textView_switch_accounts) {
            switchAccounts(v);
        }
    }

    @Override
    public void unAuthorized(final Account account) {
        String email = "";
        try {
            // Any failure along this call chain is logged, and email stays an empty string. That
            // string is still non-null, so gotoStartScreen attaches it as an empty email extra
            // rather than omitting it.
            email = ModelCache.getInstance(this).getAuthenticationModel().getCachedUserData().GetPrimaryEmail().Login;
        } catch (Exception ex) {
            Log.e(TAG, Log.getStackTraceString(ex));
        }
        // The rejected account leaves the list and the selection is cleared. Continue stays
        // disabled until another entry is tapped.
        mAccountListFragment.remove(lastSubmitted);
        lastSelected = null;
        Snackbar.make(findViewById(android.R.id.content),R.string.cux_login_unknown_error_msg, Snackbar.LENGTH_SHORT).show();
        mContinueButton.setEnabled(false);
        gotoStartScreen(email);
    }

    @Override
    public Intent getLandingActivityIntent() {
        Intent in = IntentFactory.getLandingPageIntent(this);

        // Falls back to the inherited landingPage when IntentFactory returns no intent.
        if(in == null)
            in = landingPage;

        return in;
    }

    @Override
    public void success() {
        mContinueButton.setEnabled(true);
    }

    private void showProgress()
    {
        showProgress(R.string.cux_generic_label_please_wait, R.string.cux_login_loggin_in, false);
    }

    public void continueWithSSO(View view) {
        // Disabled first so repeated taps cannot submit twice. On the presenter path, success,
        // onError and noNetwork re-enable it.
        mContinueButton.setEnabled(false);
        // display the loading progress
        mAccountListFragment.setToActive(lastSelected, true);
        lastSubmitted = lastSelected;

        // A null signedCert means SSO must go through the presenter. With a certificate, the
        // result is set to OK and the landing page opens directly.
        if(lastSelected.signedCert == null) {

            showProgress();

            // from presenter, start synapse sso
            mSelectionSSoPresenter.startSSO();
        } else {
            setResult(RESULT_OK);
            baseGotoLanding();
        }
    }

    public void switchAccounts(View view) {
        gotoStartScreen(null);
    }

    private void gotoStartScreen(String email){
        final Intent startLogin = IntentFactory.createStartIntent(LogoutOrSSOScreen.this);
        // Only a null email is skipped; an empty string is still attached.
        if (email != null) startLogin.putExtra("email", email);

        // if single account mode -> logout from current account

        if(!ConfigurationHelper.getInstance(this).getBoolean("KEY_BOOLEAN_SUPPORT_MULTIPLE_ACCOUNT")){
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(final String... strings) {
                    CertAuthenticationModel.getInstance().logout();
                    return null;
                }

                @Override
                protected void onPostExecute(final String s) {
                    super.onPostExecute(s);
                    startActivity(startLogin);
                    // Finishing removes this screen, so back does not return to the account list.
                    finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startActivity(startLogin);
            finish();
        }
    }


    private void checkIfAccountStillExists() {
        SynapseAuthenticationModel synapseAuthenticationModel = ModelCache.getInstance(this).getAuthenticationModel();
        // If the account store cannot be accessed, the authenticator error is shown (a failure
        // there is only logged) and no redirect happens.
        if (!synapseAuthenticationModel.canAccessAccount()){
            try {
                synapseAuthenticationModel.showAuthenticatorErrorToast();
            } catch(Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
                Log.e("exceptionCaught", "exception:" + ex.getMessage());
            }
            return;
        }

        // if no more accounts, goto start screen
        if(!synapseAuthenticationModel.hasAccount()) {
            // With no stored accounts there is nothing to choose, so the start screen takes over.
            baseGotoStartScreen();
            return;
        }

        // When getOwnAccount returns an account, control passes to the SSO screen instead of this
        // list.
        if (synapseAuthenticationModel.getOwnAccount() != null) {
            baseGotoSsoScreen();
        }
    }
}
